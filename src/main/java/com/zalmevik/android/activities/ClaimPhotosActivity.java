/*
 * Screen where the user types or scans a claim code and sends it to be validated together with the
 * stored user id. The public static ScanResult string carries a code into the text field: onResume
 * copies it in, and the scan button, the gallery button, a sent claim and onStop all reset it to
 * empty. The server's reply comes back through successCBwithMethod, which reads ResponseCode and
 * ResponseMessage. On "000" for the claim-QR method it stores the returned sub-store list, clears
 * three in-memory bean containers and opens the gallery. Other codes become toasts, and the
 * failure and cache callbacks do nothing.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.volley.CommunicationHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimPhotosActivity extends BaseAnalyticsActivity implements CommunicationHandler.CommunicationHandlerCallBack
{

	Button btnClaim;
	EditText etCoupanCode;
	ImageView ivScan;
	Button btnGoToGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_claim_photos);
		initComponents();
		prepareViews();
		setActionListeners();
	}

	private void initComponents()
	{
		etCoupanCode = (EditText) findViewById(R.id.activity_claim_photos_et_enter_code);
		btnClaim = (Button) findViewById(R.id.activity_claim_photos_btn_cliam_photo);
		ivScan = (ImageView) findViewById(R.id.activity_claim_photos__scan_code);
		btnGoToGallery = (Button) findViewById(R.id.activity_claim_photos_btn_go_to_gallery);
	}

	private void prepareViews()
	{

	}

	private void setActionListeners()
	{
		btnClaim.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only a field with text is sent; an empty field shows a toast asking for a code.
				if (!etCoupanCode.getText().equals("") && etCoupanCode.getText().length() > 0)
				{

					try
					{
						// The handler is given this activity as both context and callback, so the
						// reply arrives in successCBwithMethod below.
						CommunicationHandler.getInstance(ClaimPhotosActivity.this, ClaimPhotosActivity.this).CallWSForCouponValidaation(
								etCoupanCode.getText().toString(), DataAccessManager.getUserId());
						// The analytics event is sent only after the request call returned without
						// a JSONException, and it uses the code as its label.
						sendEventAction("Feature", "Claim", etCoupanCode.getText().toString(), null);
					}
					catch (JSONException e)
					{
						Log.e("Exception", e.getLocalizedMessage());
					}
					// Emptying ScanResult here means the next onResume clears the field instead of
					// refilling it with a code that was already claimed.
					ScanResult="";
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_please_enter_claim_code), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		ivScan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Resetting ScanResult before leaving means the field is empty on return unless
				// ScanResult is set again in the meantime.
				ScanResult = "";
				startActivity(new Intent(ClaimPhotosActivity.this, ScanOptionActivity.class));
			}
		});
		
		btnGoToGallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScanResult = "";
				// The gallery is opened with fromGallery set to true, and this screen finishes, so
				// Back does not return here.
				startActivity(new Intent(ClaimPhotosActivity.this, MyGalleryActivity.class).putExtra("fromGallery", true));
				finish();
			}
		});
	}
	/**
	 * Being public and static, the value outlives this activity instance and can be set from other
	 * classes; it is read in onResume and emptied in onStop.
	 */
	public static String ScanResult="";
	
	@Override
	protected void onStop() {
		super.onStop();
		// Any code held in ScanResult when this screen stops is dropped.
		ScanResult="";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen; an empty ScanResult clears whatever was typed.
		etCoupanCode.setText(ScanResult);
	}

	
	@Override
	public void failureCBwithMethod(String mMethod, String mError)
	{
		
	}

	@Override
	public void successCBwithMethod(String method, String response)
	{
		// A null response is ignored without any message.
		if (response != null)
		{
			try
			{
				JSONObject Jresponse = new JSONObject(response);
				String responseCode = Jresponse.getString("ResponseCode");
				final String  responseMessage = Jresponse.getString("ResponseMessage");

				System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
				// Codes are compared ignoring case. A "000" reply to any method other than the
				// claim-QR URL does nothing.
				if (responseCode.equalsIgnoreCase("000"))
				{

					if (method.equalsIgnoreCase(Const.URL_ClaimQRCode))
					{
						// The reply must contain Data.SubStoreDetails as an array; if a key is
						// missing, a JSONException is thrown and is logged in the catch below.
						JSONArray array = Jresponse.getJSONObject("Data").getJSONArray("SubStoreDetails");
						DataAccessManager.insertAlbumData(this, array, new DataAccessManager.OnDataInserted()
						{
							
							@Override
							public void onDataInserted()
							{
								// The containers are cleared only after the insert reports it is
								// done, just before the gallery opens.
								BitmapBeanContainer.getBitmapBeanContainer().clearBitmap();
								AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
								ImageBeanContainer.getImageBeanContainer().clearImageBena();
								startActivity(new Intent(ClaimPhotosActivity.this, MyGalleryActivity.class));
							}
						});

					}

				}
				else if (responseCode.equalsIgnoreCase("104"))
				{
					// The toast is posted with runOnUiThread, which runs it at once if this is
					// already the UI thread and otherwise queues it there.
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(ClaimPhotosActivity.this,
									getResources().getString(R.string.string_no_photos_associated_with_this_code), Toast.LENGTH_SHORT).show();
						}
					});

				}
				else if (responseCode.equalsIgnoreCase("105"))
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(ClaimPhotosActivity.this,
									getResources().getString(R.string.string_code_is_expired), Toast.LENGTH_SHORT).show();
						}
					});

				}
				else if (responseCode.equalsIgnoreCase("106"))
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(ClaimPhotosActivity.this,
									getResources().getString(R.string.string_photos_associated_with_this_code_already_claimed), Toast.LENGTH_SHORT)
									.show();
						}
					});

				}
				else
				{

					// For any code not handled above, the server's own message text is shown.
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Toast.makeText(ClaimPhotosActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			catch (JSONException e1)
			{
				Log.e("Exception", e1.getLocalizedMessage());
			}
		}

	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse)
	{
		
	}
}
