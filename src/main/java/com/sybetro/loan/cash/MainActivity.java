package com.sybetro.loan.cash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sybetro.loan.cash.f.AdNetworkRotator;
import com.sybetro.loan.cash.api.Api;
import com.sybetro.loan.cash.web.WebAppInterface;
import com.sybetro.loan.cash.g.CryptoUtils;
import com.sybetro.loan.cash.d.PermissionHelper;
import com.sybetro.loan.cash.share.ShareManager;
import com.sybetro.loan.cash.e.SurveyManager;
import com.sybetro.loan.cash.update.ApkDownloadTask;
import com.sybetro.loan.cash.update.UpdateHelper;
import com.sybetro.loan.cash.update.dialog.DownloadProgressDialog;
import com.sybetro.loan.cash.utils.Logger;
import com.sybetro.loan.cash.utils.apps.InstalledAppLoader;
import com.sybetro.loan.cash.utils.device.DeviceInfo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, PollfishClosedListener, PollfishOpenedListener, PollfishSurveyCompletedListener, PollfishSurveyNotAvailableListener, PollfishSurveyReceivedListener, PollfishUserNotEligibleListener {

    /**
     * Static, so the value is shared across instances and survives activity recreation. Logout
     * resets it.
     */
    public static int skipRefresh = 0;
    public static int resumed = 0;
    private static int isGuest = 0;
    WebView webView;
    LoanWebViewClient webViewClient;
    ProgressBar progressBar;
    ImageButton refreshButton;
    Handler handler;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    SurveyManager surveyManager;
    LoadingDialog loadingDialog;
    private WebAppInterface jsInterface;
    private CallbackManager callbackManager;
    private AdNetworkRotator adNetworkRotator;
    private DownloadProgressDialog updateDialog;
    private PermissionHelper permissionHelper;
    private SwipeRefreshLayout swipeRefresh;
    private long lastBackPressTime = 0;
    private String userId = "";
    private String androidId = "";
    private String imei = "";
    ArrayList<String> urlHistory = new ArrayList<>();
    /*Calls Api.checkLogin every 2 seconds*/
    Handler refreshHandler = new Handler();
    /**
     * Polls the login check. Each run schedules the next one 2000 ms later, so it keeps going
     * until onDestroy removes it. The first run starts 10000 ms after setup. userId, androidId and
     * imei are filled only by buildPostParams, which setup calls before this is scheduled.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Whole seconds, not milliseconds: 1700000123456 ms becomes 1700000123. The server
            // gets it as a decimal string.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            Api.checkLogin(userId, androidId, imei, Integer.toString(timestamp), handler);
            refreshHandler.postDelayed(this, 2000);
        }
    };
    /*Share listeners...*/
    private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("Facebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(MainActivity.this, String.format("Error: %s", error.toString()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("HelloFacebook", "Success!");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        printKeyHash();
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (hasNavigationBar(getWindowManager().getDefaultDisplay())) {
            setContentView(R.layout.activity_mainx);
        } else {
            setContentView(R.layout.activity_main);
        }
        prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        setupWebView();

    }

    /**
     * Logs the Base64 SHA-1 of each signing certificate. Lookup errors are ignored.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.log("KeyHash--->" + keyHash);
                Log.e("aaaa", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    private void setupWebView() {
        progressBar = findViewById(R.id.mProgress);
        webView = findViewById(R.id.web);
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + " offer_Wall/1.0");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages reach this object as "Android". The bridge added later is reached as
        // "JSInterface".
        webView.addJavascriptInterface(new ContextHolder(this), "Android");
        callbackManager = CallbackManager.Factory.create();
        // Codes arrive from the objects that are handed this handler. 0, 1, 7 and 14 are received
        // and ignored. It runs on the main looper, so no message is handled until setupWebView
        // returns. That is why refreshButton and permissionHelper, which are assigned later in the
        // method, are set before use.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0 || msg.what == 1) {
                } else if (msg.what == 2) {
                    refreshButton.callOnClick();
                } else if (msg.what == 3) {
                    webView.loadUrl(String.format("javascript:signAjax()"));
                } else if (msg.what == 4) {
                    String taskId = msg.getData().getString("TaskId");
                    // taskId goes into the script unquoted, so it must be a plain number or valid
                    // script text.
                    webView.loadUrl(String.format("javascript:questionAndComment('',"+ taskId+",1,'')"));
                } else if (msg.what == 5) {
                    surveyManager = new SurveyManager(MainActivity.this, userId);
                } else if (msg.what == 6) {
                    /*Open the url in an external viewer*/
                    String urlStr = msg.getData().getString("urlStr");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(urlStr));
                    startActivity(intent);
                } else if (msg.what == 7) {

                } else if (msg.what == 8) {
                    String googleAdId = msg.getData().getString("googleAdId");
                    // googleAdId is wrapped in single quotes, so it must not contain one itself.
                    webView.loadUrl(String.format("javascript:getGoogleAdID('" + googleAdId + "')"));
                } else if (msg.what == 9) {
                    /*Exit user*/
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("usertype", "");
                    prefsEditor.putString("userid", "");
                    prefsEditor.commit();
                    skipRefresh = 0;
                    resumed = 0;
                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    loginIntent.putExtra("isGuestBinding", "1");
                    // This screen finishes first, then login opens in guest binding mode ("1").
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(loginIntent);
                } else if (msg.what == 10) {
                    /*Show loading...*/
                    loadingDialog.show();
                } else if (msg.what == 11) {
                    /*Hide loading...*/
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else if (msg.what == 12) {
                    webView.loadUrl(String.format("javascript:signAjax()"));
                } else if (msg.what == 13) {
                    // Update info from the server, with the local version code
                    int versionCode = UpdateHelper.getVersionCode(MainActivity.this);
                    // The server must send isInstall. Only "1" leads to the update dialog.
                    String vc = msg.getData().getString("versionCode");
                    String vn = msg.getData().getString("versionName");
                    String url = msg.getData().getString("apkUrl");
                    String description = msg.getData().getString("updateContent");
                    String isInstall = msg.getData().getString("isInstall");
                    if (isInstall.equals("1")) {
                        // The APK download needs storage access. Without it, permissionHelper asks
                        // first and carries the update arguments with it.
                        if (com.yanzhenjie.permission.AndPermission.hasPermission(getBaseContext(), com.yanzhenjie.permission.Permission.STORAGE)) {
                            checkUpdate(versionCode, vc, vn, url, description, isInstall);
                        } else {
                            //Ask for the permission first
                            permissionHelper.requestPermissions(versionCode, vc, vn, url, description, isInstall);
                        }
                    }
                } else if (msg.what == 14) {
                } else if (msg.what == 15) {
                    Log.i("checkheart", "mWebView adduser");
                    StringBuffer paramstr = buildPostParams();
                    webView.postUrl("http://app-server.example/u/addUser.html", paramstr.toString().getBytes());
                }
            }
        };
        // The extra value "1" marks guest binding and selects the addVisitor page instead of
        // addUser. isGuest is static, so the latest MainActivity decides.
        String isGuestBinding = getIntent().getStringExtra("isGuestBinding");
        String uid = prefs.getString("userid", "");
        if (isGuestBinding != null && isGuestBinding.equals("1")) {
            isGuest = 1;
        } else {
            isGuest = 0;
        }
        prefsEditor = prefs.edit();
        prefsEditor.putString("addVisitor", "0");
        prefsEditor.commit();
        adNetworkRotator = new AdNetworkRotator(this, uid, handler);
        loadingDialog = new LoadingDialog(this, "", true, adNetworkRotator);
        surveyManager = new SurveyManager(this, uid);
        // The installed app list is loaded before the script bridge is built, so pages can read it
        // from the start.
        WebAppInterface.installedApps = new InstalledAppLoader(this).load();
        jsInterface = new WebAppInterface(webView, callbackManager, facebookCallback, handler, surveyManager, adNetworkRotator, this);
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        webView.loadData("", "text/html", null);
        webView.loadUrl("javascript:alert(injectedObject.toString())");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This client's history list is what the back key walks through.
        webViewClient = new LoanWebViewClient(progressBar);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Any progress event stops the pull-to-refresh spinner.
                swipeRefresh.setRefreshing(false);
            }
        });
        swipeRefresh = findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshButton.callOnClick();
            }
        });
        //build http post params;
        StringBuffer paramstr = buildPostParams();
        if (isGuest == 0) {
            webView.postUrl("http://app-server.example/u/addUser.html", paramstr.toString().getBytes()); //post
        } else {
            webView.postUrl("http://app-server.example/u/addVisitor.html", paramstr.toString().getBytes());
        }
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        // The button stays invisible but is still clicked from code: by swipe, by message 2 and by
        // onResume.
        refreshButton.setVisibility(View.INVISIBLE);
        refreshHandler.postDelayed(refreshTask, 10000l);

        //Check for a new version
        String model = DeviceInfo.getModel();
        String brand = DeviceInfo.getBrand();
        if (uid != null && !uid.equals("")) {
            Api.checkVersion(this, uid, model, brand, handler);
        } else {
            // With no stored user id, the literal text "null" is sent.
            Api.checkVersion(this, "null", model, brand, handler);
        }
        permissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
        });
    }

    private boolean checkUpdate(int versionCode, String vc, String vn, String url, String description, final String isInstall) {
        System.out.println(versionCode + "=" + versionCode + "---\n versionCode" + vc);
        if (isInstall.equals("1")) {
            showUpdateDialog(versionCode, vc, description, url);
            // false means the dialog was shown and the user decides. true means no update is
            // offered.
            return false;
        } else {
            return true;
        }
    }

    //Shows the update dialog and downloads the apk when confirmed.
    private void showUpdateDialog(int versionCode, String vn, String description, final String url) {
        // Only the buttons close this dialog. The download dialog that follows can be cancelled,
        // and cancelling it cancels the download task.
        new AlertDialog.Builder(this).setTitle(R.string.updatedialog_title).setMessage(description)
                .setPositiveButton(R.string.updatedialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateDialog = new DownloadProgressDialog(MainActivity.this);
                        updateDialog.setCanceledOnTouchOutside(false);
                        updateDialog.setTitle(R.string.updatedialog_downloading);
                        updateDialog.setCustomTitle(LayoutInflater.from(MainActivity.this).inflate(R.layout.title_dialog, null));
                        updateDialog.setMessage(getString(R.string.updatedialog_downloading));
                        updateDialog.setIndeterminate(true);
                        updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        updateDialog.setCancelable(true);
                        final ApkDownloadTask apkTask = new ApkDownloadTask(MainActivity.this, updateDialog);
                        apkTask.execute(url);
                        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                apkTask.cancel(true);
                            }
                        });
                    }
                }).setNegativeButton(R.string.updatedialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Check screen has NavigationBar
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasNavigationBar(Display display) {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate only sets the flag. Later resumes reload the app list,
        // check for an install and refresh the page. skipRefresh == 1 suppresses one refresh and
        // is then cleared.
        if (resumed == 1) {
            WebAppInterface.installedApps = new InstalledAppLoader(this).load();
            int appCount = 0;
            if (WebAppInterface.installedApps != null) {
                appCount = WebAppInterface.installedApps.size();
            }
            String uuid = prefs.getString("adUUID", "");
            String advertType = prefs.getString("adType", "");
            int oldAppCount = prefs.getInt("appCount", 0);
            String installState = prefs.getString("isInstall", ""); //Report the install once the number of installed apps has grown
            // For example, with isInstall "1", a stored count of 40 and 41 apps now, the install
            // is reported. isInstall is then set to "0" so it is reported only once.
            if (installState.equals("1") && appCount > oldAppCount) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("isInstall", "0");
                prefsEditor.commit();
                Api.callBackSuperVideo(this, uuid, advertType, "2");
            }
            if (MainActivity.skipRefresh != 1) {
                if (refreshButton != null) {
                    refreshButton.callOnClick();
                }
            }
            skipRefresh = 0;
        }
        resumed = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshHandler.removeCallbacks(refreshTask);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_refresh) {
            // A null url means nothing has loaded yet, and the click does nothing.
            String url = webView.getUrl();
            if (url != null) {
                // The two entry pages are posted again with fresh params, since the timestamp, did
                // and sign change on every build. Other pages are reloaded.
                if (url.indexOf("addUser.html") != -1) {
                    StringBuffer paramstr = buildPostParams();
                    webView.postUrl("http://app-server.example/u/addUser.html", paramstr.toString().getBytes()); //post
                } else if (url.indexOf("addVisitor.html") != -1) {
                    StringBuffer paramstr = buildPostParams();
                    webView.postUrl("http://app-server.example/u/addVisitor.html", paramstr.toString().getBytes()); //post
                } else {
                    webView.reload();
                }
            }
        }
    }

    /**
     * Returns "1" on the first call ever and "0" after that, because the flag is stored.
     */
    private String getFirstState() {
        String version = prefs.getString("isFirstState", "1");
        if (version.equals("1")) {
            prefsEditor = prefs.edit();
            prefsEditor.putString("isFirstState", "0");
            prefsEditor.commit();
            return version;
        }
        return version;
    }

    /**
     * Side effects: caches userId, androidId and imei for the login poll, and uses up the
     * first-state flag. Only userid, username, iconurl and token are URL-encoded.
     */
    private StringBuffer buildPostParams() {
        String usertype = prefs.getString("usertype", "");
        String uid = prefs.getString("userid", "");
        String username = prefs.getString("username", "");
        String iconurl = prefs.getString("iconurl", "");
        String token = prefs.getString("token", "");
        String imei = DeviceInfo.getImei(this);
        String ver = DeviceInfo.getOsVersion();
        String androidId = DeviceInfo.getAndroidId(this);
        String macAddress = DeviceInfo.getMacAddress();
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String did = CryptoUtils.obfuscate(imei + "#" + Integer.toString(timestamp));
        // Plain concatenation with no separators, in this order. The receiving side must hash the
        // same order to match.
        String sign = CryptoUtils.md5Hex(imei + androidId + uid + timestamp);
        userId = uid;
        this.androidId = androidId;
        this.imei = imei;
        String isFirst = getFirstState();
        StringBuffer paramsBuf = new StringBuffer("");
        paramsBuf.append("usertype=" + usertype + "&").append("userid=" + Uri.encode(uid) + "&").append("username=" + Uri.encode(username) + "&").append("iconurl=" + Uri.encode(iconurl) + "&").append("token=" + Uri.encode(token) + "&").append("model=android&").append("android_id=" + androidId + "&").append("android_mac=" + macAddress + "&").append("android_version=" + ver + "&").append("android_imei=" + imei + "&").append("did=" + did + "&").append("sign=" + sign + "&").append("isFirst=" + isFirst + "&").append("channel=" + "market_Loan");
        return paramsBuf;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Drops the current entry and loads the one before it. With one entry or fewer, back
            // falls through to the double-press exit.
            if (webViewClient.history.size() > 1) {
                webViewClient.history.remove(webViewClient.history.size() - 1);
                webView.loadUrl(webViewClient.history.get(webViewClient.history.size() - 1));
                return true;
            } else if (!handleBackPress()) {
                /* Exit app */
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When user press return back, double click to exit app or not
     */
    public boolean handleBackPress() {
        // A second press within 2000 ms of the first exits. Otherwise a hint is shown and the time
        // is stored.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this.getApplicationContext(), R.string.text_exitstr, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return true;
        } else {
            finish();
            // System.exit ends the process, so the false return below is not reached.
            System.exit(0);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share manager so share callbacks fire.
        ShareManager.getInstance().withContext(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPollfishSurveyReceived(boolean b, int i) {

    }

    @Override
    public void onPollfishOpened() {

    }

    @Override
    public void onUserNotEligible() {

    }

    @Override
    public void onPollfishSurveyCompleted(boolean b, int i) {

    }

    @Override
    public void onPollfishSurveyNotAvailable() {

    }

    @Override
    public void onPollfishClosed() {
        Log.d("Pollfish", "onPollfishClosed");
        /*Run the resume checks again*/
        onResume();
    }
}
