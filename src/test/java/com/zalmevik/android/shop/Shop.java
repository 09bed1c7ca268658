/*
 * Static helpers for the shop tests. api posts JSON to the backend the way the app does, wrapping
 * the data with the service credentials, and setCart and cart use it on user 101's cart. settle
 * polls until the progress dialog has closed and a list shows a given number of rows, and row
 * picks a view out of one laid-out row.
 */
package com.zalmevik.android.shop;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.communicationhandler.Const;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers for the shop screens: the seed user's data on the backend, and waiting for the screens. */
final class Shop {

	/**
	 * The partner id of the seed user, the same one CheckoutTest uses for addresses.
	 */
	static final int USER = 101;

	private Shop() {
	}

	/** Calls a POST method of the backend as the app does and returns its reply. */
	static JSONObject api(String method, JSONObject data) throws Exception {
		// Makes sure the test server is running before it is called.
		AppDriver.server();
		JSONObject body = new JSONObject().put("Data", data).put("ServicePassword", Const.PASSWORD)
				.put("ServiceUserId", Const.UserId).put("GUID", Const.GUID);
		HttpURLConnection c = (HttpURLConnection) new URL(Const.baseurl + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status, so a failing call surfaces as an exception.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Replaces the seed user's server cart: triples of product id, photo id, quantity. */
	static void setCart(int... items) throws Exception {
		JSONArray list = new JSONArray();
		// Reads the arguments three at a time: (1,1,1, 2,1,2) gives two cart items. A count that
		// is not a multiple of three throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < items.length; i += 3) {
			list.put(new JSONObject().put("Product", new JSONObject().put("ProductId", items[i])).put("PhotoID", items[i + 1])
					.put("Quantity", items[i + 2]));
		}
		api(Const.URL_SetCartDetailsForUser, new JSONObject().put("CartItemList", list)
				.put("User", new JSONObject().put(Const.USER_PartnerUerId, USER)));
	}

	static JSONArray cart() throws Exception {
		return api(Const.URL_GetCartListing, new JSONObject().put(Const.USER_PartnerUerId, USER)).getJSONObject("Data")
				.getJSONArray("CartItemList");
	}

	/** Waits until no dialog (the shared request progress) is showing, and the list has the given rows. */
	static void settle(AppDriver d, ListView list, int rows) {
		// Waits up to 10 s. The row count must match exactly, and a null list skips that check; on
		// timeout it throws AssertionError.
		if (!d.waitUntil(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return (latest == null || !latest.isShowing()) && (list == null || list.getChildCount() == rows);
		}, 10000)) {
			throw new AssertionError("screen did not settle");
		}
	}

	static View row(ListView list, int position, int id) {
		// position is an index among the list's laid-out children, not an adapter position.
		return list.getChildAt(position).findViewById(id);
	}
}
