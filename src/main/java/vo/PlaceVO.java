/*
 * Immutable value holding a place's name, address and coordinates, all set once in the
 * constructor.
 */
package vo;

/**
 * A chosen place: its name, address and coordinates.
 */
public class PlaceVO {

    private final String name;
    private final String address;
    /**
     * Coordinates are stored exactly as passed; no range is checked.
     */
    private final double latitude;
    private final double longitude;

    public PlaceVO(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
