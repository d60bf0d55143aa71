/*
 * Backs the list of saved reports. Add replaces the whole list and rebuilds a parallel
 * checkbox-state array. getView fills each row with its 1-based number, device ID and formatted
 * creation time. A tap opens InfoActivity with the report ID passed as the string extra
 * "ReportId". A long press, only when a callback was given, asks for confirmation, deletes the
 * report through AppBase's report helper and then calls OnDeleted. CheckedIds is shared by
 * position between the checkbox listeners and getCheckedIds, so Add must run before rows are
 * bound.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.util.ArrayList;
import java.util.List;

public class ListView_ReportListAdapter extends BaseAdapter {

    //UI
    private Activity _Activity;
    private LayoutInflater _Inflater;

    //Data
    private List<Report> ReportList;

    //Checked
    private int CheckedIds[];
    /**
     * Returns the live array, with 1 for a checked row and 0 otherwise, at the row's position; it
     * is null until Add has been called.
     */
    public int[] getCheckedIds() {
        return CheckedIds;
    }

    //Call Back
    private ReportActivity.ListViewCallBack _ListViewCallBack;

    /**
     * The list starts empty and CheckedIds stays null until Add, so getCount reports 0 and no rows
     * are bound before then.
     */
    public ListView_ReportListAdapter(Activity activity, ReportActivity.ListViewCallBack listViewCallBack) {
        _Activity = activity;
        ReportList = new ArrayList<Report>();
        _ListViewCallBack = listViewCallBack;
        _Inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return ReportList.size();
    }

    @Override
    public Object getItem(int position) {
        return ReportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup p) {

        try {
            ViewHolder holder;
            final Report d = ReportList.get(position);
            // A recycled row carries its ViewHolder in the tag, so the findViewById lookups run
            // only for freshly inflated rows.
            if (v == null) {
                holder = new ViewHolder();
                v = _Inflater.inflate(R.layout.activity_report_list, null);
                holder.labID = (TextView) v.findViewById(R.id.labID);
                holder.labName = (TextView) v.findViewById(R.id.labName);
                holder.labCreateTime = (TextView) v.findViewById(R.id.labCreateTime);
                holder.checkBoxId = (CheckBox) v.findViewById(R.id.checkBoxId);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The number shown is position + 1, so the first report reads "1".
            holder.labID.setText((position + 1) + "");
            holder.labName.setText(d.DeviceID);
            holder.labCreateTime.setText(AppBase.GetShowDateTime(d.CreateTime));

            // The check mark is restored from CheckedIds on every bind because a recycled row
            // would otherwise still show the state of the row it last displayed.
            if (CheckedIds[position] == 1) {
                holder.checkBoxId.setChecked(true);
            } else {
                holder.checkBoxId.setChecked(false);
            }

            // Listeners are set again on each bind so they capture this row's report d, not the
            // report the recycled view showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(_Activity, InfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ReportId", "" + d.ID);
                    intent.putExtras(bundle);
                    _Activity.startActivity(intent);
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // With no callback the long press shows nothing, but it still returns true,
                    // which consumes the event so no tap follows it.
                    if (_ListViewCallBack != null) {
                        new AlertDialog.Builder(_Activity)
                                .setTitle(R.string.l_102)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(d.DeviceName)
                                .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Only stored data is deleted here; ReportList is
                                        // untouched, so the owner has to reload through OnDeleted,
                                        // which in turn leads to another Add.
                                        AppBase.getReportHelperInstance().Delete(d.ID);
                                        if (_ListViewCallBack != null) {
                                            _ListViewCallBack.OnDeleted();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.l_050, null)
                                .show();
                    }
                    return true;
                }
            });

            // A click, not a checked-change event, writes CheckedIds, at the position captured
            // when this row was bound.
            holder.checkBoxId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view is the CheckBox itself, and findViewById on a view returns that same
                    // view when its own id matches.
                    CheckBox v = (CheckBox) view.findViewById(R.id.checkBoxId);
                    if (v.isChecked()) {
                        CheckedIds[position] = 1;
                    } else {
                        CheckedIds[position] = 0;
                    }
                }
            });

            return v;
        } catch (Exception ex) {
            return null;
        }
    }

    public final class ViewHolder {
        public TextView labID;
        public TextView labName;
        public TextView labCreateTime;
        public CheckBox checkBoxId;
    }

    /**
     * Replaces rather than appends: it clears, copies every item in order, then allocates a fresh
     * zero-filled CheckedIds of the new size, so all earlier checks are dropped; an empty input
     * gives a zero-length array.
     */
    public void Add(List<Report> logList) {
        try {
            ReportList.clear();
            for (int i = 0; i < logList.size(); i++) {
                Report item = logList.get(i);
                ReportList.add(item);
            }
            CheckedIds = new int[ReportList.size()];
        } catch (Exception e) {
        }
    }

}
