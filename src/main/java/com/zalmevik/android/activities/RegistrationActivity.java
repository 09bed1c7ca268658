/*
 * Runs the sign-up screen: it fills the gender and nationality spinners, turns two sentences into
 * privacy-policy and terms links, and checks the form in a fixed order before sending a
 * registration request through the CommunicationHandler singleton. Replies come back through the
 * callback methods, keyed by the request's URL constant, and form a chain: a successful
 * registration triggers a sign-in, a successful sign-in stores the user and album data and then
 * sends the device token with GPS coordinates, and that step opens ClaimPhotosActivity whether it
 * succeeds or fails. Any other failure re-enables the register button and shows the server's
 * message in an OK-only alert.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmevik.android.R;
import com.zalmevik.android.SpinnerAdapter;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.dialogs.PrivacyPolicyDialog;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.GPSTracker;
import com.zalmevik.android.volley.CommunicationHandler;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the callback object to CommunicationHandler.getInstance, so every
 * network reply for this screen arrives in successCBwithMethod, failureCBwithMethod or
 * cacheCBwithMethod.
 */
public class RegistrationActivity extends BaseAnalyticsActivity implements CommunicationHandler.CommunicationHandlerCallBack {
    EditText etName;
    EditText etLastName;
    Button btnRegister;
    EditText etMail;
    EditText etPassword;
    EditText etRePassword;
    LinearLayout linBack;
    Spinner spinnerGender;
    /**
     * Index 0 holds the prompt text rather than a real choice; the register handler treats spinner
     * position 0 as "nothing chosen" and sends an empty string.
     */
    ArrayList<String> listGender;
    Spinner spNationality;
    /**
     * Same layout as listGender: position 0 is the prompt, and each later spinner position maps
     * straight to the string at that index, which is what gets sent.
     */
    ArrayList<String> listNationality;
    /**
     * Its checked state is both a required condition in validation and the subscribe flag in the
     * request.
     */
    private CheckBox promotionalMailCheckBox;
    /**
     * Kept as fields only so onStop can dismiss whichever dialog is open; each link tap replaces
     * the reference with a new dialog.
     */
    private PrivacyPolicyDialog privacyPolicyDialog,  termsAndConditionsDialog;
    private CustomeTextView tc1, pp1, tc2, pp2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initComponents, because every findViewById there looks up
        // views in this layout and would return null without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        initComponents();
        prepareViews();
        setActionListeners();

    }
    /**
     * Attaches two click handlers to substrings of completeString and makes the view dispatch taps
     * to them. Both parts must occur in the string: if one is missing, indexOf returns -1 and
     * setSpan rejects the negative start. Returns the same view it was given.
     */
    public static TextView createLink(TextView targetTextView, String completeString,
                                 String partToClick1, String partToClick2,
                                 ClickableSpan clickableAction1, ClickableSpan clickableAction2) {

        SpannableString spannableString = new SpannableString(completeString);

        // The span runs from the first occurrence to the end of the last one, so a part that
        // appears twice covers everything between. Example: in "Please view our Privacy Policy and
        // Terms", "Privacy Policy" gives start 16 and end 16 + 14 = 30.
        int startPosition1 = completeString.indexOf(partToClick1);
        int endPosition1 = completeString.lastIndexOf(partToClick1) + partToClick1.length();

        int startPosition2 = completeString.indexOf(partToClick2);
        int endPosition2 = completeString.lastIndexOf(partToClick2) + partToClick2.length();

        // SPAN_INCLUSIVE_EXCLUSIVE only matters if text is later inserted at the span edges; for
        // this fixed text it simply marks the range as clickable.
        spannableString.setSpan(clickableAction1, startPosition1, endPosition1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableAction2, startPosition2, endPosition2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        targetTextView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan.onClick,
        // so the links would be coloured but would do nothing.
        targetTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return targetTextView;
    }

    /**
     * Looks up all form views, builds the two link handlers and applies them to both agreement
     * texts, then fills and attaches the spinner adapters. It must run before setActionListeners,
     * which reads these fields.
     */
    private void initComponents() {
        btnRegister = (Button) findViewById(R.id.activity_registration_btn_register);
        etName = (EditText) findViewById(R.id.activity_registration_et_name);
        etLastName = (EditText) findViewById(R.id.activity_registration_et_lastname);
        etMail = (EditText) findViewById(R.id.activity_registration_et_mail);
        etPassword = (EditText) findViewById(R.id.activity_registration_et_password);
        etRePassword = (EditText) findViewById(R.id.activity_registration_et_repassword);
        linBack = (LinearLayout) findViewById(R.id.activity_registration_lin_back);
        spNationality = (Spinner) findViewById(R.id.activity_registration_sp_nationality);
        spinnerGender = (Spinner) findViewById(R.id.activity_registration_spinner_gender);
        promotionalMailCheckBox = (CheckBox) findViewById(R.id.privacyPolicyCheckBox);
        CustomeTextView privacyPolicyAndTermsAndConditionsTV = (CustomeTextView) findViewById(R.id.privacy_policy_and_terms_and_conditions);
        CustomeTextView privacyPolicyAndTermsAndConditionsTV1 = (CustomeTextView) findViewById(R.id.privacy_policy_and_terms_and_conditions1);

        // Link Click Actions

        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // super sets the default link styling (underline and link colour); the colour is
                // overridden afterwards, so only the underline comes from the default.
                super.updateDrawState(textPaint);
                int linkColor = ContextCompat.getColor(RegistrationActivity.this, R.color.btn_text_color);
                textPaint.setColor(linkColor);
            }

            @Override
            public void onClick(View widget) {
                // Each tap builds a new dialog instead of reusing the earlier one. The close
                // listener is empty, so closing the dialog does nothing to this screen.
                privacyPolicyDialog = new PrivacyPolicyDialog(RegistrationActivity.this, PrivacyPolicyDialog.ContentType.PRIVACY_POLICY, new PrivacyPolicyDialog.privacyListener() {
                    @Override
                    public void onCloseButtonPressed() {

                    }
                });
                privacyPolicyDialog.setCancelable(true);
                // The title is removed and the window is made full-screen before show(), so the
                // dialog opens without a title bar and covers the status bar.
                privacyPolicyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                privacyPolicyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                privacyPolicyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                privacyPolicyDialog.show();
            }
        };
        ClickableSpan termsAndConditionsClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                int linkColor = ContextCompat.getColor(RegistrationActivity.this, R.color.btn_text_color);
                textPaint.setColor(linkColor);
            }

            @Override
            public void onClick(View widget) {
                // Same dialog class and setup as the privacy span, but opened with the
                // TERMS_AND_CONDITIONS content type.
                termsAndConditionsDialog = new PrivacyPolicyDialog(RegistrationActivity.this, PrivacyPolicyDialog.ContentType.TERMS_AND_CONDITIONS, new PrivacyPolicyDialog.privacyListener() {
                    @Override
                    public void onCloseButtonPressed() {

                    }
                });
                termsAndConditionsDialog.setCancelable(true);
                termsAndConditionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                termsAndConditionsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                termsAndConditionsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                termsAndConditionsDialog.show();
            }
        };

        // Both agreement texts share the same two span objects, so a tap in either text opens the
        // same pair of dialogs and overwrites the same fields.
        createLink(privacyPolicyAndTermsAndConditionsTV, getResources().getString(R.string.please_view_our_privacy_policy_and_terms_and_conditions), getResources().getString(R.string.privacy_policy), getResources().getString(R.string.terms_and_conditions), privacyPolicyClickableSpan, termsAndConditionsClickableSpan);
        createLink(privacyPolicyAndTermsAndConditionsTV1, getResources().getString(R.string.privacy_policy_and_terms_and_conditions), getResources().getString(R.string.privacy_policy), getResources().getString(R.string.terms_and_conditions), privacyPolicyClickableSpan, termsAndConditionsClickableSpan);


        // The order here fixes what each spinner position means: position 1 is the male string and
        // position 2 the female string.
        listGender = new ArrayList<>();
        listGender.add(getResources().getString(R.string.string_gender));
        listGender.add(getResources().getString(R.string.string_male_gender));
        listGender.add(getResources().getString(R.string.string_female_gender));

        // The spinner shows entries in exactly this insertion order, and the register handler
        // reads the chosen position back from this list, so reordering entries changes which value
        // is sent for a given position.
        listNationality = new ArrayList<>();
        listNationality.add(getResources().getString(R.string.string_nationality));
        listNationality.add("Afghan");
        listNationality.add("Albanian");
        listNationality.add("Algerian");
        listNationality.add("American");
        listNationality.add("Andorrans");
        listNationality.add("Angolans");
        listNationality.add("Argentines");
        listNationality.add("Armenians");
        listNationality.add("Aromanians");
        listNationality.add("Arubans");
        listNationality.add("Australians");
        listNationality.add("Austrians");
        listNationality.add("Azeris");
        listNationality.add("Bahamians");
        listNationality.add("Bahrainis");
        listNationality.add("Bangladeshis");
        listNationality.add("Barbadians");
        listNationality.add("Belarusians");
        listNationality.add("Belgians");
        listNationality.add("Belizeans");
        listNationality.add("Bermudians");
        listNationality.add("Boers");
        listNationality.add("Bosniaks");
        listNationality.add("Brazilians");
        listNationality.add("Bretons");
        listNationality.add("British");
        listNationality.add("British Virgin Islanders");
        listNationality.add("Bulgarians");
        listNationality.add("Burmeses");
        listNationality.add("Macedonian Bulgarians");
        listNationality.add("Burkinab\ufffds");
        listNationality.add("Burundians");
        listNationality.add("Cambodians");
        listNationality.add("Cameroonians");
        listNationality.add("Canadians");
        listNationality.add("Catalans");
        listNationality.add("Cape Verdeans");
        listNationality.add("Chadians");
        listNationality.add("Chileans");
        listNationality.add("Chinese");
        listNationality.add("Colombians");
        listNationality.add("Comorians");
        listNationality.add("Congolese");
        listNationality.add("Croatians");
        listNationality.add("Cubans");
        listNationality.add("Cypriots");
        listNationality.add("Turkish Cypriots");
        listNationality.add("Czechs");
        listNationality.add("Danes");
        listNationality.add("Dominicans (Republic)");
        listNationality.add("Dominicans (Commonwealth)");
        listNationality.add("Dutch");
        listNationality.add("East Timorese");
        listNationality.add("Ecuadorians");
        listNationality.add("Egyptians");
        listNationality.add("Emiratis");
        listNationality.add("English");
        listNationality.add("Eritreans");
        listNationality.add("Estonians");
        listNationality.add("Ethiopians");
        listNationality.add("Faroese");
        listNationality.add("Finns");
        listNationality.add("Finnish Swedish");
        listNationality.add("Fijian");
        listNationality.add("Filipino");
        listNationality.add("French citizen");
        listNationality.add("Georgian");
        listNationality.add("German");
        listNationality.add("Baltic German");
        listNationality.add("Ghanaian");
        listNationality.add("Gibraltar");
        listNationality.add("Greek");
        listNationality.add("Greek Macedonian");
        listNationality.add("Grenadian");
        listNationality.add("Guatemalan");
        listNationality.add("Guianese (French)");
        listNationality.add("Guinean");
        listNationality.add("Guinea-Bissau national");
        listNationality.add("Guyanese");
        listNationality.add("Haitian");
        listNationality.add("Hondurans");
        listNationality.add("Hong Kong");
        listNationality.add("Hungarian");
        listNationality.add("Icelander");
        listNationality.add("Indian");
        listNationality.add("Indonesians");
        listNationality.add("Iranians (Persians)");
        listNationality.add("Arabs");
        listNationality.add("Irish");
        listNationality.add("Israelis");
        listNationality.add("Italians");
        listNationality.add("Ivoirians");
        listNationality.add("Jamaicans");
        listNationality.add("Japanese");
        listNationality.add("Jordanians");
        listNationality.add("Kazakhs");
        listNationality.add("Kenyans");
        listNationality.add("Koreans");
        listNationality.add("Kosovo Albanians");
        listNationality.add("Kurds");
        listNationality.add("Kuwaitis");
        listNationality.add("Lao");
        listNationality.add("Latvians");
        listNationality.add("Lebanese");
        listNationality.add("Liberians");
        listNationality.add("Libyans");
        listNationality.add("Liechtensteiners");
        listNationality.add("Lithuanians");
        listNationality.add("Luxembourgers");
        listNationality.add("Macedonians");
        listNationality.add("Malagasy");
        listNationality.add("Malaysians");
        listNationality.add("Malawians");
        listNationality.add("Maldivians");
        listNationality.add("Malians");
        listNationality.add("Maltese");
        listNationality.add("Manx");
        listNationality.add("Mauritians");
        listNationality.add("Mexicans");
        listNationality.add("Moldovans");
        listNationality.add("Moroccans");
        listNationality.add("Mongolians");
        listNationality.add("Montenegrins");
        listNationality.add("Namibians");
        listNationality.add("Nepalese");
        listNationality.add("New Zealanders");
        listNationality.add("Nicaraguans");
        listNationality.add("Nigeriens");
        listNationality.add("Nigerians");
        listNationality.add("Norwegians");
        listNationality.add("Pakistanis");
        listNationality.add("Palauans");
        listNationality.add("Palestinians");
        listNationality.add("Panamanians");
        listNationality.add("Papua New Guineans");
        listNationality.add("Paraguayans");
        listNationality.add("Peruvians");
        listNationality.add("Poles");
        listNationality.add("Portuguese");
        listNationality.add("Puerto Ricans");
        listNationality.add("Quebecers");
        listNationality.add("R\ufffdunionnais");
        listNationality.add("Romanians");
        listNationality.add("Russians");
        listNationality.add("Baltic Russians");
        listNationality.add("Rwandans");
        listNationality.add("Salvadorans");
        listNationality.add("S\ufffdo Tom\ufffd and Pr\ufffdncipe");
        listNationality.add("Saudis");
        listNationality.add("Scots");
        listNationality.add("Senegalese");
        listNationality.add("Serbs");
        listNationality.add("Sierra Leoneans");
        listNationality.add("Singaporeans");
        listNationality.add("Slovaks");
        listNationality.add("Slovenes");
        listNationality.add("Somalis");
        listNationality.add("South Africans");
        listNationality.add("Spaniards");
        listNationality.add("Sri Lankans");
        listNationality.add("St Lucians");
        listNationality.add("Sudanese");
        listNationality.add("Suriname");
        listNationality.add("Swede");
        listNationality.add("Swiss");
        listNationality.add("Syrians");
        listNationality.add("Taiwanese");
        listNationality.add("Tanzanian");
        listNationality.add("Thai");
        listNationality.add("Tibetan");
        listNationality.add("Tobagonian");
        listNationality.add("Trinidadian");
        listNationality.add("Tunisian");
        listNationality.add("Turk");
        listNationality.add("Tuvaluan");
        listNationality.add("Ugandan");
        listNationality.add("Ukrainian");
        listNationality.add("Uruguayan");
        listNationality.add("Uzbek");
        listNationality.add("Vanuatuans");
        listNationality.add("Venezuelans");
        listNationality.add("Vietnamese");
        listNationality.add("Welsh");
        listNationality.add("Yemenis");
        listNationality.add("Zambians");
        listNationality.add("Zimbabwean");

        // The adapters wrap the same list objects the click handler indexes into, so a spinner
        // position and a list index always refer to the same entry.
        SpinnerAdapter adapter = new SpinnerAdapter(listGender, RegistrationActivity.this);
        SpinnerAdapter adapterNationality = new SpinnerAdapter(listNationality, RegistrationActivity.this);

        spinnerGender.setAdapter(adapter);
        spNationality.setAdapter(adapterNationality);
    }

    /**
     * Empty; onCreate still calls it between initComponents and setActionListeners.
     */
    private void prepareViews() {
    }

    /**
     * Wires the register button to the validation and request chain, and the back area to a return
     * to SignActivity.
     */
    private void setActionListeners() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("=========> btn clicked");
                // The checks run in this order: first name, last name, e-mail present, e-mail
                // format, password present, password length, confirmation present, confirmation
                // match, checkbox. The first one that fails shows its alert and stops the handler,
                // so only one message appears per tap. The presence tests trim the text first, so
                // a field holding only spaces counts as empty.
                if (etName.getText().toString().trim().length() > 0 && !etName.getText().toString().trim().equalsIgnoreCase("")) {
                    if (etLastName.getText().toString().trim().length() > 0 && !etLastName.getText().toString().trim().equalsIgnoreCase("")) {
                        if (etMail.getText().toString().trim().length() > 0 && !etMail.getText().toString().trim().equalsIgnoreCase("")) {
                            // The format check runs on the untrimmed text, so an address with
                            // surrounding spaces passes the presence test but fails here.
                            if (!Patterns.EMAIL_ADDRESS.matcher(etMail.getText()).matches()) {
                                showOkAlert(getResources().getString(R.string.string_enter_proper_email_address));
                            } else if (etPassword.getText().toString().trim().equals("") || etPassword.getText().toString().trim().length() <= 0) {
                                showOkAlert(getResources().getString(R.string.string_enter_password));
                            } else if (etPassword.getText().length() < 8) {
                                showOkAlert(getResources().getString(R.string.string_enter_at_least_8_character));
                            } else if (etRePassword.getText().toString().trim().length() <= 0) {
                                showOkAlert(getResources().getString(R.string.string_re_enter_password_message));
                            } else if (!etRePassword.getText().toString().equals(etPassword.getText().toString())) {
                                showOkAlert(getResources().getString(R.string.string_password_does_not_match));
                            } else if (!promotionalMailCheckBox.isChecked()) {
                                showOkAlert(getResources().getString(R.string.please_accept_our_privacy_policy_to_proceed));
                            } else {
                                try {

                                    String gender = "";
                                    String nationality = "";
                                    // Position 0 is the prompt, so the empty default stays.
                                    // Otherwise the list entry at the same index is used; for
                                    // example, gender position 2 yields the third list entry, the
                                    // female string.
                                    if(spinnerGender.getSelectedItemPosition()!=0){
                                        gender = listGender.get(spinnerGender.getSelectedItemPosition());
                                    }
                                    if(spNationality.getSelectedItemPosition()!=0){
                                        nationality = listNationality.get(spNationality.getSelectedItemPosition());
                                    }
                                    // Validation above already required the box to be ticked, so
                                    // when this line is reached the flag is 1.
                                    int isPromotionalMailSubscribe = 0;
                                    if(promotionalMailCheckBox.isChecked()){
                                        isPromotionalMailSubscribe = 1;
                                    }
                                    // The names, e-mail and password are sent as typed, without
                                    // trimming. The reply comes back in successCBwithMethod or
                                    // failureCBwithMethod under Const.URL_REGISTER.
                                    CommunicationHandler.getInstance(RegistrationActivity.this, RegistrationActivity.this).CallWSForRegistration(etName.getText().toString(), etLastName.getText().toString(),
                                            etMail.getText().toString(), etPassword.getText().toString(), gender, nationality, isPromotionalMailSubscribe);
                                } catch (JSONException e) {
                                    // JSONException here comes from the request call itself; the
                                    // button is made clickable again so the user can retry.
                                    Log.e("Exception", e.getLocalizedMessage());
                                    btnRegister.setClickable(true);
                                }
                            }
                        } else {
                            showOkAlert(getResources().getString(R.string.string_enter_email_address));
                        }
                    } else {
                        showOkAlert(getResources().getString(R.string.string_enter_last_name));
                    }
                } else {
                    showOkAlert(getResources().getString(R.string.string_enter_first_name));
                }
            }
        });
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity for closing, so startActivity still runs from
                // this context and opens SignActivity in its place.
                finish();
                startActivity(new Intent(RegistrationActivity.this, SignActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key only runs the default handling, which closes this screen; unlike the
        // back area, it does not start SignActivity.
        super.onBackPressed();
    }

    @Override
    public void successCBwithMethod(String method, String response) {
        System.out.println("response-> " + response);
        if (response != null) {
            try {
                // Last link of the chain: the token was accepted, so the user goes on to claiming
                // photos and this screen closes.
                if (method.equalsIgnoreCase(Const.URL_SendToken)) {
                    btnRegister.setClickable(true);
                    startActivity(new Intent(RegistrationActivity.this, ClaimPhotosActivity.class));
                    finish();
                } else if (method.equalsIgnoreCase(Const.URL_Authenticate)) {
                    // ResponseCode "000" means success; any other code shows ResponseMessage.
                    // getString throws if either key is missing, which sends control to the outer
                    // catch.
                    final JSONObject Jresponse = new JSONObject(response);
                    String responseCode = Jresponse.getString("ResponseCode");
                    final String responseMessage = Jresponse.getString("ResponseMessage");
                    System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
                    if (responseCode.equalsIgnoreCase("000")) {
                        // The remember-me values are read from the form fields, which still hold
                        // what was typed, because sign-in was started right after registration
                        // using those same fields.
                        DataAccessManager.setSpIsRememberMe(getApplicationContext(), true);
                        DataAccessManager.setSPRememberMeValues(getApplicationContext(), etMail.getText().toString(), etPassword.getText().toString());
                        final JSONObject UserData = Jresponse.getJSONObject("Data");
                        JSONArray array = UserData.getJSONArray("SubStoreDetails");
                        // The in-memory bitmap, album and image containers and the stored data are
                        // cleared before the new user's data is inserted, so nothing from an
                        // earlier account is mixed in.
                        BitmapBeanContainer.getBitmapBeanContainer().clearBitmap();
                        AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
                        ImageBeanContainer.getImageBeanContainer().clearImageBena();
                        DataAccessManager.clearData();

                        DataAccessManager.insertUserInfo(UserData.getJSONObject("User"));

                        // When there are sub-stores, the token is sent only after insertAlbumData
                        // reports completion through its callback; with an empty array it is sent
                        // right away in the else branch.
                        if (array.length() > 0) {
                            DataAccessManager.insertAlbumData(RegistrationActivity.this, array, new DataAccessManager.OnDataInserted() {
                                @Override
                                public void onDataInserted() {
                                    try {
                                        if(DataAccessManager.getDeviceToken(getApplicationContext())!=null || DataAccessManager.getDeviceToken(getApplicationContext())!=""){
                                            // GPSTracker supplies the longitude and latitude sent
                                            // with the token. The reply arrives as
                                            // Const.URL_SendToken, and both the success and the
                                            // failure callback then open ClaimPhotosActivity.
                                            GPSTracker tracker = new GPSTracker(RegistrationActivity.this);
                                            CommunicationHandler.getInstance(RegistrationActivity.this, RegistrationActivity.this).CallWSForSendToken(tracker.getLongitude(), tracker.getLatitude());
                                        }
                                    } catch (JSONException e) {
                                        Log.e("Exception", e.getLocalizedMessage());
                                        btnRegister.setClickable(true);
                                    }
                                }
                            });
                        } else {
                            DataAccessManager.insertUserInfo(UserData.getJSONObject("User"));
                            try {
                                if(DataAccessManager.getDeviceToken(getApplicationContext())!=null || DataAccessManager.getDeviceToken(getApplicationContext())!=""){
                                    GPSTracker tracker = new GPSTracker(RegistrationActivity.this);
                                    CommunicationHandler.getInstance(RegistrationActivity.this, RegistrationActivity.this).CallWSForSendToken(tracker.getLongitude(), tracker.getLatitude());
                                }
                            } catch (JSONException e) {
                                Log.e("Exception", e.getLocalizedMessage());
                                btnRegister.setClickable(true);
                            }
                        }
                    } else {
                        // Routed through runOnUiThread, so the alert is built on the main thread
                        // whichever thread delivered the callback; runOnUiThread runs the task at
                        // once if it is already on that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnRegister.setClickable(true);
                                showOkAlert(responseMessage);
                            }
                        });
                    }
                } else if (method.equalsIgnoreCase(Const.URL_REGISTER)) {
                    // Registration reply: on "000" the app signs in with the same e-mail and
                    // password, and that reply returns here under Const.URL_Authenticate.
                    final JSONObject Jresponse = new JSONObject(response);
                    String responseCode = Jresponse.getString("ResponseCode");
                    final String responseMessage = Jresponse.getString("ResponseMessage");
                    System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
                    if (responseCode.equalsIgnoreCase("000")) {
                        // The returned object is not used, but getJSONObject throws if "Data" is
                        // missing or is not an object, so such a reply ends in the catch below
                        // instead of starting the sign-in.
                        Jresponse.getJSONObject("Data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CommunicationHandler.getInstance(RegistrationActivity.this, RegistrationActivity.this).CallWSForSignIn(etMail.getText().toString(), etPassword.getText().toString());
                                } catch (JSONException e) {
                                    Log.e("Exception", e.getLocalizedMessage());
                                    btnRegister.setClickable(true);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnRegister.setClickable(true);
                                showOkAlert(responseMessage);
                            }
                        });
                    }

                }
            } catch (JSONException e) {
                // Any missing or mistyped key in the replies above lands here; the chain stops and
                // the button becomes clickable so the user can try again.
                Log.e("Exception", e.getLocalizedMessage());
                btnRegister.setClickable(true);
            }
        } else {
            // A null response stops the chain without any alert; only the button is re-enabled.
            btnRegister.setClickable(true);
        }
    }

    
    @Override
    protected void onStart() {
        // Analytics must be reported after super.onStart so the activity is started before it is
        // counted.
        super.onStart();
        // Reports activity start to Google Analytics
        GoogleAnalytics.getInstance(this)
                .reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any link dialog still open is closed when the activity stops; the null checks cover the
        // case where no link was ever tapped.
        if (privacyPolicyDialog != null && privacyPolicyDialog.isShowing()) {
            privacyPolicyDialog.dismiss();
        }
        if (termsAndConditionsDialog != null && termsAndConditionsDialog.isShowing()) {
            termsAndConditionsDialog.dismiss();
        }
        // Reports activity stop to Google Analytics
        GoogleAnalytics.getInstance(this)
                .reportActivityStop(this);
    }

    @Override
    public void failureCBwithMethod(String mMethod, final String mError) {
        // The button is re-enabled first, whatever request failed.
        btnRegister.setClickable(true);
        // A failed token send still moves on to ClaimPhotosActivity, because by then registration
        // and sign-in have already succeeded and the user data is stored.
        if (mMethod.equalsIgnoreCase(Const.URL_SendToken)) {
            startActivity(new Intent(RegistrationActivity.this, ClaimPhotosActivity.class));
            finish();
        } else {
            // Every other failure (registration or sign-in) shows the error text on the main
            // thread and leaves the user on the form.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOkAlert(mError);
                }
            });
        }
    }

    @Override
    public void cacheCBwithMethod(String mMethod, String mResponse) {

    }
    /**
     * Shows message text with a single OK button. The dialog cannot be dismissed with back or an
     * outside tap, so OK is the only way to close it.
     */
    public void showOkAlert(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The message TextView exists only after show() builds the dialog, so centring happens
        // afterwards; the null check covers a dialog layout without a view under
        // android.R.id.message.
        AlertDialog alertDialog = builder.show();
        TextView tvOfMsg = (TextView) alertDialog.findViewById(android.R.id.message);
        if (tvOfMsg != null) {
            tvOfMsg.setGravity(Gravity.CENTER);
        }
    }
}
