/*
 * Lists the registered devices and keeps them updated from live scans. Search rebuilds the rows
 * from the device cache, filtered by Key. Update merges each incoming scan into the row with the
 * same MAC, writes name or version changes back to the cache, and tracks which devices are in
 * alarm, raising alarm and sound callbacks. getView draws each row's signal strength, online and
 * record status, temperature, lock, USB and alarm icons and model text. It also wires a tap to
 * view or wake a device and a long press to confirm deletion.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvania.utils.StringUtil;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.dralaro.btusblogger.app_code.Model.Scan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ListView_RegisteredDeviceListAdapter extends BaseAdapter {

    private Activity _Activity;
    private LayoutInflater _Inflater;
    private RegisteredDeviceActivity.ListViewCallBack _ListViewCallBack;
    private List<Scan> DeviceList;
    /**
     * Used only inside Search as a case-sensitive substring filter, so after changing it Search
     * must run again to take effect.
     */
    public String Key = "";
    /**
     * Holds the devices currently in alarm, at most one per MAC; the entries are the same Scan
     * objects held in DeviceList.
     */
    public List<Scan> AlarmList = new ArrayList<>();

    public ListView_RegisteredDeviceListAdapter(Activity c, RegisteredDeviceActivity.ListViewCallBack listViewCallBack) {
        _Activity = c;
        _Inflater = c.getLayoutInflater();
        DeviceList = new ArrayList<>();
        _ListViewCallBack = listViewCallBack;
        // Key is still empty at this point, so every cached device is listed.
        Search();
    }

    public final class ViewHolder {
        public ImageView imageRSSI = null;
        public TextView txtRSSI = null;
        public TextView txtName = null;
        public TextView txtRecordStatus = null;
        public TextView txtTemperature = null;
        public TextView txtHumidity = null;
        public TextView txtDeviceID = null;
        public TextView txtMacAddress = null;
        public LinearLayout linearLayoutLock = null;
        public ImageView imageLock = null;
        public TextView txtLocklevel = null;
        public ImageView imageUSB = null;
        public ImageView imageFill = null;
        public ImageView imageAlarm = null;
        public TextView txtMode = null;
        public ImageView btnDelete = null;
    }

    /**
     * A null or empty cache list leaves the adapter empty, and null entries are skipped. Each run
     * builds new Scan objects, so live values merged by earlier Update calls are gone until the
     * next Update.
     */
    public void Search() {
        DeviceList.clear();
        List<DeviceInfoCache> list = DeviceInfoCache.GetDeviceList();
        if (list != null && list.size() != 0) {
            for (DeviceInfoCache deviceInfoCache : list) {
                if (deviceInfoCache == null) {
                    continue;
                }
                Scan scan = new Scan();
                scan.ID = deviceInfoCache.getId();
                scan.Mac = deviceInfoCache.getMac();
                // Falls back to the device-type text when the cached name is null or empty.
                scan.Name = !StringUtil.IsNullOrEmpty(deviceInfoCache.getName()) ? deviceInfoCache.getName() : AppBase.GetDeviceType(scan.getDeviceType());
                scan.HardwareType = deviceInfoCache.getHardwareType();
                scan.Version = deviceInfoCache.getVersion();
                // With a non-empty Key, a device is kept if its name, MAC or ID contains it; for
                // example, Key "A1" keeps a device with ID "XA1". An empty Key keeps all devices.
                if (!StringUtil.IsNullOrEmpty(Key)) {
                    if (scan.Name.contains(Key) || scan.Mac.contains(Key) || scan.ID.contains(Key)) {
                        DeviceList.add(scan);
                    }
                } else {
                    DeviceList.add(scan);
                }
            }
        }
    }

    /**
     * Null is ignored, and a scan whose MAC matches no row is ignored too; Update never adds rows.
     * Only the first matching row is updated, and any exception is swallowed.
     */
    public void Update(Scan device) {
        if (device == null) {
            return;
        }
        try {
            for (int i = 0; i < DeviceList.size(); i++) {
                Scan sc = DeviceList.get(i);
                if (sc.getMac().equals(device.getMac())) {
                    // The cache is written only when the name or version changed, and only if an
                    // entry for the MAC already exists. Either may be missing (null).
                    if (!Objects.equals(sc.getName(), device.getName())
                            || !Objects.equals(sc.getVersion(), device.getVersion())) {
                        DeviceInfoCache deviceInfoCache = new DeviceInfoCache(sc.getMac());
                        if (deviceInfoCache.GetCache()) {
                            deviceInfoCache.setName(device.getName());
                            deviceInfoCache.setVersion(device.getVersion());
                            deviceInfoCache.SubmitChange();
                        }
                    }
                    // The name and version comparison above reads this entry's values before the
                    // incoming scan is handed to it.
                    sc.BroadcastUpdate(device);
                    // Looks for the same MAC in AlarmList to decide whether this device is already
                    // being tracked as in alarm.
                    int findIndex = -1;
                    for (int j = 0; j < AlarmList.size(); j++) {
                        Scan alarm = AlarmList.get(j);
                        if (sc.getMac().equals(alarm.getMac())) {
                            findIndex = j;
                            break;
                        }
                    }
                    // Callbacks fire only when the alarm state changes, not on every update. An
                    // untracked device whose status turns positive is added and raises OnAlarm and
                    // the sound. A tracked device whose status drops below 1 is removed, and the
                    // sound stops only when no alarms remain. For example, if two devices are
                    // alarming and one clears, one entry is left and the sound keeps playing.
                    if (findIndex == -1) {
                        if (sc.getAlarmStatus() > 0) {
                            AlarmList.add(sc);
                            if (_ListViewCallBack != null) {
                                _ListViewCallBack.OnAlarm(sc);
                                _ListViewCallBack.OnPlaySound(true);
                            }
                        }
                    } else {
                        if (sc.getAlarmStatus() < 1) {
                            AlarmList.remove(findIndex);
                            if (AlarmList.size() == 0 && _ListViewCallBack != null) {
                                _ListViewCallBack.OnPlaySound(false);
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public int getCount() {
        return DeviceList.size();
    }

    public Object getItem(int id) {
        return DeviceList.get(id);
    }

    public long getItemId(int id) {
        return id;
    }

    /**
     * Only the device rows are cleared; AlarmList keeps its entries.
     */
    public void Clear() {
        DeviceList.clear();
    }

    public View getView(int id, View view, ViewGroup viewGroup) {
        try {
            final Scan device = DeviceList.get(id);
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = _Inflater.inflate(R.layout.activity_registered_device_list, null);
                holder.imageRSSI = view.findViewById(R.id.imageRSSI);
                // The RSSI text goes into the layout's txtId view, and the MAC text below goes
                // into its txtDateTime view.
                holder.txtRSSI = view.findViewById(R.id.txtId);
                holder.txtName = view.findViewById(R.id.txtName);
                holder.txtRecordStatus = view.findViewById(R.id.txtRecordStatus);
                holder.txtTemperature = view.findViewById(R.id.txtTemperature);
                holder.txtHumidity = view.findViewById(R.id.txtHumidity);
                holder.txtDeviceID = view.findViewById(R.id.txtDeviceID);
                holder.txtMacAddress = view.findViewById(R.id.txtDateTime);
                holder.linearLayoutLock = view.findViewById(R.id.linearLayoutLock);
                holder.imageLock = view.findViewById(R.id.imageLock);
                holder.txtLocklevel = view.findViewById(R.id.txtLocklevel);
                holder.imageUSB = view.findViewById(R.id.imageUSB);
                holder.imageFill = view.findViewById(R.id.imageFill);
                holder.imageAlarm = view.findViewById(R.id.imageAlarm);
                holder.txtMode = view.findViewById(R.id.txtMode);
                holder.btnDelete = view.findViewById(R.id.btnDelete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // -1000 means no reading and keeps "--dBm" with signal_0. Otherwise the strict
            // thresholds apply: -65 gives signal_4, -75 signal_3, -95 signal_1, and -100 exactly
            // falls to signal_0.
            holder.imageRSSI.setImageResource(R.mipmap.signal_0);
            holder.txtRSSI.setText("--dBm");
            if (device.getRssi() != -1000) {
                holder.txtRSSI.setText(device.getRssi() + "dBm");
                if (device.getRssi() > -70) {
                    holder.imageRSSI.setImageResource(R.mipmap.signal_4);
                } else if (device.getRssi() > -80) {
                    holder.imageRSSI.setImageResource(R.mipmap.signal_3);
                } else if (device.getRssi() > -90) {
                    holder.imageRSSI.setImageResource(R.mipmap.signal_2);
                } else if (device.getRssi() > -100) {
                    holder.imageRSSI.setImageResource(R.mipmap.signal_1);
                } else {
                    holder.imageRSSI.setImageResource(R.mipmap.signal_0);
                }
            }
            if (!StringUtil.IsNullOrEmpty(device.getName())) {
                holder.txtName.setText(device.getName());
            } else {
                holder.txtName.setText(AppBase.GetDeviceType(device.getDeviceType()));
            }
            // Online means active within the last 60 seconds; the click listener below captures
            // this value.
            final boolean onlineStatus;
            holder.txtRecordStatus.setText("");
            holder.txtRecordStatus.setTextColor(view.getResources().getColor(R.color.content_font_color_2));
            long ts = (new Date().getTime() - device.getLastActiveTime()) / 1000;
            if (ts > 60) {
                onlineStatus = false;
                holder.txtRecordStatus.setText(R.string.l_103);
                holder.txtRecordStatus.setTextColor(Color.GRAY);
            } else {
                onlineStatus = true;
                holder.txtRecordStatus.setText(R.string.l_104);
                holder.txtRecordStatus.setTextColor(Color.GREEN);
                // Alarms do not change this text here, since they are shown by the alarm icon. A
                // record status outside 0–3 keeps the l_104 text in green.
                if (device.getRecordStatus() == 0) {
                    holder.txtRecordStatus.setText(R.string.l_071);
                    holder.txtRecordStatus.setTextColor(Color.BLACK);
                } else if (device.getRecordStatus() == 1) {
                    holder.txtRecordStatus.setText(R.string.l_072);
                    holder.txtRecordStatus.setTextColor(Color.BLACK);
                } else if (device.getRecordStatus() == 2) {
                    holder.txtRecordStatus.setText(R.string.l_073);
                    holder.txtRecordStatus.setTextColor(Color.GREEN);
                } else if (device.getRecordStatus() == 3) {
                    holder.txtRecordStatus.setText(R.string.l_074);
                    holder.txtRecordStatus.setTextColor(Color.BLUE);
                }
            }
            // -1000 means no temperature; the row shows "-- " when the device is offline and the
            // l_240 text when it is online.
            holder.txtTemperature.setText("-- ");
            if (device.getTemperature() != -1000) {
                holder.txtTemperature.setText(AppBase.GetShowStringTemperature(device.getTemperature(), device.getTemperatureUnitTypeID()));
            } else if (onlineStatus) {
                holder.txtTemperature.setText(R.string.l_240);
            }
            holder.txtHumidity.setText("");
            holder.txtDeviceID.setText(device.getID());
            holder.txtMacAddress.setText(device.getMac());
            // The lock panel is shown only for a level of 0 or above; 0 shows the unlocked icon,
            // while 1 or 2 show the locked icon with the number.
            holder.linearLayoutLock.setVisibility(View.GONE);
            holder.txtLocklevel.setText("");
            if (device.getLocklevel() > -1) {
                holder.linearLayoutLock.setVisibility(View.VISIBLE);
                if (device.getLocklevel() == 0) {
                    holder.imageLock.setImageResource(R.mipmap.unlock);
                } else if (device.getLocklevel() == 1 || device.getLocklevel() == 2) {
                    holder.imageLock.setImageResource(R.mipmap.locked);
                    holder.txtLocklevel.setText(device.getLocklevel() + "");
                }
            }
            // The USB icon appears only when the first status element is 1; a null or empty array
            // leaves it hidden. The fill icon is always hidden.
            holder.imageUSB.setVisibility(View.GONE);
            holder.imageFill.setVisibility(View.GONE);
            int[] deviceStatusArray = device.getDeviceStatus();
            if (deviceStatusArray != null && deviceStatusArray.length > 0) {
                if (deviceStatusArray[0] == 1) {
                    holder.imageUSB.setVisibility(View.VISIBLE);
                    holder.imageUSB.setImageResource(R.mipmap.usb_connected);
                } else {
                    holder.imageUSB.setVisibility(View.GONE);
                }
            }

            // Status values 1, 2 and 3 pick their own icons; 0 and every other value show alarm_n.
            if (device.getAlarmStatus() == 1) {
                holder.imageAlarm.setImageResource(R.mipmap.alarm_up);
            } else if (device.getAlarmStatus() == 2) {
                holder.imageAlarm.setImageResource(R.mipmap.alarm_down);
            } else if (device.getAlarmStatus() == 3) {
                holder.imageAlarm.setImageResource(R.mipmap.alarm_up_down);
            } else {
                holder.imageAlarm.setImageResource(R.mipmap.alarm_n);
            }
            // Shows "N/A" unless both the hardware type and the version are non-empty; otherwise
            // version "1.2" gives the device-type text followed by "(v1.2)".
            if (device.getHardwareType() == null || device.getHardwareType().isEmpty() || device.getVersion() == null || device.getVersion().isEmpty()) {
                holder.txtMode.setText("N/A");
            } else {
                holder.txtMode.setText(AppBase.GetDeviceType(device.getDeviceType()) + "(v" + device.getVersion() + ")");
            }

            // A tap on an online device goes straight to OnView. On an offline device it opens a
            // dialog naming the ID, and confirming calls OnWakeUp.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (onlineStatus) {
                        if (_ListViewCallBack != null)
                            _ListViewCallBack.OnView(device);
                        return;
                    }
                    new AlertDialog.Builder(_Activity)
                            .setTitle(R.string.l_023)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(String.format(AppBase.GetString(R.string.l_105), device.getID()))
                            .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (_ListViewCallBack != null)
                                        _ListViewCallBack.OnWakeUp(device);
                                }
                            })
                            .setNegativeButton(R.string.l_050, null)
                            .show();
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Unlike the tap, the dialog always opens, even with a null callback.
                    // Confirming only calls OnDelete, and this adapter's list is left unchanged.
                    new AlertDialog.Builder(_Activity)
                            .setTitle(R.string.l_023)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(String.format(AppBase.GetString(R.string.l_106), device.getName()))
                            .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (_ListViewCallBack != null)
                                        _ListViewCallBack.OnDelete(device);
                                }
                            })
                            .setNegativeButton(R.string.l_050, null)
                            .show();
                    return true;
                }
            });
        } catch (Exception e) {
            // On any exception the error is logged and the view is returned as it stands.
            Log.e("getView", "Exception: " + e.toString());
        }
        return view;
    }
}
