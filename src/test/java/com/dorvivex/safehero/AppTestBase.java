package com.dorvivex.safehero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvivex.safehero.activity.LoginActivity;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.standin.StandInServer;
import com.seltador.etshx2.R;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend stand-in (one per test JVM), waiting for the app's HTTP
 * callbacks, and signing in through the real LoginActivity. The stand-in's store lives as long as the
 * JVM, so each test uses accounts and data of its own or only adds to the demo account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String DEMO_PHONE = "13800000000";
	protected static final String DEMO_PASSWORD = "123456";
	protected static final String DEMO_SN = "SHX2150800001";

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.ensureStarted();
	}

	/** Calls an action of the stand-in directly, as another phone would (names and values alternate); returns its answer. */
	protected static String call(String action, String... kv) {
		try {
			StringBuilder url = new StringBuilder(server.baseUrl() + action);
			for (int i = 0; i < kv.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			try (InputStream in = new URL(url.toString()).openStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new account with the demo password, made as the registration screen would. */
	protected static void newAccount(String phone) {
		call("UserAction_addVCode.action", "mobilenumber", phone);
		call("UserAction_addUser.action", "mobilenumber", phone, "Password", DEMO_PASSWORD, "vCode",
				server.lastVerificationCode(phone));
	}

	/** A new account registered as the administrator of a new watch, as the registration with an SN does. */
	protected static void newAdmin(String phone, String sn, String password) {
		server.addDevice(sn);
		call("UserAction_addVCode.action", "mobilenumber", phone);
		call("UserAction_userRegister.action", "sn", sn, "mobilenumber", phone, "password", password, "vCode",
				server.lastVerificationCode(phone));
	}

	/** Runs the main looper until the condition holds; the app's HTTP answers arrive from other threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on, running what falls due. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the screen's loading dialog to close, as it must after a failed or refused request too. */
	protected static void dialogClosed() {
		waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The content of the latest popup window, shown or not. */
	protected static View popup() {
		return latestPopup().getContentView();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of a view in row `position` of a list, as the list's adapter binds it. */
	protected static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Waits for the next activity that the given one starts and returns its intent. */
	protected static Intent waitForStarted(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Signs in through LoginActivity as a person would and returns the MainActivity intent it starts. */
	protected static Intent signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("phone", phone)).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Intent main = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
