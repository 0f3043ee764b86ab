/*
 * Registration screen. Clicking register checks the email format, a minimum password length and
 * that both passwords match. It then sends the SHA-256 hash of the password, the device locale and
 * the package name through RegisterRequest. This activity is the request's SyncListener: onSuccess
 * returns the plain password to the caller in the result intent and finishes, while onFailure
 * shows the reason. When no email is saved, it can offer to fill the field from a Google account
 * on the device. That permission flow goes through a PermissionRequester whose results arrive via
 * onRequestPermissionsResult. The email is kept by Helper under the "Email" key.
 */
package com.calnerel.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calnerel.entity.AppConstants;
import com.minyue.guzhengqu.R;

import data.remote.api.callback.SyncListener;
import data.remote.api.RegisterRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements SyncListener {

    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    String email = "";
    String password = "";
    ProgressDialog progressDialog;
    /**
     * Every requester in this list receives every permission result in onRequestPermissionsResult.
     */
    protected List<PermissionRequester> permissionRequests = new ArrayList<>();
    AppState appState = AppState.getInstance();
    /**
     * Stays null until onCreate. The autofill runnable and onResume both dereference it, so they
     * rely on onCreate having run first.
     */
    Helper helper = null;

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // result must be non-null because toString() is called on it.
        Log.i("Register", result.toString());
        Intent data = new Intent();
        Bundle b = new Bundle();
        // The plain password typed by the user, not its hash, goes back to the calling activity
        // under "Password".
        b.putString("Password", this.password);
        data.putExtras(b);
        // The dialog is dismissed before finish() so it is not left attached to a finishing
        // activity.
        dismissProgress();
        setResult(RESULT_OK, data);
        finish();
    }

    void fillEmailFromAccounts()
    {
        // The requester is kept in permissionRequests so the forwarded permission result can reach
        // its callback.
        PermissionRequester requester = PermissionRequester.create(AppConstants.READ_CONTACTS_AUTOFILLIN, this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {

                AccountManager accountManager = AccountManager.get(RegisterActivity.this);
                final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = accountManager.getAccounts();
                // Only the first account whose name matches the email pattern and whose type is
                // "com.google" is used; the break stops the scan there.
                for (Account tmpAcct : accounts) {
                    String possibleEmail = tmpAcct.name;
                    if (emailPattern.matcher(possibleEmail).matches() && tmpAcct.type.equals("com.google"))
                    {
                        final String gmail = possibleEmail;
                        Log.i("Gamil:", gmail);
                        // Posted to the UI thread because it sets the EditText text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                helper.saveStringData("Email", gmail);
                                emailField.setText(gmail);
                            }
                        });

                        break;
                    }
                }
                // Set even when no matching account was found.
                appState.emailAutofilled = true;
            }
        });
        permissionRequests.add(requester);
    }

    @Override
    public void onFailure(Object reason) {

        Log.i("Register Failed", reason.toString());
        dismissProgress();
        // The raw reason text is shown to the user in a hint dialog.
        CommonUtils.showHintDialog(reason.toString(), this);
    }

    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Must run after setContentView, and it prefills the email field from the current user.
     */
    void bindViews()
    {
        emailField = (EditText) findViewById(R.id.edt_name);
        passwordField = (EditText) findViewById(R.id.edt_password);
        confirmPasswordField = (EditText) findViewById(R.id.edt_re_password);
        emailField.setText(appState.currentUser.getEmail());
    }

    /**
     * The dialog is created once and then reused. It is made non-cancelable so it stays up until
     * onSuccess or onFailure dismisses it.
     */
    public void showProgress(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Views are bound before helper exists; the saved email is loaded afterwards and decides
        // below whether to offer autofill.
        bindViews();
        helper = new Helper(this, this);
        email = helper.loadStringData("Email");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // These overwrite the member fields, and onSuccess later reads password from them.
                RegisterActivity.this.email = emailField.getText().toString();
                RegisterActivity.this.password = passwordField.getText().toString();
                String passAgain = confirmPasswordField.getText().toString();
                // Checks run in order and the first failure shows a toast and stops. For example,
                // "abcd" fails the length check (4 < 5), while "abcde" moves on to the match
                // check.
                if (!isValidEmail(email)) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.msg_invalidemail), Toast.LENGTH_LONG).show();
                    return;
                }

                if (password.length() < 5) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.msg_passwordtoosimple), Toast.LENGTH_LONG).show();
                    return;
                }

                if (!password.equals(passAgain)){
                    Toast.makeText(RegisterActivity.this, getText(R.string.msg_twopasswordnotmatch), Toast.LENGTH_LONG).show();
                    return;
                }

                showProgress("Regsiter...");
                HashMap<String, String> body = new HashMap<>();
                body.put("Email", email);
                // Only the SHA-256 hash of the password is sent; the plain text stays in
                // this.password.
                body.put("Password", Helper.sha256(password));
                // The device locale string, e.g. "en_US".
                body.put("Language", Locale.getDefault().toString());
                body.put("MemType", "1");
                body.put("Status", "1");
                body.put("App", getPackageName());

                // the password hash is kept out of the log
                HashMap<String, String> loggedBody = new HashMap<>(body);
                loggedBody.remove("Password");
                Log.i("Register Body:", loggedBody.toString());
                new RegisterRequest(RegisterActivity.this, RegisterActivity.this).send(body);

            }
        });

        // The autofill offer appears only when the package name lacks "chinastore" and no email
        // has been saved.
        if (!getPackageName().contains("chinastore") && email.isEmpty())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // On SDK levels above 20 the builder is replaced with one using the app's alert theme.
            if(AppUtils.getSdkVersion() > 20) {
                builder = new AlertDialog.Builder(this, R.style.AlertTheme);
            }
            builder.setTitle(null)
                    .setMessage(R.string.text_autofillinemail)
                    .setPositiveButton(getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The flag is set as soon as the user accepts, before the permission
                            // outcome is known.
                            appState.emailAutofilled = true;
                            fillEmailFromAccounts();
                        }
                    });
            builder.setNegativeButton(getString(R.string.text_No), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        for (PermissionRequester requester : permissionRequests)
            requester.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        email = helper.loadStringData("Email");
        if (!appState.currentUser.getEmail().isEmpty()) {
            emailField.setText(appState.currentUser.getEmail());
        } else if (helper.loadStringData("Email").length() > 5) {
            emailField.setText(email);
        }
    }
}
