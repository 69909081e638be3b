package vo;

/**
 * One place search suggestion: the texts shown in its row and the id to look the place up by.
 */
public class PlacePredictionVO {

    private final String primaryText;
    private final String secondaryText;
    private final String placeId;

    public PlacePredictionVO(String primaryText, String secondaryText, String placeId) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.placeId = placeId;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }
}
