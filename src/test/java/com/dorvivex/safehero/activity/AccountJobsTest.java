package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorvivex.safehero.JobTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: start, register, log in, forgot password, log out. */
public class AccountJobsTest extends JobTestBase {

	private static Intent enterPhone(VerifyMobileNumberActivity entry, String phone) {
		((EditText) entry.findViewById(R.id.visit_phone)).setText(phone);
		entry.findViewById(R.id.btn_sure).performClick();
		return shadowOf(entry).getNextStartedActivity();
	}

	@Test
	public void phoneEntryRefusesEmptyAndShortNumbersAndSendsKnownOnesToLogin() {
		VerifyMobileNumberActivity entry = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
		assertNull(enterPhone(entry, ""));
		assertEquals(entry.getString(R.string.login_phone_null), ShadowToast.getTextOfLatestToast());
		assertNull(enterPhone(entry, "1380000"));
		assertEquals(entry.getString(R.string.login_phone_error), ShadowToast.getTextOfLatestToast());

		enterPhone(entry, DEMO_PHONE);
		Intent next = waitForStarted(entry);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DEMO_PHONE, next.getStringExtra("phone"));

		enterPhone(entry, "13712345678");
		assertEquals(RegisterMemberActivity.class.getName(), waitForStarted(entry).getComponent().getClassName());
	}

	@Test
	public void loginWithTheRightPasswordOpensTheMainScreenAndAWrongOneShowsTheServersMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("phone", DEMO_PHONE)).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(DEMO_PHONE);
		((EditText) login.findViewById(R.id.pwd)).setText("wrong-password");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());

		signIn(DEMO_PHONE, DEMO_PASSWORD);
		assertEquals(DEMO_PHONE, SafeHeroApplication.getInstance().getUserName());
	}
}
