/*
 * Tests for the notifications screen, reached from the gallery's side menu. The first test checks
 * newest-first order and the date format, that tapping a row expands it and shows its delete
 * button, and that a deleted notification stays gone when the screen is reopened. The second test
 * feeds a reply to the screen's success callback while offline, so only that reply fills the list,
 * and checks that a /Date()/ time without a zone is shown in UTC.
 */
package com.zalmevik.android.shop;

import static com.zalmevik.android.shop.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.activities.NotificationsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final AppDriver d = new AppDriver();

	/** From the gallery's side menu to the notifications. */
	private ListView open(MyGalleryActivity gallery, int rows) {
		// menuRow finds the drawer row by its label; the click goes to that row's llMainMenu view.
		d.menuRow(gallery, R.string.drawer_menu_notification).findViewById(R.id.llMainMenu).performClick();
		NotificationsActivity screen = d.waitFor(NotificationsActivity.class, 5000);
		ListView list = screen.findViewById(R.id.notificationList);
		Shop.settle(d, list, rows);
		return list;
	}

	/**
	 * Reads the message of each laid-out row; rows that are not laid out are not included.
	 */
	private static List<String> messages(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) row(list, i, R.id.txt_notification)).getText().toString());
		}
		return out;
	}

	@Test
	public void notificationsShowNewestFirstExpandAndStayHiddenOnceDeleted() {
		// The one deleted holds a comma.
		MyGalleryActivity gallery = d.openGallery();
		ListView list = open(gallery, 3);
		assertEquals(List.of("20% off photo mugs this week.", "Your Beach Day photos are ready, take a look.",
				"Welcome! Claim your photos with the code on your ticket."), messages(list));
		assertEquals("10-MAY-2024 09:00 AM", ((TextView) row(list, 0, R.id.notification_tv_date)).getText().toString());
		// The delete button stays hidden until its row is expanded.
		assertEquals(View.GONE, row(list, 1, R.id.notification_btn_delete).getVisibility());

		// An item click on row 1 expands that row.
		list.performItemClick(list.getChildAt(1), 1, 0);
		d.idle();
		assertEquals(View.VISIBLE, row(list, 1, R.id.notification_btn_delete).getVisibility());
		// The expanded row shows every line, while the other rows stay at two lines.
		assertEquals(Integer.MAX_VALUE, ((TextView) row(list, 1, R.id.txt_notification)).getMaxLines());
		assertEquals(2, ((TextView) row(list, 0, R.id.txt_notification)).getMaxLines());
		row(list, 1, R.id.notification_btn_delete).performClick();
		d.idle();
		assertEquals(List.of("20% off photo mugs this week.", "Welcome! Claim your photos with the code on your ticket."),
				messages(list));

		// Reopening the screen fetches the list again, and the deleted notification is still left
		// out.
		assertTrue(messages(open(gallery, 2)).equals(List.of("20% off photo mugs this week.",
				"Welcome! Claim your photos with the code on your ticket.")));
	}

	@Test
	public void aDateWithoutAZoneIsReadAsUtc() {
		// Offline, so only the reply given here fills the list.
		AppDriver.offline();
		NotificationsActivity screen = d.start(NotificationsActivity.class, new Intent());
		// successCBwithMethod is given the reply as if it had come from the server for
		// "GetNotification".
		screen.successCBwithMethod("GetNotification", "{\"Status\":\"Success\",\"NotificationEntity\":"
				+ "[{\"Message\":\"Hello\",\"CreatedTime\":\"/Date(1715331600000)/\"}]}");
		ListView list = screen.findViewById(R.id.notificationList);
		Shop.settle(d, list, 1);
		// The expected text is the same as for the seeded notification in the first test, which is
		// how the zoneless time is read as UTC.
		assertEquals("10-MAY-2024 09:00 AM", ((TextView) row(list, 0, R.id.notification_tv_date)).getText().toString());
	}
}
