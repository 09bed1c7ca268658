/*
 * Lets a user ask for a password reset by email. The entered address is checked locally, then sent
 * through CommunicationHandler with this activity as the callback. A response code of "000"
 * returns to SignActivity with a confirmation toast, while any other code shows the server's
 * message. Both the back link and the back key go to SignActivity and finish this screen.
 */
package com.zalmevik.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.volley.CommunicationHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements CommunicationHandler.CommunicationHandlerCallBack {

	private CustomeTextView alreadyRegistedTV;
	LinearLayout linBack;
	TextView tvRegNow;
	Button btnContinue;
	EditText etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		alreadyRegistedTV = (CustomeTextView) findViewById(R.id.tv_already_registered);
		linBack = (LinearLayout) findViewById(R.id.activity_forgot_password_lin_back);
		tvRegNow = (TextView) findViewById(R.id.activity_forgot_password_tv_reg_now);
		btnContinue = (Button) findViewById(R.id.activity_forgot_password_btn_continue);
		etEmail = (EditText) findViewById(R.id.activity_forgot_password_et_username);
	}

	private void prepareViews() {
		// Puts the app name into the placeholder of the message string.
		alreadyRegistedTV.setText(String.format(getResources().getString(R.string.activity_forgot_password_tv_message), getResources().getString(R.string.app_name)));
	}

	private void setActionListeners() {
		linBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForgotPasswordActivity.this, SignActivity.class));
				finish();
			}
		});

		tvRegNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForgotPasswordActivity.this, RegistrationActivity.class));
				finish();
			}
		});

		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or all-space entry gets the "enter email" toast; the second test
				// repeats what the trimmed length check already covers.
				if ((etEmail.getText().toString().trim().length() > 0) && !etEmail.getText().toString().trim().equalsIgnoreCase("")) {

					// The pattern has to match the whole untrimmed text, so an address with
					// leading or trailing spaces gets the proper-address toast.
					if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches()) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_enter_proper_email_address), Toast.LENGTH_SHORT).show();
					} else {
						try {
							// This activity is both the context and the callback, so the reply
							// arrives in successCBwithMethod; the untrimmed text is what gets
							// sent.
							CommunicationHandler.getInstance(ForgotPasswordActivity.this, ForgotPasswordActivity.this).CallWSForForgotPassWord(etEmail.getText().toString());
						} catch (JSONException e) {
							Log.e("Exception", e.getLocalizedMessage());
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_enter_email_address), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * This function gets called from CommunicationHandler after result
	 */
	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {

		// A null response is ignored and leaves the user on this screen.
		if (mResponse != null) {
			try {
				final JSONObject Jresponse = new JSONObject(mResponse);
				// getString throws JSONException when either key is missing, which the catch below
				// only logs.
				String responseCode = Jresponse.getString("ResponseCode");
				final String responseMessage = Jresponse.getString("ResponseMessage");
				System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);

				if (responseCode.equalsIgnoreCase("000")) { // success
					startActivity(new Intent(ForgotPasswordActivity.this, SignActivity.class));
					Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.string_password_sent_to_your_email_address), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Posted with runOnUiThread so the toast shows on the UI thread whatever
					// thread the callback arrives on.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ForgotPasswordActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
						}
					});

				}
			} catch (JSONException e) {
				Log.e("Exception", e.getLocalizedMessage());
			}
		}

	}

	/**
	 * Failure and cached responses are ignored, so neither shows anything to the user.
	 */
	@Override
	public void failureCBwithMethod(String mMethod, String mError) {
	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {
	}
	
	/**
	 * The back key returns to sign-in, the same as the back link.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(ForgotPasswordActivity.this, SignActivity.class));
		finish();

	}

}
