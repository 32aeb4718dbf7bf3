/*
 * Feeds a list view with notification rows: each row shows an icon from the icon array and a text
 * from the header list at the same position, plus a fixed action label from string resources. The
 * row count comes from the header list alone, so the icon array needs an entry for every header
 * position.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braveto.helofit.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private int mSelectedItem;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> headerList;
    private int[] icons;


    public NotificationAdapter(Context context, ArrayList<String> headerList, int[] icon) {
        this.context = context;
        this.headerList = headerList;
        this.icons = icon;

    }


    @Override
    public int getCount() {


        // A null header list gives zero rows instead of failing.
        return headerList != null ? headerList.size() : 0;
    }

    public void setSelectedItem(int selectedItemPos) {
        mSelectedItem = selectedItemPos;
    }

    @Override
    public Object getItem(int position) {
        return headerList.get((position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int count;
    private String rolID;
    private String empId;
    private String resId;
    private String status;
    private int[] extra;
    private int selectedPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first row and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is; the image and both texts are set again below, so
        // stale content from another position never shows.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.layout_notification_list_item,
                    null);

        CircleImageView imageView = (CircleImageView) convertView.findViewById(R.id.imageView);
        // Indexes icons by list position; with an icon array shorter than the header list, the
        // later rows throw.
        imageView.setBackgroundResource(icons[position]);

        TextView message = (TextView) convertView.findViewById(R.id.txt_message);

        message.setText(headerList.get(position));

        TextView textView = (TextView) convertView.findViewById(R.id.txt_message_action);

        textView.setText(context.getResources().getString(R.string.charge));

        Util.applyTypeFace(message,textView);
        return convertView;
    }

}
