/*
 * Lists saved configuration profiles, each row showing its 1-based number, name and formatted
 * creation time. Add replaces the whole list. A tap passes the profile to the callback's OnSelect.
 * A long press asks for confirmation, deletes the stored profile by its name and then calls
 * OnDeleted. The adapter's own list is not changed by a delete, so reloading it is left to the
 * callback.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;

import java.util.ArrayList;
import java.util.List;

public class ListView_ConfigProfileListAdapter extends BaseAdapter {
	private Activity _Activity;
	private LayoutInflater _Inflater;
	private ConfigActivity.ListViewCallBack _ListViewCallBack;
	private List<ConfigProfileCache> ConfigProfileList;

	/**
	 * The callback may be null; taps then do nothing, and long presses are consumed without
	 * showing a dialog.
	 */
	public ListView_ConfigProfileListAdapter(Activity c, ConfigActivity.ListViewCallBack listViewCallBack) {
		_Activity = c;
		ConfigProfileList = new ArrayList<ConfigProfileCache>();
		_ListViewCallBack = listViewCallBack;
		_Inflater = c.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return ConfigProfileList.size();
	}

	@Override
	public Object getItem(int id) {
		return ConfigProfileList.get(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	public final class ViewHolder {
		public TextView labID = null;
		public TextView labName = null;
		public TextView labCreateTime = null;
	}

	public View getView(int id, View view, ViewGroup viewGroup) {
		try {
			ViewHolder holder = null;
			final ConfigProfileCache profile = ConfigProfileList.get(id);
			if (view == null) {
				holder = new ViewHolder();
				view = _Inflater.inflate(R.layout.activity_config_list, null);
				holder.labID = (TextView) view.findViewById(R.id.labID);
				holder.labName = (TextView) view.findViewById(R.id.labName);
				holder.labCreateTime = (TextView) view.findViewById(R.id.labCreateTime);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.labID.setText((id + 1) + "");
			holder.labName.setText(profile.getName());
			holder.labCreateTime.setText(AppBase.GetShowDateTime(profile.getCreateTime()));

			// Listeners are set again on every bind because a recycled row now stands for a
			// different profile, captured in the final local variable.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_ListViewCallBack != null)
						_ListViewCallBack.OnSelect(profile);
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The unbraced if covers only the dialog chain, so true is returned and the
					// press consumed even when the callback is null.
					if (_ListViewCallBack != null)
						new AlertDialog.Builder(_Activity)
								.setTitle(R.string.l_102)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(profile.getName())
								.setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Deletion goes through a new cache object built from the
										// name rather than through the listed object.
										new ConfigProfileCache(profile.getName()).Delete();
										if (_ListViewCallBack != null)
											_ListViewCallBack.OnDeleted();
									}
								})
								.setNegativeButton(R.string.l_050, null)
								.show();
					return true;
				}
			});

			return view;
		} catch (Exception e) {
			// Any failure while binding returns null instead of a row.
			return null;
		}
	}

	/**
	 * The current list is cleared first; a null argument then throws inside the try, which is
	 * caught, leaving the adapter empty. The elements are added as the same objects the caller
	 * passed.
	 */
	public void Add(List<ConfigProfileCache> items) {
		try {
			ConfigProfileList.clear();
			for (int i = 0; i < items.size(); i++) {
				ConfigProfileCache profile = items.get(i);
				ConfigProfileList.add(profile);
			}
		} catch (Exception ex) {
		}
	}
}
