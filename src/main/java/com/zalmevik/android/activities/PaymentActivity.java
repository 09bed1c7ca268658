/*
 * Builds a signed card-payment form from the billing data passed in the intent and shows it in a
 * WebView whose script submits it at once, then watches each page load to mark the payment done,
 * download an invoice PDF, or close. onCreate fills the shared parms map, signs the fields named
 * in signed_field_names through getSignature and sign with HMAC-SHA256, and turns every entry into
 * a hidden input with generateOperationUri. The WebViewClient shows a progress dialog when a page
 * starts and clears it when it finishes. isPaymentCompleted decides whether back asks for
 * confirmation. A connectivity receiver registered in onCreate and unregistered in onDestroy
 * reloads the page when the network comes back.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.mangers.CurrencySymbolManager;
import com.zalmevik.android.utils.NetworkReachability;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentActivity extends Activity
{
	WebView wvView;
	ProgressDialog dialog;
	/**
	 * Holds every posted form field; getSignature reads it and generateOperationUri posts it, so
	 * each signed field must be put here before the signature is computed.
	 */
	HashMap<String, String> parms = new HashMap<String, String>();
	UpdateReceiver netReceiver = new UpdateReceiver();
	private static final String HMAC_SHA256 = "HmacSHA256";
	/**
	 * Becomes true once the gateway's capture-response page starts loading; onBackPressed then
	 * closes without asking.
	 */
	private boolean isPaymentCompleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_payment);
		//Register Broadcast Receiver to get network state.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiver, filter);
		wvView = (WebView) findViewById(R.id.webView1);
		if (getIntent().getSerializableExtra("billing_data") != null)
		{
			// The billing map supplies the remaining signed fields such as amount and the bill_to_
			// values; without it parms stays empty, and getSignature joins a missing field as the
			// text null.
			parms = (HashMap<String, String>) getIntent()
					.getSerializableExtra("billing_data");
			System.out.println("=====> " + parms);
		}
		parms.put("transaction_type", "sale");
		// The signature covers exactly these names, in this order, and the list includes itself,
		// so any name added here must also be given a value before signing.
		parms.put(
				"signed_field_names",
				"access_key,profile_id,transaction_uuid,signed_field_names,unsigned_field_names,signed_date_time,locale,payment_method,bill_to_address_country,bill_to_address_line1,bill_to_address_city,bill_to_email,bill_to_forename,bill_to_surname,bill_to_address_postal_code,transaction_type,reference_number,amount,currency,merchant_defined_data1,merchant_defined_data2,merchant_defined_data3");
		// setTimeZone is needed so the time really is UTC; otherwise device local time would carry
		// the literal Z suffix.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		parms.put("signed_date_time", format.format(new Date()));
		parms.put("currency",CurrencySymbolManager.getInstance().getMoneySymbol().trim());
		parms.put("locale", "en");
		parms.put("payment_method", "card");
		parms.put("transaction_uuid", getUuid());
		parms.put("profile_id", Const.PaymentProfileId);
		// A second getUuid call, so reference_number and transaction_uuid always differ.
		parms.put("reference_number", getUuid());
		// Listed among the signed names, so the signed data holds an empty unsigned_field_names
		// entry.
		parms.put("unsigned_field_names", "");
		parms.put("access_key", Const.PaymentAccessKey);
		parms.put("merchant_defined_data3", "2");
		// Not in signed_field_names, so it is posted but not covered by the signature.
		parms.put("submit","Submit");

		try
		{
			// Must run after every signed field is set; if signing throws, the error is only
			// logged and the form is posted with no signature field.
			parms.put("signature", sign(Const.PaymentSecretKey, getSignature()));
		} catch (Exception e)
		{
			Log.e("Exception", e.getLocalizedMessage());
		}
		String url = generateOperationUri(parms);
		// Holds the whole HTML page, not a URL; JavaScript must be on for the page's script to
		// click the hidden submit button.
		wvView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		wvView.getSettings().setJavaScriptEnabled(true);

		wvView.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Only one dialog at a time across redirects; onPageFinished sets it back to null
				// so the next page start opens a fresh one.
				if (dialog == null)
				{
					dialog = ProgressDialog.show(
							PaymentActivity.this,
							getResources()
									.getString(R.string.text_please_wait),
							getResources()
									.getString(R.string.string_loading));
							dialog.setCancelable(false);
				}
                if(url.contains("/Checkout/CapturePaymentGatewayResponse")){
					isPaymentCompleted = true;
				}
				// The invoice link is handed to DownloadManager, which saves it as invoice.pdf in
				// the public Downloads folder, and only when the network is up.
				if (url.contains(Const.PaymentCallBack+ "Checkout/GeneratePdfMobile"))
				{
					if (NetworkReachability.isNetworkAvailable(PaymentActivity.this))
					{
						DownloadManager dlmanager = null;
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "invoice.pdf");
						dlmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						dlmanager.enqueue(request);
					}
				} else if (url.equalsIgnoreCase(Const.PaymentCallBack))
				{
					finish();
				}

			}

			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					dialog = null;
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}

		});

	}

	@Override
	public void onBackPressed(){
		// Before completion, back shows a confirm dialog: yes closes the screen, cancel keeps the
		// payment page open.
		if(!isPaymentCompleted){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.are_you_sure_you_want_cancel_payment))
					.setCancelable(true)
					.setIcon(R.mipmap.ic_launcher)
					.setPositiveButton(getResources().getString(R.string.string_yes),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							dialog.dismiss();
						}
					})
					.setNegativeButton(getResources().getString(R.string.text_cancel),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

			builder.create().show();
		}else{
			finish();
		}
	}

	public void onPause()
	{
		super.onPause();
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		// Cleared so that, after resuming, the next page start creates a new dialog.
		dialog = null;

	}


	private String getUuid()
	{
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Posts to Const.PaymentUrl plus pay with one hidden input per map entry, in the map's own
	 * iteration order; the submit button and closing tags follow the last entry.
	 */
	public String generateOperationUri(Map<String, String> params)
	{
		String html = "<html><head><script src=\"https://ajax.googleapis.com/ajax/libs/jquery/2.1.3/jquery.min.js\"></script>"
				+ "<script type='text/javascript'>"
				+ "$(document).ready(function () { jQuery('#btnSubmit').click(); });"
				+ "</script>"
				+ "</head>"
				+ "<body><br><br><b>Please wait.. We are redirecting you to the secure payment gateway site.</b><br><br>"
				+ "<form Currency=\"form\" id=\"Paymentconfirm\" novalidate=\"novalidate\" method=\"post\" action=\""
				+ Const.PaymentUrl + "pay\">";
		Object[] keys = params.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
		{
			String key = (String) keys[i];
			// Values are HTML-escaped; the browser decodes them again on submit
			html = html + "<input type=\"hidden\" id=\"" + key + "\" name=\""
					+ key + "\" value=\"" + TextUtils.htmlEncode(String.valueOf(params.get(key))) + "\" />";
			if (i == parms.size() - 1)
			{
				html = html
						+ "<input type=\"submit\" id=\"btnSubmit\" value=\"Submit\" name=\"submit00\" style=\"display:none;\"/></input></form></body></html>";

			}
		}
		return html;
	}

	/**
	 * Joins name=value pairs in signed_field_names order with commas and no trailing comma: names
	 * a,b with a=1 and b=2 give a=1,b=2.
	 */
	private String getSignature()
	{
		String signedData = "";
		String[] key = parms.get("signed_field_names").split(",");
		for (int i = 0; i < key.length; i++)
		{
			signedData = signedData + key[i] + "=" + parms.get(key[i]);
			if (i != key.length - 1)
			{
				signedData = signedData + ",";
			}

		}
		return signedData;
	}

	/**
	 * Keys HMAC-SHA256 with the secret's bytes in the platform charset and hashes the data as
	 * UTF-8; the 32-byte MAC becomes 44 Base64 characters on a single line.
	 */
	private String sign(String secretKey, String data)
			throws InvalidKeyException,
			NoSuchAlgorithmException, UnsupportedEncodingException
	{
		SecretKeySpec secretKeySpec = new SecretKeySpec(
				secretKey.getBytes(), HMAC_SHA256);
		Mac mac = Mac.getInstance(HMAC_SHA256);
		mac.init(secretKeySpec);
		String signature = Base64.encodeToString(
				mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		signature = signature.replace("\n", "");
		return signature;
	}
	/**
	 * Method used to remove all receivers 
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        isPaymentCompleted = false;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(netReceiver);

	}

	/**
	 * Sub class that method called when network connection state changed
	 * 
	 */
	public class UpdateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			System.out.println("Network state changed");
			// Any connectivity change that leaves a network available reloads the current page.
			if (NetworkReachability.isNetworkAvailable(context))
			{
				if (wvView != null)
				{
					wvView.reload();
				}
			}
		}
	}

}
