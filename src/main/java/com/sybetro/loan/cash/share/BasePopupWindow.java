/*
 * Base for popups built from a layout resource. The constructor inflates the layout, lets the
 * subclass wire views and load data, then wraps the view in a focusable PopupWindow and applies
 * the window settings. Subclasses supply initViews and initData and may extend configureWindow,
 * and callers then use show to place the popup over a parent view.
 */
package com.sybetro.loan.cash.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;


    public BasePopupWindow(Context context, int layoutRes, int width, int height) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // initViews and initData run before popupWindow is assigned, so overrides must use
        // getView; getPopupWindow still returns null at this point.
        initViews();
        initData();
        popupWindow = new PopupWindow(contentView, width, height, true);
        // configureWindow runs last, once popupWindow is set, so overrides can use getPopupWindow.
        configureWindow();
    }


    public View getView() {
        return contentView;
    }


    public PopupWindow getPopupWindow() {
        return popupWindow;
    }


    protected void configureWindow() {
        // Transparent popup window background
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismiss popup window if touch outside
        popupWindow.setOutsideTouchable(true);
        // Popup window receives touch events
        popupWindow.setTouchable(true);
    }


    protected abstract void initViews();


    protected abstract void initData();


    public void show(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }


}
