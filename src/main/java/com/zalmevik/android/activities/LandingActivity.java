/*
 * Shows the app's entry screen and picks one of three ways to sign in. If email-password
 * credentials are saved, it hides the logo and options behind a splash and sends a sign-in request
 * at once. If a Facebook login is stored, it runs Facebook login again and checks the returned
 * user id against the saved one. Otherwise it shows the sign-in, register and Facebook buttons.
 * Server replies come back through successCBwithMethod and failureCBwithMethod, which act on the
 * request method. A successful sign-in replaces the stored user and album data, queues image
 * downloads, then sends the device token before moving on. Failures restart this screen or open
 * SignActivity.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.notification.RegistrationIntentService;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.GPSTracker;
import com.zalmevik.android.utils.IsAlbumExpired;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.volley.CommunicationHandler;
import com.zalmevik.android.volley.DownloadService;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback to CommunicationHandler, so every server reply started here lands
 * in successCBwithMethod, failureCBwithMethod or cacheCBwithMethod below.
 */
public class LandingActivity extends BaseAnalyticsActivity implements CommunicationHandler.CommunicationHandlerCallBack {
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private Button btnSignIn;
    private Button btnRegister;

    /**
     * Both Facebook flows register their callbacks on this one manager. It only delivers results
     * because onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;
    private LoginButton  loginBtn;

    /**
     * Holds the value returned by the remember-me sign-in call. Every other request goes through
     * CommunicationHandler.getInstance directly.
     */
    private CommunicationHandler communicationHandler;
    /**
     * Comes from the launching intent. It is read only after a successful token send, to choose
     * between NotificationsActivity and ClaimPhotosActivity.
     */
    private boolean isFromNotification = false;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker     profileTracker;

    /**
     * The local broadcast action the registration receiver filters on.
     */
    public  static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key the receiver reads to decide which registration message to show. A missing
     * key counts as false.
     */
    public  static final String SENT_TOKEN_TO_SERVER  = "sentTokenToServer";
    /**
     * Request code handed to the Play Services error dialog. onActivityResult sends every result
     * code to the Facebook callback manager and does nothing else with it.
     */
    private static final int    PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards registerReceiver against adding the same receiver twice. onPause resets it after
     * unregistering.
     */
    private boolean isReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // These three layouts are switched by the branch below: the splash is shown for automatic
        // sign-in, and the logo and options are shown for manual choice.
        RelativeLayout splashLayout = (RelativeLayout) findViewById(R.id.splash_screen);
        LinearLayout appLogo = (LinearLayout) findViewById(R.id.mySnapps_logo);
        LinearLayout loginOptions = (LinearLayout) findViewById(R.id.login_options);

        // Defaults to false when the activity was not started with this extra.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        // Reads the preference when the broadcast arrives, not when the receiver is created. It
        // therefore reflects whatever the registration service wrote before broadcasting.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean(SENT_TOKEN_TO_SERVER, false);
                if (sentToken) {
                    Const.displayMessage(context, "device successfully registered!");
                } else {
                    Const.displayMessage(context, "Error");
                }
            }
        };

        // Registration happens before the registration service is started. A local broadcast is
        // not kept for late receivers, so one sent before this call would be lost.
        registerReceiver();


        // Check for Google Play Services APK
        if (checkPlayServices()) {
            // get GCM device token
            Intent i = new Intent(this, RegistrationIntentService.class);
            startService(i);

        }

        // Must exist before either Facebook branch below calls registerCallback on it.
        callbackManager = CallbackManager.Factory.create();

        // Both trackers have empty handlers. They are started once here and stopped in onStop.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };

        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        // Remember-me is checked first, so when both it and the Facebook flag are set, the
        // email-password sign-in is used.
        if (DataAccessManager.getSPIsRememberMe(getApplicationContext()) == true) {
            appLogo.setVisibility(View.GONE);
            loginOptions.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
            // The first element is passed as the first sign-in argument and the second as the
            // second, so the stored array must hold at least two entries.
            String credentials[] = DataAccessManager.getSPRememberME(getApplicationContext());
            try {
                // The reply comes back asynchronously through this activity's callback methods.
                // Only a JSONException from building the request is caught here.
                communicationHandler = CommunicationHandler.getInstance(this, this).CallWSForSignIn(credentials[0], credentials[1]);
            } catch (JSONException e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
        } else if (DataAccessManager.getIsLoginWithFb(getApplicationContext()) == true) {
            appLogo.setVisibility(View.GONE);
            loginOptions.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
            // Login starts before the network check and before the callback is registered. The
            // result only reaches the callback later, through onActivityResult and
            // callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
            if (NetworkReachability.isNetworkAvailable(this)) {
                // The callback is registered only when a network is available. Without one, the
                // user gets a toast and the screen restarts with remember-me cleared.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String userId = accessToken.getUserId();
                        String fbLoginCredentials = DataAccessManager.getFbLoginCredentials(getApplicationContext());
                        // The stored id is compared with the one Facebook returned. A match signs
                        // in on the server with the token, passing the user id for both remaining
                        // arguments. A different account is logged out and the screen restarts.
                        if (fbLoginCredentials.equals(userId)) {
                            try {
                                CommunicationHandler.getInstance(LandingActivity.this, LandingActivity.this).CallWSForFbSignIn(accessToken.getToken(), userId, userId);
                            } catch (JSONException e) {
                                Log.e("Exception", e.getLocalizedMessage());
                            }
                        } else {
                            if (LoginManager.getInstance() != null && DataAccessManager.getIsLoginWithFb(getApplicationContext()) == true)
                                LoginManager.getInstance().logOut();

                            Toast.makeText(LandingActivity.this,getResources().getString(R.string.string_facebook_session_expired),Toast.LENGTH_SHORT).show();
                            // Restarts the screen after the mismatch toast.
                            startLandingActivity();
                        }

                    }

                    @Override
                    public void onCancel() {
                        // A cancelled or failed automatic Facebook login also restarts the screen
                        // instead of leaving the splash showing.
                        startLandingActivity();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        startLandingActivity();

                    }
                });
            }else
            {
                Toast.makeText(this,getResources().getString(R.string.string_no_network_available),Toast.LENGTH_SHORT).show();
                startLandingActivity();
            }
        } else {
            // No saved login: show the choices. initComponents must run first, because
            // prepareViews and setActionListeners use the views it looks up.
            appLogo.setVisibility(View.VISIBLE);
            loginOptions.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);
            initComponents();
            prepareViews();
            setActionListeners();
        }
    }


    // Registers the receiver for the GCM registration result
    private void registerReceiver() {
        if (!isReceiverRegistered) {
            // This is a LocalBroadcastManager registration, so only broadcasts sent inside this
            // app reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // SUCCESS means Play Services is available. Both failure paths return false, which skips
        // GCM registration. An unresolvable error also finishes the activity.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The dialog lets the user fix Play Services. The activity stays open, but token
                // registration is skipped for this launch.
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Clears remember-me, opens a fresh instance of this activity and finishes the current one.
     * onCreate then chooses its branch again with remember-me off.
     */
    private void startLandingActivity(){
        DataAccessManager.clearRememberMe(getApplicationContext());
        Intent intent = new Intent(LandingActivity.this,LandingActivity.class);
        startActivity(intent);
        finish();
    }
    private void initComponents(){
        // Logs the signing key hash each time it is called. prepareViews calls it again.
        keyHash();
        btnSignIn = (Button)findViewById(R.id.activity_landing_btn_signin);
        btnRegister = (Button)findViewById(R.id.activity_landing_btn_register);
        loginBtn = (LoginButton) findViewById(R.id.btn_login);
    }

    private void prepareViews(){
        keyHash();
        // The button asks for public_profile and email, while the automatic re-login in onCreate
        // asks only for public_profile.
        loginBtn.setReadPermissions(Arrays.asList("public_profile", "email"));
    }

    private void setActionListeners(){
        // Each button finishes this activity after starting the next one, so pressing back does
        // not return to the landing screen.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LandingActivity.this,SignActivity.class);
                startActivity(i);
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LandingActivity.this,RegistrationActivity.class);
                startActivity(i);
                finish();
            }
        });


        // A manual Facebook login saves the Facebook flag and the user id before calling the
        // server. These are the values onCreate's Facebook branch reads on the next launch. The
        // same id is passed twice, as in the automatic flow.
        loginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Profile profile = Profile.getCurrentProfile();
                DataAccessManager.setIsLoginWithFb(getApplicationContext(),true);
                String userId = accessToken.getUserId();
                DataAccessManager.setFbLoginCredentials(getApplicationContext(),userId);

                try {
                    CommunicationHandler.getInstance(LandingActivity.this, LandingActivity.this).CallWSForFbSignIn(accessToken.getToken(), userId, userId);
                } catch (JSONException e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }

            @Override
            public void onCancel() {
                startLandingActivity();
            }

            @Override
            public void onError(FacebookException error) {
                // Shows the exception's text to the user before restarting the screen.
                Toast.makeText(LandingActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                startLandingActivity();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, neither the login button callback nor the LoginManager callback
        // registered in onCreate would ever be called.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported in the matching onStart and onStop pair.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Stops the trackers started in onCreate.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // unregister GCM broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Cleared so that a later call to registerReceiver registers the receiver again.
        isReceiverRegistered = false;
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Computes an SHA digest of each certificate the app is signed with and Base64-encodes it with
     * flags 0, the default mode, which ends the text with a line break. This is the key hash that
     * Facebook login setup uses. It is only logged, and any failure is logged and ignored.
     */
    private void keyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String FBKEYHASH = new String(Base64.encode(md.digest(),0));
                Log.e("hash key", FBKEYHASH);
                System.out.println("FBKEYHASH :--"+FBKEYHASH);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found",e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e){
            Log.e("exception", e.toString());
        }
    }

    @Override
    public void successCBwithMethod(final String method, final String response) {
        if (response != null) {
            // The token send is the last step of sign-in. Any non-null reply moves on and finishes
            // this screen.
            if (method.equalsIgnoreCase(Const.URL_SendToken)) {
                if(isFromNotification)
                {
                    Intent i = new Intent(LandingActivity.this,NotificationsActivity.class);
                    startActivity(i);
                }else
                {
                    Intent i = new Intent(LandingActivity.this, ClaimPhotosActivity.class);
                    startActivity(i);
                }
                finish();
            } else if (method.equalsIgnoreCase(Const.URL_Authenticate)) {
                try {
                    String responseCode = null;
                    String responseMessage = null;
                    // Any key missing from the reply makes getString throw a JSONException. The
                    // outer catch only logs it, so the screen stays on the splash.
                    JSONObject Jresponse = new JSONObject(response);
                    responseCode = Jresponse.getString("ResponseCode");
                    responseMessage = Jresponse.getString("ResponseMessage");
                    System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
                    // "000" is the success code. Any other code switches remember-me off and goes
                    // to SignActivity.
                    if (responseCode.equalsIgnoreCase("000")) {

                        String partnerUserId = Jresponse.getString("PartnerUserID");
                        DataAccessManager.setPartnerUserIdByKey(getApplicationContext(), partnerUserId);

                        String userName = Jresponse.getJSONObject("Data").getJSONObject("User").getString("UserName");
                        // Tags later analytics hits with the user name, using the tracker from
                        // BaseAnalyticsActivity, and records a sign-in event.
                        gaTracker.set("&uid",userName);
                        sendEventAction("UX","User Sign In",userName,null);
                        // Empties the in-memory album and image containers before the new user's
                        // data is loaded.
                        AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
                        ImageBeanContainer.getImageBeanContainer().clearImageBena();


                        JSONObject UserData = Jresponse.getJSONObject("Data");
                        JSONArray array = UserData.getJSONArray("SubStoreDetails");
                        // Stored data is cleared before the user and albums are inserted, so the
                        // previous user's rows do not mix with the new ones.
                        DataAccessManager.clearData();
                        DataAccessManager.insertUserInfo(UserData.getJSONObject("User"));
                        // With sub-stores, the token is sent only after the album insert reports
                        // completion. With none, it is sent at once in the else branch.
                        if (array.length() > 0) {
                            ArrayList<String> listItemarray = new ArrayList<String>();
                            try {
                                // Builds the list in order: each sub-store's thumbnail, then a
                                // thumbnail URL and a full URL for each image. For example, two
                                // sub-stores with 3 and 0 images give 1 + 6 + 1 = 8 entries. A
                                // parse error partway through leaves a partial list, which is
                                // still downloaded.
                                for (int i = 0; i < array.length(); i++) {
                                    listItemarray.add(array.getJSONObject(i).getString("SubStoreThumb"));
                                    JSONArray subArray = array.getJSONObject(i).getJSONArray("ImageDetailList");
                                    for (int j = 0; j < subArray.length(); j++) {
                                        listItemarray.add(subArray.getJSONObject(j).getString("ImageThumbnailUrl"));
                                        listItemarray.add(subArray.getJSONObject(j).getString("ImageUrl"));
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("Exception", e.getLocalizedMessage());
                            }
                            Intent downloadIntent = new Intent(this, DownloadService.class);
                            // The whole URL list goes to DownloadService as one ArrayList extra.
                            downloadIntent.putExtra("imageData", listItemarray);
                            startService(downloadIntent);

                            DataAccessManager.insertAlbumData(this, array, new DataAccessManager.OnDataInserted() {
                                @Override
                                public void onDataInserted() {
                                    try {
                                        if ((DataAccessManager.getDeviceToken(getApplicationContext()) != null) || (DataAccessManager.getDeviceToken(getApplicationContext()) != "")) {
                                            // A GPSTracker is created for this request to supply
                                            // the coordinates, and longitude is passed before
                                            // latitude.
                                            GPSTracker gpsTracker = new GPSTracker(LandingActivity.this);
                                            CommunicationHandler.getInstance(LandingActivity.this, LandingActivity.this).CallWSForSendToken(gpsTracker.getLongitude(), gpsTracker.getLatitude());
                                            System.out.println("AAAAAAA" +DataAccessManager.getDeviceToken(getApplicationContext()));
                                            // Runs the album expiry check after the token request
                                            // has been queued.
                                            IsAlbumExpired isAlbumExpired = new IsAlbumExpired();
                                            isAlbumExpired.isAlbumExpired();

                                        }
                                    } catch (JSONException e) {
                                        Log.e("Exception", e.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                        else
                        {
                            try {
                                if ((DataAccessManager.getDeviceToken(getApplicationContext()) != null) || (DataAccessManager.getDeviceToken(getApplicationContext()) != "")) {
                                    GPSTracker gpsTracker = new GPSTracker(LandingActivity.this);
                                    CommunicationHandler.getInstance(LandingActivity.this, LandingActivity.this).CallWSForSendToken(gpsTracker.getLongitude(), gpsTracker.getLatitude());
                                    System.out.println("AAAAAAA" +DataAccessManager.getDeviceToken(getApplicationContext()));
                                    IsAlbumExpired isAlbumExpired = new IsAlbumExpired();
                                    isAlbumExpired.isAlbumExpired();
                                }
                            } catch (JSONException e) {
                                Log.e("Exception", e.getLocalizedMessage());
                            }

                        }
                    } else {
                        // Posted to the UI thread because it starts an activity and finishes this
                        // one, so it works whichever thread delivered the reply.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DataAccessManager.setSpIsRememberMe(getApplicationContext(), false);
                                Intent signInIntent = new Intent(LandingActivity.this, SignActivity.class);
                                startActivity(signInIntent);
                                finish();
                            }
                        });

                    }

                } catch (JSONException e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }else if (method.equalsIgnoreCase(Const.URL_FACEBOOK_LOGIN) ||method.equalsIgnoreCase(Const.URL_GOOGLE_LOGIN) ) {
                try {
                    JSONObject Jresponse = new JSONObject(response);
                    String responseCode = Jresponse.getString("ResponseCode");
                    final String responseMessage = Jresponse.getString("ResponseMessage");

                    System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
                    if (responseCode.equalsIgnoreCase("000")) {

                        String partnerUserId = Jresponse.getString("PartnerUserID");
                        DataAccessManager.setPartnerUserIdByKey(getApplicationContext(), partnerUserId);


                        BitmapBeanContainer.getBitmapBeanContainer().clearBitmap();
                        AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
                        ImageBeanContainer.getImageBeanContainer().clearImageBena();

                        // Turns remember-me off and the Facebook flag on, so on the next launch
                        // onCreate takes the Facebook branch.
                        DataAccessManager.setSpIsRememberMe(getApplicationContext(), false);
                        DataAccessManager.setIsLoginWithFb(getApplicationContext(), true);

                        JSONObject UserData = Jresponse.getJSONObject("Data");
                        JSONArray array = UserData.getJSONArray("SubStoreDetails");
                        DataAccessManager.clearData();
                        DataAccessManager.insertUserInfo(UserData.getJSONObject("User"));
                        if (array.length() > 0) {
                            ArrayList<String> listItemarray = new ArrayList<String>();
                            // Same URL order as the email flow: the sub-store thumbnail, then a
                            // thumbnail and a full URL for each image.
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
                                Log.e("Exception", e.getLocalizedMessage());
                            }
                            Intent downloadIntent = new Intent(this, DownloadService.class);
                            downloadIntent.putExtra("imageData", listItemarray);
                            startService(downloadIntent);

                            // As in the email flow, the token send waits until the album data has
                            // been inserted.
                            DataAccessManager.insertAlbumData(this, array, new DataAccessManager.OnDataInserted() {
                                @Override
                                public void onDataInserted() {
                                    try {
                                        if ((DataAccessManager.getDeviceToken(getApplicationContext()) != null) || (DataAccessManager.getDeviceToken(getApplicationContext()) != "")) {
                                            GPSTracker gpsTracker = new GPSTracker(LandingActivity.this);
                                            CommunicationHandler.getInstance(LandingActivity.this, LandingActivity.this).CallWSForSendToken(gpsTracker.getLongitude(), gpsTracker.getLatitude());
                                            System.out.println("AAAAAAA" +DataAccessManager.getDeviceToken(getApplicationContext()));

                                            IsAlbumExpired isAlbumExpired = new IsAlbumExpired();
                                            isAlbumExpired.isAlbumExpired();

                                        }
                                    } catch (JSONException e) {
                                        Log.e("Exception", e.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                        else
                        {
                            try {
                                if ((DataAccessManager.getDeviceToken(getApplicationContext()) != null) || (DataAccessManager.getDeviceToken(getApplicationContext()) != "")) {
                                    GPSTracker gpsTracker = new GPSTracker(LandingActivity.this);
                                    CommunicationHandler.getInstance(LandingActivity.this, LandingActivity.this).CallWSForSendToken(gpsTracker.getLongitude(), gpsTracker.getLatitude());
                                    System.out.println("AAAAAAA" +DataAccessManager.getDeviceToken(getApplicationContext()));
                                    IsAlbumExpired isAlbumExpired = new IsAlbumExpired();
                                    isAlbumExpired.isAlbumExpired();
                                }
                            } catch (JSONException e) {
                                Log.e("Exception", e.getLocalizedMessage());
                            }

                        }
                    } else {
                        // Only the toast is posted to the UI thread. The logout and the restart
                        // run on the thread that delivered the reply.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LandingActivity.this, responseMessage, Toast.LENGTH_SHORT).show();

                            }
                        });
                        // Logs out of Facebook so the next attempt does not reuse the rejected
                        // session, then restarts the screen with remember-me cleared.
                        if (LoginManager.getInstance() != null && DataAccessManager.getIsLoginWithFb(getApplicationContext()) == true)
                            LoginManager.getInstance().logOut();
                        startLandingActivity();
                    }
                } catch (JSONException e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }
        }
    }


    /**
     * Builds an OK-only dialog that cannot be dismissed by tapping outside it or pressing back.
     * The message view is looked up only after show(), because the dialog's views do not exist
     * before that.
     */
    public void showOkAlert(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton((getResources().getString(R.string.string_ok)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        CustomeTextView titleView = (CustomeTextView)builder.show().findViewById(android.R.id.message);
        if(titleView != null){
            // Centers the message both horizontally and vertically, and only when the view was
            // found.
            titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void failureCBwithMethod(String mMethod, String mError) {
        // A failed token send still continues to ClaimPhotosActivity regardless of
        // isFromNotification. A failed sign-in leaves the splash for SignActivity, or for the
        // sign-in options after Facebook.
        if (mMethod.equalsIgnoreCase(Const.URL_SendToken))
        {
            // A failed token send still goes on to ClaimPhotosActivity.
            Intent i = new Intent(LandingActivity.this, ClaimPhotosActivity.class);
            startActivity(i);
            finish();
        }
        else if (mMethod.equalsIgnoreCase(Const.URL_Authenticate))
        {
            // A failed email sign-in leaves the splash for the manual sign-in screen.
            startActivity(new Intent(LandingActivity.this, SignActivity.class));
            finish();
        }
        else if (mMethod.equalsIgnoreCase(Const.URL_FACEBOOK_LOGIN))
        {
            // A failed Facebook login restarts this screen with remember-me cleared.
            startLandingActivity();
        }
    }

    @Override
    public void cacheCBwithMethod(String mMethod, String mResponse) {

    }

}
