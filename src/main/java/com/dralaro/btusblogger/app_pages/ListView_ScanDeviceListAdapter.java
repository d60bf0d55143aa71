/*
 * Keeps the devices reported by a scan, one row per MAC address. AddOrUpdate filters each incoming
 * Scan against the Key text and then either merges it into the entry with the same MAC through
 * BroadcastUpdate or appends it. getView shows the number, name with ID, temperature, humidity,
 * MAC, and model with version, using "--" placeholders where a reading is -1000 or hardware
 * details are missing. Tapping a row asks for confirmation and passes that Scan to the callback's
 * OnBind. Neither AddOrUpdate nor Clear notifies the ListView, so the caller triggers the redraw.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Scan;

import java.util.ArrayList;
import java.util.List;

public class ListView_ScanDeviceListAdapter extends BaseAdapter {

    //UI
    private Activity _Activity;
    private LayoutInflater _Inflater;

    //Data
    private List<Scan> DeviceList;

    /**
     * Filter text: null or empty admits every device; otherwise a device is kept only if its name,
     * MAC or ID contains Key as a case-sensitive substring. Changing Key does not remove entries
     * already listed.
     */
    public String Key = "";

    //CallBack
    private ScanDeviceActivity.ListViewCallBack _ListViewCallBack;

    public ListView_ScanDeviceListAdapter(Activity activity, ScanDeviceActivity.ListViewCallBack listViewCallBack) {
        _Activity = activity;
        _Inflater = activity.getLayoutInflater();
        DeviceList = new ArrayList<Scan>();
        _ListViewCallBack = listViewCallBack;
    }

    public void AddOrUpdate(Scan scan) {
        try {
            // Devices with a null or empty name are dropped before any filtering. Example: with
            // Key "A1", a device named "Sensor" with ID "A1B" passes because of its ID.
            if (scan != null && scan.getName() != null && !scan.getName().equals("")) {
                if (Key != null && !Key.isEmpty()) {
                    if (!scan.getName().contains(Key) && !scan.getMac().contains(Key) && !scan.getID().contains(Key)) {
                        return;
                    }
                }
                // Linear search with an exact MAC match, so a known device is updated in place and
                // keeps its row position; the first match wins.
                Boolean have = false;
                for (int i = 0; i < DeviceList.size(); i++) {
                    Scan scanTem = DeviceList.get(i);
                    if (scanTem.getMac().equals(scan.getMac())) {
                        scanTem.BroadcastUpdate(scan);
                        have = true;
                        break;
                    }
                }
                if (!have) {
                    DeviceList.add(scan);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return DeviceList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return DeviceList.get(arg0);
    }

    public void Clear() {
        DeviceList.clear();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup p) {

        try {
            ViewHolder holder;
            final Scan d = DeviceList.get(position);
            // Views are inflated only when nothing is recycled; otherwise the holder stored in the
            // tag is reused.
            if (v == null) {
                holder = new ViewHolder();
                v = _Inflater.inflate(R.layout.activity_scan_device_list, null);
                holder.txtID = (TextView) v.findViewById(R.id.txtID);
                holder.txtName = (TextView) v.findViewById(R.id.txtName);
                holder.txtTemperature = (TextView) v.findViewById(R.id.txtTemperature);
                holder.txtHumidity = (TextView) v.findViewById(R.id.txtHumidity);

                // The MAC field is bound to the view with id txtDateTime, so the address appears
                // in that slot of the layout.
                holder.txtMacAddress = (TextView) v.findViewById(R.id.txtDateTime);
                holder.txtMode = (TextView) v.findViewById(R.id.txtMode);
                holder.btnDetail = (ImageView) v.findViewById(R.id.btnDetail);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.txtID.setText((position + 1) + "");
            holder.txtName.setText(d.getName() + "(" + d.getID() + ")");
            // The placeholder is set first so a recycled row never keeps the previous device's
            // reading; -1000 marks a missing value.
            holder.txtTemperature.setText("-- ");
            if (d.getTemperature() != -1000) {
                holder.txtTemperature.setText(AppBase.GetShowStringTemperature(d.getTemperature(), d.getTemperatureUnitTypeID()));
            }

            holder.txtHumidity.setText("--");
            if (d.getHumidity() != -1000) {
                // GetShowHumidity is called twice, and elements 0 and 1 of its result are joined
                // into the shown text.
                holder.txtHumidity.setText(AppBase.GetShowHumidity(d.getHumidity())[0]+ AppBase.GetShowHumidity(d.getHumidity())[1]);
            }

            holder.txtMacAddress.setText(d.getMac());

            // Both hardware type and version must be non-empty. The label then uses the device
            // type mapped through AppBase.GetDeviceType, not the hardware type.
            if (d.getHardwareType() != null && !d.getHardwareType().isEmpty() && d.getVersion() != null && !d.getVersion().isEmpty()) {
                holder.txtMode.setText(AppBase.GetDeviceType(d.getDeviceType()) + "(v" + d.getVersion() + ")");
            } else {
                holder.txtMode.setText("--(v--)");
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(_Activity)
                            .setTitle(R.string.l_107)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(String.format(AppBase.GetString(R.string.l_215), d.getMac()))
                            .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (_ListViewCallBack != null) {
                                        _ListViewCallBack.OnBind(d);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.l_050, null)
                            .show();
                }
            });
            
        } catch (Exception ex) {
            // An exception is logged and v is still returned, which may be null if inflating
            // failed or a partly bound row if a later step threw.
            Log.e("getView", "Exception: " + ex.toString());
        }
        return v;
    }

    public final class ViewHolder {
        public TextView txtID;
        public TextView txtName;
        public TextView txtTemperature;
        public TextView txtHumidity;

        public TextView txtMacAddress;
        public TextView txtMode;
        public ImageView btnDetail;
    }

}
