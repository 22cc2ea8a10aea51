package com.sybetro.loan.cash.d;

import android.content.Context;

import com.yanzhenjie.permission.a_2;
import com.yanzhenjie.permission.d;
import com.yanzhenjie.permission.i;
import com.yanzhenjie.permission.k;

public class PermissionHelper {
    private Context context;
    private int requestCode;
    private String rationale;
    private String deniedMessage;
    private String settingsMessage;
    private String positiveText;
    private String negativeText;
    private PermissionCallback callback;

    public interface PermissionCallback {

    }

    public PermissionHelper(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestPermissions(int requestCode,
                                   String rationale,
                                   String deniedMessage,
                                   String settingsMessage,
                                   String positiveText,
                                   String negativeText) {

        // Builds and starts the request with the library's chained calls; 110 is passed as the
        // request code, not the requestCode argument.
        a_2.a(context)
                .a(110)
                .a(d.i)
                .a(this)
                .a(new k() {
                    // When a rationale is due, the dialog is shown at once with the library's
                    // default wording rather than the stored texts.
                    @Override
                    public void a(int requestCode, i rationale) {
                        // 此处可以选择显示提示弹窗
                        a_2.a(context, rationale)
                                .a();
                    }
                })
                .b();


        // The arguments are stored only after the request has started, so the fields hold the
        // previous call's values until then.
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.deniedMessage = deniedMessage;
        this.settingsMessage = settingsMessage;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }


}
