/*
 * Downloads a whole response body into memory while showing a cancellable progress dialog and
 * holding a partial wake lock. WebClient drives the order: onPreExecute stores the request, takes
 * the lock and builds the dialog on the main executor. handleResponse then reads the body in
 * 4096-byte blocks and posts progress, and onPostExecute releases the lock, dismisses the dialog
 * and, for an Activity context, shows a toast. Only a completed download reaches
 * onDownloadComplete. Cancelling the dialog sets mCancelled, which the read loop checks after each
 * block before it aborts the request.
 */
package com.norsazo.cooper.infrastructure.network.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Toasts;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class DownloadDataHandler implements ResponseHandler {
	
	private class StreamHandler {
		private static final int BLOCK_SIZE = 4096;
		
		private long contentLength, offset = 0;
		private final byte[] block = new byte[BLOCK_SIZE];
		private ByteArrayOutputStream result;
		private boolean done = false;
		private InputStream content;
		
		public StreamHandler(InputStream content, long contentLength)
		{
			this.content = content;
			this.contentLength = contentLength;
			this.result = new ByteArrayOutputStream();
		}
		
		/**
		 * Returns false only at end of stream (read < 0). A zero-byte read keeps the loop going
		 * without adding data.
		 */
		private boolean readBlock() throws IOException {
			int read = content.read(block, 0, BLOCK_SIZE);
			if (read > 0) {
				result.write(block, 0, read);
				offset += read;
			}
			done = (read < 0);
			return !done;
		}
		
		public double getProgress() {
			// An unknown length (-1) or an empty body reports 0. Otherwise the ratio is capped at
			// 1, so 8192 of 16384 bytes gives 0.5.
			if (contentLength <= 0) { return 0; }
			return Math.min(1.0, ((double)offset)/((double)contentLength));
		}
		
		public byte[] getStreamContents() {
			return result.toByteArray();
		}
	}
	
	private final String tag = DownloadDataHandler.class.getSimpleName();
	private Executor mainThreadExecutor;
	private HttpRequestBase request = null;
	private final AtomicBoolean mCancelled       = new AtomicBoolean();
	
	private ProgressDialog mProgressDialog;
	private PowerManager.WakeLock mWakeLock;
	private Context ctx=null;
	private String title;
	private byte[] data;
	
	private void cancel() {
		mCancelled.set(true); }
	
	public DownloadDataHandler(Executor mainThreadExecutor,
			Context context, String title)
	{
		this.ctx=context;
		this.title=title;
		this.mainThreadExecutor=mainThreadExecutor;
		mCancelled.set(false);
	}

	// PARSE RESPONSE
	@Override
	public void handleResponse(String url, HttpResponse response) throws Exception {
		// onPreExecute must have run first, because cancellation needs the request in order to
		// abort it.
		Preconditions.checkState(request != null, "request must be set");
		
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		try {
			StreamHandler sh = new StreamHandler(is, entity.getContentLength());
			while(sh.readBlock()) {
				// Cancellation is noticed only after a block has been read. Returning early leaves
				// data null, so onPostExecute shows the cancelled message.
				if (mCancelled.get()) { request.abort(); return; }
				onProgressUpdate(sh.getProgress());
			}
			this.data = sh.getStreamContents();
		} finally {
			Closeables.closeQuietly(is);
		}
	}

	// HANDLE EXCEPTION
	@Override
	public final void handleException(Exception e) {
		// Failures go through onPostExecute so the wake lock is released and the dialog is
		// dismissed.
		Log.e(tag, "Could not download data.", e);
		onPostExecute();
	}

	// LIFECYCLE METHODS
	@Override
	public final void onPreExecute(HttpRequestBase request) {
		this.request = request;
		
		// Acquire a lock.
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
		
		// Instantiate notifications
		mainThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				instantiateNotifications();
				mProgressDialog.show();
			}
		});

	}
	
	@Override
	public final void onPostExecute() {
		mWakeLock.release();
		mainThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				// A non-Activity context only gets the dialog dismissed: no toast is shown and
				// onDownloadComplete is not called.
				if (!(ctx instanceof Activity))
					return;
				
				Activity activity = (Activity)ctx;
				if (mCancelled.get()) {
					Toasts.showProminentToast(activity, R.string.subtitle_file_download_cancelled_msg, Toast.LENGTH_SHORT);
				} else if (data == null) {
					Toasts.showProminentToast(activity, R.string.subtitle_file_download_unable_msg, Toast.LENGTH_LONG);
				} else {
					Toasts.showProminentToast(activity, R.string.subtitle_file_download_complete_msg, Toast.LENGTH_SHORT);
					onDownloadComplete(data);
				}
			}
		});

	}

	// EVENT HOOKS
	public abstract void onDownloadComplete(byte[] data);

	private void onProgressUpdate(final double progress) {
		// Truncates to a whole percent, so 0.999 shows as 99. The first update switches the dialog
		// from indeterminate to a 0–100 scale.
		final int value = (int)(progress*100);
		mainThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgress(value);
			}
		});
	}
	
	// NOTIFICATIONS
	private void instantiateNotifications() {
		mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(ctx.getString(R.string.subtitle_file_download_in_progress_msg));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Lets the user back out of the dialog, and the listener below turns that into a
		// cancellation of the read loop.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dlg) { DownloadDataHandler.this.cancel(); }
		});
	}
}
