/*
 * Renders a list of deliveries as cards and reports every button or card tap to a single
 * DeliveryActionListener, with the tapped view and the row position. onBindViewHolder fills a
 * card's text from the Delivery, then sets which action buttons and labels are visible for its
 * status. The list is held by reference: setData swaps it in and refreshes all rows, and getData
 * hands the same list back. Each holder captures the listener when it is created, so the listener
 * must be set before the RecyclerView creates holders.
 */
package com.miriza.deliverytracking.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Delivery;

import java.util.ArrayList;
import java.util.List;

public class DeliveryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only in onCreateViewHolder; holders already created keep the listener that was set when
     * they were made.
     */
    private DeliveryActionListener deliveryActionListener;
    /**
     * Starts empty, so getItemCount returns 0 before setData is called.
     */
    private List<Delivery> deliveriesList = new ArrayList<>();

    public void setOnItemClickListener(DeliveryActionListener deliveryActionListener) {
        this.deliveryActionListener = deliveryActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewDelivery = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return new ViewHolderDelivery(viewDelivery, deliveryActionListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolderDelivery.
        ViewHolderDelivery viewHolderDelivery = (ViewHolderDelivery) holder;
        initDeliveryItem(viewHolderDelivery, position);
    }

    private void initDeliveryItem(ViewHolderDelivery viewHolderDelivery, int position) {
        Delivery delivery = deliveriesList.get(position);
        viewHolderDelivery.txtReceiverName.setText(delivery.getReceiver_name());
        viewHolderDelivery.txtStatus.setText(delivery.getStatus());
        viewHolderDelivery.txtParcelName.setText(delivery.getParcel_name());
        // Both take_from and destination must be non-null, since their addresses are read
        // directly.
        viewHolderDelivery.txtFromTitle.setText(delivery.getTake_from().getAddress());
        viewHolderDelivery.txtToTitle.setText(delivery.getDestination().getAddress());
        // Above zero the text is the value followed by " miles". Otherwise it is cleared, so a
        // recycled holder does not keep another row's mileage.
        if (delivery.getMileage() > 0) {
            String miles = delivery.getMileage() + " miles";
            viewHolderDelivery.txtMilesPassed.setText(miles);
        } else {
            viewHolderDelivery.txtMilesPassed.setText("");
        }
        setViewsVisibility(delivery, viewHolderDelivery);

    }

    /**
     * Each status case sets all eight toggled views explicitly, because holders are recycled and
     * would otherwise keep another row's buttons. A status outside these five strings leaves the
     * views as the previous binding set them. A null status throws NullPointerException in the
     * string switch.
     */
    private void setViewsVisibility(Delivery delivery, ViewHolderDelivery viewHolderDelivery) {

        switch (delivery.getStatus()) {

            // Accepted: the driver can decline or start the delivery, and the status label is
            // shown.
            case "Accepted":
                viewHolderDelivery.btnDecline.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnStartDelivery.setVisibility(View.VISIBLE);
                viewHolderDelivery.txtStatus.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnReject.setVisibility(View.GONE);
                viewHolderDelivery.btnCancel.setVisibility(View.GONE);
                viewHolderDelivery.btnCompleteDelivery.setVisibility(View.GONE);
                viewHolderDelivery.btnAccept.setVisibility(View.GONE);
                viewHolderDelivery.txtPassed.setVisibility(View.GONE);
                viewHolderDelivery.txtMilesPassed.setVisibility(View.GONE);
                break;
            // In transit: cancel and complete are offered.
            case "In transit":
                viewHolderDelivery.btnCancel.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnCompleteDelivery.setVisibility(View.VISIBLE);
                viewHolderDelivery.txtStatus.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnDecline.setVisibility(View.GONE);
                viewHolderDelivery.btnReject.setVisibility(View.GONE);
                viewHolderDelivery.btnStartDelivery.setVisibility(View.GONE);
                viewHolderDelivery.btnAccept.setVisibility(View.GONE);
                viewHolderDelivery.txtPassed.setVisibility(View.GONE);
                viewHolderDelivery.txtMilesPassed.setVisibility(View.GONE);
                break;
            // Pending approval: only reject and the status label are shown.
            case "Pending approval":
                viewHolderDelivery.btnReject.setVisibility(View.VISIBLE);
                viewHolderDelivery.txtStatus.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnDecline.setVisibility(View.GONE);
                viewHolderDelivery.btnCancel.setVisibility(View.GONE);
                viewHolderDelivery.btnStartDelivery.setVisibility(View.GONE);
                viewHolderDelivery.btnAccept.setVisibility(View.GONE);
                viewHolderDelivery.btnCompleteDelivery.setVisibility(View.GONE);
                viewHolderDelivery.txtPassed.setVisibility(View.GONE);
                viewHolderDelivery.txtMilesPassed.setVisibility(View.GONE);
                break;
            // Assigned: accept or reject, with the status label hidden.
            case "Assigned":
                viewHolderDelivery.btnReject.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnAccept.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnDecline.setVisibility(View.GONE);
                viewHolderDelivery.txtStatus.setVisibility(View.GONE);
                viewHolderDelivery.btnCancel.setVisibility(View.GONE);
                viewHolderDelivery.btnStartDelivery.setVisibility(View.GONE);
                viewHolderDelivery.btnCompleteDelivery.setVisibility(View.GONE);
                viewHolderDelivery.txtPassed.setVisibility(View.GONE);
                viewHolderDelivery.txtMilesPassed.setVisibility(View.GONE);
                break;
            // Completed: no action buttons, only the passed label and the mileage text. The
            // mileage set in initDeliveryItem is therefore visible only here.
            case "Completed":
                viewHolderDelivery.txtPassed.setVisibility(View.VISIBLE);
                viewHolderDelivery.txtMilesPassed.setVisibility(View.VISIBLE);
                viewHolderDelivery.btnReject.setVisibility(View.GONE);
                viewHolderDelivery.btnDecline.setVisibility(View.GONE);
                viewHolderDelivery.txtStatus.setVisibility(View.GONE);
                viewHolderDelivery.btnCancel.setVisibility(View.GONE);
                viewHolderDelivery.btnStartDelivery.setVisibility(View.GONE);
                viewHolderDelivery.btnAccept.setVisibility(View.GONE);
                viewHolderDelivery.btnCompleteDelivery.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return deliveriesList.size();
    }

    public void setData(List<Delivery> deliveriesList) {
        // The given list is kept, not copied, so the caller's later changes appear on the next
        // refresh. notifyDataSetChanged rebinds every row instead of computing a diff.
        this.deliveriesList = deliveriesList;
        notifyDataSetChanged();
    }

    public List<Delivery> getData() {
        return deliveriesList;
    }

    /**
     * One callback serves all seven clickable views of a card; implementers tell the actions apart
     * by the view's id.
     */
    public interface DeliveryActionListener {
        void onDeliveryAction(View view, int itemPosition);
    }

    private static class ViewHolderDelivery extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView txtReceiverName, txtStatus, txtParcelName, txtFromTitle, txtToTitle, txtPassed, txtMilesPassed;
        View btnReject, btnDecline, btnAccept, btnCancel, btnStartDelivery, btnCompleteDelivery,
                deliveryInfoLayout;
        private final DeliveryActionListener listener;

        ViewHolderDelivery(View itemView, DeliveryActionListener listener) {
            super(itemView);
            this.listener = listener;
            txtReceiverName = (TextView) itemView.findViewById(R.id.txtReceiverName);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtParcelName = (TextView) itemView.findViewById(R.id.txtParcelName);
            txtFromTitle = (TextView) itemView.findViewById(R.id.txtFromTitle);
            txtToTitle = (TextView) itemView.findViewById(R.id.txtToTitle);
            txtPassed = (TextView) itemView.findViewById(R.id.txtPassed);
            txtMilesPassed = (TextView) itemView.findViewById(R.id.txtMilesPassed);
            btnReject = itemView.findViewById(R.id.btnReject);
            btnDecline = itemView.findViewById(R.id.btnDecline);
            btnAccept = itemView.findViewById(R.id.btnAccept);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnStartDelivery = itemView.findViewById(R.id.btnStartDelivery);
            btnCompleteDelivery = itemView.findViewById(R.id.btnCompleteDelivery);
            deliveryInfoLayout = itemView.findViewById(R.id.deliveryInfoLayout);

            // The holder itself receives all seven clicks and forwards each one to the listener.
            deliveryInfoLayout.setOnClickListener(this);
            btnReject.setOnClickListener(this);
            btnDecline.setOnClickListener(this);
            btnStartDelivery.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            btnAccept.setOnClickListener(this);
            btnCompleteDelivery.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, or RecyclerView.NO_POSITION
            // (-1) if the item was removed and layout has not yet run. The listener must not be
            // null, since it is called without a check.
            listener.onDeliveryAction(view, getAdapterPosition());
        }
        
    }
}
