/*
 * Supplies the navigation drawer's two rows, each built from a title string resource and an icon
 * at the same index in parallel arrays, and tints the row at the selected index with the primary
 * colour. Calling setSelectedIndex moves the highlight by asking the list to rebind.
 */
package com.miriza.deliverytracking.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriza.deliverytracking.R;

public class NavDrawerAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Titles and icons are paired by index, so both arrays must keep the same length and order;
     * the row count comes from this one.
     */
    private int[] titles = new int[]{
            R.string.deliveries,
            R.string.maintenance
        };

    private int[] icons = new int[] {R.drawable.ic_deliveries, R.drawable.ic_maintenance};

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedIndex = 0;

    public NavDrawerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getItem(int position) {
        return context.getString(titles[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_drawer, parent, false);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        iconImageView.setImageResource(icons[position]);
        TextView itemTitle = (TextView) view.findViewById(R.id.txtItemTitle);
        itemTitle.setText(context.getString(titles[position]));

        // Only the selected row is tinted; the others keep the layout's default colours because
        // each call inflates a fresh view.
        if (selectedIndex == position) {
            iconImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            itemTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        return view;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }
}
