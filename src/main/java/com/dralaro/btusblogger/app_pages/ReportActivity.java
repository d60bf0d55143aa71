/*
 * Lists the stored reports with per-row check flags and lets the user delete the checked ones or
 * open up to five of them together in MultChartActivity. onCreate wires the three buttons and then
 * calls LoadLocalData, which shows a blocking progress dialog, fetches reports on a worker thread
 * and hands them to the adapter on the UI thread. The fetched list is kept in _Reports, and
 * Delete, Comparison and IsCheckedIds match its positions against the adapter's getCheckedIds
 * array, where a value of 1 at index i marks row i as checked. Deleting, either from the button or
 * through the adapter's OnDeleted callback, ends by calling LoadLocalData again so the rows are
 * rebuilt from storage.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends ListActivity {
    private final String TAG = "ReportActivity";

    /*变量*/
    private ListView_ReportListAdapter _ListView_ReportListAdapter;
    /**
     * Replaced as a whole by each load on the worker thread. Delete and Comparison read it by
     * position, so its order must match the adapter rows that getCheckedIds describes.
     */
    private List<Report> _Reports;

    /*系统控件*/
    private ProgressDialog _ProgressDialog;
    private AlertDialog _AlertDialog;


    /*控件*/
    private ImageView btnBack;
    private LinearLayout btnComparison;
    private LinearLayout btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnComparison = (LinearLayout) findViewById(R.id.btnComparison);
        btnDelete = (LinearLayout) findViewById(R.id.btnDelete);

        /*Button事件*/
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnComparison.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing checked, the l_220 prompt is shown and the button is never
                // disabled.
                if (!IsCheckedIds()) {
                    AppBase.ShowDialog(ReportActivity.this, AppBase.GetString(R.string.l_220));
                    return;
                }
                // The button stays disabled for 2000 ms whether or not Comparison ran, so two taps
                // 300 ms apart open MultChartActivity only once.
                btnComparison.setEnabled(false);
                if (_Reports != null && _Reports.size() > 0) {
                    Comparison();
                }
                btnComparison.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnComparison.setEnabled(true);
                    }
                }, 2000);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!IsCheckedIds()) {
                    AppBase.ShowDialog(ReportActivity.this, AppBase.GetString(R.string.l_219));
                    return;
                }
                btnDelete.setEnabled(false);
                // The confirmation is offered only when reports are loaded. Delete runs only from
                // the positive button; the negative button has no listener and just closes the
                // dialog.
                if (_Reports != null && _Reports.size() > 0) {
                    new AlertDialog
                            .Builder(ReportActivity.this)
                            .setTitle(R.string.l_023)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setMessage(AppBase.GetString(R.string.l_113))
                            .setPositiveButton(R.string.l_019, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Delete();
                                }
                            }).setNegativeButton(R.string.l_050, null).show();
                }
                btnDelete.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnDelete.setEnabled(true);
                    }
                }, 2000);
            }
        });

        /*加载数据*/
        LoadLocalData();
    }

    /**
     * 初始化
     */
    public void LoadLocalData() {
        try {
            // A dialog still showing from an earlier load or delete is dismissed before the field
            // is replaced, so only one spinner is on screen.
            if (_ProgressDialog != null && _ProgressDialog.isShowing() == true)
                _ProgressDialog.dismiss();
            _ProgressDialog = new ProgressDialog(ReportActivity.this);
            // Indeterminate and not cancelable, so the user cannot dismiss it; it stays until the
            // worker dismisses it in either the success or the failure branch.
            _ProgressDialog = ProgressDialog.show(ReportActivity.this, "", AppBase.GetString(R.string.l_042), true, false, null);

            //初始化报表适配器
            if (_ListView_ReportListAdapter == null) {
                _ListView_ReportListAdapter = new ListView_ReportListAdapter(ReportActivity.this,
                        _ListViewCallBack);
                setListAdapter(_ListView_ReportListAdapter);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker waits one second before querying. _Reports is assigned on
                        // this thread, but the adapter only receives it on the UI thread.
                        Thread.sleep(1000);
                        _Reports = AppBase.getReportHelperInstance().GetReports(0, 0);
                        // A null result adds nothing and still closes the dialog. An exception
                        // instead logs the error and shows the l_044 tip.
                        if (_Reports != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Add(_Reports);
                                }
                            });
                        }
                        _ProgressDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "LoadLocalData:" + e.toString());
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppBase.ShowTips(AppBase.GetString(R.string.l_044));
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            // If creating the dialog, the adapter or the thread throws, the activity closes rather
            // than staying open without a list.
            finish();
        }
    }

    /**
     * Must run on the UI thread because it changes the adapter and calls notifyDataSetChanged;
     * this is why the loader posts it with runOnUiThread. Errors are only logged.
     */
    private void Add(List<Report> list) {
        try {
            if (_ListView_ReportListAdapter != null) {
                _ListView_ReportListAdapter.Add(list);
                _ListView_ReportListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "AddOrUpdate:" + e.toString());
        }
    }

    public void Delete() {
        try {
            if (_ProgressDialog != null && _ProgressDialog.isShowing() == true) {
                _ProgressDialog.dismiss();
            }
            _ProgressDialog = new ProgressDialog(ReportActivity.this);
            _ProgressDialog = ProgressDialog.show(ReportActivity.this, "", AppBase.GetString(R.string.l_051), true, false, null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // Example: flags {0,1,1} with three reports delete the IDs of the second
                        // and third reports, waiting 100 ms after each delete. The whole loop runs
                        // off the UI thread after a one-second pause.
                        int[] checkedIds = _ListView_ReportListAdapter.getCheckedIds();
                        for (int i = 0; i < checkedIds.length; i++) {
                            if (checkedIds[i] == 1) {
                                AppBase.getReportHelperInstance().Delete(_Reports.get(i).ID);
                                Thread.sleep(100);
                            }
                        }
                        _ProgressDialog.dismiss();

                        // The list is reloaded from storage rather than having rows removed
                        // locally, so the adapter and _Reports are refilled together.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadLocalData();
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "Delete:" + e.toString());
                        _ProgressDialog.dismiss();
                        // What was deleted before the failure leaves the list too.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadLocalData();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "Delete:" + e.toString());
        }
    }

    /**
     * Collects the IDs of checked rows in list order. Example: six checked rows show the l_114
     * warning and open nothing; three checked rows send a three-element "ReportIds" list to
     * MultChartActivity.
     */
    public void Comparison() {
        try {
            int[] checkedIds = _ListView_ReportListAdapter.getCheckedIds();
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < checkedIds.length; i++) {
                if (checkedIds[i] == 1)
                    ids.add(_Reports.get(i).ID);
            }
            if (ids.size() > 5) {
                _AlertDialog = new AlertDialog
                        .Builder(this)
                        .setTitle(R.string.l_023)
                        .setMessage(AppBase.GetString(R.string.l_114))
                        .setPositiveButton(R.string.l_019, null).show();
                return;
            }
            Intent intent = new Intent(ReportActivity.this, MultChartActivity.class);
            Bundle bundle = new Bundle();
            // The cast holds because ids was created as an ArrayList above.
            bundle.putIntegerArrayList("ReportIds", (ArrayList<Integer>) ids);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Comparison:" + e.toString());
        }
    }


    /**
     * 是否有选中
     */
    public boolean IsCheckedIds() {
        // Returns true at the first flag equal to 1. An empty flag array gives false, so both
        // buttons show their prompt instead of acting.
        int[] checkedIds = _ListView_ReportListAdapter.getCheckedIds();
        for (int i = 0; i < checkedIds.length; i++) {
            if (checkedIds[i] == 1)
                return true;
        }
        return false;
    }

    /**
     * 呼叫事件
     */
    public interface ListViewCallBack {
        void OnDeleted();
    }

    /**
     * Handed to the adapter when it is constructed. OnDeleted posts the reload to the UI thread,
     * so it can be called from any thread.
     */
    public ListViewCallBack _ListViewCallBack = new ListViewCallBack() {
        @Override
        public void OnDeleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadLocalData();
                }
            });
        }
    };

}
