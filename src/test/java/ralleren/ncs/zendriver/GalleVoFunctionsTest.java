/*
 * Robolectric tests for the static GalleVoFunctions helpers, each run against a freshly built
 * TaxiPlexer activity. startApp runs before every test and resets the static state the helpers
 * read: it empties the shared trip list, turns event reporting on and sets up the Gallevo SDK. The
 * tests then check shown toasts, the text returned by AppLauncher.readLog, requested permissions,
 * and how the period checks depend on trip states.
 */
package ralleren.ncs.zendriver;

import static org.junit.Assert.*;
import static ralleren.ncs.zendriver.GalleVoFunctions.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.os.PowerManager;

import com.gallevo.sdk.Gallevo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.AppLauncher;
import ralleren.ncs.TaxiPlexer;

@RunWith(RobolectricTestRunner.class)
public class GalleVoFunctionsTest {

    private TaxiPlexer activity;

    @Before
    public void startApp()
    {
        activity = Robolectric.buildActivity(TaxiPlexer.class).setup().get();
        // The trip list is static, so trips added by an earlier test would otherwise change what
        // CheckForPeriod1 and CheckForPeriod2 return.
        TaxiPlexer.getTripList().clear();
        // Reporting is on by default here; reportingOffSendsNothing switches it off to test the
        // opposite case.
        AVL_Service.ReportEventsToFairMatic = true;
        AVL_Service.SDFairmaticKey = "local";
        Gallevo.setup(activity, "local", "D1", result -> { });
    }

    @Test
    public void settingsCheckShowsAndLogsEachErrorAndAsksForBackgroundLocation() throws Exception
    {
        // Only fine location is granted and location is switched off. The test expects all three
        // error types to be logged, but checks the toast only for the location-settings error.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(false);
        checkGallevoSettings(activity);
        assertTrue(ShadowToast.showedToast("LOCATION_SETTINGS_ERROR Location is off"));
        String log = AppLauncher.readLog();
        for (String type : new String[]{"LOCATION_PERMISSION_DENIED", "LOCATION_SETTINGS_ERROR", "GOOGLE_PLAY_SETTINGS_ERROR"}) {
            assertTrue(type, log.contains("GallevoSettingError - " + type));
        }
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void powerSaverIsAnErrorUnlessTheAppIsExempt()
    {
        shadowOf(activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        checkGallevoSettings(activity);
        assertTrue(ShadowToast.showedToast("POWER_SAVER_MODE_ENABLED Power saver is on"));
        // Clears recorded toasts so the assertFalse below only sees toasts from the second check.
        ShadowToast.reset();
        // Power save mode stays on; only the exemption for this package changes.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        checkGallevoSettings(activity);
        assertFalse(ShadowToast.showedToast("POWER_SAVER_MODE_ENABLED Power saver is on"));
    }

    @Test
    public void period2LogsRequestAndResponse() throws Exception
    {
        GallevoInsuranceStartDriveWithPeriod2(activity, "T7");
        // An empty tracking id is expected to be logged as a failure, while "T7" succeeds.
        GallevoInsuranceStartDriveWithPeriod2(activity, "");
        String log = AppLauncher.readLog();
        assertTrue(log.contains("Request: GallevoInsurance: startDriveWithPeriod2, trackingId:T7"));
        assertTrue(log.contains("Period 2, success: true, error:null"));
        assertTrue(log.contains("Period 2, success: false, error:Tracking id is required"));
    }

    @Test
    public void reportingOffSendsNothing() throws Exception
    {
        AVL_Service.ReportEventsToFairMatic = false;
        GallevoInsuranceStartDriveWithPeriod1(activity);
        // With reporting off, the log must stay empty.
        assertEquals("", AppLauncher.readLog());
    }

    @Test
    public void periodChecksFollowTripStates()
    {
        // With no trips, both checks pass.
        assertTrue(CheckForPeriod1() && CheckForPeriod2());
        TaxiPlexer.Trip trip = new TaxiPlexer.Trip();
        trip.state = "atlocation";
        TaxiPlexer.getTripList().add(trip);
        assertFalse(CheckForPeriod1());
        assertTrue(CheckForPeriod2());
        // "PICKEDUP" blocks period 2, while "atlocation" blocked only period 1.
        trip.state = "PICKEDUP";
        assertFalse(CheckForPeriod2());
    }
}
