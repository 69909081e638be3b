/*
 * Shows Google Places autocomplete predictions for a typed query in a RecyclerView, and tells a
 * listener whether results exist and when they are published. performFiltering on the filter
 * starts an asynchronous prediction request. Its callback clears the shared list, appends one
 * PlacePredictionVO per prediction, then publishes through a fresh LocationFilter, which notifies
 * the listener and refreshes the rows. Row taps go to the OnItemClickHandler with the bound
 * position.
 */
package com.miriza.deliverytracking.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.miriza.deliverytracking.OnItemClickHandler;
import com.miriza.deliverytracking.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import vo.PlacePredictionVO;

public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.MyViewHolder> {

    private OnItemClickHandler handler;
    /**
     * Passed in by the caller and changed in place by the prediction callback, so the caller's
     * reference sees the same items.
     */
    private List<PlacePredictionVO> list;
    private Context context;
    private OnPublishResultsListener listener;
    private GoogleApiClient googleApiClient;

    public LocationSearchAdapter(OnItemClickHandler handler, Context context,
                                 OnPublishResultsListener listener,
                                 GoogleApiClient googleApiClient,
                                 List<PlacePredictionVO> list) {
        this.handler = handler;
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.googleApiClient = googleApiClient;
    }

    public void addItem(PlacePredictionVO placePredictionVO) {
        // Items are appended, so a batch keeps the buffer's order.
        list.add(placePredictionVO);
        notifyDataSetChanged();
    }

    /**
     * Returns a new filter on each call; it holds no state of its own, so any instance publishes
     * to this same adapter.
     */
    public LocationFilter getFilter() {
        return new LocationFilter();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new MyViewHolder(view);
    }

    private void displayPredictiveResults(String query) {
        // The two null arguments request predictions with no bounds and no filter. The callback
        // runs when the result arrives or after 60 seconds.
        Places.GeoDataApi.getAutocompletePredictions(googleApiClient, query, null, null)
                .setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                    @Override
                    public void onResult(AutocompletePredictionBuffer buffer) {
                        // Null or empty results report that nothing was found. The buffer is
                        // released in every branch that has one, since a Places buffer holds its
                        // data until released.
                        if (buffer == null || buffer.getCount() == 0) {
                            listener.onSearchResultsExistence(false);
                            if (buffer != null) {
                                buffer.release();
                            }
                        } else {
                            listener.onSearchResultsExistence(true);
                            // A non-empty buffer whose status is not success still reports that
                            // results exist, but leaves the list and views unchanged.
                            if (buffer.getStatus().isSuccess()) {
                                // An earlier query's results may still be listed, so this batch
                                // replaces them.
                                list.clear();
                                for (AutocompletePrediction prediction : buffer) {
                                    // Each addItem also calls notifyDataSetChanged, so n
                                    // predictions trigger n refreshes before the final publish.
                                    addItem(new PlacePredictionVO(prediction.getPrimaryText(null).toString(),
                                            prediction.getSecondaryText(null).toString(), prediction.getPlaceId()));
                                }
                                // Called directly on a new filter to notify the listener and
                                // refresh all rows once the whole batch is in.
                                getFilter().publishResults(null, null);
                            }
                            buffer.release();
                        }
                    }
                }, 60, TimeUnit.SECONDS);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.setData(list.get(position));
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives the position captured when this row was bound.
                handler.handleClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRoot;
        private TextView tvPrimaryText, tvSecondaryText;

        public MyViewHolder(View view) {
            super(view);
            initViews(view);
        }

        private void initViews(View view) {
            llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
            tvPrimaryText = (TextView) view.findViewById(R.id.tvPrimaryText);
            tvSecondaryText = (TextView) view.findViewById(R.id.tvSecondaryText);
        }

        private void setData(PlacePredictionVO placePredictionVO) {
            tvPrimaryText.setText(placePredictionVO.getPrimaryText());
            tvSecondaryText.setText(placePredictionVO.getSecondaryText());
        }
    }

    public class LocationFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence text) {
            displayPredictiveResults(text.toString());
            return null;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            listener.onPublishResults();
            notifyDataSetChanged();

        }
    }

    /**
     * onSearchResultsExistence is called before the list is touched; onPublishResults runs only
     * after a successful batch has been added.
     */
    public interface OnPublishResultsListener {
        void onPublishResults();

        void onSearchResultsExistence(boolean exists);

    }
}
