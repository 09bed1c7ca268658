/*
 * Shows an order for review before payment: the shipping and billing addresses, the merchandise
 * total and a shipping method. The addresses and total come from the launching intent, and the
 * shipping methods come from a web service call. The methods arrive later in successCBwithMethod,
 * which fills arrayAdapter and listShipMethodDetail in the same order, so one index means the same
 * method in both. Confirming Pay builds an order JSON from the stored fields and the method at
 * selectedItemPos, then posts it. The checkout response opens PaymentActivity with billing data
 * and closes this screen.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.mangers.CurrencySymbolManager;
import com.zalmevik.android.volley.CommunicationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends SmartSuperActivity implements CommunicationHandler.CommunicationHandlerCallBack {
	TextView tvChange;
	TextView tvPay;
	TextView tvShippingAdd;
	TextView tvShippingAdd2;
	TextView tvShippingCityZip;
	TextView tvShippingCountry;
	TextView tvShippingEmail;
	TextView tvShippingName;
	TextView tvShippingPhone;
	TextView tvShippingEdit;

	TextView tvBillingAdd;
	TextView tvBillingAdd2;
	TextView tvBillingCityZip;
	TextView tvBillingCountry;
	TextView tvBillingEmail;
	TextView tvBillingPhone;
	TextView tvBillingName;
	TextView tvBillingEdit;

	TextView tvMerchCost;
	TextView tvShipType;
	TextView tvShipCost;

	/**
	 * prepareViews fills these from the shippingObject extra, and they are read again when the
	 * order is built. ShippingName holds the "FirstName" value.
	 */
	String ShippingAddress, ShippingAddress2, ShippingZip, ShippingCity, ShippingCountry, ShippingEmail, ShippingPhone, ShippingName, ShippingLastName;

	/**
	 * prepareViews fills these from the billingObject extra, and they feed both the order JSON and
	 * the payment data map. BillingName holds the "FirstName" value.
	 */
	String BillingAddress, BillingAddress2, BillingZip, BillingCity, BillingCountry, BillingEmail, BillingPhone, BillingLastName, BillingName;
	TextView tvTotal;
	/**
	 * -1 is both the default and the fallback when the intent has no "cartId" extra; the value is
	 * handed back unchanged on back navigation.
	 */
	int cartId = -1;

	// bundle elements
	JSONObject shippingObject, billingObject;
	/**
	 * Parsed from the "Product" extra and sent as-is as "OrderItems" in the checkout request.
	 */
	JSONArray OrderItems;
	/**
	 * Merchandise subtotal from the "total" extra, or 0 if the extra is absent; the selected
	 * shipping cost is added to it to give totalAll.
	 */
	double totalMerch;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Views are bound in initComponents before prepareViews writes the intent data into them,
		// and listeners are attached only after both steps.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();

	}

	private void initComponents()
	{
		// The request starts before the intent is read; its answer comes back through
		// successCBwithMethod with Const.URL_GetShippingMethods.
		CommunicationHandler.getInstance(this, ReviewActivity.this).CallWSForGetShippingMethods();

		tvChange = (TextView) findViewById(R.id.change_type);

		tvShippingAdd = (TextView) findViewById(R.id.shipping_address);
		tvShippingAdd2 = (TextView) findViewById(R.id.shipping_address2);
		tvShippingCityZip = (TextView) findViewById(R.id.shipping_city_zip);
		tvShippingCountry = (TextView) findViewById(R.id.shipping_country);
		tvShippingEmail = (TextView) findViewById(R.id.shipping_email);
		tvShippingName = (TextView) findViewById(R.id.shipping_name);
		tvShippingPhone = (TextView) findViewById(R.id.shipping_phone);
		tvShippingEdit = (TextView) findViewById(R.id.shipping_edit);

		tvBillingAdd = (TextView) findViewById(R.id.billing_address);
		tvBillingAdd2 = (TextView) findViewById(R.id.billing_address2);
		tvBillingCityZip = (TextView) findViewById(R.id.billing_city_zip);
		tvBillingCountry = (TextView) findViewById(R.id.billing_country);
		tvBillingEmail = (TextView) findViewById(R.id.billing_email);
		tvBillingName = (TextView) findViewById(R.id.billing_name);
		tvBillingPhone = (TextView) findViewById(R.id.billing_phone);
		tvBillingEdit = (TextView) findViewById(R.id.billing_edit);

		tvPay = (TextView) findViewById(R.id.activity_review_btn_pay);

		tvMerchCost = (TextView) findViewById(R.id.merch_cost);
		tvShipType = (TextView) findViewById(R.id.shipping_type_type);
		tvShipCost = (TextView) findViewById(R.id.shipping_cost);
		tvTotal = (TextView) findViewById(R.id.total);
		// totalMerch still holds 0 here because the intent is only read in prepareViews, which
		// sets this text again with the real amount.
		tvMerchCost.setText(totalMerch + CurrencySymbolManager.getInstance().getMoneySymbol() + "  ");
	}

	private void prepareViews()
	{
		// The adapter is created before any JSON parsing, so it exists even when parsing fails; it
		// holds the method names that createAlertWithList offers.
		arrayAdapter = new ArrayAdapter<String>(ReviewActivity.this, android.R.layout.select_dialog_singlechoice);

		try
		{
			totalMerch = getIntent().getDoubleExtra("total", 0);
			String orderItemsJson = getIntent().getStringExtra("Product");
			// A missing extra becomes an empty string.
			orderItemsJson = (orderItemsJson == null) ? "" : orderItemsJson;
			cartId = getIntent().getIntExtra("cartId", -1);

			// Every key read below must be present, because getString and getBoolean throw
			// JSONException on a missing key. The first missing key jumps to the catch and leaves
			// the fields and views after it unset.
			shippingObject = new JSONObject(getIntent().getStringExtra("shippingObject"));
			billingObject = new JSONObject(getIntent().getStringExtra("billingObject"));

			ShippingAddress = shippingObject.getString("Address");
			ShippingAddress2 = shippingObject.getString("Address2");
			ShippingCity = shippingObject.getString("City");
			ShippingCountry = shippingObject.getString("Country");
			ShippingEmail = shippingObject.getString("Email");
			ShippingName = shippingObject.getString("FirstName");
			ShippingLastName = shippingObject.getString("LastName");
			ShippingPhone = shippingObject.getString("Phone");
			ShippingZip = shippingObject.getString("ZipCode");

			BillingAddress = billingObject.getString("Address");
			BillingAddress2 = billingObject.getString("Address2");
			BillingCity = billingObject.getString("City");
			BillingCountry = billingObject.getString("Country");
			BillingEmail = billingObject.getString("Email");
			BillingName = billingObject.getString("FirstName");
			BillingLastName = billingObject.getString("LastName");
			BillingPhone = billingObject.getString("Phone");
			BillingZip = billingObject.getString("ZipCode");

			issameForBilling = billingObject.getBoolean("UseBillingAsShipping");
			OrderItems = new JSONArray(orderItemsJson);


			tvBillingAdd.setText(BillingAddress);
			tvBillingAdd2.setText(BillingAddress2);
			// City and zip share one line with a space between them, so "Bergen" and "5003" show
			// as "Bergen 5003".
			tvBillingCityZip.setText(BillingCity + " " + BillingZip);
			tvBillingCountry.setText(BillingCountry);
			tvBillingEmail.setText(BillingEmail);
			tvBillingName.setText(BillingName);
			tvBillingPhone.setText(BillingPhone);

			tvShippingAdd.setText(ShippingAddress);
			tvShippingAdd2.setText(ShippingAddress2);
			tvShippingCityZip.setText(ShippingCity + " " + ShippingZip);
			tvShippingCountry.setText(ShippingCountry);
			tvShippingEmail.setText(ShippingEmail);
			tvShippingName.setText(ShippingName);
			tvShippingPhone.setText(ShippingPhone);
			tvMerchCost.setText(totalMerch + " "+CurrencySymbolManager.getInstance().getMoneySymbol() + "  ");

		}
		catch (JSONException e)
		{
			// On a parse failure only a log entry is written; views filled before the failing key
			// keep their text.
			Log.e("Exception", e.getLocalizedMessage());

		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Reopens CheckOutActivity with the same total, product JSON and cart id this screen
		// received, and finish removes this screen from the back stack.
		startActivity(new Intent(ReviewActivity.this, CheckOutActivity.class).putExtra("total", totalMerch).putExtra("Product", OrderItems.toString()).putExtra("cartId", cartId));
		finish();
	}

	private void setActionListeners()
	{
		ivLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The back arrow and both Edit links below all take this same path as the system
				// back key.
				onBackPressed();

			}
		});
		tvShippingEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});
		tvBillingEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});
		tvChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				createAlertWithList();

			}
		});
		tvPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				// Asks for confirmation first. Confirm posts the order, and Later closes both the
				// dialog and this screen without ordering.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ReviewActivity.this);
				builder.setTitle(getResources().getString(R.string.string_are_you_sure_you_want_to_checkout));
				builder.setCancelable(true);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setPositiveButton(getResources().getString(R.string.string_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Without shipping methods (still loading, or their request failed) there is
						// no method to order with.
						if (listShipMethodDetail.isEmpty())
						{
							Toast.makeText(ReviewActivity.this, getResources().getString(R.string.string_select_shipping_mode), Toast.LENGTH_SHORT).show();
							return;
						}

						JSONObject dataObject = new JSONObject();
						try
						{
							// Billing values go under unprefixed keys and shipping values under
							// keys starting with "Shipping".
							dataObject.put("PartnerUserId", DataAccessManager.getPartenerUserId());
							dataObject.put("UserName ", DataAccessManager.getUserId());

							dataObject.put("FirstName", BillingName);
							dataObject.put("LastName", BillingLastName);
							dataObject.put("Address1", BillingAddress);
							dataObject.put("Address2", BillingAddress2);
							dataObject.put("City", BillingCity);
							dataObject.put("Zip", BillingZip);
							dataObject.put("Country", BillingCountry);
							dataObject.put("Phone", BillingPhone);
							dataObject.put("Fax", "");
							dataObject.put("Email", BillingEmail);


							dataObject.put("ShippingFirstName", ShippingName);
							dataObject.put("ShippingLastName", ShippingLastName);
							dataObject.put("ShippingCompany", "");
							dataObject.put("ShippingAddress1", ShippingAddress);
							dataObject.put("ShippingAddress2", ShippingAddress2);

							dataObject.put("ShippingCity", ShippingCity);
							dataObject.put("ShippingZip", ShippingZip);
							dataObject.put("ShippingCountry", ShippingCountry);
							dataObject.put("ShippingPhone", ShippingPhone);
							dataObject.put("ShippingFax", "");

							dataObject.put("ShippedDate", null);

							// selectedItemPos starts at 0, which matches the first method shown by
							// default; createAlertWithList changes it. The empty check above
							// guarantees that get() finds an element.
							dataObject.put("ShippingMethod", listShipMethodDetail.get(selectedItemPos).ShippingName);
							dataObject.put("PaymentMethod", "Card");


							dataObject.put("GatewayPaymentStatus", "Settlement Success");
							dataObject.put("GatewayOrderID", "ABCDEFGHIJKLMN");

							dataObject.put("PaymentComplete", true);
							dataObject.put("Processed", false);
							dataObject.put("Cancelled", false);

							// Subtotal is the merchandise total alone. The shipping cost goes in
							// its own key, and tax is fixed at 0.
							dataObject.put("Subtotal", totalMerch);
							dataObject.put("Tax", 0);
							dataObject.put("ShippingCost", listShipMethodDetail.get(selectedItemPos).ShippingCost);

							dataObject.put("OrderItems", OrderItems);

							// The reply reaches successCBwithMethod with Const.URL_Checkout.
							CommunicationHandler.getInstance(ReviewActivity.this, ReviewActivity.this).CallWSForCheckOut(dataObject);

						}
						catch (JSONException e)
						{
							Log.e("Exception", e.getLocalizedMessage());

						}

						// The dialog is dismissed whether or not the JSON was built.
						dialog.dismiss();

					}
				});
				builder.setNegativeButton(getResources().getString(R.string.string_later), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

	}

	/**
	 * Index i in this adapter and index i in listShipMethodDetail describe the same shipping
	 * method.
	 */
	ArrayAdapter<String> arrayAdapter;
	private int selectedItemPos;
	/**
	 * Merchandise plus the selected shipping cost, so 40.0 + 5.5 gives 45.5. It is set when the
	 * methods load or the choice changes, stays 0 before that, and is sent to payment as "amount".
	 */
	double totalAll;

	private boolean issameForBilling = false;
	private ArrayList<ShipMethodDetail> listShipMethodDetail = new ArrayList<ShipMethodDetail>();

	private void createAlertWithList()
	{
		android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(this);
		builderSingle.setTitle(getResources().getString(R.string.string_select_shipping_mode));
		builderSingle.setIcon(R.mipmap.ic_launcher);
		builderSingle.setNegativeButton(getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// selectedItemPos pre-checks the current choice in the list.
		builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemPos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				selectedItemPos = which;
				String strName = arrayAdapter.getItem(which);

				tvShipCost.setText(listShipMethodDetail.get(which).ShippingCost + " "+CurrencySymbolManager.getInstance().getMoneySymbol()+" ");
				tvShipType.setText(strName);
				// Recomputes the total from the newly picked method, for example 40.0 + 12.0 =
				// 52.0.
				totalAll = totalMerch + listShipMethodDetail.get(which).ShippingCost;
				tvTotal.setText(totalAll + " " +CurrencySymbolManager.getInstance().getMoneySymbol()+"  ");

				dialog.dismiss();
			}
		});

		builderSingle.show();

	}

	@Override
	public void successCBwithMethod(String mMethod, String mResponse)
	{
		try
		{
			// A null response is ignored with no message.
			if (mResponse != null)
			{
				JSONObject Jresponse = new JSONObject(mResponse);
				String responseCode = Jresponse.getString("ResponseCode");
				String responseMessage = Jresponse.getString("ResponseMessage");

				System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
				// Only "000" counts as success; any other code shows the server's message in a
				// toast.
				if (responseCode.equalsIgnoreCase("000")) // sucess
				{

					if (mMethod.equalsIgnoreCase(Const.URL_SetUserBillingShippingDetails))
					{

					}
					else if (mMethod.equalsIgnoreCase(Const.URL_GetShippingMethods))
					{

						JSONArray shippingMethods = Jresponse.getJSONArray("Data");

						for (int i = 0; i < shippingMethods.length(); i++)
						{
							JSONObject methObj = shippingMethods.getJSONObject(i);
							// Names are appended to the adapter in response order, in step with
							// listShipMethodDetail below.
							arrayAdapter.add(methObj.getString("ShippingName"));
							listShipMethodDetail.add(new ShipMethodDetail(methObj.getDouble("HandlingFee"), methObj.getDouble("ShippingCost"), methObj.getString("ShippingName"), methObj.getInt("ShippingID")));
							// The first method is shown as the default, which agrees with
							// selectedItemPos starting at 0.
							if (i == 0)
							{
								tvShipCost.setText(methObj.getDouble("ShippingCost") + " "+CurrencySymbolManager.getInstance().getMoneySymbol()+"  ");
								tvShipType.setText(methObj.getString("ShippingName"));
								totalAll = totalMerch + methObj.getDouble("ShippingCost");
								String.format(java.util.Locale.ENGLISH, "%.2f", totalAll);
								tvTotal.setText(totalAll + " " + CurrencySymbolManager.getInstance().getMoneySymbol()+"  ");
							}
						}

					}

					else if (mMethod.equalsIgnoreCase(Const.URL_Checkout))
					{
						HashMap<String, String> billingData = new HashMap<>();
						// The country code comes from the launching intent's "CountryCode" extra
						// rather than from billingObject, and is upper-cased.
						billingData.put("bill_to_address_country", getIntent().getStringExtra("CountryCode").toUpperCase());
						// The amount includes shipping and uses Java's plain double text, so 45.5
						// is sent as "45.5".
						billingData.put("amount", String.valueOf(totalAll));
						billingData.put("bill_to_address_line1", BillingAddress);
						billingData.put("bill_to_address_postal_code", BillingZip);
						billingData.put("bill_to_forename", BillingName);
						billingData.put("bill_to_address_city", BillingCity);
						billingData.put("bill_to_surname", BillingLastName);
						billingData.put("bill_to_email", BillingEmail);

						JSONObject DataObject = Jresponse.getJSONObject("Data");
						// An OrderID of -1 leaves merchant_defined_data1 out of the map entirely.
						if (DataObject.getLong("OrderID") != -1)
							billingData.put("merchant_defined_data1", String.valueOf(DataObject.getLong("OrderID")));
						billingData.put("merchant_defined_data2", DataAccessManager.getPartenerUserId());

						// finish closes the review screen so that back from payment does not
						// return here.
						startActivity(new Intent(ReviewActivity.this, PaymentActivity.class).putExtra("billing_data", billingData));
						finish();
					}

				}
				else
					Toast.makeText(ReviewActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException e)
		{
			Log.e("Exception", e.getLocalizedMessage());

		}

	}

	@Override
	public void failureCBwithMethod(String mMethod, String mError)
	{

	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse)
	{

	}

	/**
	 * Holds one shipping method from the response. ShippingName and ShippingCost are read back by
	 * index when the total is shown and when the order is built.
	 */
	class ShipMethodDetail
	{
		Double HandlingFee;
		Double ShippingCost;
		String ShippingName;
		int ShippingID;

		public ShipMethodDetail(Double handlingFee, Double shippingCost, String shippingName, int shippingID)
		{
			HandlingFee = handlingFee;
			ShippingCost = shippingCost;
			ShippingName = shippingName;
			ShippingID = shippingID;
		}

	}

}
