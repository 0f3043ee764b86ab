/*
 * Prefills the email from the current user, or from the saved "Email" preference when the user has
 * none, and checks the email and password before storing them. Both the Login button and a
 * successful registration end in signIn, so one check path guards every sign-in.
 */
package com.calnerel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.calnerel.entity.User;
import com.minyue.guzhengqu.R;

/**
 * Signs in for the cloud sync: the email and password become appState.currentUser and the screen
 * returns RESULT_OK, which starts the sync. Register opens RegisterActivity; the user it registers
 * is signed in with its "Password" extra.
 */
public class LoginActivity extends Activity {

    private static final int REQUEST_REGISTER = 1;

    /**
     * Taken once when the screen is built; the singleton is shared, so what is written to
     * currentUser here is what CloudSyncTask reads.
     */
    private final AppState appState = AppState.getInstance();
    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = (EditText) findViewById(R.id.edt_email);
        passwordField = (EditText) findViewById(R.id.edt_password);
        String email = appState.currentUser.getEmail();
        emailField.setText(email.isEmpty() ? new Helper(this, this).loadStringData("Email") : email);

        findViewById(R.id.btn_login).setOnClickListener(v -> signIn(passwordField.getText().toString()));
        findViewById(R.id.btn_register).setOnClickListener(v -> {
            // The typed email is stored with an empty password before RegisterActivity opens, and
            // it is read back from currentUser when that screen returns.
            appState.currentUser = new User(emailField.getText().toString(), "");
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
        });
    }

    private void signIn(String password) {
        String email = emailField.getText().toString();
        // The email is checked first, so an invalid email with an empty password shows only the
        // email message.
        if (!RegisterActivity.isValidEmail(email)) {
            Toast.makeText(this, R.string.msg_invalidemail, Toast.LENGTH_LONG).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.msg_passwordtoosimple, Toast.LENGTH_LONG).show();
            return;
        }
        // The password is kept as typed; CloudSyncTask hashes it when it syncs.
        appState.currentUser = new User(email, password);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled registration, or one that returns no data, leaves the form as it is.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            emailField.setText(appState.currentUser.getEmail());
            signIn(data.getStringExtra("Password"));
        }
    }
}
