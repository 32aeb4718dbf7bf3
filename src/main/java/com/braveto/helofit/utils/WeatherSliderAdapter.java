/*
 * Binds one recycler row per day of a weather list, reading day, date, weather text, temperature
 * and icon id from parallel lists at the same index. Each holder sets its fonts once when it is
 * created, so onBindViewHolder only fills the texts and the icon.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.helofit.R;

import java.util.ArrayList;

public class WeatherSliderAdapter extends RecyclerView.Adapter<WeatherSliderAdapter.ItemRowHolder> {

    private ArrayList<String> dayList,dateList,weatherList,tempList;
    private ArrayList<Integer> icons;
    private Context mContext;

    public WeatherSliderAdapter(Context context, ArrayList mDayList,ArrayList mDateList,ArrayList mweatherList,ArrayList mtempList,ArrayList<Integer> iconList) {
        this.dayList=mDayList;
        this.dateList=mDateList;
        this.weatherList=mweatherList;
        this.tempList=mtempList;
        this.mContext = context;
        this.icons = iconList;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the item root's XML layout params are not applied.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_schedule_item, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        try {

            itemRowHolder.slider_list_menuicon.setBackgroundResource(icons.get(i));
            itemRowHolder.slider_list_menuicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Shows the date text up to the first " 20"; without that separator, parts has one
            // element and parts[1] throws ArrayIndexOutOfBoundsException, leaving day, date,
            // weather and temp as the holder already had them after the icon is set.
            String[] parts = dateList.get(i).split(" 20");
            String part1 = parts[0].trim();
            String part2 = parts[1].trim();
            itemRowHolder.txt_day.setText(dayList.get(i));
            itemRowHolder.txt_date.setText(part1);
            itemRowHolder.txt_weather.setText(weatherList.get(i));
            itemRowHolder.txt_temp.setText(tempList.get(i));
        }catch (IndexOutOfBoundsException e){
            // Both that exception and a list shorter than dayList land here, so one bad row is
            // logged and skipped instead of stopping the list.
            android.util.Log.e("Exception", e.toString(), e);
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from dayList alone.
        return (null != dayList ? dayList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView txt_day,txt_weather,txt_temp,txt_date;
        protected ImageView slider_list_menuicon;

        public ItemRowHolder(View view) {
            super(view);
            this.txt_day = (TextView) view.findViewById(R.id.txt_day);
            this.txt_weather = (TextView) view.findViewById(R.id.txt_weather);
            this.txt_temp = (TextView) view.findViewById(R.id.txt_temp);
            this.txt_date = (TextView) view.findViewById(R.id.txt_date);
            this.slider_list_menuicon = (ImageView) view.findViewById(R.id.slider_list_menuicon);
            Util.applyTypeFace(txt_weather,txt_temp,txt_date);
            // The day uses the bold font and the other three texts the regular one.
            Util.applyTypeFaceBold(txt_day);
        }

    }



}
