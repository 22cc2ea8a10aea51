/*
 * On creation, runs an update check with fixed arguments and, when the forced flag is "1", shows a
 * dialog that cannot be dismissed without choosing. Accepting builds a progress dialog and starts
 * ApkDownloadTask on the update URL, and cancelling that dialog cancels the task. Declining closes
 * the activity.
 */
package com.sybetro.loan.cash.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.sybetro.loan.cash.R;
import com.sybetro.loan.cash.update.dialog.DownloadProgressDialog;

public class UpdateActivity extends Activity {
	private DownloadProgressDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are versionCode, versionName, updateMessage, updateUrl, dialogMessage and
		// certainlyFlag; with the flag "1" the dialog always appears.
		checkUpdate(1, "2", "3","http://updates.example/app-update.apk", "4", "1");
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();

	}

	private boolean checkUpdate(int versionCode, String versionName, String updateMessage, String updateUrl, String dialogMessage, String certainlyFlag) {
		System.out.println(versionCode + "=" + versionCode + "---\n versionCode" + versionName);

		// Returns false when the dialog is shown and true for any other flag.
		if (certainlyFlag.equals("1")) {
			showUpdateDialog(versionCode,versionName, dialogMessage, updateUrl);
			return false;
		}
		return true;
	}

	private void showUpdateDialog(final int versionCode,final String versionName, String message, final String updateUrl) {
		// setCancelable(false) means back and outside taps cannot close this dialog, so the user
		// must pick a button.
		new AlertDialog.Builder(this).setTitle(R.string.updatedialog_title).setMessage(
				message).setPositiveButton(R.string.updatedialog_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// A new progress dialog is built on each acceptance. It starts
								// indeterminate until the task publishes a percentage, and it is
								// cancelable so back can abort the download.
								downloadDialog = new DownloadProgressDialog(UpdateActivity.this);
								downloadDialog.setCanceledOnTouchOutside(false);
								downloadDialog.setTitle(R.string.updatedialog_downloading);
								downloadDialog.setCustomTitle(LayoutInflater
										.from(UpdateActivity.this).inflate(
												R.layout.title_dialog, null));
								downloadDialog.setMessage(
										getString(R.string.updatedialog_downloading));
								downloadDialog.setIndeterminate(true);
								downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								downloadDialog.setCancelable(true);

								final ApkDownloadTask installTask = new ApkDownloadTask(
										UpdateActivity.this, downloadDialog);
								installTask.execute(updateUrl);

								// cancel(true) interrupts the worker and leads to onCancelled,
								// which releases the wake lock and dismisses this dialog.
								downloadDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(
													DialogInterface dialog) {
												installTask.cancel(true);
											}
										});

							}
						})
				.setNegativeButton(R.string.updatedialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining finishes the activity without downloading.
								dialog.dismiss();  UpdateActivity.this.finish();

							}
						}).setCancelable(false).show();
	}

}
