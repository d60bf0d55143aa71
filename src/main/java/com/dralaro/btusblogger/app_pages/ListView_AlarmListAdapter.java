/*
 * Shows one row per device, each device appearing at most once by MAC address. Each row has its
 * 1-based position, its name, a status line, its ID and its last-active time. The status line
 * depends first on whether the device was active within the last minute, then on its alarm status,
 * and only without an alarm on its record status. Add only appends to the list and nothing removes
 * entries, so the owner must refresh the list view after adding.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Scan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListView_AlarmListAdapter extends BaseAdapter {
    private Activity _Activity;
    private LayoutInflater _Inflater;
    /**
     * Holds devices in the order they were added, unique by MAC; a device's index here is its row
     * position.
     */
    private List<Scan> DeviceList;

    public ListView_AlarmListAdapter(Activity c) {
        _Activity = c;
        _Inflater = c.getLayoutInflater();
        DeviceList = new ArrayList<>();
    }

    /**
     * Null is ignored, and the list is scanned for an equal MAC; if one is found the call returns
     * without replacing the stored object, so fresher data for a known MAC is dropped.
     */
    public void Add(Scan device) {
        if (device == null) {
            return;
        }
        for (int i = 0; i < DeviceList.size(); i++) {
            if (DeviceList.get(i).getMac().equals(device.getMac())) {
                return;
            }
        }
        DeviceList.add(device);
    }

    /**
     * Caches the row's TextViews in the view's tag, so a recycled row does not repeat the
     * findViewById lookups.
     */
    public final class ViewHolder {
        public TextView txtId = null;
        public TextView txtName = null;
        public TextView txtRecordStatus = null;
        public TextView txtDeviceID = null;
        public TextView txtDateTime = null;
    }

    public int getCount() {
        return DeviceList.size();
    }

    public Object getItem(int id) {
        return DeviceList.get(id);
    }

    /**
     * The id is just the position, so it does not follow a device if the list order changes.
     */
    public long getItemId(int id) {
        return id;
    }

    public View getView(int id, View view, ViewGroup viewGroup) {
        try {
            final Scan device = DeviceList.get(id);
            ViewHolder holder = null;
            // A null view means no recycled row is available, so the layout is inflated and its
            // holder attached; otherwise the holder comes back from the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = _Inflater.inflate(R.layout.activity_registered_alarm_list, null);
                holder.txtId = view.findViewById(R.id.txtId);
                holder.txtName = view.findViewById(R.id.txtName);
                holder.txtRecordStatus = view.findViewById(R.id.txtRecordStatus);
                holder.txtDeviceID = view.findViewById(R.id.txtDeviceID);
                holder.txtDateTime = view.findViewById(R.id.txtDateTime);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows are numbered from 1, so position 0 shows "1".
            holder.txtId.setText((id + 1) + "");
            holder.txtName.setText(device.getName());

            holder.txtRecordStatus.setText("");
            holder.txtRecordStatus.setTextColor(view.getResources().getColor(R.color.content_font_color_2));
            // The last-active time is in milliseconds, so dividing the difference by 1000 gives
            // seconds. For example, 75000 ms ago gives 75, which is over 60 and takes the inactive
            // branch; exactly 60 seconds still counts as active.
            long ts = (new Date().getTime() - device.getLastActiveTime()) / 1000;
            if (ts > 60) {
                holder.txtRecordStatus.setText(R.string.l_103);
                holder.txtRecordStatus.setTextColor(Color.GRAY);
            } else {
                holder.txtRecordStatus.setText(R.string.l_104);
                holder.txtRecordStatus.setTextColor(Color.GREEN);

                // An alarm overrides the record status and always turns the text red. A status
                // above 3 keeps the l_104 text but still shows red.
                if (device.getAlarmStatus() > 0) {
                    if (device.getAlarmStatus() == 1) {
                        holder.txtRecordStatus.setText(R.string.l_262);
                    } else if (device.getAlarmStatus() == 2) {
                        holder.txtRecordStatus.setText(R.string.l_263);
                    } else if (device.getAlarmStatus() == 3) {
                        holder.txtRecordStatus.setText(R.string.l_268);
                    }
                    holder.txtRecordStatus.setTextColor(Color.RED);
                } else {
                    // A record status outside 0–3 leaves the l_104 text in green as set above.
                    if (device.getRecordStatus() == 0) {
                        holder.txtRecordStatus.setText(R.string.l_071);
                        holder.txtRecordStatus.setTextColor(Color.BLACK);
                    } else if (device.getRecordStatus() == 1) {
                        holder.txtRecordStatus.setText(R.string.l_072);
                        holder.txtRecordStatus.setTextColor(Color.YELLOW);
                    } else if (device.getRecordStatus() == 2) {
                        holder.txtRecordStatus.setText(R.string.l_073);
                        holder.txtRecordStatus.setTextColor(Color.GREEN);
                    } else if (device.getRecordStatus() == 3) {
                        holder.txtRecordStatus.setText(R.string.l_074);
                        holder.txtRecordStatus.setTextColor(Color.BLUE);
                    }
                }
            }
            // The ID and last-active time are filled in whether or not the device is active.
            holder.txtDeviceID.setText(device.getID());
            holder.txtDateTime.setText(AppBase.GetShowDateTime(device.getLastActiveTime()));
        } catch (Exception e) {
            // On any exception the view is still returned, possibly only partly filled, and the
            // error is logged.
            Log.e("getView", "Exception: " + e.toString());
        }
        return view;
    }
}
