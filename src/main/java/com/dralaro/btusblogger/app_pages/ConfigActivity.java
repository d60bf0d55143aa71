/*
 * Lists the cached configuration profiles and handles a tap in one of two modes. The mode is fixed
 * once in onCreate from the "isResult" extra. The list adapter reports taps and deletions through
 * the shared ListViewCallBack. A tap either returns the profile name to the caller or opens the
 * profile page, and a deletion reloads the list.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.ConfigProfileCache;

/**
 * The saved configuration profiles. Started with "isResult" = "1" it returns the chosen profile's
 * name as "configName"; otherwise a profile opens in ConfigProfileActivity.
 */
public class ConfigActivity extends ListActivity {

    private ImageView btnBack;
    private boolean IsResult = false;
    private ListView_ConfigProfileListAdapter _ListView_ConfigProfileListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            // Any value other than "1", a missing key, or no extras at all leaves browse mode; the
            // exception thrown when the extras are absent is swallowed.
            IsResult = "1".equals(getIntent().getExtras().getString("isResult"));
        } catch (Exception ex) {
        }

        _ListView_ConfigProfileListAdapter = new ListView_ConfigProfileListAdapter(this, _ListViewCallBack);
        setListAdapter(_ListView_ConfigProfileListAdapter);
        LoadData();
    }

    /**
     * Passes the current profile list from ConfigProfileCache to the adapter and redraws it; this
     * runs at start and again after each deletion.
     */
    public void LoadData() {
        _ListView_ConfigProfileListAdapter.Add(ConfigProfileCache.GetConfigProfileList());
        _ListView_ConfigProfileListAdapter.notifyDataSetChanged();
    }

    public interface ListViewCallBack {
        void OnSelect(ConfigProfileCache profile);

        void OnDeleted();
    }

    public ListViewCallBack _ListViewCallBack = new ListViewCallBack() {
        @Override
        public void OnSelect(ConfigProfileCache profile) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("configName", profile.getName());
            intent.putExtras(bundle);
            // In pick mode this screen closes with the name; in browse mode it stays open beneath
            // the profile page.
            if (IsResult) {
                setResult(RESULT_OK, intent);
                finish();
            } else {
                intent.setClass(ConfigActivity.this, ConfigProfileActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void OnDeleted() {
            LoadData();
        }
    };
}
