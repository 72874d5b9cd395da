/*
 * These tests check the update check, the update download and crash reporting against the `server`
 * that AppTestBase provides. The update tests publish version 2 on that server and then start the
 * services from the intents the app itself produced: CheckVersionService from the start-up queue,
 * DownloadService from the notification's tap intent or the settings dialog. They check the
 * notifications, the saved file and the intent extras. The crash tests send an ACRA report through
 * ExceptionSender on a worker thread and read the stored row back from the server's "exceptions"
 * table. The server's version is shared by all tests, so it is reset after each one.
 */
package com.dorvivex.safehero.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.dorvivex.safehero.DownloadService;
import com.dorvivex.safehero.ExceptionSender;
import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.SysSettingActivity;
import com.seltador.etshx2.R;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Version check and update, crash reports. */
public class BackgroundTest extends AppTestBase {

	/**
	 * This begins with the zip header bytes, and the download test compares the saved file with
	 * this array byte for byte.
	 */
	private static final byte[] APK = "PK\3\4 守护星 2.0 安装包".getBytes(java.nio.charset.StandardCharsets.UTF_8);

	/**
	 * newVersionOnServer() is static and changes the shared server, so without this reset a later
	 * test would see an update it never asked for.
	 */
	@After
	public void backToTheReleasedVersion() {
		server.setLatestVersion(1, "守护星 1.0", "download/etshx2-1.apk");
	}

	private static void newVersionOnServer() {
		// The package is stored before version 2 is announced, so a download started from the
		// announcement finds the file.
		server.putFile("download/etshx2-2.apk", APK);
		server.setLatestVersion(2, "守护星 2.0：新增定位模式", "download/etshx2-2.apk");
	}

	/**
	 * This returns the first posted notification with that exact title, or null if there is none.
	 * waitFor polls on that null.
	 */
	private static Notification notification(String title) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void theCheckAtStartNotifiesANewerVersionAndItsPackageIsDownloaded() throws Exception {
		newVersionOnServer();
		// Robolectric only records started services, so the test takes the CheckVersionService
		// intent that start-up queued and runs it itself.
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckVersionService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
		waitFor("the update notification", () -> notification("守护星新版本发布,点击下载") != null);
		Notification update = notification("守护星新版本发布,点击下载");
		assertEquals("守护星 2.0：新增定位模式", shadowOf(update).getContentText().toString());

		// The tap intent of the notification is replayed by hand; it has to name DownloadService
		// for the test to go on.
		Intent download = shadowOf(update.contentIntent).getSavedIntent();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 2);
		waitFor("the download", () -> notification("守护星新版本下载完成") != null);
		// The file name is the last segment of the server path "download/etshx2-2.apk".
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "etshx2-2.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theManualCheckInSystemSettingsOffersTheSameDownload() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		newVersionOnServer();
		Application app = RuntimeEnvironment.getApplication();
		SysSettingActivity sys = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
		sys.findViewById(R.id.linear_update).performClick();
		// the loading dialog shows first and has no content text
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_content) != null
				&& "守护星 2.0：新增定位模式".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content))
						.getText().toString()));
		// The old entries are cleared so that getNextStartedService() returns the intent started
		// by the confirm button, not one started earlier, such as the start-up check.
		shadowOf(app).clearStartedServices();
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_pop_sure).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// The URL is the server base plus the path set in newVersionOnServer().
		assertEquals(server.baseUrl() + "download/etshx2-2.apk", download.getStringExtra("apkUrl"));
	}

	/** ACRA's send worker hands the report to the sender on its own thread. */
	private static Map<String, Object> reportCrash(String trace) throws Exception {
		CrashReportData report = new CrashReportData();
		report.put(ReportField.STACK_TRACE, trace);
		// A lambda cannot assign a local variable, so a one-element array carries the sender's
		// exception back to the test thread, which rethrows it.
		Exception[] failed = new Exception[1];
		Thread worker = new Thread(() -> {
			try {
				new ExceptionSender(RuntimeEnvironment.getApplication()).send(report);
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		worker.start();
		// If the worker runs past 15 s, no exception is seen, and the table search below ends in
		// the AssertionError.
		worker.join(15000);
		if (failed[0] != null) {
			throw failed[0];
		}
		// Rows are matched by their full trace text, so rows stored by other tests with a
		// different trace are skipped.
		for (Map<String, Object> row : server.table("exceptions")) {
			if (trace.equals(row.get("exceptionInfo"))) {
				return row;
			}
		}
		throw new AssertionError("no crash report stored for " + trace);
	}

	@Test
	public void aCrashIsReportedWithTheDeviceTheUserAndTheWatch() throws Exception {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// The trace differs from the one in the other crash test, so each test finds only its own
		// row.
		Map<String, Object> row = reportCrash("java.lang.IllegalStateException: job 37\n\tat com.dorvivex.safehero.X.y(X.java:1)");
		assertEquals("1", row.get("ossource"));
		// The device field is the model, then " Android", then the release, for example "Pixel
		// Android10".
		assertEquals(Build.MODEL + " Android" + Build.VERSION.RELEASE, row.get("device"));
		assertEquals(DEMO_PHONE, row.get("username"));
		assertEquals(SafeHeroApplication.user.getWatch().getSn(), row.get("sn"));
	}

	@Test
	public void aCrashBeforeAnyoneSignsInIsReportedWithoutUserAndWatch() throws Exception {
		SafeHeroApplication.getInstance().setUser(null); // a fresh process: Robolectric keeps the static of an earlier test
		Map<String, Object> row = reportCrash("java.lang.NullPointerException: job 37 at start");
		assertNotNull(row.get("device"));
		// When no user is set, the keys must be left out entirely; a row holding null values would
		// still fail this check.
		assertFalse(row.containsKey("username") || row.containsKey("sn"));
	}
}
