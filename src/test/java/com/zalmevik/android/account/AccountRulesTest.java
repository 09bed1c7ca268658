/*
 * Covers the refusals and error paths around the account screens: local form checks, the server's
 * duplicate-address message, a remembered password the server rejects, an offline launch with
 * remembered sign-ins, a Facebook token the server refuses, and a Facebook account with no albums.
 * Sign-in and registration report refusals in dialogs, read through driver.answer, while the
 * forgot-password screen and Facebook failures use toasts. The field helper type is borrowed from
 * AccountTest.
 */
package com.zalmevik.android.account;

import static com.zalmevik.android.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.ClaimPhotosActivity;
import com.zalmevik.android.activities.ForgotPasswordActivity;
import com.zalmevik.android.activities.LandingActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.RegistrationActivity;
import com.zalmevik.android.activities.SignActivity;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.dialogs.PrivacyPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refused input, the server's error codes and the other branches the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private final AppDriver driver = new AppDriver();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void formsRefuseBadInputAndShowTheServersErrors() {
		AppDriver.server();
		SignActivity sign = driver.start(SignActivity.class, new Intent());
		// Each row pairs with the message at the same index: an empty e-mail, an e-mail without a
		// domain, and the seven-character password Secret1 are refused in that order.
		String[][] tries = {{"", "Secret123!"}, {"tester@", "Secret123!"}, {"tester@example.com", "Secret1"}};
		int[] messages = {R.string.string_enter_email_address, R.string.string_enter_proper_email_address,
				R.string.string_enter_at_least_8_character};
		for (int i = 0; i < tries.length; i++) {
			type(sign, R.id.activity_sign_et_username, tries[i][0]);
			type(sign, R.id.activity_sign_et_password, tries[i][1]);
			sign.findViewById(R.id.activity_sign_btn_singin).performClick();
			assertEquals(sign.getString(messages[i]), driver.answer(AlertDialog.BUTTON_POSITIVE));
		}

		sign.findViewById(R.id.activity_forgot_password_tv_reg_now).performClick();
		RegistrationActivity form = driver.waitFor(RegistrationActivity.class, 2000);
		type(form, R.id.activity_registration_et_name, "Other");
		type(form, R.id.activity_registration_et_lastname, "Tester");
		// The capital T makes this address differ from the seeded tester account only by case, yet
		// the server still reports it as already registered.
		type(form, R.id.activity_registration_et_mail, "Tester@example.com");
		type(form, R.id.activity_registration_et_password, "Another12");
		type(form, R.id.activity_registration_et_repassword, "Another12");
		form.findViewById(R.id.privacyPolicyCheckBox).performClick();
		form.findViewById(R.id.activity_registration_btn_register).performClick();
		assertEquals("This e-mail address is already registered.", driver.answer(AlertDialog.BUTTON_POSITIVE));
		// An error answer from the server leaves the registration form open.
		assertFalse(form.isFinishing());

		ForgotPasswordActivity forgot = driver.start(ForgotPasswordActivity.class, new Intent());
		forgot.findViewById(R.id.activity_forgot_password_btn_continue).performClick();
		assertEquals(app.getString(R.string.string_enter_email_address), ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.activity_forgot_password_et_username, "tester at example.com");
		forgot.findViewById(R.id.activity_forgot_password_btn_continue).performClick();
		assertEquals(app.getString(R.string.string_enter_proper_email_address), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRememberedPasswordThatNoLongerWorksLeadsToSignIn() {
		AppDriver.server();
		// The remembered credentials carry a password the server no longer accepts. Launching must
		// clear remember-me and land on SignActivity with the e-mail filled in.
		DataAccessManager.setSpIsRememberMe(app, true);
		DataAccessManager.setSPRememberMeValues(app, "tester@example.com", "OldSecret1");
		driver.launch();
		SignActivity sign = driver.waitFor(SignActivity.class, 10000);
		assertNotNull(sign);
		assertFalse(DataAccessManager.getSPIsRememberMe(app));
		assertEquals("tester@example.com", ((TextView) sign.findViewById(R.id.activity_sign_et_username)).getText().toString());
	}

	@Test
	public void offlineTheRememberedSignInsLeaveTheSplash() {
		AppDriver.server();
		// offline is called after server. The remembered e-mail sign-in must then still leave the
		// splash and end on SignActivity.
		AppDriver.offline();
		DataAccessManager.setSpIsRememberMe(app, true);
		DataAccessManager.setSPRememberMeValues(app, "tester@example.com", "Secret123!");
		driver.launch();
		assertNotNull(driver.waitFor(SignActivity.class, 10000));

		// Second case: after the remembered e-mail is cleared, only the Facebook flag is set. A
		// new driver launches again, and this time the landing screen must show its login options.
		DataAccessManager.clearRememberMe(app);
		DataAccessManager.setIsLoginWithFb(app, true);
		AppDriver next = new AppDriver();
		next.launch();
		next.waitFor(LandingActivity.class, 2000);
		assertTrue(next.waitFor(LandingActivity.class, 2000).findViewById(R.id.login_options).isShown());
	}

	@Test
	public void aFacebookLoginTheServerRefusesReturnsToLanding() {
		AppDriver.server();
		driver.launch();
		LandingActivity landing = driver.waitFor(LandingActivity.class, 2000);
		// The server refuses this token. The result must be a new LandingActivity with a failure
		// toast and the Facebook flag left false.
		LoginManager.setNextResult(new LoginResult(new AccessToken("", "fb-no-token")));
		landing.findViewById(R.id.btn_login).performClick();
		LandingActivity again = driver.waitFor(LandingActivity.class, 10000);
		assertNotNull(again);
		assertEquals("Facebook sign-in failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(DataAccessManager.getIsLoginWithFb(app));
		assertTrue(again.findViewById(R.id.login_options).isShown());
	}

	@Test
	public void withoutAlbumsTheMenuIsShorterAndStillLogsOut() {
		AppDriver.server();
		driver.launch();
		LandingActivity landing = driver.waitFor(LandingActivity.class, 2000);
		String facebookId = "fb" + System.nanoTime();
		LoginManager.setNextResult(new LoginResult(new AccessToken("token-" + facebookId, facebookId)));
		landing.findViewById(R.id.btn_login).performClick();
		// A fresh Facebook id starts with no albums. Going to the gallery from the claim screen
		// therefore gives the shorter side menu.
		driver.waitFor(ClaimPhotosActivity.class, 10000).findViewById(R.id.activity_claim_photos_btn_go_to_gallery).performClick();
		MyGalleryActivity gallery = driver.waitFor(MyGalleryActivity.class, 5000);
		View about = driver.menuRow(gallery, R.string.about);
		// Five rows is the menu length without albums, and the About sub-item still opens the
		// policy dialog.
		assertEquals(5, ((ListView) gallery.findViewById(R.id.drawer_menu_lv_menu)).getCount());
		about.findViewById(R.id.llMainMenu).performClick();
		about.findViewById(R.id.sub_menu1).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		driver.menuRow(gallery, R.string.drawer_menu_logout).findViewById(R.id.llMainMenu).performClick();
		assertNotNull(driver.waitFor(LandingActivity.class, 2000));
		assertFalse(DataAccessManager.getIsLoginWithFb(app));
		// Logout clears both the Facebook flag and the stored Facebook credentials, which read
		// back as an empty string.
		assertEquals("", DataAccessManager.getFbLoginCredentials(app));
	}
}
