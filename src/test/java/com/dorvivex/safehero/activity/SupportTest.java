/*
 * Drives the feedback and about screens under Robolectric and checks both what the user sees and
 * what the server object recorded or stored. The feedback tests sign in as the demo user, build
 * FeedbackActivity, press its submit button (btn_cancel) and then inspect the latest toast, the
 * feedback table and the recorded save requests. The about test sets the package's versionName
 * before it builds AboutUsActivity, so the version label can be compared with a known value.
 */
package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorvivex.safehero.AppTestBase;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Feedback and the about screen. */
public class SupportTest extends AppTestBase {

	/**
	 * Scans every row of the feedback table for one whose content and mobilenumber both match. The
	 * arguments are the receivers of equals, so a row missing either field just fails to match.
	 */
	private static boolean feedbackStored(String phone, String text) {
		for (Map<String, Object> row : server.table("feedback")) {
			if (text.equals(row.get("content")) && phone.equals(row.get("mobilenumber"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void feedbackWithACategoryAndTextIsStoredOnTheServer() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.feed_about_zf).performClick();
		assertEquals(R.drawable.visit_blue,
				shadowOf(feedback.findViewById(R.id.feed_about_zf).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.visit_boder,
				shadowOf(feedback.findViewById(R.id.feed_about_dw).getBackground()).getCreatedFromResId());
		((EditText) feedback.findViewById(R.id.feed_eidt)).setText("话费查询结果不准确");
		feedback.findViewById(R.id.btn_cancel).performClick();
		// Saving runs asynchronously, so the activity finishing is the signal that the save
		// succeeded.
		waitFor("the feedback to be saved", feedback::isFinishing);
		assertEquals("提交成功,谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedbackStored(DEMO_PHONE, "话费查询结果不准确"));
		List<Map<String, String>> sent = server.recorded("FeedBackAction_save.action");
		assertEquals("5", sent.get(sent.size() - 1).get("type")); // the category picked (feed_about_zf)
	}

	@Test
	public void emptyFeedbackIsRefusedWithoutAsking() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// Counted before the screen opens, so the last assertion proves the empty submission never
		// reached the save action.
		int before = server.recorded("FeedBackAction_save.action").size();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_cancel).performClick();
		assertEquals("意见不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.recorded("FeedBackAction_save.action").size());
	}

	@Test
	public void aboutShowsTheInstalledVersionAndCallsTheHotline() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Must be set before the activity is built, because the label is read during setup. A
		// versionName of 2.7.1 renders as V2.7.1.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "2.7.1";
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本: V2.7.1", text(about, R.id.version));
		about.findViewById(R.id.tel).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
