/*
 * Shows one report's events as numbered pins joined by a green line on a map, and as a list below
 * it. onCreate builds the MapView inside the mapView frame and reads ReportId from the launching
 * intent, then LoadData fetches the report on a worker thread after a one-second pause. Back on
 * the UI thread, the copied event list goes first to LoadMaps and then to LoadEventList. _Report
 * is the state shared between the worker and the UI thread. Each lifecycle callback is passed on
 * to the MapView once it exists.
 */
package com.dralaro.btusblogger.app_pages;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.microsoft.maps.Geopath;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapRenderMode;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapStyleSheet;
import com.microsoft.maps.MapStyleSheets;
import com.microsoft.maps.MapView;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.Model.Event;
import com.dralaro.btusblogger.app_code.Model.Report;

import java.util.ArrayList;
import java.util.List;

public class EventActivity extends ListActivity {

    //region Variable
    private final String TAG = "EventActivity";
    private static final MapStyleSheet[] MAP_STYLES = {
            MapStyleSheets.roadLight(),
            MapStyleSheets.roadDark(),
            MapStyleSheets.roadCanvasLight(),
            MapStyleSheets.aerial(),
            MapStyleSheets.aerialWithOverlay(),
            MapStyleSheets.roadHighContrastLight(),
            MapStyleSheets.roadHighContrastDark(),
    };
    /**
     * Equals the number of style sheets, 7, which is one past the last valid index of MAP_STYLES.
     */
    private static final int POSITION_CUSTOM = MAP_STYLES.length;
    /**
     * Initial centre of the map at zoom level 6. LoadMaps moves the view once the first event's
     * coordinates parse.
     */
    private static final Geopoint LOCATION_LAKE_WASHINGTON = new Geopoint(35.420000d, 139.460000d);
    /**
     * Created and attached to the map in onCreate. addPin and clearPins rely on that having
     * happened.
     */
    private MapElementLayer mPinLayer;
    private MapView mMapView;
    private ImageView btnBack;
    /**
     * Written by the worker thread in LoadData and read afterwards in the runnable posted to the
     * UI thread.
     */
    private Report _Report = null;
    /**
     * Parsed from the string extra "ReportId" in onCreate before LoadData reads it.
     */
    public int ReportId = 0;
    //endregion

    //region Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题

        setContentView(R.layout.activity_event);

        // 隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = new MapView(this, MapRenderMode.VECTOR);
        // The saved state is passed on so the map view can restore itself.
        mMapView.onCreate(savedInstanceState);
        mMapView.setCredentialsKey("YOUR_BING_MAPS_KEY");
        FrameLayout mapViewHolder = findViewById(R.id.mapView);
        mapViewHolder.addView(mMapView);
        // Starts at the fixed point with no animation, so something is shown while the report
        // loads.
        mMapView.setScene(MapScene.createFromLocationAndZoomLevel(LOCATION_LAKE_WASHINGTON, 6), MapAnimationKind.NONE);
        mPinLayer = new MapElementLayer();
        mMapView.getLayers().add(mPinLayer);

        try
        {
            // A missing extras bundle throws NullPointerException and a non-numeric value throws
            // NumberFormatException. Both land in the catch, which shows a tip and finishes, and
            // the return keeps LoadData from running.
            ReportId = Integer.parseInt(getIntent().getExtras().getString("ReportId"));
        }
        catch (Exception ex)
        {
            Log.e(TAG,ex.toString());
            AppBase.ShowTips(getString(R.string.l_010));
            finish();
            return;
        }

        LoadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This guard and the same one in the later callbacks skip forwarding whenever mMapView is
        // still null.
        if(mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected  void onPause() {
        super.onPause();
        if(mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mMapView != null) {
            mMapView.onLowMemory();
        }
    }
    //endregion

    //region Draw On Map
    private void addPin(Geopoint location, String label) {
        // A null location adds nothing.
        if (location == null) {
            return;
        }

        MapIcon icon = new MapIcon();
        icon.setLocation(location);
        // The title is left blank because the label is painted into the pin image itself.
        icon.setTitle("");
        icon.setImage(getPinImage(label));
        mPinLayer.getElements().add(icon);
    }

    private void clearPins() {
        mPinLayer.getElements().clear();
    }

    private MapImage getPinImage(String title) {
        Drawable d = ResourcesCompat.getDrawable(this.getResources(), R.drawable.pin, null);
        // The bitmap takes the drawable's intrinsic size, and the drawable is drawn to fill it
        // before the label is overlaid.
        Bitmap pushpinBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas pushpinCanvas = new Canvas(pushpinBitmap);
        d.setBounds(0, 0, pushpinCanvas.getWidth(), pushpinCanvas.getHeight());
        d.draw(pushpinCanvas);

        return new MapImage(drawText2Bitmap(pushpinBitmap, title));
    }
    public Bitmap drawText2Bitmap(Bitmap bitmap, String text ) {

        try{
            float scale = getResources().getDisplayMetrics().density;

            // Get the bitmap configurattion
            Bitmap.Config bitmapConfig =   bitmap.getConfig();

            // set default bitmap config if none
            if(bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // Canvas needs a mutable bitmap, so the drawing goes onto a copy and the caller's
            // bitmap stays unchanged.
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Text size scales with screen density: at density 2.0 the 12 becomes 24 px.
            paint.setTextSize((int) (12 * scale));
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            // Get the required bounds of the text to be draw
            Rect textRect  = new Rect();
            paint.getTextBounds(text, 0, text.length(), textRect);

            // Calculate the X & Y Axis for the text position
            int textX = (bitmap.getWidth() - textRect.width())/5;
            // Worked example: a 100x120 bitmap with 20x15 text bounds gives textX = 80/5 = 16 and
            // textY = 135/5 = 27. Both are multiplied by scale again when drawing, so at density
            // 2.0 the text lands at (32, 54).
            int textY = (bitmap.getHeight() + textRect.height()) /5 ;

            // Draw text to canvas
            canvas.drawText(text, textX * scale, textY * scale, paint);

            return bitmap;
        }
        catch(Exception ex){

            // Any exception while drawing makes this return null instead of a bitmap.
            return null;
        }

    }
    /**
     * Draws the points as one polyline in list order. Each call adds a new layer at z-index 1
     * rather than replacing an earlier line.
     */
    public void drawLineOnMap(ArrayList<Geoposition> pathCoordinates) {
        MapPolyline route = new MapPolyline();
        route.setPath(new Geopath(pathCoordinates));
        route.setStrokeColor(Color.GREEN);
        route.setStrokeWidth(3);
        route.setStrokeDashed(false); // Optional

        MapElementLayer routeLinelayer = new MapElementLayer();
        routeLinelayer.setZIndex(1f);
        routeLinelayer.getElements().add(route);
        mMapView.getLayers().add(routeLinelayer);
    }


    // endregion

    //region Data

    ProgressDialog _ProgressDialog;

    /**
     * load the report in the background and show its events
     */
    protected void LoadData()
    {
        try
        {
            // Dismisses a dialog left from an earlier call so repeated loads do not stack dialogs.
            if ((_ProgressDialog != null) && _ProgressDialog.isShowing())
            {
                _ProgressDialog.dismiss();
            }
            _ProgressDialog = new ProgressDialog(this);
            // Shown as indeterminate and not cancelable, so the user waits until the worker
            // dismisses it.
            _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.l_042), true, false, null);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                        // The report lookup runs on this worker thread, off the UI thread.
                        _Report = AppBase.getReportHelperInstance().GetReport(ReportId);

                        _ProgressDialog.dismiss();
                        // Views may only be touched on the UI thread, so the results are handed
                        // over with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // A report counts as empty when DataList is null or has no
                                    // items, whatever EventList holds. In that case a dialog is
                                    // shown and the activity finishes.
                                    if (_Report == null || _Report.DataList == null || _Report.DataList.size() == 0) {

                                        AppBase.ShowDialog(EventActivity.this, AppBase.GetString(R.string.l_043));
                                        finish();
                                    } else {

                                        // Events are copied into a fresh list, and a null
                                        // EventList yields an empty list instead of null.
                                        List<Event> EventList = new ArrayList<>();
                                        if (_Report.EventList != null) {

                                            for (int i = 0; i < _Report.EventList.size(); i++) {
                                                EventList.add(_Report.EventList.get(i));
                                            }
                                        }

                                        // The map is drawn before the list adapter is set.
                                        LoadMaps(EventList);
                                        LoadEventList(EventList);

                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    } catch (Exception ex) {
                        // Any failure in the pause or the lookup is logged, the dialog is
                        // dismissed, and an error dialog is shown on the UI thread before
                        // finishing.
                        Log.e(TAG, ex.toString());
                        _ProgressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AppBase.ShowDialog(EventActivity.this, AppBase.GetString(R.string.l_044));
                                finish();
                            }
                        });
                    }
                }
            });
            thread.start();
        }
        catch (Exception ex)
        {
            // Failures while starting the dialog or thread end the activity with the same error
            // dialog.
            AppBase.ShowDialog(EventActivity.this, AppBase.GetString(R.string.l_044));
            finish();
        }
    }

    public void LoadMaps(List<Event> EventList)
    {
        if(EventList == null) {

            return;
        }
        try {
            // The first event's "lat,lng" string sets the starting view at zoom 14; if the list is
            // empty or that string fails to parse, the view keeps its default scene and the pins
            // and line are still drawn.
            try {
                mMapView.setScene(MapScene.createFromLocationAndZoomLevel(new Geopoint(Double.parseDouble(EventList.get(0).getLatlng().split(",")[0]), Double.parseDouble( EventList.get(0).getLatlng().split(",")[1])), 14), MapAnimationKind.NONE);
            } catch (Exception ex) {
            }
            ArrayList<Geoposition> _geoPositions = new ArrayList<Geoposition>();
            // Labels start at 1, and the counter advances for every event, including ones whose
            // coordinates fail to parse. Pins therefore keep their list position: if the second
            // event is malformed, the pins read 1 and 3.
            int _index = 1;

            for (Event e: EventList) {

                try {
                    // Expects "lat,lng". A missing comma throws ArrayIndexOutOfBoundsException and
                    // a non-number throws NumberFormatException, and either one skips the event
                    // without a pin or path point.
                    double latitude = Double.parseDouble(e.getLatlng().split(",")[0]);
                    double longitude = Double.parseDouble(e.getLatlng().split(",")[1]);

                    addPin(new Geopoint(latitude, longitude), String.format("%d", _index));
                    _geoPositions.add(new Geoposition(latitude, longitude));
                }catch (Exception ex){

                }

                _index++;
            }

            // The line is drawn only when at least one event parsed.
            if(_geoPositions.size() > 0) {

                drawLineOnMap(_geoPositions);
            }

        } catch (Exception ex) {
            Log.e(TAG, "LoadMaps => "+ ex.getMessage());
        }
    }


    //region Event List
    public static interface ListViewCallBack {
        /**
         * Receives an event to view. The default instance below does nothing with it.
         */
        public void OnView(Event event);
    }
    public ListViewCallBack _ListViewCallBack = new ListViewCallBack() {
        @Override
        public void OnView(Event event) {
        }
    };
    private ListView_EventListAdapter _ListView_EventListAdapter;

    public void LoadEventList(List<Event> eventList) {

        // The adapter is created and set only once, so later calls with another list leave the
        // shown list unchanged.
        if (_ListView_EventListAdapter == null) {
            _ListView_EventListAdapter = new ListView_EventListAdapter(EventActivity.this, eventList);
            setListAdapter(_ListView_EventListAdapter);
        }
    }
    //endregion

    //endregion
}
