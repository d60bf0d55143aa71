/*
 * Shows the samples of one stored report as a table. The report ID arrives as a text extra.
 * LoadData reads the report on a worker thread behind a progress dialog, then builds the list
 * adapter on the UI thread. The page closes with a tip when the ID is bad, the report is empty or
 * the read throws.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;

/**
 * Lists every sample of a report with its time and temperature.
 */
public class TableActivity extends ListActivity {

    private final String TAG = "TableActivity";
    private ImageView btnBack;
    private ProgressDialog _ProgressDialog;
    private Report _Report = null;
    public int ReportId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_table);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra or a non-numeric ID throws, so the page closes before any loading
        // starts.
        try {
            ReportId = Integer.parseInt(getIntent().getExtras().getString("ReportId"));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            AppBase.ShowTips(getString(R.string.l_010));
            finish();
            return;
        }

        LoadData();
    }

    protected void LoadData() {
        try {
            _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_042), true, false, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits a fixed second before reading, so the dialog stays up for at least
                        // that long.
                        Thread.sleep(1000);
                        // The read runs off the UI thread, and the adapter must be set inside
                        // runOnUiThread because views may only be changed on that thread.
                        _Report = AppBase.getReportHelperInstance().GetReport(ReportId);
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing report, a null list and an empty list all end the same
                                // way, with the l_043 tip.
                                if (_Report == null || _Report.DataList == null || _Report.DataList.size() == 0) {
                                    AppBase.ShowTips(getString(R.string.l_043));
                                    finish();
                                    return;
                                }
                                ListView_TableListAdapter adapter = new ListView_TableListAdapter(TableActivity.this, _Report.DataList);
                                // The unit is set before the adapter is attached, since the list
                                // can draw as soon as setListAdapter runs.
                                adapter.UnitType = _Report.TemperatureUnitTypeID;
                                setListAdapter(adapter);
                            }
                        });
                    } catch (Exception ex) {
                        // Any failure while reading, including an interrupted sleep, closes the
                        // page with the l_044 tip.
                        Log.e(TAG, ex.toString());
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppBase.ShowTips(getString(R.string.l_044));
                                finish();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception ex) {
            // Catches failures in showing the dialog or starting the thread, not those raised
            // inside the thread.
            AppBase.ShowTips(getString(R.string.l_044));
            finish();
        }
    }
}
