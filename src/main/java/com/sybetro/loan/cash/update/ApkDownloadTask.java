/*
 * Downloads a file from the URL passed to execute into a fixed path on external storage, then
 * launches the package installer on it. onPreExecute takes a partial wake lock and shows the
 * progress dialog. doInBackground streams the body in 4 KB chunks and publishes percentages.
 * installApk, after a normal finish, or onCancelled releases the lock and closes the dialog. The
 * background result is null on success, or an error text that is shown as a toast instead of
 * installing.
 */
package com.sybetro.loan.cash.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.sybetro.loan.cash.update.dialog.DownloadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

	public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
		
		private Activity activity;
		private DownloadProgressDialog progressDialog;

		/**
		 * Acquired in onPreExecute and released once, by installApk or onCancelled, whichever of
		 * the two AsyncTask invokes.
		 */
		private PowerManager.WakeLock wakeLock;

		public ApkDownloadTask(Activity act, DownloadProgressDialog dia) {
			this.activity = act;
			this.progressDialog = dia;
		}

		@Override
		protected String doInBackground(String... url) {
			String responseMsg = null;
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection urlConnection = null;
			try {
				// Only the first argument given to execute is used.
				URL downloadUrl = new URL(url[0]);
				urlConnection = (HttpURLConnection) downloadUrl
						.openConnection();
				urlConnection.connect();

				// Any status other than 200 ends the task with text such as "Server returned HTTP
				// 404 Not Found", which installApk then shows as a toast.
				if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					responseMsg = "Server returned HTTP "
							+ urlConnection.getResponseCode() + " "
							+ urlConnection.getResponseMessage();
					return responseMsg;
				}
				// This is -1 when the server sends no length; then no progress is published and
				// the dialog stays indeterminate.
				int contentLength = urlConnection.getContentLength();

				File file = null;
				// The target is the file "channelWe" at the external storage root; only its parent
				// directory is created when absent.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(),
							"channelWe");

					if (!file.exists()) {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
					}
				}

				is = urlConnection.getInputStream();
				fos = new FileOutputStream(file);

				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				long total = 0;

				while ((len = is.read(buffer)) != -1) {
					// Checked once per chunk so that cancel(true) from the dialog stops the copy.
					// Returning null here is not read as success, because onCancelled runs instead
					// of onPostExecute.
					if (isCancelled()) {
						is.close();
						return null;
					}
					total += len;
					// contentLength may be unknown (less than 0)
					if (contentLength > 0)
						publishProgress((int) (total * 100 / contentLength));
					fos.write(buffer, 0, len);
				}

			} catch (Exception e) {
				// Any failure, such as a malformed URL or an I/O error, becomes the result text
				// shown to the user.
				responseMsg = e.toString();
				System.out.println(e.toString());
			} finally {
				// On every exit path the streams are closed and the connection dropped, with close
				// errors ignored.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return responseMsg;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// take CPU lock to prevent CPU from going off if the user presses
			// the power button during
			// download
			PowerManager pm = (PowerManager) activity
					.getSystemService(Context.POWER_SERVICE);
			// The partial lock keeps the CPU running while the screen may turn off; it is tagged
			// with this class name.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			wakeLock.acquire();
			progressDialog.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The first real percentage switches the dialog from indeterminate to a bar from 0 to
			// 100.
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			this.installApk(result);
		}

		@Override
		protected void onCancelled() {
			wakeLock.release();
			progressDialog.dismiss();
		}

		protected void installApk(String result) {
			wakeLock.release();
			progressDialog.dismiss();
			if (result == null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {// Android 7.0 and above
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // grant read permission
					intent.setDataAndType(FileProvider.getUriForFile(activity, "com.sybetro.loan.cash.fileProvider",
							new File(Environment.getExternalStorageDirectory(), "channelWe")), "application/vnd.android.package-archive");
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(
									Environment.getExternalStorageDirectory(),
									"channelWe")),
							"application/vnd.android.package-archive");
					activity.startActivity(intent);
				}
			} else {
				Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
			}
		}

	}
