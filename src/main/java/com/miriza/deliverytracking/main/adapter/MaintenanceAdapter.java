/*
 * Adapts the caller's list of maintenance records to rows. Binding reads the record at the given
 * position, addItem appends and reports that one insertion, and updateItem finds the record by uId
 * and reports that one change. Row taps pass the adapter position to OnItemClickHandler, which
 * must look the record up in the same list.
 */
package com.miriza.deliverytracking.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miriza.deliverytracking.OnItemClickHandler;
import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.Maintenance;

import java.util.List;

/**
 * Lists maintenance records: type, status and service date. The list passed in is used directly,
 * so the caller's list and the rows stay the same; a tap hands the row's position to the handler.
 */
public class MaintenanceAdapter extends RecyclerView.Adapter<MaintenanceAdapter.ViewHolder> {

    private final OnItemClickHandler handler;
    private final List<Maintenance> list;

    public MaintenanceAdapter(OnItemClickHandler handler, List<Maintenance> list) {
        this.handler = handler;
        this.list = list;
    }

    public void addItem(Maintenance maintenance) {
        list.add(maintenance);
        // The position is the new last index: with 3 rows, the insert is reported at 3.
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Replaces the record with the same uId.
     */
    public void updateItem(Maintenance maintenance) {
        // Linear scan; only the first record with that uId is replaced.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getuId().equals(maintenance.getuId())) {
                list.set(i, maintenance);
                notifyItemChanged(i);
                // With no match, the loop ends with no change and no notification.
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maintenance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Maintenance maintenance = list.get(position);
        holder.tvType.setText(maintenance.getType());
        holder.tvStatus.setText(maintenance.getStatus());
        holder.tvServiceDate.setText(maintenance.getService_date());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvType, tvStatus, tvServiceDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvServiceDate = (TextView) itemView.findViewById(R.id.tvServiceDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION, which is -1, while the row's
            // position is not settled, and that value is passed on as is.
            handler.handleClick(getAdapterPosition());
        }
    }
}
