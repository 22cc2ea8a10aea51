package com.sybetro.loan.cash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserInfoActivity extends AppCompatActivity {
    TextView usernameView;
    TextView userIdView;
    ImageView iconView;
    Button startButton;
    SharedPreferences prefs;
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                iconView.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. The AppCompat action bar is also hidden below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove the title bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_userinfo);
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        usernameView = findViewById(R.id.txt_username);
        userIdView = findViewById(R.id.txt_userid);
        iconView = findViewById(R.id.img_usericon);
        String uid = prefs.getString("userid", "");
        String username = prefs.getString("username", "");
        final String iconUrl = prefs.getString("iconurl", "");
        usernameView.setText(username);
        userIdView.setText("ID:" + uid);
        startButton = findViewById(R.id.btn_startearning);
        startButton.setOnClickListener(new StartEarningClickListener());
        // Decoded up front. It is shown when there is no icon URL or the download returns null.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        /*Fetch user icon*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = defaultBitmap;
                if (iconUrl != null && !iconUrl.equals("")) {
                    Bitmap icon = downloadBitmap(iconUrl);
                    if (icon != null) {
                        bitmap = icon;
                    }
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = bitmap;
                imageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns null on any failure or when the data is not an image. The stream is closed and the
     * connection dropped on every path.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 6000 ms connect timeout.
            conn.setConnectTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            input = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    class StartEarningClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_startearning) {
                Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
                // This screen finishes before MainActivity starts, so back does not return here.
                UserInfoActivity.this.finish();
                startActivity(intent);
            }
        }
    }
}
