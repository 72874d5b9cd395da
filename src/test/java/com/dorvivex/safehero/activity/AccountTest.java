package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity2.MainActivity;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.seltador.etshx2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Start, register, log in, forgot password, log out. */
public class AccountTest extends AppTestBase {

	/**
	 * Returns the activity started during the click itself, which is null when the screen refused
	 * the number locally; a start decided by the server comes later and needs waitForStarted.
	 */
	private static Intent enterPhone(VerifyMobileNumberActivity entry, String phone) {
		((EditText) entry.findViewById(R.id.visit_phone)).setText(phone);
		entry.findViewById(R.id.btn_sure).performClick();
		return shadowOf(entry).getNextStartedActivity();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** From the phone entry to RegisterMemberActivity: asks for the SMS code, then fills in the form. */
	private static RegisterMemberActivity registerForm(String phone, String pwd, String pwdAgain) {
		VerifyMobileNumberActivity entry = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
		enterPhone(entry, phone);
		RegisterMemberActivity reg = Robolectric.buildActivity(RegisterMemberActivity.class, waitForStarted(entry))
				.setup().get();
		// Clears earlier toasts so the wait below matches only the toast from this code request.
		ShadowToast.reset();
		reg.findViewById(R.id.btn_getcode).performClick();
		waitFor("the SMS code", () -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.edt_icode, server.lastVerificationCode(phone));
		type(reg, R.id.edt_pwd, pwd);
		type(reg, R.id.edt_pwd_again, pwdAgain);
		return reg;
	}

	/** Registers a new number through the app; the new account goes on to add its first watch. */
	private static void register(String phone, String pwd) {
		RegisterMemberActivity reg = registerForm(phone, pwd, pwd);
		reg.findViewById(R.id.btn_register).performClick();
		// A successful registration goes on to adding a watch, not to the main screen.
		assertEquals(AddWatchActivity.class.getName(), waitForStarted(reg).getComponent().getClassName());
	}

	/**
	 * Tries to log in and expects a refusal: waits for any toast, checks that no screen was
	 * started and returns the toast's text.
	 */
	private static String loginRefusal(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("phone", phone))
				.setup().get();
		type(login, R.id.pwd, pwd);
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void phoneEntryRefusesEmptyAndShortNumbersAndSendsKnownOnesToLogin() {
		VerifyMobileNumberActivity entry = Robolectric.buildActivity(VerifyMobileNumberActivity.class).setup().get();
		// Empty and seven-digit numbers are refused on the device, each with its own message.
		assertNull(enterPhone(entry, ""));
		assertEquals(entry.getString(R.string.login_phone_null), ShadowToast.getTextOfLatestToast());
		assertNull(enterPhone(entry, "1380000"));
		assertEquals(entry.getString(R.string.login_phone_error), ShadowToast.getTextOfLatestToast());

		enterPhone(entry, DEMO_PHONE);
		// Known and unknown numbers differ only in the server's answer, so both cases wait: a
		// registered number goes to login carrying the phone, a new one to registration.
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
		// A wrong password leaves the user on the login screen.
		waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());

		signIn(DEMO_PHONE, DEMO_PASSWORD);
		assertEquals(DEMO_PHONE, SafeHeroApplication.getInstance().getUserName());
	}

	@Test
	public void aNewNumberRegistersAndThenSignsInWithItsPassword() {
		register("13711110001", "pass01");
		// Registration already stores the phone as the application's user name, before any login.
		assertEquals("13711110001", SafeHeroApplication.getInstance().getUserName());
		signIn("13711110001", "pass01");
	}

	@Test
	public void passwordsAndCodesGoInTheRequestBodyAndNotInTheUrl() {
		register("13711110006", "pass06");
		signIn("13711110006", "pass06");
		ApiClient api = new ApiClient();
		api.login("13711110006", "pass06", new JsonHttpResponseHandler());
		server.addDevice("SHX2151111007");
		call("UserAction_addVCode.action", "mobilenumber", "13711110007");
		String code = server.lastVerificationCode("13711110007");
		api.adminRegister("13711110007", "pass07", "SHX2151111007", code, new JsonHttpResponseHandler());
		// Waits until the direct registration has created its user and the direct login has been
		// recorded, so each checked action below has a query to look at.
		waitFor("both requests", () -> server.user("13711110007") != null
				&& !server.queries("UserAction_userLogin.action").isEmpty());
		for (String action : new String[] { "UserAction_addUser.action", "UserAction_userLoginFor2.action",
				"UserAction_userLogin.action", "UserAction_userRegister.action" }) {
			// Checks the latest recorded query of each action; "assword=" matches both the
			// Password and password parameters.
			List<String> queries = server.queries(action);
			String url = queries.get(queries.size() - 1);
			assertFalse(action + "?" + url, url.contains("assword=") || url.contains("vCode="));
		}
	}

	@Test
	public void registrationRefusesMismatchedPasswordsAndAWrongCode() {
		// The mismatch is caught on the device, so its toast is read without waiting.
		RegisterMemberActivity reg = registerForm("13711110002", "pass02", "pass0X");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_pwd_again, "pass02");
		// Appending a digit gives a code that cannot match the one sent.
		type(reg, R.id.edt_icode, server.lastVerificationCode("13711110002") + "9");
		ShadowToast.reset();
		reg.findViewById(R.id.btn_register).performClick();
		waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The refused registration must not create the account.
		assertNull(server.user("13711110002"));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCodeAndOnlyTheNewOneLogsIn() {
		String phone = "13711110003";
		register(phone, "old003");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("phone", phone))
				.setup().get();
		// The forgot-password link opens the code-request screen, whose intent is consumed here to
		// build that screen.
		login.findViewById(R.id.forgetPwd).performClick();
		GetVerifyCodeByMobileActivity getCode = Robolectric
				.buildActivity(GetVerifyCodeByMobileActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(getCode, R.id.edt_mobile, phone);
		getCode.findViewById(R.id.btn_getcode).performClick();
		Intent next = waitForStarted(getCode);
		// The code screen passes the number on as the phonenumber extra for the reset screen.
		assertEquals(phone, next.getStringExtra("phonenumber"));
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
		type(update, R.id.edt_icode, server.lastVerificationCode(phone));
		type(update, R.id.edt_pwd, "new003");
		type(update, R.id.edt_pwd_again, "new003");
		update.findViewById(R.id.btn_changpwd).performClick();
		// After a reset the app returns to the phone entry screen.
		assertEquals(VerifyMobileNumberActivity.class.getName(), waitForStarted(update).getComponent().getClassName());

		signIn(phone, "new003");
		// The old password now gets the server's wrong-password refusal.
		assertEquals("密码错误", loginRefusal(phone, "old003"));
	}

	@Test
	public void passwordResetRefusesAnEmptyNumberMismatchedPasswordsAndAWrongCode() {
		GetVerifyCodeByMobileActivity getCode = Robolectric.buildActivity(GetVerifyCodeByMobileActivity.class).setup().get();
		// Clicking with no number typed is refused locally and opens nothing.
		getCode.findViewById(R.id.btn_getcode).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(getCode).getNextStartedActivity());

		register("13711110004", "pass04");
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class,
				new Intent().putExtra("phonenumber", "13711110004")).setup().get();
		type(update, R.id.edt_icode, "123");
		type(update, R.id.edt_pwd, "abc");
		type(update, R.id.edt_pwd_again, "abd");
		update.findViewById(R.id.btn_changpwd).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(update, R.id.edt_pwd_again, "abc");
		ShadowToast.reset();
		update.findViewById(R.id.btn_changpwd).performClick();
		waitFor("the server's refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The refused reset leaves the registered password in place.
		assertTrue(server.checkPassword("13711110004", "pass04"));
	}

	@Test
	public void logOutReturnsToThePhoneEntryAndClearsTheStoredUser() {
		// The main screen is built from the sign-in intent so that logging out has it to finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(DEMO_PHONE, DEMO_PASSWORD)).setup().get();
		SysSettingActivity settings = Robolectric.buildActivity(SysSettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_log_out).performClick();
		assertEquals(VerifyMobileNumberActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing() && main.isFinishing());
		SafeHeroApplication app = SafeHeroApplication.getInstance();
		// Both the user name and the stored USER_INFO entry read back as empty strings.
		assertEquals("", app.getUserName());
		assertEquals("", SharedPreferencesUtil.getString(app, "USER_INFO"));
		assertFalse(app.isLogined());
	}
}
