package com.sybetro.loan.cash.update.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog that ApkDownloadTask shows while it downloads an update. */
public class DownloadProgressDialog extends ProgressDialog {
    /**
     * Behaves exactly as a plain ProgressDialog; only the type is its own.
     */
    public DownloadProgressDialog(Context context) {
        super(context);
    }
}
