/*
 * Supplies the rows of a slide-out menu list. Each row shows the title from headerList, the icon,
 * and the background from extra at the same index. Only row 1 shows the count passed to the
 * constructor as text.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.helofit.R;

public class MenuSliderLisAdapter extends BaseAdapter {

    private Context context;
    private String[] headerList;
    private int[] icons, extra;
    private int count;
    private LayoutInflater inflater;
    private String empId, status, rolID, resId;
    private int selectedPosition = 0; // you could set the default selected row here
    private int mSelectedItem;

    public MenuSliderLisAdapter(Context context, String[] headerlist, int[] images, int[] extra, int count) {
        super();
        this.context = context;
        this.headerList = headerlist;
        this.icons = images;
        this.extra = extra;
        // The count is fixed when the adapter is built; no shown method changes it.
        this.count = count;
    }

    @Override
    public int getCount() {
        // The row count comes from headerList, so icons and extra must be at least as long, or
        // getView throws ArrayIndexOutOfBoundsException.
        return headerList.length;
    }

    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    @Override
    public Object getItem(int position) {
        return headerList[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // initialize view widgets and layouts.

        View view = convertView;

        // The inflater is fetched once, on the first getView call, and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is; a new row is inflated without a parent.
        if (view == null)
            view = inflater.inflate(R.layout.adapter_slidermenu_listitem, null);

        ImageView imgIcon = (ImageView) view.findViewById(R.id.slider_list_menuicon);
        imgIcon.setBackgroundResource(icons[position]);

        TextView action = (TextView) view.findViewById(R.id.slider_list_menuicon_action);
        // Example: with count 3, row 1 reads "3". The other rows clear their text so a recycled
        // row 1 view does not keep showing the number.
        if (position == 1) {
            action.setBackgroundResource(extra[position]);
            action.setText("" + count);

        } else {
            action.setBackgroundResource(extra[position]);
            action.setText("");

        }

        TextView txtTitle = (TextView) view.findViewById(R.id.slider_list_menuitem);
        txtTitle.setText(headerList[position]);

        return view;

    }
}
