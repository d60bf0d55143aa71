/*
 * Shows a list of events that the caller supplies and that stays shared with it. Each row has its
 * 1-based number, a type icon, a description and the formatted creation time. Mark events get the
 * star icon and a fixed string in place of their own description. All other events get the pin
 * icon and their stored description.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Event;

import java.util.List;

public class ListView_EventListAdapter extends BaseAdapter {
    private Activity _Activity;
    private LayoutInflater _Inflater;

    /**
     * Holds the caller's list object itself, not a copy, so changes the caller makes show up on
     * the next refresh; a null list makes getCount throw.
     */
    public List<Event> items = null;

    public ListView_EventListAdapter(Activity c, List<Event> events) {
        _Activity = c;
        items = events;
        _Inflater = c.getLayoutInflater();
    }

    public final class ViewHolder {
        public TextView labID = null;
        public ImageView imageType = null;
        public TextView labDescription = null;
        public TextView labDataTime = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int id) {
        return items.get(id);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public View getView(int id, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder = null;

            final Event item = items.get(id);

            if (view == null) {
                holder = new ViewHolder();
                view = _Inflater.inflate(R.layout.activity_event_list, null);
                holder.labID = view.findViewById(R.id.labID);
                holder.imageType = view.findViewById(R.id.imageType);
                holder.labDescription = view.findViewById(R.id.labDescription);
                holder.labDataTime = view.findViewById(R.id.labDateTime);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.labID.setText((id + 1) + "");
            // Only the Mark type is told apart; every other event type is shown the same way.
            if (item.getEventTypeID() == Event.EventType.Mark) {
                holder.imageType.setImageResource(R.mipmap.star);
                holder.labDescription.setText(R.string.l_163);
            } else {
                holder.imageType.setImageResource(R.drawable.pin);
                holder.labDescription.setText(item.getDescription());
            }
            holder.labDataTime.setText(AppBase.GetShowDateTime(item.getCreateTime()));
            return view;
        } catch (Exception e) {
            // An exception while binding returns null instead of a row.
            return null;
        }
    }
}
