package com.sybetro.loan.cash;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.sybetro.loan.cash.utils.device.DeviceInfo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class SplashActivity extends Activity implements PermissionListener {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    enterAsUser();
                    break;
                case 1001:
                    enterAsGuest();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove the title bar
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        requestPermissions();
    }

    /**
     * Only when both the phone and location permissions are held does the app go on after 500 ms:
     * first launch goes the guest way (1001), later launches the user way (1000). Otherwise it
     * asks for them.
     */
    private void requestPermissions() {
        //如果有用户权限，登录访问
        if (AndPermission.hasPermission(getBaseContext(), Permission.PHONE) &&
                AndPermission.hasPermission(getBaseContext(), Permission.LOCATION)) {
            //Check whether this is the first launch.
            String isFirstUse = prefs.getString("guideFirst", "1");
            if (isFirstUse.equals("1")) {
                //First launch: register as guest.
                handler.sendEmptyMessageDelayed(1001, 500);
            } else {
                //Go to main page.
                handler.sendEmptyMessageDelayed(1000, 500);
            }
        } else {
            AndPermission.with(this)
                    .requestCode(101)
                    .permission(Permission.PHONE, Permission.LOCATION)
                    .callback(this)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale request) {
                            AndPermission.rationaleDialog(SplashActivity.this, request).show();
                        }
                    })
                    .start();
        }

    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // The callback checks the grant again rather than trusting it, so both permissions must be
        // present.
        requestPermissions();
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // The settings dialog returns with code 300, and onActivityResult then checks again. The
        // splash does not go on until both permissions are granted.
        AndPermission.defaultSettingDialog(this, 300).show();
    }

    private void enterAsUser() {
        String uid = prefs.getString("userid", "");
        // With no stored id, the Android id becomes the guest user id.
        if (uid == null || uid.equals("")) {  //初次注册成为guest
            prefsEditor = prefs.edit();
            prefsEditor.putString("usertype", "guest");
            String androidId = DeviceInfo.getAndroidId(this);
            prefsEditor.putString("userid", androidId);
            prefsEditor.commit();
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            SplashActivity.this.finish();
            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            SplashActivity.this.finish();
            startActivity(intent);
        }
    }

    private void enterAsGuest() {
        prefsEditor = prefs.edit();
        // Clearing guideFirst sends later launches down the enterAsUser path.
        prefsEditor.putString("guideFirst", "0");
        prefsEditor.putString("usertype", "guest");
        String androidId = DeviceInfo.getAndroidId(this);
        prefsEditor.putString("userid", androidId);
        prefsEditor.commit();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        SplashActivity.this.finish();
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed message so a destroyed splash cannot start MainActivity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Check the permissions again
        if (requestCode == 300) {
            requestPermissions();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
