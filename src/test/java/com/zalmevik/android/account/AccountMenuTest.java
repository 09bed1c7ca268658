/*
 * Exercises account features reached after sign-in or launch: a cancelled and then accepted
 * Facebook login, logging out from the gallery's side menu, the privacy and terms dialogs opened
 * from registration and from the About row, and the album expiry alarm set at sign-in. Tests that
 * talk to the server call AppDriver.server() first, and the same server is queried afterwards for
 * the device registration. checkPolicyDialog inspects whichever dialog was shown last, so it must
 * run right after the click that opens one.
 */
package com.zalmevik.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.ClaimPhotosActivity;
import com.zalmevik.android.activities.LandingActivity;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.RegistrationActivity;
import com.zalmevik.android.activities.SplashActivity;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.dialogs.PrivacyPolicyDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in, the side menu (logout, About), the policy pages and the expiry reminder. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

	/**
	 * JUnit builds a new instance for each test method, so no test shares this driver with
	 * another.
	 */
	private final AppDriver driver = new AppDriver();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void facebookCancelReturnsToLandingAndAResultSignsIn() throws Exception {
		AppDriver.server();
		driver.launch();
		LandingActivity landing = driver.waitFor(LandingActivity.class, 2000);
		// No result has been queued with LoginManager yet, so this click takes the cancel path.
		// The test expects that path to finish this LandingActivity and open a new one.
		landing.findViewById(R.id.btn_login).performClick();
		LandingActivity again = driver.waitFor(LandingActivity.class, 2000);
		assertNotNull(again);
		assertTrue(landing.isFinishing());

		// nanoTime keeps the Facebook id different on every run, so it never matches an id used
		// before.
		String facebookId = "fb" + System.nanoTime();
		LoginManager.setNextResult(new LoginResult(new AccessToken("token-" + facebookId, facebookId)));
		again.findViewById(R.id.btn_login).performClick();
		assertNotNull(driver.waitFor(ClaimPhotosActivity.class, 10000));
		assertTrue(DataAccessManager.getIsLoginWithFb(app));
		assertEquals(facebookId, DataAccessManager.getFbLoginCredentials(app));
		// The partner user id stored after sign-in is parsed as an integer to look up the device
		// registration the server kept for that user.
		assertNotNull(AppDriver.server().getDeviceRegistration(Integer.parseInt(DataAccessManager.getPartenerUserId())));
	}

	@Test
	public void logoutFromTheSideMenuForgetsTheSignIn() {
		MyGalleryActivity gallery = driver.openGallery();
		// openGallery leaves remember-me set, so the later false value shows that the logout click
		// is what cleared it.
		assertTrue(DataAccessManager.getSPIsRememberMe(app));
		driver.menuRow(gallery, R.string.drawer_menu_logout).findViewById(R.id.llMainMenu).performClick();
		LandingActivity landing = driver.waitFor(LandingActivity.class, 2000);
		assertFalse(DataAccessManager.getSPIsRememberMe(app));
		assertTrue(landing.findViewById(R.id.login_options).isShown());
	}

	/** The dialog shown last, on its English page; switches to Arabic and back. */
	private void checkPolicyDialog(int title, String english, String arabic) throws Exception {
		PrivacyPolicyDialog dialog = (PrivacyPolicyDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// An application window of the screen: a system alert window needs the overlay permission.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
		assertEquals(app.getString(title), ((TextView) dialog.findViewById(R.id.privacy_title)).getText().toString());
		WebView englishPage = (WebView) dialog.findViewById(R.id.content_english);
		WebView arabicPage = (WebView) dialog.findViewById(R.id.content_arabic);
		// Only the English page is expected to be loaded when the dialog opens. The Arabic URL is
		// checked only after its language button is clicked.
		assertEquals("file:///android_asset/" + english, shadowOf(englishPage).getLastLoadedUrl());
		dialog.findViewById(R.id.language_arabic).performClick();
		assertEquals(View.VISIBLE, arabicPage.getVisibility());
		assertEquals(View.GONE, englishPage.getVisibility());
		assertEquals("file:///android_asset/" + arabic, shadowOf(arabicPage).getLastLoadedUrl());
		dialog.findViewById(R.id.language_english).performClick();
		assertEquals(View.VISIBLE, englishPage.getVisibility());
		// Opening and closing each asset proves the HTML file really exists, since a recorded URL
		// alone does not. AssetManager.open throws if the file is missing.
		app.getAssets().open(english).close();
		app.getAssets().open(arabic).close();
		dialog.findViewById(R.id.privacy_dialog_close_text).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void privacyAndTermsOpenFromRegistrationAndTheAboutRow() throws Exception {
		RegistrationActivity form = driver.start(RegistrationActivity.class, new Intent());
		TextView links = (TextView) form.findViewById(R.id.privacy_policy_and_terms_and_conditions);
		// The first span opens the privacy policy and the second the terms, in the order they
		// appear in the text.
		ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
		spans[0].onClick(links);
		checkPolicyDialog(R.string.privacy_policy, "PrivacyPolicyEnglish.html", "PrivacyPolicyArabic.html");
		spans[1].onClick(links);
		checkPolicyDialog(R.string.terms_and_conditions, "TermsAndConditionsEnglish.html", "TermsAndConditionArabic.html");

		View about = driver.menuRow(driver.openGallery(), R.string.about);
		about.findViewById(R.id.llMainMenu).performClick();
		// Clicking the About row expands it, which shows as its second sub-item becoming visible.
		assertTrue(about.findViewById(R.id.sub_menu2).isShown());
		about.findViewById(R.id.sub_menu1).performClick();
		checkPolicyDialog(R.string.privacy_policy, "PrivacyPolicyEnglish.html", "PrivacyPolicyArabic.html");
		about.findViewById(R.id.sub_menu2).performClick();
		checkPolicyDialog(R.string.terms_and_conditions, "TermsAndConditionsEnglish.html", "TermsAndConditionArabic.html");
	}

	@Test
	public void signInSetsTheExpiryReminder() throws Exception {
		driver.signIn();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.string_photo_expire_in_14_days)));
		// The seed album expires in 14 days: its reminder is due today at 00:00.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger time is formatted to the minute with English month names, so it compares
		// with today's date plus 00:00 whatever the device locale.
		SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
		Calendar today = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(today.getTime()) + " 00:00",
				day.format(alarm.getTriggerAtMs()));

		// Sending the alarm's PendingIntent and idling lets the app post the notification. The
		// first notification posted must reopen SplashActivity.
		alarm.operation.send();
		driver.idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
	}
}
