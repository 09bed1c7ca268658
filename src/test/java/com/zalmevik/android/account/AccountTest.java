/*
 * Runs the main account flows the way a user does: sign-in with a wrong and then a right password,
 * two overlapping sign-in requests, storing an album without an image list, registration through
 * every form check, remembered sign-in on relaunch, and forgot-password. Tests that reach the
 * server call AppDriver.server() first. The helpers type and landing are also used by other tests
 * in this package.
 */
package com.zalmevik.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.ClaimPhotosActivity;
import com.zalmevik.android.activities.ForgotPasswordActivity;
import com.zalmevik.android.activities.LandingActivity;
import com.zalmevik.android.activities.RegistrationActivity;
import com.zalmevik.android.activities.SignActivity;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.volley.CommunicationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs as a user runs them, from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A new instance is built per test method, so each test has its own driver. A second launch
	 * within one test uses a second AppDriver.
	 */
	private final AppDriver driver = new AppDriver();

	/**
	 * Sets the text directly, with no key events. The id must belong to an EditText or the cast
	 * fails.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Launches, then waits up to the 3000 limit for LandingActivity after the splash. Callers
	 * click on the result at once, so a null result fails right there.
	 */
	LandingActivity landing() {
		driver.launch();
		return driver.waitFor(LandingActivity.class, 3000);
	}

	@Test
	public void signInShowsServerErrorThenStoresUserAndAlbums() {
		AppDriver.server();
		landing().findViewById(R.id.activity_landing_btn_signin).performClick();
		SignActivity sign = driver.waitFor(SignActivity.class, 2000);
		type(sign, R.id.activity_sign_et_username, "tester@example.com");
		type(sign, R.id.activity_sign_et_password, "WrongPass1");
		sign.findViewById(R.id.activity_sign_btn_singin).performClick();
		// The wrong password must bring the server's message in a dialog, and the same screen is
		// then reused with the username still typed.
		assertEquals("The e-mail address or password is incorrect.", driver.answer(AlertDialog.BUTTON_POSITIVE));

		type(sign, R.id.activity_sign_et_password, "Secret123!");
		sign.findViewById(R.id.activity_sign_btn_singin).performClick();
		assertNotNull(driver.waitFor(ClaimPhotosActivity.class, 10000));
		// After success the user id is the e-mail, the partner id and album 1001 come from the
		// server's reply, and all three are read through DataAccessManager's static getters.
		assertEquals("tester@example.com", DataAccessManager.getUserId());
		assertEquals("101", DataAccessManager.getPartenerUserId());
		assertTrue(DataAccessManager.getClaimAlbumDetail().stream().anyMatch(album -> "1001".equals(album.getSubStoreId())));
	}

	@Test
	public void twoSignInsStartedTogetherEachGetTheirOwnAnswer() throws Exception {
		AppDriver.server();
		SignActivity sign = driver.start(SignActivity.class, new Intent());
		List<String> answers = new ArrayList<>();
		CommunicationHandler.CommunicationHandlerCallBack record = new CommunicationHandler.CommunicationHandlerCallBack() {
			public void cacheCBwithMethod(String method, String response) {
			}

			public void failureCBwithMethod(String method, String error) {
			}

			public void successCBwithMethod(String method, String response) {
				answers.add(response);
			}
		};
		// Both requests go out through separate getInstance calls sharing one callback, before
		// either answer is handled. One answer of each kind must come back, so neither response
		// may replace the other.
		CommunicationHandler.getInstance(record, sign).CallWSForSignIn("tester@example.com", "WrongPass1");
		CommunicationHandler.getInstance(record, sign).CallWSForSignIn("tester@example.com", "Secret123!");
		assertTrue(driver.waitUntil(() -> answers.size() == 2, 10000));
		Set<String> codes = new HashSet<>();
		for (String answer : answers) {
			codes.add(new JSONObject(answer).getString("ResponseCode"));
		}
		// The codes are compared as a set because the two answers may arrive in either order.
		assertEquals(new HashSet<>(Arrays.asList("000", "301")), codes);
	}

	@Test
	public void anAlbumWithoutAnImageListIsStillStored() throws Exception {
		SignActivity sign = driver.start(SignActivity.class, new Intent());
		boolean[] inserted = {false};
		// The album JSON has no image list key. Insertion reports through the callback, so the
		// test waits on the flag before querying the stored albums.
		DataAccessManager.insertAlbumData(sign, new JSONArray().put(new JSONObject().put("SubStoreId", "1009")
				.put("SubStoreName", "No Photos Yet").put("PackageName", "Basic").put("SubStoreThumb", "")), () -> inserted[0] = true);
		assertTrue(driver.waitUntil(() -> inserted[0], 5000));
		assertTrue(DataAccessManager.getClaimAlbumDetail().stream().anyMatch(album -> "1009".equals(album.getSubStoreId())));
	}

	@Test
	public void registrationChecksTheFormThenRegistersAndSignsIn() throws Exception {
		AppDriver.server();
		landing().findViewById(R.id.activity_landing_btn_register).performClick();
		RegistrationActivity form = driver.waitFor(RegistrationActivity.class, 2000);
		String email = "new" + System.nanoTime() + "@example.com";
		// Row i fills the five fields in the order of fields and must raise messages[i]: empty
		// name, e-mail without @, the five-letter password short, empty confirmation, a mismatch,
		// and finally the unticked policy box.
		String[][] steps = {{"", "", "", "", ""}, {"Ann", "Lee", "ann.example.com", "", ""}, {"Ann", "Lee", email, "short", ""},
				{"Ann", "Lee", email, "Password1", ""}, {"Ann", "Lee", email, "Password1", "Password2"},
				{"Ann", "Lee", email, "Password1", "Password1"}};
		int[] messages = {R.string.string_enter_first_name, R.string.string_enter_proper_email_address,
				R.string.string_enter_at_least_8_character, R.string.string_re_enter_password_message,
				R.string.string_password_does_not_match, R.string.please_accept_our_privacy_policy_to_proceed};
		int[] fields = {R.id.activity_registration_et_name, R.id.activity_registration_et_lastname, R.id.activity_registration_et_mail,
				R.id.activity_registration_et_password, R.id.activity_registration_et_repassword};
		for (int i = 0; i < steps.length; i++) {
			for (int f = 0; f < fields.length; f++) {
				type(form, fields[f], steps[i][f]);
			}
			form.findViewById(R.id.activity_registration_btn_register).performClick();
			assertEquals(form.getString(messages[i]), driver.answer(AlertDialog.BUTTON_POSITIVE));
		}
		// Ticking the policy box while the last row is still filled lets registration reach the
		// server.
		form.findViewById(R.id.privacyPolicyCheckBox).performClick();
		form.findViewById(R.id.activity_registration_btn_register).performClick();
		assertNotNull(driver.waitFor(ClaimPhotosActivity.class, 10000));
		assertEquals(email, DataAccessManager.getUserId());
		// Registration also signs in. Remember-me is set, and the device token stored locally must
		// match the DeviceKey the server registered for the new partner id.
		assertTrue(DataAccessManager.getSPIsRememberMe(RuntimeEnvironment.getApplication()));
		String token = DataAccessManager.getDeviceToken(RuntimeEnvironment.getApplication());
		assertFalse(token.isEmpty());
		assertEquals(token, AppDriver.server().getDeviceRegistration(Integer.parseInt(DataAccessManager.getPartenerUserId()))
				.getString("DeviceKey"));
	}

	@Test
	public void rememberedSignInGoesOnThroughTheSplash() {
		driver.signIn();
		AppDriver next = new AppDriver();
		next.launch();
		LandingActivity landing = next.waitFor(LandingActivity.class, 2000);
		// On a remembered relaunch, LandingActivity shows its splash view and hides the login
		// options while sign-in goes on to ClaimPhotosActivity.
		assertTrue(landing.findViewById(R.id.splash_screen).isShown());
		assertFalse(landing.findViewById(R.id.login_options).isShown());
		assertNotNull(next.waitFor(ClaimPhotosActivity.class, 10000));
	}

	@Test
	public void forgotPasswordSendsTheResetForAKnownAddressOnly() {
		AppDriver.server();
		SignActivity sign = driver.start(SignActivity.class, new Intent());
		sign.findViewById(R.id.activity_sign_tv_for_pass).performClick();
		ForgotPasswordActivity forgot = driver.waitFor(ForgotPasswordActivity.class, 2000);
		type(forgot, R.id.activity_forgot_password_et_username, "nobody@example.com");
		forgot.findViewById(R.id.activity_forgot_password_btn_continue).performClick();
		// An unknown address keeps the forgot-password screen open with the server's message in a
		// toast. waitUntil is needed because the reply arrives after the click returns.
		assertTrue(driver.waitUntil(() -> "No account is registered with this e-mail address.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(forgot.isFinishing());

		type(forgot, R.id.activity_forgot_password_et_username, "tester@example.com");
		forgot.findViewById(R.id.activity_forgot_password_btn_continue).performClick();
		assertNotNull(driver.waitFor(SignActivity.class, 10000));
		assertEquals(forgot.getString(R.string.string_password_sent_to_your_email_address), ShadowToast.getTextOfLatestToast());
	}
}
