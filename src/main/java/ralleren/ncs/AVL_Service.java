/*
 * Runs the SDK side of the app as a started service. Each start command reads its extras, and when
 * reporting is on and a key is given, it sets up the SDK with the driver id and logs the outcome
 * through TaxiPlexer.WriteinLogFile. After a successful setup it checks the device settings and
 * starts insurance period 1 when GalleVoFunctions.CheckForPeriod1 returns true. Destroying the
 * service asks GalleVoFunctions to stop the period.
 */
package ralleren.ncs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ralleren.ncs.zendriver.GalleVoFunctions;

/**
 * The app's background service: sets up the SDK for the driver and starts insurance period 1;
 * stops the period when it ends.
 */
public class AVL_Service extends Service {

    /**
     * Set on every start command and shared by the whole process, so the values from the last
     * start win.
     */
    public static boolean ReportEventsToFairMatic;
    public static String SDFairmaticKey;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ReportEventsToFairMatic = intent.getBooleanExtra("ReportEventsToFairMatic", false);
        SDFairmaticKey = intent.getStringExtra("SDFairmaticKey");
        if (ReportEventsToFairMatic && SDFairmaticKey != null && !SDFairmaticKey.isEmpty()) {
            // An empty or missing DriverID still reaches setup, which then fails and logs
            // "success: false".
            Gallevo.setup(this, SDFairmaticKey, intent.getStringExtra("DriverID"), new GallevoOperationCallback() {
                @Override
                public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                    TaxiPlexer.WriteinLogFile("GallevoInsurance", getDateTime() + " - Response: Gallevo: setup, success: " + gallevoOperationResult.isSuccess() + ", error:" + gallevoOperationResult.getErrorMessage());
                    if (gallevoOperationResult.isSuccess()) {
                        GalleVoFunctions.checkGallevoSettings(AVL_Service.this);
                        if (GalleVoFunctions.CheckForPeriod1()) {
                            GalleVoFunctions.GallevoInsuranceStartDriveWithPeriod1(AVL_Service.this);
                        }
                    }
                }
            });
        }
        // Only TaxiPlexer starts it, which has set the log files' dir.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Runs whether or not a setup or a period ever happened.
        GalleVoFunctions.GallevoInsuranceStopPeriod(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isPermissionAvailable(Context context, String permission)
    {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDateTime()
    {
        // Locale.US keeps the digits ASCII whatever the device's locale, and the time is the
        // device's local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
