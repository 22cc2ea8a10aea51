/*
 * Requests the storage permission group through the AndPermission library, passing itself as the
 * library's result callback and showing the library's own rationale dialog when a rationale is
 * needed. The constructor keeps the context and callback, and requestPermissions starts the
 * request before it records its request code and message strings in fields.
 */
package com.sybetro.loan.cash.d;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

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

    /**
     * The permission is always Permission.STORAGE whatever the caller passes; only requestCode
     * reaches the library, and the text arguments are stored after start() has already run.
     */
    public void requestPermissions(int requestCode,
                                   String rationale,
                                   String deniedMessage,
                                   String settingsMessage,
                                   String positiveText,
                                   String negativeText) {

        // Builds and starts the request with the library's chained calls.
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(Permission.STORAGE)
                .callback(this)
                .rationale(new RationaleListener() {
                    // The library calls this with its own request code and Rationale object, and
                    // the dialog is the library's default one bound to that object, so none of the
                    // caller's strings appear in it.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 此处可以选择显示提示弹窗
                        AndPermission.rationaleDialog(context, rationale)
                                .show();
                    }
                })
                .start();


        // These assignments follow start(), so anything that read these fields during start()
        // would still see the previous call's values.
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.deniedMessage = deniedMessage;
        this.settingsMessage = settingsMessage;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }


}
