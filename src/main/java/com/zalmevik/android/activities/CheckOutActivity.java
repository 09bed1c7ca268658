/*
 * Runs as two server round trips through CommunicationHandler: onCreate asks for the saved
 * addresses, and saveAddresses posts the edited ones after local checks. Both answers come back to
 * successCBwithMethod, which tells them apart by the method name from Const. AddressForm binds
 * each group of views and converts between them and the JSON address objects. The country spinners
 * index into countryNames and countryCodes, which loadCountries fills once before any form is
 * built, so the two lists must stay aligned. billingObject and shippingObject are set in
 * saveAddresses and read only when the save succeeds.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.volley.CommunicationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address step between the cart and the review. It loads the user's saved billing and shipping
 * addresses, lets them be edited, saves them and opens ReviewActivity with both addresses, the
 * billing country code and the cart extras it was started with (total, Product, cartId).
 */
public class CheckOutActivity extends SmartSuperActivity implements CommunicationHandler.CommunicationHandlerCallBack {

	/**
	 * One form per address, in the key order of the address objects.
	 */
	private class AddressForm {
		EditText etFirstName, etLastName, etAddress, etAddress2, etCity, etZipCode, etEmail, etPhone;
		Spinner spCountry;

		AddressForm(int firstName, int lastName, int address, int address2, int city, int zipCode,
				int country, int email, int phone) {
			etFirstName = (EditText) findViewById(firstName);
			etLastName = (EditText) findViewById(lastName);
			etAddress = (EditText) findViewById(address);
			etAddress2 = (EditText) findViewById(address2);
			etCity = (EditText) findViewById(city);
			etZipCode = (EditText) findViewById(zipCode);
			spCountry = (Spinner) findViewById(country);
			etEmail = (EditText) findViewById(email);
			etPhone = (EditText) findViewById(phone);
			// Each form gets its own adapter over the shared countryNames, so spinner positions
			// match the indexes of countryCodes.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CheckOutActivity.this,
					android.R.layout.simple_spinner_item, countryNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCountry.setAdapter(adapter);
			// Until the server's address arrives the device locale's country is preselected; an
			// unknown country gives position 0, the first name alphabetically.
			spCountry.setSelection(indexOfCountry(Locale.getDefault().getCountry()));
		}

		/**
		 * Missing keys give empty text through optString, and a missing or unknown country gives
		 * position 0, so a partial address object never throws here.
		 */
		void fill(JSONObject address) {
			etFirstName.setText(address.optString("FirstName"));
			etLastName.setText(address.optString("LastName"));
			etAddress.setText(address.optString("Address"));
			etAddress2.setText(address.optString("Address2"));
			etCity.setText(address.optString("City"));
			etZipCode.setText(address.optString("ZipCode"));
			spCountry.setSelection(indexOfCountry(address.optString("Country")));
			etEmail.setText(address.optString("Email"));
			etPhone.setText(address.optString("Phone"));
		}

		/**
		 * The first required field left empty (every field but Address2), or null.
		 */
		EditText firstEmptyField() {
			// Checked top to bottom from first name to phone, so the message names the topmost
			// empty field; text of spaces only counts as empty because of trim.
			EditText[] required = { etFirstName, etLastName, etAddress, etCity, etZipCode, etEmail, etPhone };
			for (EditText field : required) {
				if (field.getText().toString().trim().length() == 0) {
					return field;
				}
			}
			return null;
		}

		/**
		 * Text is trimmed; the country is stored by English name, not code, and indexOfCountry
		 * accepts either when the object is read back.
		 */
		JSONObject toJson() throws JSONException {
			JSONObject address = new JSONObject();
			address.put("FirstName", etFirstName.getText().toString().trim());
			address.put("LastName", etLastName.getText().toString().trim());
			address.put("Address", etAddress.getText().toString().trim());
			address.put("Address2", etAddress2.getText().toString().trim());
			address.put("City", etCity.getText().toString().trim());
			address.put("ZipCode", etZipCode.getText().toString().trim());
			address.put("Country", countryNames.get(spCountry.getSelectedItemPosition()));
			address.put("Email", etEmail.getText().toString().trim());
			address.put("Phone", etPhone.getText().toString().trim());
			return address;
		}
	}

	/**
	 * Country names in English, sorted, and their ISO 3166 codes at the same positions.
	 */
	private final List<String> countryNames = new ArrayList<String>();
	private final List<String> countryCodes = new ArrayList<String>();

	private AddressForm billingForm, shippingForm;
	private CheckBox cbSameAsBilling;
	private LinearLayout llShipping;
	private Button btnContinue;

	private double total;
	private String product;
	private int cartId;

	/**
	 * The addresses being saved, handed to ReviewActivity once the server has them.
	 */
	private JSONObject billingObject, shippingObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_out);
		initTopViewBar();

		// Defaults when an extra is absent: total 0, Product null, cartId -1; all three are only
		// forwarded to ReviewActivity.
		total = getIntent().getDoubleExtra("total", 0);
		product = getIntent().getStringExtra("Product");
		cartId = getIntent().getIntExtra("cartId", -1);

		// Must run before the forms are built, since their constructors set adapters over
		// countryNames and look up the locale's country.
		loadCountries();
		billingForm = new AddressForm(R.id.checkout_billing_first_name, R.id.checkout_billing_last_name,
				R.id.checkout_billing_address, R.id.checkout_billing_address2, R.id.checkout_billing_city,
				R.id.checkout_billing_zip, R.id.checkout_billing_country, R.id.checkout_billing_email,
				R.id.checkout_billing_phone);
		shippingForm = new AddressForm(R.id.checkout_shipping_first_name, R.id.checkout_shipping_last_name,
				R.id.checkout_shipping_address, R.id.checkout_shipping_address2, R.id.checkout_shipping_city,
				R.id.checkout_shipping_zip, R.id.checkout_shipping_country, R.id.checkout_shipping_email,
				R.id.checkout_shipping_phone);
		cbSameAsBilling = (CheckBox) findViewById(R.id.checkout_same_as_billing);
		llShipping = (LinearLayout) findViewById(R.id.checkout_shipping_layout);
		btnContinue = (Button) findViewById(R.id.checkout_btn_continue);

		setActionListeners();
		// The forms show the device country and empty fields until the saved addresses reach
		// successCBwithMethod.
		CommunicationHandler.getInstance(this, CheckOutActivity.this).CallWSForGetBillingShippingDetails();
	}

	private void loadCountries() {
		List<String[]> countries = new ArrayList<String[]>();
		// Sorting name-and-code pairs rather than two separate lists keeps each code beside its
		// name.
		for (String code : Locale.getISOCountries()) {
			countries.add(new String[] { new Locale("", code).getDisplayCountry(Locale.ENGLISH), code });
		}
		Collections.sort(countries, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				// Case-insensitive order by English name.
				return a[0].compareToIgnoreCase(b[0]);
			}
		});
		for (String[] country : countries) {
			countryNames.add(country[0]);
			countryCodes.add(country[1]);
		}
	}

	/**
	 * Position of a country given by name or by code; 0 when it is not known.
	 */
	private int indexOfCountry(String country) {
		// Linear scan returning the first match by name or by code, ignoring case: a two-letter
		// code as from Locale.getCountry matches countryCodes, while a full name as stored by
		// toJson matches countryNames.
		for (int i = 0; i < countryNames.size(); i++) {
			if (countryNames.get(i).equalsIgnoreCase(country) || countryCodes.get(i).equalsIgnoreCase(country)) {
				return i;
			}
		}
		return 0;
	}

	private void setActionListeners() {
		cbSameAsBilling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked hides the shipping form; its fields keep their text, and saveAddresses
				// ignores them.
				llShipping.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddresses();
			}
		});
	}

	/**
	 * Refuses the first empty required field; otherwise sends both addresses to the server. With
	 * "same as billing" checked the shipping address is the billing one.
	 */
	private void saveAddresses() {
		boolean sameAsBilling = cbSameAsBilling.isChecked();
		// Billing is checked first, so with both forms incomplete only a billing field is
		// reported; the shipping form is checked only when it is in use.
		EditText empty = billingForm.firstEmptyField();
		if (empty == null && !sameAsBilling) {
			empty = shippingForm.firstEmptyField();
		}
		if (empty != null) {
			// The field's hint serves as its name in the message.
			Toast.makeText(this, getString(R.string.string_please_enter) + " " + empty.getHint(),
					Toast.LENGTH_SHORT).show();
			empty.requestFocus();
			return;
		}
		try {
			// With the box checked, shipping is a separate object built from the billing form, so
			// the flag put next goes into the billing object only.
			shippingObject = sameAsBilling ? billingForm.toJson() : shippingForm.toJson();
			billingObject = billingForm.toJson();
			billingObject.put("UseBillingAsShipping", sameAsBilling);
		} catch (JSONException e) {
			Log.e("Exception", e.getLocalizedMessage());
			return;
		}
		CommunicationHandler.getInstance(this, CheckOutActivity.this)
				.CallWSForSetBillingShippingDetails(shippingObject, billingObject);
	}

	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {
		try {
			JSONObject jResponse = new JSONObject(mResponse);
			// getString throws when ResponseCode is missing, sending the whole response to the
			// catch below; "000" marks success for both calls.
			String responseCode = jResponse.getString("ResponseCode");
			String responseMessage = jResponse.optString("ResponseMessage");
			if (mMethod.equalsIgnoreCase(Const.URL_GetUserBillingShippingDetails)) {
				// A user without saved addresses gets empty address objects, so an empty form.
				if (responseCode.equalsIgnoreCase("000")) {
					JSONObject data = jResponse.getJSONObject("Data");
					JSONObject billing = data.getJSONObject("BillingAddress");
					billingForm.fill(billing);
					// The flag is read from the billing object, where saveAddresses stores it;
					// changing the box fires the listener, which shows or hides the shipping form.
					cbSameAsBilling.setChecked(billing.optBoolean("UseBillingAsShipping"));
					shippingForm.fill(data.getJSONObject("ShippingAddress"));
				}
			} else if (mMethod.equalsIgnoreCase(Const.URL_SetUserBillingShippingDetails)) {
				if (responseCode.equalsIgnoreCase("000")) {
					// The country code comes from the billing spinner's position as it is when the
					// server answers, mapped through countryCodes.
					startActivity(new Intent(CheckOutActivity.this, ReviewActivity.class)
							.putExtra("total", total)
							.putExtra("Product", product)
							.putExtra("cartId", cartId)
							.putExtra("shippingObject", shippingObject.toString())
							.putExtra("billingObject", billingObject.toString())
							.putExtra("CountryCode", countryCodes.get(billingForm.spCountry.getSelectedItemPosition())));
					// Finishing removes the address step, so back from the review does not return
					// here.
					finish();
				} else {
					// A refused save shows the server's message, which optString makes empty when
					// absent.
					Toast.makeText(CheckOutActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * CommunicationHandler already shows the error; the form stays as it is.
	 */
	@Override
	public void failureCBwithMethod(String mMethod, String mError) {
	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {
	}
}
