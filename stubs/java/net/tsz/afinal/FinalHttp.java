/*
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is not on Maven Central): download()
 * really fetches the URL over HTTP on a background thread into the target file and reports on
 * the main looper (onStart, onLoading about once a second and at the end, then onSuccess or
 * onFailure). A failed connection is tried again as often as configured.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private static final int TIMEOUT_MS = 15000;
	private static final long LOADING_RATE_MS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int retryCount = 3;

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				for (int attempt = 0;; attempt++) {
					try {
						fetch(url, file, callBack);
						deliverSuccess(callBack, file);
						return;
					} catch (HttpStatusException e) {
						file.delete();
						deliverFailure(callBack, e, e.status, e.getMessage());
						return;
					} catch (IOException e) {
						file.delete();
						if (attempt >= retryCount) {
							deliverFailure(callBack, e, 0, String.valueOf(e.getMessage()));
							return;
						}
					}
				}
			}
		}, "FinalHttp download");
		thread.setDaemon(true);
		thread.start();
	}

	private void fetch(String url, File file, final AjaxCallBack<File> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpStatusException(status, conn.getResponseMessage());
			}
			final long count = conn.getContentLengthLong();
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				long lastReport = System.currentTimeMillis();
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_RATE_MS) {
						lastReport = now;
						postLoading(callBack, count, current);
					}
				}
				postLoading(callBack, count, current);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void deliverSuccess(final AjaxCallBack<File> callBack, final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(file);
			}
		});
	}

	private void deliverFailure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}

	/** The server answered, but not with the file. */
	private static class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;

		final int status;

		HttpStatusException(int status, String message) {
			super(status + " " + message);
			this.status = status;
		}
	}
}
