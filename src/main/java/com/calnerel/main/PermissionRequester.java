/*
 * Drives one runtime permission request for an activity. The constructor maps an AppConstants type
 * to a permission, a request code and dialog texts, then checks at once: below API 23 or when
 * already granted it calls onGranted directly, otherwise it starts a request and returns. The
 * activity must forward its permission results to onPermissionResult, which calls onGranted, or on
 * denial shows either a rationale dialog with retry or a dialog leading to the app's settings
 * page. WRITE_SETTINGS goes through the system settings screen instead of a runtime request.
 */
package com.calnerel.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnerel.entity.AppConstants;
import com.minyue.guzhengqu.R;

public class PermissionRequester {
    private String permission;
    private int requestCode;
    private String rationale;
    private String deniedTitle;
    private String deniedMessage;
    private Activity activity;
    private PermissionCallback callback;
    /**
     * onGranted comes from checkPermission or onPermissionResult; onDenied comes only from the
     * rationale dialog's confirm button, so the settings-dialog path reports neither.
     */
    public interface PermissionCallback {
        void onDenied();
        void onGranted();
    }
    public PermissionRequester(AppConstants type, Activity activity, PermissionCallback callback){
        if (type == AppConstants.LOCATION) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
            requestCode = 200;
            rationale = "Without this permission the app is unable to find your location." +
                    "Are you sure you want to deny this permission?";
            deniedTitle = "Unable to locate your position";
            deniedMessage = "You have denied the permission for location access. Please go to app settings and allow permission";
        }
        else if(type == AppConstants.SMS){
            permission =  Manifest.permission.SEND_SMS;
            requestCode = 202;
            rationale = "Without this permission the app is unable to send message." +
                    "Are you sure you want to deny this permission?";
            deniedTitle = "Unable to send message";
            deniedMessage = "You have denied the permission for sms.. Please go to app settings and allow permission";
        }
        else if(type == AppConstants.READ_CONTACTS){
            permission =  Manifest.permission.READ_CONTACTS;
            requestCode = 203;
            rationale=activity.getString(R.string.accesscontactpermission);
            deniedTitle=activity.getString(R.string.unableaccesscontact);
            deniedMessage=activity.getString(R.string.deniedaccesscontact);
        }
        else if(type == AppConstants.READ_CONTACTS_AUTOFILLIN){
            permission =  Manifest.permission.READ_CONTACTS;
            // Shares request code 203 with READ_CONTACTS and differs only in the rationale text,
            // so results for either are matched the same way.
            requestCode = 203;
            rationale=activity.getString(R.string.accesscontactpermissionAutoFillIn);
            deniedTitle=activity.getString(R.string.unableaccesscontact);
            deniedMessage=activity.getString(R.string.deniedaccesscontact);
        }
        else if(type == AppConstants.CAMERA){
            permission =  Manifest.permission.CAMERA;
            requestCode = 204;
            rationale = "Without this permission the app is unable to scan table No. " +
                    "Are you sure you want to deny this permission?";
            deniedTitle = "Unable to use the camera";
            deniedMessage = "You have denied the permission for scan table No. Please go to app settings and allow Camera permission";
        }
        else if(type == AppConstants.WRITE_EXTERNAL_STORAGE){
            permission =  Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestCode = 205;
            // These texts follow the curLocal preference through AppUtils, while the other types
            // use the activity's locale or fixed English text.
            rationale=AppUtils.getLocalizedString(R.string.sdcardpermission, activity);
            deniedTitle=AppUtils.getLocalizedString(R.string.unablereadsdcard, activity);
            deniedMessage=AppUtils.getLocalizedString(R.string.deniedsdcard, activity);
        }
        else if(type == AppConstants.WRITE_SETTINGS){
            permission =  Manifest.permission.WRITE_SETTINGS;
            requestCode = 206;
            rationale=activity.getString(R.string.writesettingspermission);
            deniedTitle=activity.getString(R.string.unablewritesettings);
            deniedMessage=activity.getString(R.string.deniedsettings);
        }
        else if(type == AppConstants.WRITE_CONTACTS){
            permission =  Manifest.permission.WRITE_CONTACTS;
            requestCode = 207;
            rationale=activity.getString(R.string.accesscontactpermission);
            deniedTitle=activity.getString(R.string.unableaccesscontact);
            deniedMessage=activity.getString(R.string.deniedwritecontact);
        }
        this.activity=activity;
        this.callback = callback;
        // Runs during construction, so creating the object is what starts the check and possibly
        // the request.
        checkPermission();
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int rationalePermission = ContextCompat.checkSelfPermission(activity, permission);
            // WRITE_SETTINGS is granted on the system's settings page, not by a runtime request.
            if (Manifest.permission.WRITE_SETTINGS.equals(permission) && Settings.System.canWrite(activity))
                rationalePermission = PackageManager.PERMISSION_GRANTED;
            boolean rationaleLocation = ActivityCompat.shouldShowRequestPermissionRationale
                    (activity, permission);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rationaleLocation = true;
            }
            // A granted permission falls past this block to onGranted below; any other state
            // returns without a callback, and the outcome arrives later through
            // onPermissionResult.
            if (rationalePermission == PackageManager.PERMISSION_GRANTED) {

            } else {
                if (rationaleLocation){
                    requestPermission();
                }else {
                    Helper helper = new Helper(activity, activity.getBaseContext());
                    // Stores "requested" under the permission name on the first pass, so a later
                    // pass that finds an entry shows the settings dialog instead of asking again.
                    String strscanarea = helper.loadStringData(permission);

                    if(strscanarea.equals("")) {
                        helper.saveStringData(permission,"requested");
                        requestPermission();


                    }else{
                        showSettingsDialog();
                    }
                }
                return;
            }
        }
        // Reached below API 23, where permissions are granted at install, or when the permission
        // is already held.
        if(callback!=null)callback.onGranted();
    }

    private void openAppSettings() {
        // Opens this app's details page in system settings as a new task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Has the same effect as the constructor; keep the returned object to forward results to
     * onPermissionResult.
     */
    public  static PermissionRequester create(AppConstants type, Activity activity, PermissionCallback callback){
        return new PermissionRequester(type, activity, callback);
    }

    private void showSettingsDialog() {
        AppState.getInstance().notificationsEnabled=true;

        AlertDialog.Builder alertDialog=new AlertDialog.Builder(activity);
        // Above API 20 the dialog uses the app's AlertTheme style.
        if(Build.VERSION.SDK_INT>20)
            alertDialog=new AlertDialog.Builder(activity, R.style.AlertTheme);

        alertDialog.setTitle(deniedTitle);
        alertDialog.setMessage(deniedMessage);
        alertDialog.setPositiveButton(activity.getString(R.string.GoToSettings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                openAppSettings();
            }
        });
        // Cancel only dismisses; the callback gets neither onGranted nor onDenied.
        alertDialog.setNegativeButton(activity.getString(R.string.text_button_cancel), null);
        alertDialog.show();
    }

    private void requestPermission() {
        // WRITE_SETTINGS cannot be requested with requestPermissions, so the user is sent to the
        // system screen; no result comes back through onPermissionResult, and the next
        // checkPermission sees the change through Settings.System.canWrite.
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        ActivityCompat.requestPermissions(activity,  new String[]{permission}, requestCode);
    }

    /**
     * Only the first grant result is read; results with another request code, or an empty array as
     * given when a request is interrupted, are ignored.
     */
    public void onPermissionResult(int requestCode, String[]permissions, int[] grantResults){
        if (requestCode == this.requestCode  &&
                grantResults.length > 0) {
            boolean isgranted = grantResults[0]==
                    PackageManager.PERMISSION_GRANTED;
            if(isgranted){
                if(callback!=null)callback.onGranted();
            }else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // After a denial this is true when the system will still prompt again and false
                // once the user chose not to be asked, which leads to the settings dialog.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale
                        (activity, permission);

                if (showRationale) {

                    // User has denied permission but can be asked again.
                    AppState.getInstance().notificationsEnabled=true;
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(activity, R.style.FullScreenAlert);
                    alertDialog.setTitle(AppUtils.getLocalizedString(R.string.PermssionDenied, activity));
                    alertDialog.setMessage(rationale);
                    alertDialog.setPositiveButton(AppUtils.getLocalizedString(R.string.ImSure, activity), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            if(callback!=null)callback.onDenied();
                        }
                    });
                    // Retry starts a fresh request whose result returns here again.
                    alertDialog.setNegativeButton(AppUtils.getLocalizedString(R.string.Retry, activity),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPermission();
                        }
                    });
                    alertDialog.show();
                } else {
                    showSettingsDialog();
                }

            }
        }
    }
}
