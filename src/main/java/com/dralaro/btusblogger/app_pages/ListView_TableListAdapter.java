/*
 * Shows logged readings as a numbered table of time and temperature. It reads straight from the
 * list handed to the constructor, which is also exposed as the public items field, so changes to
 * that list show on the next redraw. Every row's temperature is formatted with UnitType, which the
 * caller assigns; readings of -1000 show "--".
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvania.bt.LoggingData;
import com.obvania.bt.TemperatureUnitType;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;

import java.util.List;

public class ListView_TableListAdapter extends BaseAdapter {
    //Data
    public List<LoggingData> items;

    /**
     * Stays null until the caller assigns it, and it applies to every row at once.
     */
    public TemperatureUnitType UnitType;

    //UI
    private Activity _Activity;
    private LayoutInflater _Inflater;

    public ListView_TableListAdapter(Activity activity, List<LoggingData> items) {
        _Activity = activity;
        // Keeps the caller's list reference rather than building its own, so getCount follows
        // whatever that list holds.
        this.items = items;
        _Inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {
        try {
            ViewHolder holder;
            LoggingData d = items.get(position);

            if (v == null) {
                holder = new ViewHolder();
                v = _Inflater.inflate(R.layout.activity_table_list, null);
                holder.labID = (TextView) v.findViewById(R.id.labID);
                holder.labDataTime = (TextView) v.findViewById(R.id.labDataTime);
                holder.labTemperature = (TextView) v.findViewById(R.id.labTemperature);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The first row is numbered 1, because position + 1 is shown.
            holder.labID.setText((position + 1) + "");
            holder.labDataTime.setText(AppBase.GetShowDateTime(d.getCreateTime()));

            // -1000 marks a missing reading, which shows as "--" instead of being formatted.
            if (d.getTemperature() != -1000) {
                holder.labTemperature.setText(AppBase.GetShowStringTemperature(d.getTemperature(), UnitType));
            } else {
                holder.labTemperature.setText("--");
            }

            return v;
        } catch (Exception ex) {
            return null;
        }
    }

    public final class ViewHolder {
        public TextView labID;
        public TextView labDataTime;
        public TextView labTemperature;
    }

}
