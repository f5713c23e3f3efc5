/*
 * Checks the app's start through AppLauncher with reporting on and driver D1. With a known key,
 * the SDK is set up and the log records the setup, a location permission error and period 1, and
 * destroying the service adds the period stop to the log. An empty key leaves the SDK unset. A
 * further test checks that GalleVoFunctions.showDialog shows a title and a body stripped of
 * markup.
 */
package ralleren.ncs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.gallevo.sdk.Gallevo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import ralleren.ncs.zendriver.GalleVoFunctions;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void noTrips()
    {
        // The trip list is a static field, so it is emptied before each test.
        TaxiPlexer.getTripList().clear();
    }

    private static ServiceController<AVL_Service> start(String key)
    {
        return AppLauncher.start(new Intent().putExtra("ReportEventsToFairMatic", true)
                .putExtra("SDFairmaticKey", key).putExtra("DriverID", "D1"));
    }

    @Test
    public void startSetsUpSdkChecksSettingsAndRunsPeriod1UntilDestroyed() throws Exception
    {
        ServiceController<AVL_Service> service = start("local");
        assertTrue(Gallevo.isSDKSetup(RuntimeEnvironment.getApplication()));
        String log = AppLauncher.readLog();
        assertTrue(log.contains("setup, success: true"));
        // No location permission is granted in the test, so the settings check reports this error.
        assertTrue(log.contains("GallevoSettingError - LOCATION_PERMISSION_DENIED"));
        assertTrue(log.contains("Period 1, success: true"));
        // The period must stay running until the service is destroyed.
        assertFalse(log.contains("stopPeriod"));
        service.destroy();
        assertTrue(AppLauncher.readLog().contains("stopPeriod, success: true"));
    }

    @Test
    public void emptyKeyLeavesSdkUnset()
    {
        // AVL_Service skips setup for an empty key, so no key is ever stored.
        start("");
        assertFalse(Gallevo.isSDKSetup(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void showDialogShowsTitleAndBodyWithoutMarkup()
    {
        TaxiPlexer activity = Robolectric.buildActivity(TaxiPlexer.class).setup().get();
        GalleVoFunctions.showDialog("Trip", "<b>Pickup</b> at 5", activity, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Trip", shadowOf(dialog).getTitle().toString());
        assertEquals("Pickup at 5", shadowOf(dialog).getMessage().toString());
    }
}
