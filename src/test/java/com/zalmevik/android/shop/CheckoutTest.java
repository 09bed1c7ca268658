/*
 * Tests for the shop path from cart to checkout, review and payment, run against the test backend.
 * The Shop helpers set user 101's server cart and read the addresses saved for that user, and
 * order() finds an order the server has recorded. The payment screen loads an HTML form into its
 * WebView; Robolectric does not submit it, so form() scrapes its hidden fields and post() sends
 * them to the gateway directly. BackendServer.setPaymentAccepted changes what the gateway answers
 * and has to be reset afterwards.
 */
package com.zalmevik.android.shop;

import static com.zalmevik.android.shop.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.CartActivity;
import com.zalmevik.android.activities.CheckOutActivity;
import com.zalmevik.android.activities.PaymentActivity;
import com.zalmevik.android.activities.ReviewActivity;
import com.zalmevik.android.communicationhandler.Const;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	private final AppDriver d = new AppDriver();

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject addresses() throws Exception {
		// Reads from the server the billing and shipping addresses saved for partner user 101.
		return Shop.api(Const.URL_GetUserBillingShippingDetails, new JSONObject().put("PartnerUserID", "101")).getJSONObject("Data");
	}

	private JSONObject order(long id) throws Exception {
		// A linear search of the orders the server has recorded; it returns null if no order has
		// the id.
		JSONArray orders = AppDriver.server().getOrders();
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getLong("OrderID") == id) return orders.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void addressesAreSavedAndPaySendsTheReviewedOrder() throws Exception {
		// Two triples: product 1 with photo 1 and quantity 1, and product 2 with photo 1 and
		// quantity 2.
		Shop.setCart(1, 1, 1, 2, 1, 2);
		assertNotNull(d.signIn());
		CartActivity cart = d.start(CartActivity.class, new Intent());
		ListView list = cart.findViewById(R.id.activity_cart_lv_cart_item_list);
		Shop.settle(d, list, 2);
		// Plus on the first row raises its quantity from 1 to 2 before checkout.
		row(list, 0, R.id.product_selection_adapter_ib_plus).performClick();
		cart.findViewById(R.id.activity_cart_tv_checkout).performClick();

		CheckOutActivity checkout = d.waitFor(CheckOutActivity.class, 5000);
		// With a null list, settle waits only for the progress dialog to close.
		Shop.settle(d, null, 0);
		assertEquals("Test", text(checkout, R.id.checkout_billing_first_name));
		// Shipping follows billing by default, so the one city edit below reaches both saved
		// addresses.
		assertTrue(((CheckBox) checkout.findViewById(R.id.checkout_same_as_billing)).isChecked());
		((EditText) checkout.findViewById(R.id.checkout_billing_city)).setText("Abu Dhabi");
		checkout.findViewById(R.id.checkout_btn_continue).performClick();

		ReviewActivity review = d.waitFor(ReviewActivity.class, 5000);
		Shop.settle(d, null, 0);
		// Continue has saved both addresses on the server by the time the review screen is up.
		assertEquals("Abu Dhabi", addresses().getJSONObject("BillingAddress").getString("City"));
		assertEquals("Abu Dhabi", addresses().getJSONObject("ShippingAddress").getString("City"));
		assertEquals("Abu Dhabi 00000", text(review, R.id.shipping_city_zip));
		assertEquals("1 Harbour Road", text(review, R.id.billing_address));
		assertEquals("Standard (5-7 days)", text(review, R.id.shipping_type_type));
		// Merchandise is 35.0; totals of 45.0 for Standard and 60.0 for Express mean shipping adds
		// 10.0 and 25.0.
		assertTrue(text(review, R.id.merch_cost).startsWith("35.0 "));
		assertTrue(text(review, R.id.total).startsWith("45.0 "));
		review.findViewById(R.id.change_type).performClick();
		// Item 1 in the shipping-method dialog is Express.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Express (1-2 days)", text(review, R.id.shipping_type_type));
		assertTrue(text(review, R.id.total).startsWith("60.0 "));

		review.findViewById(R.id.activity_review_btn_pay).performClick();
		d.answer(DialogInterface.BUTTON_POSITIVE);
		PaymentActivity payment = d.waitFor(PaymentActivity.class, 5000);
		assertNotNull(payment);
		@SuppressWarnings("unchecked")
		Map<String, String> billing = (Map<String, String>) payment.getIntent().getSerializableExtra("billing_data");
		assertEquals("60.0", billing.get("amount"));
		assertEquals("AE", billing.get("bill_to_address_country"));
		// merchant_defined_data1 carries the id of the order the pay step created.
		JSONObject order = order(Long.parseLong(billing.get("merchant_defined_data1")));
		assertEquals("Express (1-2 days)", order.getString("ShippingMethod"));
		assertEquals(35.0, order.getDouble("Subtotal"), 0.001);
		assertEquals("Abu Dhabi", order.getString("ShippingCity"));
		// The order carries the quantities as they were at checkout.
		JSONArray items = order.getJSONArray("OrderItems");
		assertEquals(2, items.length());
		assertEquals(1, items.getJSONObject(0).getInt("ProductID"));
		// The first item shows the quantity raised by the plus button, from 1 to 2.
		assertEquals(2, items.getJSONObject(0).getInt("Quantity"));
		assertEquals(2, items.getJSONObject(1).getInt("Quantity"));
	}

	@Test
	public void payWithoutShippingMethodsIsRefused() throws Exception {
		// Offline the shipping methods never come.
		assertNotNull(d.signIn());
		// The addresses are read while the server still answers, then fed to the review screen as
		// extras.
		JSONObject saved = addresses();
		AppDriver.offline();
		// Starts the review screen directly, with the extras that the checkout screen would pass.
		ReviewActivity review = d.start(ReviewActivity.class, new Intent().putExtra("total", 5.0).putExtra("Product", "[]")
				.putExtra("cartId", 1).putExtra("shippingObject", saved.getJSONObject("ShippingAddress").toString())
				.putExtra("billingObject", saved.getJSONObject("BillingAddress").toString()).putExtra("CountryCode", "ae"));
		review.findViewById(R.id.activity_review_btn_pay).performClick();
		d.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Select shipping mode", ShadowToast.getTextOfLatestToast());
		// No activity was started, so the payment screen never opened.
		assertNull(d.next());
	}

	@Test
	public void emptyRequiredAddressFieldsAreRefused() throws Exception {
		assertNotNull(d.signIn());
		CheckOutActivity checkout = d.start(CheckOutActivity.class, new Intent().putExtra("total", 5.0)
				.putExtra("Product", "[]").putExtra("cartId", 1));
		Shop.settle(d, null, 0);
		EditText phone = checkout.findViewById(R.id.checkout_billing_phone);
		// A field holding only a space counts as empty.
		phone.setText(" ");
		checkout.findViewById(R.id.checkout_btn_continue).performClick();
		d.idle();
		assertEquals("Please enter Phone", ShadowToast.getTextOfLatestToast());
		assertNull(d.next());

		phone.setText("0501234567");
		// Unticking "same as billing" shows the separate shipping form.
		checkout.findViewById(R.id.checkout_same_as_billing).performClick();
		assertTrue(checkout.findViewById(R.id.checkout_shipping_layout).isShown());
		((EditText) checkout.findViewById(R.id.checkout_shipping_zip)).setText("");
		checkout.findViewById(R.id.checkout_btn_continue).performClick();
		d.idle();
		assertEquals("Please enter Zip code", ShadowToast.getTextOfLatestToast());
		assertNull(d.next());
		// A refused Continue saves nothing, so the server still has the earlier zip code.
		assertEquals("00000", addresses().getJSONObject("ShippingAddress").getString("ZipCode"));
	}

	/**
	 * Builds the billing map the review screen would send; the surname contains "&" so that the
	 * test can check HTML escaping in the form.
	 */
	private PaymentActivity openPayment(String amount, String orderId) {
		AppDriver.server();
		HashMap<String, String> billing = new HashMap<>();
		billing.put("bill_to_address_country", "AE");
		billing.put("amount", amount);
		billing.put("bill_to_address_line1", "1 Harbour Road");
		billing.put("bill_to_address_postal_code", "00000");
		billing.put("bill_to_forename", "Test");
		billing.put("bill_to_address_city", "Dubai");
		billing.put("bill_to_surname", "User & Co");
		billing.put("bill_to_email", "tester@example.com");
		billing.put("merchant_defined_data1", orderId);
		billing.put("merchant_defined_data2", "101");
		return d.start(PaymentActivity.class, new Intent().putExtra("billing_data", billing));
	}

	/** The hidden fields of the page the payment screen loads, as the browser posts them. */
	private static Map<String, String> form(PaymentActivity payment) {
		// Reads the HTML most recently given to loadDataWithBaseURL.
		String html = shadowOf((WebView) payment.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("method=\"post\" action=\"" + Const.PaymentUrl + "pay\""));
		Map<String, String> fields = new HashMap<>();
		// The pattern expects the attributes in the order type, id, name, value. The &amp; entity
		// is undone last, so "&amp;lt;" becomes the text "&lt;" and not "<".
		Matcher m = Pattern.compile("<input type=\"hidden\" id=\"[^\"]*\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			fields.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'")
					.replace("&quot;", "\"").replace("&amp;", "&"));
		}
		// Adds the submit button's field, which a browser sends along with the hidden fields.
		fields.put("submit00", "Submit");
		return fields;
	}

	/** Posts the form to the gateway: the status, then the Location or the page. */
	private static String[] post(Map<String, String> fields) throws Exception {
		// Form-encodes each pair in UTF-8 and joins the pairs with "&"; the order follows the
		// HashMap.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Const.PaymentUrl + "pay").openConnection();
		// Redirects are not followed, so a 303 and its Location header reach the caller.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		// A 303 gives the Location header; any other status gives the body, and getInputStream
		// throws for error statuses.
		return new String[] { String.valueOf(status), status == 303 ? c.getHeaderField("Location")
				: new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) };
	}

	@Test
	public void paymentFormIsSignedForTheGatewayWhichDeclinesAndBackAsksFirst() throws Exception {
		PaymentActivity payment = openPayment("60.0", "5001");
		Map<String, String> fields = form(payment);
		// The escaped "&" comes back intact from the form's hidden field.
		assertEquals("User & Co", fields.get("bill_to_surname"));
		assertEquals("60.0", fields.get("amount"));
		String[] reply = post(fields);
		assertEquals("200", reply[0]);
		// The gateway declines unless the test has switched payments to accepted.
		assertTrue(reply[1], reply[1].contains("DECLINE") && reply[1].contains("The card was declined."));

		payment.onBackPressed();
		// d.answer returns the dialog's message; the negative button keeps the payment screen
		// open.
		assertEquals("Are you sure you want to cancel the payment?", d.answer(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(payment.isFinishing());
		payment.onBackPressed();
		d.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(payment.isFinishing());
	}

	@Test
	public void afterAnAcceptedPaymentBackLeavesWithoutAsking() throws Exception {
		JSONObject data = new JSONObject().put("PartnerUserId", "101").put("ShippingMethod", "Standard (5-7 days)")
				.put("Subtotal", 5.0).put("ShippingCost", 10.0).put("Tax", 0).put("OrderItems", new JSONArray()
						.put(new JSONObject().put("ProductID", 1).put("Quantity", 1).put("PhotoID", 1).put("UnitPrice", 5.0)));
		// Creates a real order through the Checkout API so that the gateway can match the id.
		long id = Shop.api(Const.URL_Checkout, data).getJSONObject("Data").getLong("OrderID");
		PaymentActivity payment = openPayment("15.0", String.valueOf(id));
		// The flag is static, so it is reset in finally to keep declines for the other tests.
		BackendServer.setPaymentAccepted(true);
		try {
			String[] reply = post(form(payment));
			// Once the browser reaches the gateway's receipt, back leaves without asking.
			WebView web = payment.findViewById(R.id.webView1);
			// Reports the redirect's Location (the receipt page) to the WebViewClient, as the
			// browser would when it follows the redirect.
			shadowOf(web).getWebViewClient().onPageStarted(web, reply[1], null);
			int dialogs = ShadowAlertDialog.getShownDialogs().size();
			payment.onBackPressed();
			assertTrue(payment.isFinishing());
			// The dialog count is unchanged, so back asked nothing.
			assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
		} finally {
			BackendServer.setPaymentAccepted(false);
		}
	}
}
