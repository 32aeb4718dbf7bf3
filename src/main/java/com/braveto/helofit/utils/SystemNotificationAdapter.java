/*
 * Feeds a list view with status rows, taking each row's text from headerList and its icon from the
 * icons array or a fixed drawable. getView fills only the first two rows: phone battery at
 * position 0 and, while the app reports a BLE connection, Helo battery at position 1. Rows are
 * recycled through the view passed into getView.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braveto.helofit.App;
import com.braveto.helofit.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SystemNotificationAdapter extends BaseAdapter {

    private ArrayList<String> headerList = new ArrayList<String>();
    private int[] icons;
    private Context context;
    private int mSelectedItem;
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private String resId;
    private String status,rolID,empId;
    private int count;
    private int extra[];

    /**
     * SystemNotificationAdapter Constructor with parameters
     *
     * @param context
     * @param headerList
     * @param icons
     */
    public SystemNotificationAdapter(Context context, ArrayList<String> headerList, int[] icons) {
        super();
        this.context = context;
        this.headerList = headerList;
        this.icons=icons;
    }

    @Override
    public int getCount() {
        // The row count follows headerList size, or zero when it is null, though only positions 0
        // and 1 get content.
        return headerList != null ? headerList.size() : 0;
    }

    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
    }

    @Override
    public Object getItem(int i) {
        return headerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is; a new one is inflated with a null parent, so the root's
        // XML layout params are not applied.
        if (v == null)
            v = inflater.inflate(R.layout.layout_constraints_notification_list_item, null);
        if(i<2) {

            CircleImageView icon = (CircleImageView) v.findViewById(R.id.imageView);
            TextView message = (TextView) v.findViewById(R.id.txt_message);
            TextView action = (TextView) v.findViewById(R.id.txt_message_action);
            Util.applyTypeFace(message, action);
            // When connected, icons needs at least two entries, since icons[i] is read for both
            // rows.
            if(App.getInstance().isBleConnected()) {
                if(i==0){
                    message.setText("Phone Battery");
                    icon.setBackgroundResource(icons[i]);
                    action.setText(headerList.get(i));
                }else{
                    message.setText("Helo Battery");
                    icon.setBackgroundResource(icons[i]);
                    action.setText(headerList.get(i));
                }

            }
            else{
                if(i == 0) {
                    message.setText("Phone Battery");
                    // A fixed drawable is used here instead of icons[0].
                    icon.setBackgroundResource(R.drawable.device_battery);
                    action.setText(headerList.get(i));
                }
            }
        }

        return v;
    }
}
