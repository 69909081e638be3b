/*
 * Shows a delivery's comments as a list, each row giving who wrote it, when, and the text.
 * getItemViewType maps each comment's type string to a view type, and onBindViewHolder uses that
 * to style one shared row layout: admin comments are labelled as such and aligned to the start,
 * while everything else is labelled as the current user and aligned to the end. Timestamps follow
 * the device's 12- or 24-hour setting.
 */
package com.miriza.deliverytracking.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miriza.deliverytracking.R;
import com.miriza.deliverytracking.db.DeliveryComments;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecyclerCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ADMIN = 1;
    private static final int TYPE_DRIVER = 2;

    private Context context;
    private List<DeliveryComments> deliveryCommentsList;
    /**
     * Both formats use US English day and month names; the 12-hour one drops seconds and adds
     * AM/PM, while the 24-hour one pads hours and shows seconds.
     */
    private final SimpleDateFormat mDateFormat12 = new SimpleDateFormat("EEE, d MMM yyyy, h:mm a", Locale.US);
    private final SimpleDateFormat mDateFormat24 = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm:ss", Locale.US);


    public RecyclerCommentsAdapter(Context context, List<DeliveryComments> deliveryCommentsList) {
        this.context = context;
        this.deliveryCommentsList = deliveryCommentsList;
    }

    /**
     * Every view type gets the same item_comment layout and holder; admin and driver rows differ
     * only in what binding applies.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comment, parent, false);

            return new RecyclerCommentsAdapter.ViewHolderComment(view);
    }

    @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolderComment vhComment = (ViewHolderComment) holder;
            final DeliveryComments deliveryComments = deliveryCommentsList.get(position);
            String date = getDateFormatted(deliveryComments.getDate());
            vhComment.textViewDate.setText(date);
            vhComment.textViewMessage.setText(deliveryComments.getComment());
            // Any type other than "admin" takes the end-aligned "you" styling below, including
            // "driver" and an unrecognised value that mapped to -1. Both branches set every styled
            // property, so a recycled holder never keeps the other branch's look.
            if (holder.getItemViewType() == TYPE_ADMIN) {
                vhComment.textViewType.setText(context.getString(R.string.admin));
                vhComment.textViewType.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
                vhComment.textViewType.setGravity(Gravity.START);
                vhComment.textViewDate.setGravity(Gravity.START);
                vhComment.textViewMessage.setGravity(Gravity.START);

            } else {
                vhComment.textViewType.setText(context.getString(R.string.you));
                vhComment.textViewType.setTextColor(ContextCompat.getColor(context, R.color.colorAdminCommentItem));
                vhComment.textViewType.setGravity(Gravity.END);
                vhComment.textViewDate.setGravity(Gravity.END);
                vhComment.textViewMessage.setGravity(Gravity.END);
            }

        }

    @Override
    public int getItemCount() {
         // Reads the list passed to the constructor directly, so callers that change it must
         // notify the adapter themselves.
         return deliveryCommentsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (deliveryCommentsList.get(position).getType()){
            case "admin":
                return TYPE_ADMIN;
            case "driver":
                return TYPE_DRIVER;
        }
        return -1;
    }

    /**
     * The long is passed to SimpleDateFormat.format as a Number, which it treats as milliseconds
     * since the epoch; the 24-hour check runs on every call, so a settings change shows on the
     * next bind.
     */
    private String getDateFormatted(long date) {
        String dateStr;

            if (DateFormat.is24HourFormat(context)) {
                dateStr = mDateFormat24.format(date);
            } else {
                dateStr = mDateFormat12.format(date);
            }
        return dateStr;
    }

    class ViewHolderComment extends RecyclerView.ViewHolder{
        TextView textViewType;
        TextView textViewDate;
        TextView textViewMessage;

        public ViewHolderComment(View itemView) {
            super(itemView);
            textViewType = (TextView) itemView.findViewById(R.id.txtCommentType);
            textViewDate = (TextView) itemView.findViewById(R.id.txtCommentDate);
            textViewMessage = (TextView) itemView.findViewById(R.id.txtCommentMessage);
        }
    }

}
