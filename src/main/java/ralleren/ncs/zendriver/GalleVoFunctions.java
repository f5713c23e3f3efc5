/*
 * Wraps the Gallevo SDK's settings check and insurance-period calls for the driver app. It gates
 * each call on shared static configuration in AVL_Service and logs every request and its
 * asynchronous response through TaxiPlexer.WriteinLogFile under the "GallevoInsurance" tag.
 * CheckForPeriod1 and CheckForPeriod2 read TaxiPlexer's shared trip list so a caller can pick
 * which period to start. The three start methods or stopPeriod then issue that period's call. SDK
 * calls return at once and report later in callbacks, so response log lines can appear after later
 * requests. Every method but showDialog prints and swallows exceptions thrown while issuing its
 * call.
 */
package ralleren.ncs.zendriver;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoSettingError;
import com.gallevo.sdk.GallevoSettingWarning;
import com.gallevo.sdk.GallevoSettings;
import com.gallevo.sdk.GallevoSettingsCallback;
import com.gallevo.sdk.insurance.GallevoInsurance;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.TaxiPlexer;

public class GalleVoFunctions {

    /**
     * Asks the SDK for its current settings and handles each reported error in the callback,
     * showing a toast or requesting background permission. The try only covers starting the
     * request, not the later callback.
     */
    public static void checkGallevoSettings(final Context context) {
        try {
            Gallevo.getGallevoSettings(context, new GallevoSettingsCallback() {
                @Override
                public void onComplete(GallevoSettings gallevoSettings) {
                    // A null settings object means nothing to inspect, so neither loop runs and
                    // nothing is logged.
                    if (gallevoSettings == null) {
                        return;
                    }
                    for (GallevoSettingError gallevoSettingError : gallevoSettings.errors) {
                        switch (gallevoSettingError.type) {
                            case LOCATION_PERMISSION_DENIED:
                                // Background location can only be requested once fine location is
                                // already granted. The permission request is skipped if fine
                                // location is missing.
                                if (AVL_Service.isPermissionAvailable(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    TaxiPlexer.taxiPlexer.RequestBackgroundPermission(context);
                                }
                                break;
                            case GOOGLE_PLAY_SETTINGS_ERROR:
                                Toast.makeText(context, gallevoSettingError.type + " " +
                                        gallevoSettingError.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            case POWER_SAVER_MODE_ENABLED:
                            // Both power-saver and background-restriction errors share one toast
                            // branch. The toast shows the error type followed by the error's own
                            // string form.
                            case BACKGROUND_RESTRICTION_ENABLED:
                                Toast.makeText(context, gallevoSettingError.type + " " +
                                        gallevoSettingError.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            case LOCATION_SETTINGS_ERROR:
                                Toast.makeText(context, gallevoSettingError.type + " " +
                                        gallevoSettingError.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            case WIFI_SCANNING_DISABLED:
                                Toast.makeText(context, gallevoSettingError.type + " " +
                                        gallevoSettingError.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                        // This runs for every error, including types that reach the default
                        // branch. The log therefore records each error type even when no toast is
                        // shown.
                        TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - GallevoSettingError - "+gallevoSettingError.type);
                    }
                    for (GallevoSettingWarning gallevoSettingWarning : gallevoSettings.warnings) {
                        switch (gallevoSettingWarning.type) {
                            case POWER_SAVER_MODE_ENABLED:
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Returns false while any trip is in an active state (picked up, at location, callout, etc.)
    public static boolean CheckForPeriod1()
    {
        try {
            if (TaxiPlexer.getTripList() != null) {
                for (TaxiPlexer.Trip trip1 : TaxiPlexer.getTripList()) {
                    // Any trip in one of these five states, compared ignoring case, ends the scan
                    // with false. For example, states ["ACCEPTED", "callout"] return false at the
                    // second trip. A null or empty list, or a list with none of these states,
                    // returns true.
                    if (!trip1.state.equalsIgnoreCase("PICKEDUP") && !trip1.state.equalsIgnoreCase("IRTPU") && !trip1.state.equalsIgnoreCase("ATLOCATION") && !trip1.state.equalsIgnoreCase("NOSHOWREQ") && !trip1.state.equalsIgnoreCase("CALLOUT")) {
                    }
                    else {
                        return false;
                    }

                }
            }
        }
        catch (Exception e)
        {
            // An exception during the scan, such as a trip whose state is null, is printed and
            // falls through to return true.
            e.printStackTrace();
        }
        return true;
    }

    // Returns false while any trip is picked up
    public static boolean CheckForPeriod2()
    {
        try {
            if (TaxiPlexer.getTripList() != null) {
                for (TaxiPlexer.Trip trip1 : TaxiPlexer.getTripList()) {
                    // Only PICKEDUP blocks, compared ignoring case, so a trip in "pickedup" also
                    // returns false. An exception is printed and the method returns true.
                    if (trip1.state.equalsIgnoreCase("PICKEDUP")) {
                        return false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    public static void GallevoInsuranceStartDriveWithPeriod1(final Context context)
    {
        try {
            Log.d("GALLEVO Req", "ZendriveInsuranceStartDriveWithPeriod1");
            // All three conditions must hold and are checked left to right. Gallevo.isSDKSetup is
            // queried only when reporting is enabled and the key is non-empty.
            if (AVL_Service.ReportEventsToFairMatic && !AVL_Service.SDFairmaticKey.isEmpty() && Gallevo.isSDKSetup(context)) {
                TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Request: GallevoInsurance: startDriveWithPeriod1");
                // The callback logs the outcome's success flag and error message. The request line
                // above is written before the call, so a missing response line in the log points
                // to a callback that never arrived.
                GallevoInsurance.startDriveWithPeriod1(context, new GallevoOperationCallback() {
                    @Override
                    public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                        TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Response: GallevoInsurance: Period 1, success: " + gallevoOperationResult.isSuccess() + ", error:" + gallevoOperationResult.getErrorMessage());
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * InsuranceRequestID is passed to the SDK as the tracking id and also written into the request
     * log line, so responses can be matched to trips.
     */
    public static void GallevoInsuranceStartDriveWithPeriod2(final Context context, String InsuranceRequestID)
    {
        try {
            Log.d("GALLEVO Req", "ZendriveInsuranceStartDriveWithPeriod2");
            if (AVL_Service.ReportEventsToFairMatic && !AVL_Service.SDFairmaticKey.isEmpty() && Gallevo.isSDKSetup(context)) {
                TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Request: GallevoInsurance: startDriveWithPeriod2, trackingId:" + InsuranceRequestID);
                // Same gating and logging as period 1, with the tracking id passed as the second
                // argument.
                GallevoInsurance.startDriveWithPeriod2(context, InsuranceRequestID, new GallevoOperationCallback() {
                    @Override
                    public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                        TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Response: GallevoInsurance: Period 2, success: " + gallevoOperationResult.isSuccess() + ", error:" + gallevoOperationResult.getErrorMessage());
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors period 2 except for the SDK method and the "Period 3" label in the response log.
     */
    public static void GallevoInsuranceStartDriveWithPeriod3(final Context context, String InsuranceRequestID)
    {
        try {
            Log.d("GALLEVO Req", "ZendriveInsuranceStartDriveWithPeriod3");
            if (AVL_Service.ReportEventsToFairMatic && !AVL_Service.SDFairmaticKey.isEmpty() && Gallevo.isSDKSetup(context)) {
                TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Request: GallevoInsurance: startDriveWithPeriod3, trackingId:" + InsuranceRequestID);
                // The response log does not repeat the tracking id, so it must be matched to the
                // request line by order and time.
                GallevoInsurance.startDriveWithPeriod3(context, InsuranceRequestID, new GallevoOperationCallback() {
                    @Override
                    public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                        TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Response: GallevoInsurance: Period 3, success: " + gallevoOperationResult.isSuccess() + ", error:" + gallevoOperationResult.getErrorMessage());
                    }
                });
            }
        }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    public static void GallevoInsuranceStopPeriod(final Context context)
    {
        try {
            Log.d("GALLEVO Req", "GallevoInsuranceStopPeriod");
            // Unlike the start methods, this checks only Gallevo.isSDKSetup, so a stop is sent
            // even when ReportEventsToFairMatic is off or SDFairmaticKey is empty.
            if (Gallevo.isSDKSetup(context)) {
                TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Sent -- Gallevo Insurance -  stopPeriod ");
                // The stop call carries no tracking id. Its response is logged with the stopPeriod
                // label.
                GallevoInsurance.stopPeriod(context, new GallevoOperationCallback() {
                    @Override
                    public void onCompletion(GallevoOperationResult gallevoOperationResult) {
                        TaxiPlexer.WriteinLogFile("GallevoInsurance", AVL_Service.getDateTime() + " - Response: GallevoInsurance: stopPeriod, success: " + gallevoOperationResult.isSuccess() + ", error:" + gallevoOperationResult.getErrorMessage());
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * The body is parsed as HTML through Html.fromHtml, so tags in it are rendered rather than
     * shown as text. The OK button invokes onClickListener. The context must be able to host a
     * dialog window, such as an Activity.
     */
    public static void showDialog(String title, String body, Context context, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(body))
                .setPositiveButton(android.R.string.ok, onClickListener).show();
    }
}
