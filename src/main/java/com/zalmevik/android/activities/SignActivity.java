/*
 * Signs a user in by email and password and, on success, prepares local data before moving on. The
 * button listener validates the input and calls the authenticate service, and successCBwithMethod
 * then handles two replies in turn. The authenticate reply stores the user, the remember-me values
 * and the album data, and queues image downloads. Once the album data is inserted, it sends the
 * device token with GPS coordinates. The send-token reply, or its failure, opens either
 * notifications or claimed photos, depending on how the screen was launched. The sign-in button
 * stays unclickable from submission until a reply or error re-enables it. Back, the back link and
 * the other text links each replace this screen with another.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.GPSTracker;
import com.zalmevik.android.utils.IsAlbumExpired;
import com.zalmevik.android.volley.CommunicationHandler;
import com.zalmevik.android.volley.DownloadService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseAnalyticsActivity implements CommunicationHandler.CommunicationHandlerCallBack{

    EditText etUserName, etPassword;
    Button btnSignIn;
    CheckBox cbRemMe;
    TextView tvForgPass, tvRegNow;
    LinearLayout linBack;

    /**
     * Kept from the sign-in call so that successCBwithMethod can dismiss its dialog at the end of
     * every reply.
     */
    CommunicationHandler communicationHandler;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ProgressBar mRegistrationProgressBar;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    private boolean isReceiverRegistered;
    /**
     * Set from the launching intent; decides whether a completed sign-in opens
     * NotificationsActivity or ClaimPhotosActivity.
     */
    private boolean isFromNotification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initComponents();
        prepareViews();
        setActionListeners();
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initComponents() {
        btnSignIn = (Button) findViewById(R.id.activity_sign_btn_singin);
        etUserName = (EditText) findViewById(R.id.activity_sign_et_username);
        etPassword = (EditText) findViewById(R.id.activity_sign_et_password);
        tvForgPass = (TextView) findViewById(R.id.activity_sign_tv_for_pass);
        tvRegNow = (TextView) findViewById(R.id.activity_forgot_password_tv_reg_now);
        linBack = (LinearLayout) findViewById(R.id.activity_sign_lin_back);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void prepareViews() {
        // Prefills the email from the first remembered value; the password is not restored here.
        etUserName.setText(DataAccessManager.getSPRememberME(this)[0]);

        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);

    }

    private void setActionListeners() {
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("=========> btn clicked");

                // The checks run in order and stop at the first failure: blank email, then an
                // email not matching Patterns.EMAIL_ADDRESS, then the password.
                if (etUserName.getText().toString().trim().equals("") || etUserName.getText().toString().trim().length() <= 0) {
                    showOkAlert(getResources().getString(R.string.string_enter_email_address));
                } else {
                    if (!Patterns.EMAIL_ADDRESS.matcher(etUserName.getText().toString().trim()).matches()) {
                        showOkAlert(getResources().getString(R.string.string_enter_proper_email_address));
                    } else {
                        // Blank means empty after trimming, but the length is counted untrimmed,
                        // so '1234567 ' (eight characters) passes while 'abc' fails.
                        if (etPassword.getText().toString().trim().equals("") || etPassword.getText().length() < 8) {
                            showOkAlert(getResources().getString(R.string.string_enter_at_least_8_character));
                        } else {
                            // Stays unclickable until a reply or error re-enables it, so repeated
                            // taps cannot fire further requests meanwhile.
                            btnSignIn.setClickable(false);
                            try {
                                // The returned handler is stored so the loading dialog can be
                                // dismissed when the reply arrives.
                                communicationHandler = CommunicationHandler.getInstance(SignActivity.this, SignActivity.this).CallWSForSignIn(etUserName.getText().toString(), etPassword.getText().toString());
                            } catch (JSONException e) {
                                Log.e("Exception",e.getLocalizedMessage());
                                btnSignIn.setClickable(true);
                            }
                        }
                    }
                }
            }
        });

        tvForgPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link starts its target and finishes this screen, so going back from the
                // target does not return here.
                startActivity(new Intent(SignActivity.this, ForgotPasswordActivity.class));
                finish();
            }
        });

        tvRegNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignActivity.this, RegistrationActivity.class));
                finish();
            }
        });

        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignActivity.this, LandingActivity.class));
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back behaves like the back link: LandingActivity replaces this screen instead of the
        // system default of simply closing it.
        startActivity(new Intent(SignActivity.this, LandingActivity.class));
        finish();
    }

    @Override
    public void successCBwithMethod(String method, String response) {
        // A null response only re-enables the button; the dialog is still dismissed at the end.
        if (response != null) {
            // Arrives second, after authentication succeeded and the token was sent; it re-enables
            // the button and moves to the next screen.
            if (method.equalsIgnoreCase(Const.URL_SendToken)) {
                btnSignIn.setClickable(true);
                if(isFromNotification) {
                    startActivity(new Intent(SignActivity.this, NotificationsActivity.class));
                } else{
                    startActivity(new Intent(SignActivity.this, ClaimPhotosActivity.class));
                }
                finish();
            } else if (method.equalsIgnoreCase(Const.URL_Authenticate)) {
                try {
                    JSONObject Jresponse = new JSONObject(response);
                    String responseCode = Jresponse.getString("ResponseCode");

                    final String responseMessage = Jresponse.getString("ResponseMessage");

                    System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);

                    // '000' is the only code treated as success; any other code shows the server's
                    // ResponseMessage to the user.
                    if (responseCode.equalsIgnoreCase("000")) {
                        String partnerUserId = Jresponse.getString("PartnerUserID");
                        DataAccessManager.setPartnerUserIdByKey(getApplicationContext(), partnerUserId);

                        String userName = Jresponse.getJSONObject("Data").getJSONObject("User").getString("UserName");
                        // The user name becomes the analytics user id and is sent with a sign-in
                        // event.
                        gaTracker.set("&uid", userName);
                        sendEventAction("UX", "User Sign In", userName, null);

                        // The cached album and image containers are cleared before the new user's
                        // data is stored.
                        AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
                        ImageBeanContainer.getImageBeanContainer().clearImageBena();

                        // Remember-me is switched on and both the email and password are stored;
                        // prepareViews reads the email back on the next launch.
                        DataAccessManager.setSpIsRememberMe(getApplicationContext(), true);
                        DataAccessManager.setSPRememberMeValues(getApplicationContext(), etUserName.getText().toString(), etPassword.getText().toString());

                        JSONObject UserData = Jresponse.getJSONObject("Data");
                        // getJSONArray throws if SubStoreDetails is absent; that lands in the
                        // outer catch, which re-enables the button.
                        final JSONArray array = UserData.getJSONArray("SubStoreDetails");
                        DataAccessManager.clearData();
                        DataAccessManager.insertUserInfo(UserData.getJSONObject("User"));
                        if (array.length() > 0) {
                            // URLs are collected per substore: its thumbnail first, then the
                            // thumbnail and full URL of each image. One substore with two images
                            // gives 1 + 2×2 = 5 entries.
                            ArrayList<String> listItemarray = new ArrayList<>();
                            try {
                                for (int i = 0; i < array.length(); i++) {
                                    listItemarray.add(array.getJSONObject(i).getString("SubStoreThumb"));
                                    JSONArray subArray = array.getJSONObject(i).getJSONArray("ImageDetailList");
                                    for (int j = 0; j < subArray.length(); j++) {
                                        listItemarray.add(subArray.getJSONObject(j).getString("ImageThumbnailUrl"));
                                        listItemarray.add(subArray.getJSONObject(j).getString("ImageUrl"));
                                    }
                                }

                            } catch (JSONException e) {
                                // A malformed entry stops the collection, but the URLs gathered so
                                // far are still handed to DownloadService below.
                                Log.e("Exception",e.getLocalizedMessage());
                                btnSignIn.setClickable(true);
                            }
                            Intent downloadIntent = new Intent(SignActivity.this, DownloadService.class);
                            downloadIntent.putExtra("imageData", listItemarray);
                            startService(downloadIntent);

                            // The token is only sent from the insertion callback, so it always
                            // follows the album data being stored.
                            DataAccessManager.insertAlbumData(this, array, new DataAccessManager.OnDataInserted() {
                                @Override
                                public void onDataInserted() {
                                    try {
                                        if (DataAccessManager.getDeviceToken(getApplicationContext()) != null || DataAccessManager.getDeviceToken(getApplicationContext()) != "") {
                                            // The coordinates are read at this moment and passed
                                            // longitude first.
                                            GPSTracker gps = new GPSTracker(SignActivity.this);

                                            CommunicationHandler.getInstance(SignActivity.this, SignActivity.this).CallWSForSendToken(gps.getLongitude(), gps.getLatitude());

                                            System.out.println("AAAAAAA" + DataAccessManager.getDeviceToken(getApplicationContext()));
                                            IsAlbumExpired isAlbumExpired = new IsAlbumExpired();
                                            isAlbumExpired.isAlbumExpired();
                                        }
                                    } catch (JSONException e) {
                                        Log.e("Exception",e.getLocalizedMessage());
                                        btnSignIn.setClickable(true);
                                    }
                                }
                            });

                        } else {
                            // With no substores the album insert is skipped and the token is sent
                            // straight away.
                            try {
                                if (DataAccessManager.getDeviceToken(getApplicationContext()) != null || DataAccessManager.getDeviceToken(getApplicationContext()) != "") {
                                    GPSTracker gps = new GPSTracker(SignActivity.this);

                                    CommunicationHandler.getInstance(SignActivity.this, this).CallWSForSendToken(gps.getLongitude(), gps.getLatitude());

                                    System.out.println("AAAAAAA" + DataAccessManager.getDeviceToken(getApplicationContext()));
                                    IsAlbumExpired isAlbumExpired = new IsAlbumExpired();
                                    isAlbumExpired.isAlbumExpired();
                                }
                            } catch (JSONException e) {
                                Log.e("Exception",e.getLocalizedMessage());
                                btnSignIn.setClickable(true);
                            }
                        }

                    } else {
                        // The alert and the button change are posted to the UI thread together.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOkAlert(responseMessage);
                                btnSignIn.setClickable(true);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.e("Exception",e.getLocalizedMessage());
                    btnSignIn.setClickable(true);
                }
            }
        } else {
            btnSignIn.setClickable(true);
        }
        // Runs for every reply, including the send-token one.
        communicationHandler.dismissDialog();
    }

    @Override
    public void failureCBwithMethod(String mMethod, String mError) {
        // Any failure re-enables the button. A failed token send still moves on to the same screen
        // a successful one would, while a failed authentication leaves the user here.
        btnSignIn.setClickable(true);
        if (mMethod.equalsIgnoreCase(Const.URL_SendToken)) {
            if(isFromNotification) {
                startActivity(new Intent(SignActivity.this, NotificationsActivity.class));
            }else{
               startActivity(new Intent(SignActivity.this, ClaimPhotosActivity.class));
            }
            finish();
        }
    }

    @Override
    public void cacheCBwithMethod(String mMethod, String mResponse) {

    }

    /**
     * Shows a message the user has to acknowledge with OK, since cancelable is turned off.
     */
    public void showOkAlert(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.show();
        // The message view only exists once the dialog is shown, so the centering happens after
        // show(); the null check covers a layout without that id.
        TextView messageText = (TextView) alert
                .findViewById(android.R.id.message);
        if (messageText != null)
            messageText.setGravity(Gravity.CENTER);
    }
}
