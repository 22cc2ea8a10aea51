/*
 * Signs a user in by email. The login, register and reset buttons each send the typed fields to
 * Api together with the same handler. That handler turns a successful reply into a stored email
 * user and opens UserInfoActivity, or else toasts the server's message. Continue skips all of this
 * and reopens MainActivity, passing on the isGuestBinding extra this screen was started with.
 */
package com.sybetro.loan.cash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetro.loan.cash.api.Api;

/**
 * Logs in, registers or resets the password of an email user; continue goes back to the offer wall.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    EditText emailText;
    EditText passwordText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Built with the activity on the thread that creates it, so the messages it gets run there,
     * where the toasts and activity starts must happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String retCode = msg.getData().getString("retCode");
            // Success needs both what 0 and retCode "0". Anything else, including a missing
            // retCode, falls to the toast of retMessage.
            if (msg.what == 0 && "0".equals(retCode)) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("usertype", "email");
                prefsEditor.putString("userid", msg.getData().getString("email"));
                // commit writes at once, so the user type and id are stored before
                // UserInfoActivity starts.
                prefsEditor.commit();
                Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
                LoginActivity.this.finish();
                startActivity(intent);
            } else {
                Toast.makeText(LoginActivity.this, msg.getData().getString("retMessage"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        emailText = findViewById(R.id.et_email);
        passwordText = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The email is trimmed but the password is not, so spaces around a password are sent as
        // typed.
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        if (view.getId() == R.id.btn_login) {
            Api.emailLogin(this, email, password, handler);
        } else if (view.getId() == R.id.btn_register) {
            Api.emailRegister(this, email, password, handler);
        } else if (view.getId() == R.id.btn_reset) {
            // A reset sends only the email and ignores the password field.
            Api.resetPassword(this, email, handler);
        } else if (view.getId() == R.id.btn_continue) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // Passes on the extra exactly as received, which is null when it was absent; after a
            // logout it is "1".
            intent.putExtra("isGuestBinding", getIntent().getStringExtra("isGuestBinding"));
            LoginActivity.this.finish();
            startActivity(intent);
        }
    }
}
