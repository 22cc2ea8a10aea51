/*
 * Dialog that shows a message from the loading layout over a transparent window, ignores outside
 * touches and lets the back key cancel it only when showCancel is true. The four-argument
 * constructor also keeps an AdNetworkRotator whose timer is cancelled each time the dialog is
 * dismissed.
 */
package com.sybetro.loan.cash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.sybetro.loan.cash.f.AdNetworkRotator;

public class LoadingDialog extends Dialog {
	private TextView messageText;

	public LoadingDialog(final Context context, final String loading, final boolean showCancel) {
		super(context);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		setContentView(R.layout.loading);
		messageText = findViewById(R.id.tv_text);
		setCanceledOnTouchOutside(false);
		setCancelable(showCancel);        
		messageText.setText(loading);        
		// 隐藏系统标题分隔线
		int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);         
        View divider = findViewById(dividerId);         
        if(divider != null) divider.setBackgroundColor(Color.TRANSPARENT); 
	}
	
	public LoadingDialog(final Context context, final String loading, final boolean showCancel, AdNetworkRotator dismissListener) {
		super(context);
		// Apart from this field the setup matches the other constructor line for line, so layout
		// changes must go into both.
		this.dismissListener = dismissListener;
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		setContentView(R.layout.loading);
		messageText = findViewById(R.id.tv_text);
		setCanceledOnTouchOutside(false);
		setCancelable(showCancel);        
		messageText.setText(loading);        
		// 隐藏系统标题分隔线
		int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);         
        View divider = findViewById(dividerId);         
        if(divider != null) divider.setBackgroundColor(Color.TRANSPARENT); 
	}
	
	AdNetworkRotator dismissListener;
	@Override
	public void dismiss() {
		// The parent dismiss runs first; the listener stays null for dialogs built with the
		// three-argument constructor.
		super.dismiss();
		if (dismissListener != null){
			dismissListener.cancelTimer();
		}
	}
}
