/*
 * Checks the scan screen. Fixtures.advertise sends the two prepared payloads, and
 * ScanDeviceActivity decodes them into rows. The screen filters rows by the search text or a
 * scanned code and registers a logger the user confirms. The registration is read back from
 * DeviceInfoCache and AppBase.AppDeviceBindList, and registering the same logger again must
 * neither duplicate it nor lose its password. A second test covers starting the screen with
 * Bluetooth off.
 */
package com.dralaro.btusblogger.app_pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaro.btusblogger.Fixtures;
import com.dralaro.btusblogger.R;
import com.dralaro.btusblogger.app_code.AppBase;
import com.dralaro.btusblogger.app_code.DeviceInfoCache;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    /**
     * Advertisement payload built from the logger ID digits and field values plus the name; the
     * scan list shows it as 25.3℃.
     */
    private static final String FRIDGE = Fixtures.tempU08("1234567890", "00", "00", "00", "FD", "00") + Fixtures.name("Fridge");
    /**
     * Built the same way for the freezer, which the list shows as -5.5℃.
     */
    private static final String FREEZER = Fixtures.tempU08("0000000002", "00", "00", "00", "37", "80") + Fixtures.name("Freezer");

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.bluetoothOn();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends both advertisements so the list can be rebuilt after the search changes.
     */
    private static void advertiseBoth() {
        Fixtures.advertise("C8:FD:19:00:00:01", FRIDGE);
        Fixtures.advertise("C8:FD:19:00:00:02", FREEZER);
    }

    @Test
    public void listsDecodedLoggersFiltersThemAndRegistersTheConfirmedOne() {
        ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        ScanDeviceActivity activity = controller.get();
        ListView list = activity.getListView();
        advertiseBoth();
        Fixtures.waitFor(() -> list.getChildCount() == 2);

        View fridge = list.getChildAt(0);
        // The first row shows "1" in txtID, and txtName joins the name with the logger ID in
        // brackets.
        assertEquals("1", text(fridge, R.id.txtID));
        assertEquals("Fridge(BT1234567890)", text(fridge, R.id.txtName));
        assertEquals("25.3℃", text(fridge, R.id.txtTemperature));
        // A logger without humidity shows "--".
        assertEquals("--", text(fridge, R.id.txtHumidity));
        assertEquals("C8:FD:19:00:00:01", text(fridge, R.id.txtDateTime));
        assertEquals("BT 温度計(v1.02)", text(fridge, R.id.txtMode));
        assertEquals("-5.5℃", text(list.getChildAt(1), R.id.txtTemperature));
        // The title counts the loggers found, two here.
        assertEquals("Loggers found[2]", ((TextView) activity.findViewById(R.id.txtActivityTitle)).getText().toString());

        ((TextView) activity.findViewById(R.id.txtSearch)).setText("Freezer");
        // Both loggers are advertised again after the search text changes, and the wait checks
        // that only the freezer remains.
        advertiseBoth();
        Fixtures.waitFor(() -> list.getChildCount() == 1 && "Freezer(BT0000000002)".equals(text(list.getChildAt(0), R.id.txtName)));

        // a scanned code fills the search
        activity.findViewById(R.id.btnScanCode).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The scanner's result extra is fed back as a RESULT_OK from the capture page and is
        // copied into the search box.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", "BT1234567890"));
        assertEquals("BT1234567890", ((TextView) activity.findViewById(R.id.txtSearch)).getText().toString());
        advertiseBoth();
        Fixtures.waitFor(() -> list.getChildCount() == 1 && "Fridge(BT1234567890)".equals(text(list.getChildAt(0), R.id.txtName)));

        list.getChildAt(0).performClick();
        // Confirming registers the logger and finishes the screen with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DeviceInfoCache registered = DeviceInfoCache.GetDeviceList().get(0);
        assertEquals("C8:FD:19:00:00:01", registered.getMac());
        assertEquals("BT1234567890", registered.getId());
        assertEquals("Fridge", registered.getName());
        // Hardware type "01" and version "1.02" are taken from the advertisement.
        assertEquals("01", registered.getHardwareType());
        assertEquals("1.02", registered.getVersion());
        assertEquals("BT1234567890", AppBase.AppDeviceBindList.get(0).getID());

        // registering it again keeps its password and its one watch entry
        registered.setPassword("123456");
        registered.SubmitChange();
        // OnBind is called directly with the existing bind entry to register the same logger a
        // second time.
        activity._ListViewCallBack.OnBind(AppBase.AppDeviceBindList.get(0));
        assertEquals("123456", DeviceInfoCache.GetDeviceList().get(0).getPassword());
        // The password stored before the second bind survives, and the bind list still holds one
        // entry.
        assertEquals(1, AppBase.AppDeviceBindList.size());
        controller.destroy();
    }

    @Test
    public void bluetoothOffGivesItsTip() {
        // Bluetooth is switched off on the shadow adapter before the screen starts; the only
        // effect checked is the l_062 toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(ScanDeviceActivity.class).setup().destroy();
        assertEquals(AppBase.GetString(R.string.l_062), ShadowToast.getTextOfLatestToast());
    }
}
