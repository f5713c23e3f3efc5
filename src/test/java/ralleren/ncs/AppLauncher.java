/*
 * Gives the other tests and a manual run one way to start the app. It launches TaxiPlexer, takes
 * the service intent that TaxiPlexer asked for and drives AVL_Service through create and a start
 * command, then reads back the GallevoInsurance log. The launch test feeds system properties in as
 * extras, prints the shown toasts and the log, and prints separately what the service's
 * destruction adds.
 */
package ralleren.ncs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app with Robolectric as its Android host (README); no test, it asserts nothing.
 * The launch extras come from -DReportEventsToFairMatic, -DSDFairmaticKey and -DDriverID.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    // Launches TaxiPlexer and runs the service that it started, which Robolectric only records
    public static ServiceController<AVL_Service> start(Intent launch)
    {
        Robolectric.buildActivity(TaxiPlexer.class, launch).setup();
        // The next started service's intent carries the extras that TaxiPlexer copied from the
        // launch intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        return Robolectric.buildService(AVL_Service.class, started).create().startCommand(0, 1);
    }

    public static String readLog() throws IOException
    {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GallevoInsurance.log");
        // An absent log reads as empty, so callers can compare lengths before and after.
        return log.exists() ? Files.readString(log.toPath()) : "";
    }

    @Test
    public void launch() throws IOException
    {
        ServiceController<AVL_Service> service = start(new Intent()
                .putExtra("ReportEventsToFairMatic", Boolean.getBoolean("ReportEventsToFairMatic"))
                .putExtra("SDFairmaticKey", System.getProperty("SDFairmaticKey", ""))
                .putExtra("DriverID", System.getProperty("DriverID", "")));
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        String log = readLog();
        System.out.print(log);
        service.destroy();
        // Prints only what destroy appended, by skipping the length that was read before it.
        System.out.print(readLog().substring(log.length()));
    }
}
