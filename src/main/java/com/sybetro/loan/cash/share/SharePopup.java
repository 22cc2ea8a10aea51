/*
 * Shows a bottom share sheet over the given Activity and sends its buttons to the share manager.
 * Each call to show builds a new popup 40% of the screen tall and lowers the Activity window's
 * alpha to 0.3 with the dim flag. The popup's dismiss listener restores full opacity. Every button
 * click, cancel included, dismisses the popup.
 */
package com.sybetro.loan.cash.share;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sybetro.loan.cash.R;

//定义popup-window
public class SharePopup implements View.OnClickListener {

    private Activity activity;

    private BasePopupWindow popup;

    public SharePopup(Activity activity) {
        this.activity = activity;
    }


    public void show() {
        // A fresh popup is built on every call, and the popup field always points at the latest
        // one, which onClick dismisses.
        createPopup();

        popup.getPopupWindow().setAnimationStyle(R.style.animRotate);
        popup.show(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Dimming is applied after the popup appears; the dismiss listener added in
        // configureWindow reverses both the alpha and the flag.
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.3f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    private void createPopup() {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        // Height is 40% of the display height, so a 2000 px display gives 800 px; the width fills
        // the parent.
        popup = new BasePopupWindow(activity, R.layout.popup_share, ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.4)) {

            @Override
            protected void initViews() {
                View view = getView();
                // Using SharePopup.this as the listener sends all three buttons to onClick below.
                view.findViewById(R.id.facebookShare).setOnClickListener(SharePopup.this);
                view.findViewById(R.id.fbmessageShare).setOnClickListener(SharePopup.this);
                view.findViewById(R.id.share_cancel).setOnClickListener(SharePopup.this);
            }

            @Override
            protected void configureWindow() {
                // Calling super first keeps the transparent background and outside-touch dismissal
                // before the resize mode and the dismiss listener are added.
                super.configureWindow();
                PopupWindow window = getPopupWindow();
                //键盘配置
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                //背景颜色
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.alpha = 1.0f;
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        activity.getWindow().setAttributes(params);
                    }
                });
            }

            @Override
            protected void initData() {

            }
        };

    }


    @Override
    public void onClick(View v) {

        // withContext binds this Activity before sharing. The share_cancel id matches neither
        // branch, so that button only dismisses.
        if (v.getId() == R.id.facebookShare) {
            ShareManager.getInstance().withContext(activity).shareLink();
        } else if (v.getId() == R.id.fbmessageShare) {
            ShareManager.getInstance().withContext(activity).shareMessage();
        }
        popup.getPopupWindow().dismiss();

    }
}
