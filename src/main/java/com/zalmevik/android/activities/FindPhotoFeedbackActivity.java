/*
 * Builds a feedback form at runtime from a JSON definition, validates what the user enters and
 * submits it as JSON, with an optional picture sent as base64 PNG text. The definition comes
 * either from CommunicationHandler, whose reply lands in successCBwithMethod, or from the stored
 * draft read in onResume. In both cases generateView is the single builder. It walks the master
 * lists and the TicketFormFields array, adds one widget per option to llMain and records each
 * widget as a FormObject in arrayObjects. Validation, serialization, reset and checkbox
 * persistence all walk arrayObjects in that same creation order, so arrayObjects must exist before
 * generateView runs. The venue spinner's selection decides what the location spinner lists,
 * through updateLocationList and filterLocationList.
 */
package com.zalmevik.android.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.android.ImagePickerUtility;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.FeedBackMasterData;
import com.zalmevik.android.bean.FormObject;
import com.zalmevik.android.bean.SiteFeedBackMasterData;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.CustomeEditext;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.DatePicker;
import com.zalmevik.android.volley.CommunicationHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form built at runtime from a server definition. While the screen is in the background
 * (the image picker included), the draft lives in DataAccessManager (definition and values) and in
 * SharedPreferences named after app_name (image and checkbox states), so onResume can rebuild and
 * prefill the form.
 */
public class FindPhotoFeedbackActivity extends SmartSuperActivity
        implements CommunicationHandler.CommunicationHandlerCallBack, View.OnClickListener {

    /**
     * Preview of the attached picture. generateImageView reassigns it on every build, so it always
     * refers to the preview of the most recently built form.
     */
    private ImageView imageView;
    private RelativeLayout imageViewLayout;
    private ImageView removeImageView;
    /**
     * llMain receives every generated widget and is emptied before each rebuild. generateView
     * makes llBottom visible once the capture-time master has at least one entry.
     */
    private LinearLayout llBottom, llMain;

    /**
     * Initial date for the date dialog. It starts as today and then follows the last date picked.
     * month is zero-based, as Calendar returns it.
     */
    int year, month, day;
    /**
     * Tag (field id) of the site spinner. It is used to look up that spinner's saved value in the
     * draft.
     */
    private int locationTag;
    /**
     * Captured once in initComponents. Its time is the latest date the date dialog allows.
     */
    Calendar c;
    private Spinner locationSpinner;
    private Button btnCancel, btnReset, btnSave, chooseBtn;
    /**
     * feedBackFormFieldData is the form definition. feedBackFormFieldDataValue is the stored draft
     * of entered values, whose TicketFormFieldValues array getFormFieldData searches by field id.
     */
    private JSONObject feedBackFormFieldData, feedBackFormFieldDataValue;
    /**
     * All sites from SiteMaster. Unlike the other master lists, it has no placeholder entry.
     */
    private ArrayList<SiteFeedBackMasterData> arrSiteMasters;
    /**
     * The capture-time, persons and venue lists each begin with a placeholder at index 0 whose
     * value is empty. filteredLocationList holds the placeholder followed by the sites of the
     * venue currently shown.
     */
    private ArrayList<FeedBackMasterData> arrCaptureTimeMasters, arrNumberOfPersonsMasters, arrVenueMasters, filteredLocationList;
    /**
     * Every generated control, in creation order. Checkbox keys and checkbox value numbers depend
     * on this order.
     */
    private ArrayList<FormObject> arrayObjects;
    private Button dateBtn;

    /**
     * True while the form is being rebuilt from a stored draft, so the generators prefill their
     * widgets. Reset sets it back to false.
     */
    private boolean isRegenerateData = false;
    /**
     * Index of the restored site within filteredLocationList. updateLocationList applies it once
     * and then resets it to 0.
     */
    private int locationSelectedPosition;
    /**
     * The picture currently attached, or null for none. It is encoded into the submission, into
     * the draft preferences and into the saved instance state.
     */
    private Bitmap mBitmap;
    private ImagePickerUtility mImagePicker;
    /**
     * Copy of the bitmap read back from preferences or from the saved instance state.
     */
    private Bitmap restoreBitmap;
    /**
     * Bundle key under which onSaveInstanceState keeps mBitmap.
     */
    private String BITMAP_STORAGE_KEY = "mBitMap";

    /**
     * Sets up only the fixed layout and its buttons. The generated form is built in onResume,
     * which always runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findphotofeedback);
        initComponents();
        initTopViewBar();
        prepareViews();
        setActionListeners();

    }

    /**
     * Drops the control list and the rebuild flag together with the screen.
     */
    @Override
    protected void onDestroy() {
        isRegenerateData = false;
        arrayObjects = null;
        super.onDestroy();
    }

    /**
     * Seeds the date dialog with today's date and looks up the fixed containers and the three
     * action buttons.
     */
    private void initComponents() {
        c = Calendar.getInstance();

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        llMain = (LinearLayout) findViewById(R.id.feedback_main);
        llBottom = (LinearLayout) findViewById(R.id.feedback_bottom);
        btnCancel = (Button) findViewById(R.id.feedback_btn_cancel);
        btnReset = (Button) findViewById(R.id.feedback_btn_reset);
        btnSave = (Button) findViewById(R.id.feedback_btn_save);
    }

    private void prepareViews() {

    }

    private void setActionListeners() {
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    /**
     * Chooses between two paths. If a definition is available, the form is rebuilt with prefilled
     * values. Otherwise an empty control list is created and the definition is requested from the
     * server, and the form is built when the reply arrives in successCBwithMethod.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Returns the stored string for the key. A null or empty result means no draft definition
        // is stored.
        String feedBackFormFieldDataString = DataAccessManager.getFeedBackData(FindPhotoFeedbackActivity.this, "feedBackFormFieldData");


        if (feedBackFormFieldDataString != null && !feedBackFormFieldDataString.isEmpty()) {
            try {
                // If the value string fails to parse, the exception is logged and
                // feedBackFormFieldData keeps the definition. The form is then rebuilt without
                // prefilled values.
                feedBackFormFieldData = new JSONObject(feedBackFormFieldDataString);
                String feedBackFormFieldDataValueString = DataAccessManager.getFeedBackData(FindPhotoFeedbackActivity.this, "feedBackFormData");
                feedBackFormFieldDataValue = new JSONObject(feedBackFormFieldDataValueString);

            } catch (JSONException e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
        }

        // Also true when the definition arrived from the server earlier in this same instance,
        // even if no copy is stored.
        if (feedBackFormFieldData != null) {
            // onResume runs again after returning from the image picker. Without clearing, every
            // field would be appended a second time.
            llMain.removeAllViews();
            isRegenerateData = true;
            // A new list because the old widgets were just removed. Keeping them would make
            // validation and serialization read detached views.
            arrayObjects = new ArrayList<FormObject>();
            generateView(feedBackFormFieldData);

            //Restore code

            SharedPreferences pref = getSharedPreferences(getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);

            //Get Image from preference
            if (pref.getString("imageBitmap", null) != null) {
                // Decodes the stored picture into restoreBitmap. generateImageView above has
                // already shown it whenever mBitmap was null.
                restoreBitmap = getImageBitmapFromString(pref.getString("imageBitmap", null));
            }


        } else {
            arrayObjects = new ArrayList<FormObject>();
            // The reply comes back through successCBwithMethod with method URL_FEEDBACK_FORM,
            // which then builds the form.
            CommunicationHandler.getInstance(this, this).CallWSForGetFeedbackForm();
        }
    }

    /**
     * onResume rebuilds the form from the draft, so the draft is saved whenever the screen goes to
     * the background without finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Skipping the save while finishing keeps the draft that Cancel, Back or a successful
        // submit just cleared from being written again.
        if (!isFinishing()) SaveFeedBackData();
    }


    /**
     * Keeps the attached picture across recreation of the activity. onRestoreInstanceState runs
     * before onResume, so generateImageView finds it in mBitmap.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        //get and outState.putParcelable our bitmap
        outState.putParcelable(BITMAP_STORAGE_KEY, mBitmap);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored picture becomes both the attached image and the restore copy.
        mBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
        restoreBitmap = mBitmap;
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * Parses the reply envelope, which must carry ResponseCode and ResponseMessage; a missing key
     * or malformed JSON is only logged. On success it dispatches on the method URL. On any other
     * code it shows the server's message and changes nothing.
     */
    @Override
    public void successCBwithMethod(String mMethod, String response) {
        try {
            if (response != null) {
                JSONObject Jresponse = new JSONObject(response);
                String responseCode = Jresponse.getString("ResponseCode");
                String responseMessage = Jresponse.getString("ResponseMessage");

                System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);

                if (responseCode.equalsIgnoreCase("000")) { //Success

                    // After a successful submit, the stored definition and values are cleared and
                    // the stored picture is set to null before finishing. onPause then skips
                    // saving because the activity is finishing.
                    if (mMethod.equalsIgnoreCase(Const.URL_SAVE_FEEDBACK_FORM)) {
                        Toast.makeText(FindPhotoFeedbackActivity.this, getResources().getString(R.string.string_your_feedback_has_been_successfully_submitted), Toast.LENGTH_LONG).show();
                        clearFormData();
                        mBitmap = null;
                        saveImage();
                        finish();
                    } else if (mMethod.equalsIgnoreCase(Const.URL_FEEDBACK_FORM)) {
                        // Builds the widgets into the arrayObjects list that onResume created
                        // before the request. The definition is kept afterwards so that
                        // SaveFeedBackData can store it.
                        JSONObject data = Jresponse.getJSONObject("Data");
                        generateView(data);
                        feedBackFormFieldData = data;

                    }

                } else { //Failure
                    Toast.makeText(FindPhotoFeedbackActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            Log.e("Exception", e.getLocalizedMessage());
        }

    }

    /**
     * Storing null under both keys makes onResume's null-or-empty check treat the draft as absent.
     * Checkbox and picture preferences are not touched here.
     */
    private void clearFormData() {
        DataAccessManager.saveFeedBackData(FindPhotoFeedbackActivity.this, null, "feedBackFormFieldData");
        DataAccessManager.saveFeedBackData(FindPhotoFeedbackActivity.this, null, "feedBackFormData");
    }


    @Override
    public void failureCBwithMethod(String mMethod, String mError) {

    }

    @Override
    public void cacheCBwithMethod(String mMethod, String mResponse) {

    }

    /**
     * Reads the four master arrays first, because the field loop passes them to the spinners, and
     * then walks TicketFormFields. A missing key throws JSONException, which is only logged.
     * Widgets added before that point stay on screen and the rest of the form is skipped.
     */
    private void generateView(JSONObject data) {

        try {
            JSONArray jsonArrayCaptureTime = data.getJSONArray("CaptureTimeMaster");
            arrCaptureTimeMasters = new ArrayList<FeedBackMasterData>();

            // Placeholder at index 0 with an empty value. Validation treats position 0 as
            // unanswered, and serialization sends an empty value for it.
            FeedBackMasterData timeMaster = new FeedBackMasterData();
            timeMaster.setText(getResources().getString(R.string.text_select));
            timeMaster.setValue("");
            arrCaptureTimeMasters.add(timeMaster);

            for (int i = 0; i < jsonArrayCaptureTime.length(); i++) {
                // Runs only on the first pass, so the bottom buttons become visible only when the
                // capture-time list is non-empty.
                if (i == 0) llBottom.setVisibility(View.VISIBLE);


                FeedBackMasterData captureTime = new FeedBackMasterData();
                captureTime.setText(jsonArrayCaptureTime.getJSONObject(i).getString("Text"));
                captureTime.setValue(jsonArrayCaptureTime.getJSONObject(i).getString("Value"));

                arrCaptureTimeMasters.add(captureTime);
            }

            JSONArray jsonArrayCaptureLocation = data.getJSONArray("SiteMaster");
            arrSiteMasters = new ArrayList<SiteFeedBackMasterData>();

            for (int i = 0; i < jsonArrayCaptureLocation.length(); i++) {
                SiteFeedBackMasterData siteMaster = new SiteFeedBackMasterData();
                // The numeric LocationID is stored as text so it can be compared with the venue
                // values. For example, a venue with LocationID 7 has value "7" and matches sites
                // whose VenueID is "7".
                siteMaster.setValue(jsonArrayCaptureLocation.getJSONObject(i).getInt("LocationID") + "");
                siteMaster.setText(jsonArrayCaptureLocation.getJSONObject(i).getString("LocationName"));
                siteMaster.setVenueId(jsonArrayCaptureLocation.getJSONObject(i).getString("VenueID"));
                arrSiteMasters.add(siteMaster);
            }


            JSONArray jsonArrayNumberOfPersonsMaster = data.getJSONArray("NumberOfPersonsMaster");
            arrNumberOfPersonsMasters = new ArrayList<FeedBackMasterData>();

            FeedBackMasterData personsMaster = new FeedBackMasterData();
            personsMaster.setText(getResources().getString(R.string.text_select));
            personsMaster.setValue("");

            arrNumberOfPersonsMasters.add(personsMaster);

            for (int i = 0; i < jsonArrayNumberOfPersonsMaster.length(); i++) {


                FeedBackMasterData numberOfPersons = new FeedBackMasterData();
                numberOfPersons.setText(jsonArrayNumberOfPersonsMaster.getJSONObject(i).getString("Text"));
                numberOfPersons.setValue(jsonArrayNumberOfPersonsMaster.getJSONObject(i).getString("Value"));

                arrNumberOfPersonsMasters.add(numberOfPersons);
            }


            // Venue entries take their value from LocationID. filterLocationList matches that
            // value against each site's VenueID.
            JSONArray jsonArrayVenueMaster = data.getJSONArray("VenueMaster");
            arrVenueMasters = new ArrayList<FeedBackMasterData>();

            FeedBackMasterData venueMaster = new FeedBackMasterData();
            venueMaster.setText(getResources().getString(R.string.text_select));
            venueMaster.setValue("");

            arrVenueMasters.add(venueMaster);

            for (int i = 0; i < jsonArrayVenueMaster.length(); i++) {


                FeedBackMasterData venue = new FeedBackMasterData();
                venue.setValue(jsonArrayVenueMaster.getJSONObject(i).getInt("LocationID") + "");
                venue.setText(jsonArrayVenueMaster.getJSONObject(i).getString("LocationName"));

                arrVenueMasters.add(venue);
            }

            // Each field holds options, and each option may create a control. Only the first
            // option of a field also creates a label, so a field with no options creates nothing
            // at all.
            JSONArray arrayFieds = data.getJSONArray("TicketFormFields");
            // Counts checkboxes across all fields, starting at 1, to form the keys checkBox1,
            // checkBox2 and so on. saveCheckBoxData must count the same way over arrayObjects.
            int index = 1;
            for (int i = 0; i < arrayFieds.length(); i++) {
                JSONArray arrayType = arrayFieds.getJSONObject(i).getJSONArray("TicketFormFieldOptions");
                arrayFieds.getJSONObject(i).getString("TicketFormFieldDescription");

                for (int j = 0; j < arrayType.length(); j++) {

                    if (j == 0) {
                        // For field id 3 the label is the field description; for every other field
                        // it is the first option's value.
                        if (arrayFieds.getJSONObject(i).getInt("TicketFormFieldID") == 3) {
                            generateTextView(arrayFieds.getJSONObject(i).getString("TicketFormFieldDescription"));
                        } else
                            generateTextView(arrayType.getJSONObject(j).getString("TicketFormFieldOptionValue"));
                    }
                    //if ControlType is Date generate DatePicker
                    if (arrayType.getJSONObject(j).optInt("ControlType") == 5 && arrayType.getJSONObject(j).getString("TicketFormFieldOptionValueEnglish").equalsIgnoreCase("Capture Date")) {
                            // The date test must come before the generic type-5 test below.
                            // Otherwise a "Capture Date" option would get a text field instead of
                            // a date button.
                            generateDateButton(arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                    }

                    //other fields of ControlType 5 get a single-line EditText
                    else if (arrayType.getJSONObject(j).optInt("ControlType") == 5) {
                            // Type 5 produces a single-line field here, while type 6 below
                            // produces a multi-line one.
                            generateEditText(true, arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                    }



                    //if ControlType is DropDown
                    else if (arrayType.getJSONObject(j).optInt("ControlType") == 3) {


                        // The dropdown is chosen by the option's English value, compared
                        // case-insensitively. A type-3 option with any other value adds nothing.
                        if (arrayType.getJSONObject(j).getString("TicketFormFieldOptionValueEnglish").equalsIgnoreCase("Capture Location")) {
                            generateSiteSpinner(arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                        } else if (arrayType.getJSONObject(j).getString("TicketFormFieldOptionValueEnglish").equalsIgnoreCase("Venue")) {
                            // Gets the full venue list. Its selection listener refills the spinner
                            // that generateSiteSpinner creates.
                            generateVenueSpinner(arrVenueMasters, arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                        } else if (arrayType.getJSONObject(j).getString("TicketFormFieldOptionValueEnglish").equalsIgnoreCase("Capture Time")) {
                            generateSpinner(arrCaptureTimeMasters, arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                        } else if (arrayType.getJSONObject(j).getString("TicketFormFieldOptionValueEnglish").equalsIgnoreCase("Select # of people")) {
                            generateSpinner(arrNumberOfPersonsMasters, arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                        }
                    }

                    //if ControlType is Button
                    else if (arrayType.getJSONObject(j).optInt("ControlType") == 1) {
                        // One button option creates two controls with the same tag: the chooser
                        // button and its preview. Both are registered in arrayObjects.
                        generateButton(arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                        //Generate ImageView
                        generateImageView(arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));

                    }

                    //if ControlType is CheckBox
                    else if (arrayType.getJSONObject(j).optInt("ControlType") == 2) {
                        // The option value becomes the checkbox label. The running index provides
                        // its preference key for restoring the checked state.
                        generateCheckBox(arrayType.getJSONObject(j).getString("TicketFormFieldOptionValue"), arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"), "checkBox" + index);
                        index++;
                    }
                    //If ControlType is EditText
                    else if (arrayType.getJSONObject(j).optInt("ControlType") == 6) {
                        generateEditText(false, arrayFieds.getJSONObject(i).getInt("TicketFormFieldID"), arrayType.getJSONObject(j).optBoolean("IsRequired", false), arrayFieds.getJSONObject(i).getString("TicketFormFieldName"));
                    }
                }


            }
        } catch (JSONException e) {
            Log.e("Exception", e.getLocalizedMessage());
        }
    }


    /**
     * Label spanning the width, centred, with fixed 10-pixel top and bottom margins.
     */
    private void generateTextView(String text) {
        CustomeTextView textView = new CustomeTextView(FindPhotoFeedbackActivity.this);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 10, 0, 10);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.addView(textView);
    }


    /**
     * The tag is the field id. getTextFromObjcet sends it as TicketFormFieldID, and
     * getFormFieldData uses it to find the saved text.
     */
    private void generateEditText(boolean isSingleLine, int tag, boolean isRequired, String message) {
        CustomeEditext editText = new CustomeEditext(FindPhotoFeedbackActivity.this);
        editText.setBackgroundResource(R.drawable.vector_bg_text_field);
        editText.setSingleLine(isSingleLine);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        editText.setTag(tag);
        editText.setTextColor(getResources().getColor(R.color.white));
        // Prefills only while rebuilding, and only when the draft has a value for this id.
        if (isRegenerateData && getFormFieldData(tag) != null) {
            editText.setText(getFormFieldData(tag));
        }
        llMain.addView(editText);
        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(editText);
        formObject.setMessage(message);
        arrayObjects.add(formObject);

    }

    /**
     * chooseBtn is replaced on every build. Its label doubles as state: the choose-image text
     * means no picture and the change-image text means a picture is attached. Validation and
     * serialization both read that label.
     */
    private void generateButton(int tag, boolean isRequired, String message) {
        chooseBtn = new Button(FindPhotoFeedbackActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chooseBtn.setLayoutParams(params);
        chooseBtn.setText(getResources().getString(R.string.string_choose_image));
        chooseBtn.setTextColor(Color.WHITE);
        chooseBtn.setTag(tag);
        chooseBtn.setBackgroundResource(R.drawable.vector_bg_button);


        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen for the picker, so showChosseDialog stores the draft first.
                showChosseDialog();
            }
        });

        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(chooseBtn);
        formObject.setMessage(message);
        arrayObjects.add(formObject);
        llMain.addView(chooseBtn);
    }

    /**
     * The preview box is as wide as the screen and 75% as tall. For example, a width of 1080 gives
     * a height of 810 pixels. Padding is 50 pixels on each side.
     */
    private void generateImageView(int tag, boolean isRequired, String message) {
        imageViewLayout = new RelativeLayout(FindPhotoFeedbackActivity.this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = width * 75 / 100;
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(width, height);
        imageViewLayoutParams.gravity = Gravity.CENTER;

        imageViewLayout.setLayoutParams(imageViewLayoutParams);
        imageViewLayout.setPadding(50, 50, 50, 50);


        imageView = new ImageView(FindPhotoFeedbackActivity.this);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imageViewParams);
        imageView.setTag(tag);

        removeImageView = new ImageView(FindPhotoFeedbackActivity.this);
        RelativeLayout.LayoutParams removeImageViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Places the remove icon in the top-right corner over the picture.
        removeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        removeImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        removeImageView.setLayoutParams(removeImageViewParams);

        removeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cross));
        // Hides the preview, drops the picture and restores the choose label, so a required
        // picture field fails validation again. The stored picture changes only at the next
        // saveImage.
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewLayout.setVisibility(View.GONE);
                mBitmap = null;
                chooseBtn.setText(getResources().getString(R.string.string_choose_image));

            }
        });

        imageViewLayout.addView(imageView);
        imageViewLayout.addView(removeImageView);

        // Hidden by default and shown only when a picture is available.
        imageViewLayout.setVisibility(View.GONE);
        if (isRegenerateData) {
            SharedPreferences prefs = getSharedPreferences(getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);

            // A picture already in memory, from instance state or from a pick in this instance,
            // takes precedence over the stored string.
            if (mBitmap != null) {
                imageViewLayout.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(mBitmap);
                chooseBtn.setText(getResources().getString(R.string.string_change_image));
            } else if (prefs.getString("imageBitmap", null) != null && getImageBitmapFromString(prefs.getString("imageBitmap", null)) != null) {
                restoreBitmap = getImageBitmapFromString(prefs.getString("imageBitmap", null));
                imageViewLayout.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(restoreBitmap);
                chooseBtn.setText(getResources().getString(R.string.string_change_image));
                // The restored picture becomes the attached one, so it is submitted and stored
                // again.
                mBitmap = restoreBitmap;
            }
        }

        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        // The preview is registered, but validation and serialization skip it because it matches
        // none of their EditText, CheckBox, Spinner or Button branches.
        formObject.setObject(imageView);
        formObject.setMessage(message);
        arrayObjects.add(formObject);
        llMain.addView(imageViewLayout);
    }


    /**
     * PNG is lossless, so the quality argument has no effect. commons-codec's encodeBase64
     * produces unchunked output with no line breaks. Unlike getStringFromImageBitmap, this method
     * does not catch exceptions.
     */
    private String getEncodedImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return new String(Base64.encodeBase64(b));
    }

    /**
     * Launches ImagePickerUtility as an activity. Its result arrives in onActivityResult under
     * REQUEST_CODE_TAKE_PICTURE.
     */
    public void showChosseDialog() {


        SaveFeedBackData();
        Intent imagePickerIntent = new Intent();
        imagePickerIntent.setClass(FindPhotoFeedbackActivity.this, ImagePickerUtility.class);
        startActivityForResult(imagePickerIntent, Const.REQUEST_CODE_TAKE_PICTURE);
    }


    /**
     * Writes the definition (when known), the current values, the checkbox states and the picture.
     * getTextFromObjcet always returns an object, so the values are always written, including the
     * base64 picture when one is attached.
     */
    private void SaveFeedBackData() {
        if (feedBackFormFieldData != null)
            DataAccessManager.saveFeedBackData(FindPhotoFeedbackActivity.this, feedBackFormFieldData.toString(), "feedBackFormFieldData");
        if (getTextFromObjcet() != null)
            DataAccessManager.saveFeedBackData(FindPhotoFeedbackActivity.this, getTextFromObjcet().toString(), "feedBackFormData");

        saveCheckBoxData();

        saveImage();

    }

    /**
     * Stores the picture as base64 PNG text, or null when none is attached. SharedPreferences
     * treats a null string as a removal. commit writes synchronously, so the value is in place
     * before the next screen can read it.
     */
    private void saveImage() {
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();

        //save bitmap in to shared pref.
        if (mBitmap != null)
            prefsEditor.putString("imageBitmap", getStringFromImageBitmap(mBitmap));
        else
            prefsEditor.putString("imageBitmap", null);

        prefsEditor.commit();

    }

    /**
     * Android delivers this before onResume. onResume then rebuilds the form, and
     * generateImageView shows mBitmap there whenever a definition is stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Const.REQUEST_CODE_TAKE_PICTURE:
                // The picker helper is created only when first needed and reused after that.
                if (mImagePicker == null)
                    mImagePicker = new ImagePickerUtility();
                //convert the result to something usable
                ImagePickerUtility.ProcessedBitmap _imageCapture = mImagePicker.getImageFromResult(FindPhotoFeedbackActivity.this, resultCode, data);
                // mBitmap is replaced only when a bitmap comes back, so a cancelled pick keeps the
                // previous picture.
                if (_imageCapture != null) {
                    mBitmap = _imageCapture.getBitmap();
                }
                // imageViewLayout is null when the form has no picture field.
                if (mBitmap != null && imageViewLayout != null) {
                    imageViewLayout.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(mBitmap);
                    chooseBtn.setText(getResources().getString(R.string.string_change_image));
                }
                break;


        }
    }

    /**
     * The picked date is kept only as the button text. Serialization treats this control as a
     * Button and sends that text, and required validation fails while the text is empty.
     */
    private void generateDateButton(int tag, boolean isRequired, String message) {
        dateBtn = new Button(FindPhotoFeedbackActivity.this);
        dateBtn.setBackgroundResource(R.drawable.vector_bg_text_field);
        dateBtn.setTag(tag);
        // Prefills the saved date text while rebuilding.
        if (isRegenerateData && getFormFieldData(tag) != null) {
            dateBtn.setText(getFormFieldData(tag));
        }
        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(dateBtn);
        formObject.setMessage(message);
        arrayObjects.add(formObject);

        dateBtn.setSelected(isRequired);

        dateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the picked values makes the dialog open on the last chosen date the next
                // time.
                DatePicker datepicker = new DatePicker(FindPhotoFeedbackActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(android.widget.DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {


                        FindPhotoFeedbackActivity.this.year = year;

                        FindPhotoFeedbackActivity.this.month = monthOfYear;

                        FindPhotoFeedbackActivity.this.day = dayOfMonth;

                        // monthOfYear is zero-based, hence the +1. Day and month are not
                        // zero-padded.
                        dateBtn.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        dateBtn.setTextColor(getResources().getColor(R.color.white));


                    }
                }, year, month, day);
                // No date after the moment captured in initComponents can be picked.
                datepicker.getDatePicker().setMaxDate(c.getTimeInMillis());
                datepicker.show();

            }
        });
        llMain.addView(dateBtn);
    }

    /**
     * Scans the draft's TicketFormFieldValues for the first entry with this field id and returns
     * its text. It returns null when there is no draft, no match, or a JSON error.
     */
    private String getFormFieldData(int tag) {

        if (feedBackFormFieldDataValue != null) {
            try {
                JSONArray arrayFields = feedBackFormFieldDataValue.getJSONArray("TicketFormFieldValues");

                for (int i = 0; i < arrayFields.length(); i++) {
                    if (tag == arrayFields.getJSONObject(i).getInt("TicketFormFieldID")) {
                        return arrayFields.getJSONObject(i).getString("TicketFormFieldValueDtl");
                    }
                }
            } catch (JSONException e) {
                Log.e("Exception", e.getLocalizedMessage());
            }

        }
        return null;
    }


    /**
     * Starts with only the placeholder. Real sites appear when the venue spinner's selection calls
     * updateLocationList.
     */
    private void generateSiteSpinner(int tag, boolean isRequired, String message) {
        locationSpinner = new Spinner(FindPhotoFeedbackActivity.this);

        ArrayList<FeedBackMasterData> siteList = new ArrayList<FeedBackMasterData>();

        FeedBackMasterData feedBackMasterData = new FeedBackMasterData();
        feedBackMasterData.setText(getResources().getString(R.string.text_select));
        feedBackMasterData.setValue("");
        siteList.add(feedBackMasterData);
        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(siteList, this);

        locationSpinner.setAdapter(adapter);
        locationSpinner.setTag(tag);
        locationSpinner.setBackgroundResource(R.drawable.vector_bg_button);
        locationSpinner.setPadding(0, 10, 0, 10);
        locationSpinner.setGravity(Gravity.CENTER_HORIZONTAL);
        locationTag = tag;

        //Handling Spinner Prepopulated value issue
        if (isRegenerateData && getFormFieldData(locationTag) != null && !getFormFieldData(locationTag).isEmpty() && filteredLocationList != null) {
            ItemSpinnerAdapter adapter1 = new ItemSpinnerAdapter(filteredLocationList, this);
            locationSpinner.setAdapter(adapter1);
            locationSelectedPosition = getSpinnerPosition(filteredLocationList, getFormFieldData(locationTag));

            locationSpinner.setSelection(getSpinnerPosition(filteredLocationList, getFormFieldData(locationTag)));
        }

        llMain.addView(locationSpinner);

        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(locationSpinner);
        formObject.setMessage(message);
        arrayObjects.add(formObject);
    }


    /**
     * Returns the index of the first item whose value equals the text, or 0 (the placeholder) when
     * none does. For example, values "", "12" and "15" with "15" give 2. The text must not be
     * null, and callers check this first.
     */
    private int getSpinnerPosition(ArrayList<FeedBackMasterData> siteList, String formFieldData) {

        for (int i = 0; i < siteList.size(); i++) {
            if (formFieldData.equals(siteList.get(i).getValue())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Returns the placeholder followed by every site whose VenueID equals the venue id, ignoring
     * case. A null id returns the placeholder alone. Sites fit in this list because
     * SiteFeedBackMasterData is assignable to FeedBackMasterData.
     */
    private ArrayList<FeedBackMasterData> filterLocationList(String venueId) {
        ArrayList<FeedBackMasterData> siteList = new ArrayList<FeedBackMasterData>();

        FeedBackMasterData feedBackMasterData = new FeedBackMasterData();
        feedBackMasterData.setText(getResources().getString(R.string.text_select));
        feedBackMasterData.setValue("");
        siteList.add(feedBackMasterData);


        if (venueId != null) {
            for (SiteFeedBackMasterData site : arrSiteMasters) {
                if (site.getVenueId().equalsIgnoreCase(venueId)) {
                    siteList.add(site);
                }
            }
        }
        return siteList;
    }

    /**
     * The position indexes arrVenueMasters directly, which is valid because the venue spinner's
     * adapter wraps that same list. Position 0 is the placeholder and leaves only the location
     * placeholder. For example, position 2 filters by the second real venue's value.
     */
    private void updateLocationList(int position) {

        String venueId = null;

        if (position > 0) {
            venueId = arrVenueMasters.get(position).getValue();
        }
        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(filterLocationList(venueId), this);
        // The filter runs a second time, so the adapter and filteredLocationList hold separate but
        // equal lists.
        filteredLocationList = filterLocationList(venueId);
        locationSpinner.setAdapter(adapter);
        // Re-applies the restored site position only while the form is being rebuilt.
        if (isRegenerateData) locationSpinner.setSelection(locationSelectedPosition);
        // The restored location belongs to the restored venue alone; a venue chosen later starts
        // at the placeholder.
        locationSelectedPosition = 0;


    }


    /**
     * The draft definition and values are cleared after the screen finishes. onPause does not save
     * them again because the activity is finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearFormData();
    }

    /**
     * Same as generateSpinner, plus a listener that refills the location spinner on every venue
     * selection. That includes the selection Spinner reports after its first layout.
     */
    private void generateVenueSpinner(ArrayList<FeedBackMasterData> arr, int tag, boolean isRequired, String message) {
        Spinner spinner = new Spinner(FindPhotoFeedbackActivity.this);

        ItemSpinnerAdapter arrayAdapter = new ItemSpinnerAdapter(arr, this);

        spinner.setAdapter(arrayAdapter);
        spinner.setTag(tag);
        spinner.setBackgroundResource(R.drawable.vector_bg_button);
        spinner.setPadding(0, 10, 0, 10);
        spinner.setGravity(Gravity.CENTER_HORIZONTAL);

        //Handling Spinner Prepopulated value issue
        if (isRegenerateData && getFormFieldData(tag) != null) {

            spinner.setSelection(getSpinnerPosition(arr, getFormFieldData(tag)));

            // filteredLocationList is prepared here so that a site spinner built later in the
            // definition can show the saved site.
            if (getSpinnerPosition(arr, getFormFieldData(tag)) > 0) {
                String venueId = arrVenueMasters.get(getSpinnerPosition(arr, getFormFieldData(tag))).getValue();
                filteredLocationList = filterLocationList(venueId);


            }
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateLocationList(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        llMain.addView(spinner);
        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(spinner);
        formObject.setMessage(message);
        arrayObjects.add(formObject);


    }

    /**
     * Generic dropdown over a master list. In rebuild mode it selects the saved value, or the
     * placeholder when the value is not found.
     */
    private void generateSpinner(ArrayList<FeedBackMasterData> arr, int tag, boolean isRequired, String message) {
        Spinner spinner = new Spinner(FindPhotoFeedbackActivity.this);

        ItemSpinnerAdapter arrayAdapter = new ItemSpinnerAdapter(arr, this);

        spinner.setAdapter(arrayAdapter);
        spinner.setTag(tag);
        spinner.setBackgroundResource(R.drawable.vector_bg_button);
        spinner.setPadding(0, 10, 0, 10);
        spinner.setGravity(Gravity.CENTER_HORIZONTAL);

        //Handling Spinner Prepopulated value issue
        if (isRegenerateData && getFormFieldData(tag) != null) {

            spinner.setSelection(getSpinnerPosition(arr, getFormFieldData(tag)));
        }


        llMain.addView(spinner);
        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(spinner);
        formObject.setMessage(message);
        arrayObjects.add(formObject);
    }

    /**
     * The checked state is restored only from the preference key, never from the draft's values
     * JSON.
     */
    private void generateCheckBox(String text, int tag, boolean isRequired, String message, String checkBoxKey) {

        AppCompatCheckBox checkBox = new AppCompatCheckBox(FindPhotoFeedbackActivity.this);

        // The font is loaded from the assets for each checkbox.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "gotham-extralight.ttf");
        checkBox.setTypeface(mTypeface);

        checkBox.setText(text);


        // A one-entry state list that gives the box the theme colour while enabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{android.R.attr.state_enabled} //enabled

                },
                new int[]{


                        getResources().getColor(R.color.theme_color) //enabled

                }
        );
        checkBox.setSupportButtonTintList(colorStateList);


        checkBox.setTextColor(getResources().getColor(R.color.white));
        if (isRegenerateData) {
            SharedPreferences prefs = getSharedPreferences(getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);

            checkBox.setChecked(prefs.getBoolean(checkBoxKey, false));

        }
        llMain.addView(checkBox);
        // The tag is the field id. getCheckBoxValue sends the tag of the last checkbox as the id
        // of the combined entry.
        checkBox.setTag(tag);


        FormObject formObject = new FormObject();
        formObject.setRequired(isRequired);
        formObject.setObject(checkBox);
        formObject.setMessage(message);
        arrayObjects.add(formObject);
    }

    /**
     * Looks at every checkbox in the form, across all fields, and returns true as soon as any one
     * is checked.
     */
    private boolean isCheckBoxSelected() {
        for (int i = 0; i < arrayObjects.size(); i++) {
            FormObject formObject = arrayObjects.get(i);
            if (formObject.getObject() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) formObject.getObject();
                if (checkBox.isChecked()) {

                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Checks controls in creation order and shows the message for the first one that fails. Any
     * exception is logged and the method then returns true.
     */
    private boolean validateTextFromObjcet() {
        try {
            for (int i = 0; i < arrayObjects.size(); i++) {
                FormObject formObject = arrayObjects.get(i);
                if (formObject.getObject() instanceof EditText) {
                    Log.e("edittext", ((EditText) formObject.getObject()).getText() + "");
                    EditText editText = (EditText) formObject.getObject();
                    // Text fields are checked only when required, and only for an empty string.
                    if (formObject.isRequired()) {
                        if (editText.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(FindPhotoFeedbackActivity.this, getResources().getString(R.string.string_please_enter) + " " + formObject.getMessage(), Toast.LENGTH_SHORT).show();
                            return false;

                        }
                    }
                }
                //at least one checkbox has to be selected
                else if (formObject.getObject() instanceof CheckBox) {

                    // Applies to every checkbox regardless of isRequired, so a form with any
                    // checkbox needs at least one of them checked.
                    if (!isCheckBoxSelected()) {
                        Toast.makeText(FindPhotoFeedbackActivity.this, getResources().getString(R.string.string_all_fields_are_mandatory), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else if (formObject.getObject() instanceof Spinner) {

                    Spinner spinner = (Spinner) formObject.getObject();
                    if (formObject.isRequired() == true) {
                        // A required spinner left on the placeholder fails.
                        if (spinner.getSelectedItemPosition() == 0) {

                            Toast.makeText(FindPhotoFeedbackActivity.this, getResources().getString(R.string.string_all_fields_are_mandatory), Toast.LENGTH_SHORT).show();

                            return false;

                        }
                    }
                }
                else if (formObject.getObject() instanceof Button) {

                    // Covers both the image chooser and the date button. The date button passes
                    // once it shows a date.
                    Button button = (Button) formObject.getObject();
                    if (formObject.isRequired()) {
                        // The image chooser keeps its default label until an image is chosen.
                        if (button.getText().toString().equalsIgnoreCase("") || button.getText().toString().equalsIgnoreCase(getResources().getString(R.string.string_choose_image))) {
                            Toast.makeText(FindPhotoFeedbackActivity.this, getResources().getString(R.string.string_all_fields_are_mandatory), Toast.LENGTH_SHORT).show();
                            return false;

                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Builds a TicketFormFieldValues array of TicketFormFieldID and TicketFormFieldValueDtl pairs,
     * with one entry per text field, spinner and button, in creation order. When a picture is
     * attached, the photo keys are added at the top level.
     */
    private JSONObject getTextFromObjcet() {

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            for (int i = 0; i < arrayObjects.size(); i++) {
                FormObject formObject = arrayObjects.get(i);
                if (formObject.getObject() instanceof EditText) {
                    Log.e("edittext", ((EditText) formObject.getObject()).getText() + "");
                    EditText editText = (EditText) formObject.getObject();

                    JSONObject tempObject = new JSONObject();
                    tempObject.put("TicketFormFieldID", editText.getTag());
                    tempObject.put("TicketFormFieldValueDtl", editText.getText().toString());
                    jsonArray.put(tempObject);

                } else if (formObject.getObject() instanceof CheckBox) {
                    //checkboxes are added together by getCheckBoxValue()

                } else {
                    if (formObject.getObject() instanceof Spinner) {

                        Spinner spinner = (Spinner) formObject.getObject();
                        JSONObject tempObject = new JSONObject();
                        tempObject.put("TicketFormFieldID", spinner.getTag());
                        // The selected item's value is sent, so the placeholder sends an empty
                        // string.
                        tempObject.put("TicketFormFieldValueDtl", ((FeedBackMasterData) (spinner.getSelectedItem())).getValue());

                        jsonArray.put(tempObject);

                    } else if (formObject.getObject() instanceof Button) {

                        Button button = (Button) formObject.getObject();

                        JSONObject tempObject = new JSONObject();
                        tempObject.put("TicketFormFieldID", button.getTag());

                        // DONT send Default text for choose image or Change image in button text value
                        if (!button.getText().toString().equalsIgnoreCase(getResources().getString(R.string.string_choose_image)) && !button.getText().toString().equalsIgnoreCase("Change Image")) {

                            // The date button sends its date text. The image chooser, showing
                            // either label, falls through to the fixed file name below.
                            tempObject.put("TicketFormFieldValueDtl", button.getText().toString());
                        } else {
                            tempObject.put("TicketFormFieldValueDtl", "sample.png");
                        }
                        jsonArray.put(tempObject);


                        // The photo keys are written once for each Button in the form, including
                        // the date button, each time with the same values.
                        if (mBitmap != null) {
                            jsonObject.put("UploadPhotoData", getEncodedImage(mBitmap));
                            jsonObject.put("SupportTicketID", 0);
                            jsonObject.put("SupportTicketNumber", null);
                        }


                    }
                }
            }

            // The combined checkbox entry is always appended last. A form with no checkbox still
            // sends it, with id 0 and an empty value.
            jsonArray.put(getCheckBoxValue());
            jsonObject.put("TicketFormFieldValues", jsonArray);

        } catch (JSONException e) {
            Log.e("Exception", e.getLocalizedMessage());
        }

        return jsonObject;

    }


    /**
     * Writes checkBoxN for every checkbox, with N counting checkboxes in arrayObjects order from
     * 1. This is the same numbering generateView uses, so an unchanged definition restores each
     * state onto the same box. Unchecked boxes store false, which overwrites an older true.
     */
    private void saveCheckBoxData() {
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();

        int index = 1;
        for (int i = 0; i < arrayObjects.size(); i++) {

            FormObject formObject = arrayObjects.get(i);
            if (formObject.getObject() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) formObject.getObject();

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("checkBox");
                stringBuilder.append(index);


                if (checkBox.isChecked()) {


                    prefsEditor.putBoolean(stringBuilder.toString(), true);


                } else {
                    prefsEditor.putBoolean(stringBuilder.toString(), false);
                }
                index++;
            }

        }
        prefsEditor.commit();

    }


    /**
     * Joins the one-based positions of the checked boxes with commas, counting across all checkbox
     * fields. For example, four boxes with the second and fourth checked give "2,4".
     */
    private JSONObject getCheckBoxValue() {

        StringBuilder stringBuilder = new StringBuilder();

        int index = 1;
        int tag = 0;

        for (int i = 0; i < arrayObjects.size(); i++) {
            FormObject formObject = arrayObjects.get(i);
            if (formObject.getObject() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) formObject.getObject();
                tag = (int) checkBox.getTag();
                if (checkBox.isChecked()) {
                    stringBuilder.append(index).append(",");
                }
                index++;
            }
        }

        JSONObject tempObject = new JSONObject();
        try {
            tempObject.put("TicketFormFieldID", tag);
            // Nothing checked sends an empty value; otherwise the trailing comma is cut off.
            if (stringBuilder.length() == 0)
                tempObject.put("TicketFormFieldValueDtl", "");
            else
                tempObject.put("TicketFormFieldValueDtl", stringBuilder.substring(0, stringBuilder.length() - 1));
        } catch (JSONException e) {
            Log.e("Exception", e.getLocalizedMessage());
        }


        return tempObject;
    }


    /**
     * Resets text fields, checkboxes and spinners to empty, unchecked and the placeholder.
     * Resetting the venue spinner to 0 makes its listener leave only the placeholder in the
     * location list. Buttons are reset by onClick.
     */
    private void clearTextFromObjcet() {
        for (int i = 0; i < arrayObjects.size(); i++) {
            FormObject formObject = arrayObjects.get(i);
            if (formObject.getObject() instanceof EditText) {
                ((EditText) formObject.getObject()).setText("");
            } else if (formObject.getObject() instanceof CheckBox) {
                ((CheckBox) formObject.getObject()).setChecked(false);
            } else if (formObject.getObject() instanceof Spinner) {
                ((Spinner) formObject.getObject()).setSelection(0);
            }
        }
    }

    /**
     * Reset clears the screen, the stored draft and the stored picture but keeps the screen open.
     * Cancel clears the same state and finishes. Save submits only after validation passes, and
     * the reply is handled in successCBwithMethod.
     */
    @Override
    public void onClick(View view) {
        if (view == btnReset) {
            // dateBtn and imageViewLayout exist only when the form has a date and a picture field.
            if (dateBtn != null) dateBtn.setText("");
            // Turning off rebuild mode stops updateLocationList from re-applying the restored site
            // position when the venue spinner is reset.
            isRegenerateData = false;
            clearFormData();
            clearTextFromObjcet();

            mBitmap = null;
            restoreBitmap = null;
            // Storing the cleared picture keeps a later rebuild from showing the old one.
            saveImage();
            if (imageViewLayout != null) {
                imageViewLayout.setVisibility(View.GONE);
                chooseBtn.setText(getResources().getString(R.string.string_choose_image));
            }


        } else if (btnCancel == view) {
            clearFormData();

            mBitmap = null;
            restoreBitmap = null;
            saveImage();
            finish();
        } else if (btnSave == view) {

            if (validateTextFromObjcet()) {

                CommunicationHandler.getInstance(this, this).CallWSForSubmitFeedbackForm(getTextFromObjcet());
            }
        }
    }


    /**
     * Same encoding as getEncodedImage, but returns null instead of throwing when encoding fails.
     */
    String getStringFromImageBitmap(Bitmap bitmap) {
        String s = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            s = new String(Base64.encodeBase64(b));
        } catch (Exception e) {
        }

        return s;
    }


    /**
     * Decodes base64 text back into bytes and then into a bitmap. Undecodable bytes give null from
     * BitmapFactory, and any exception, such as a null string, also yields null.
     */
    Bitmap getImageBitmapFromString(String bitmapString) {
        Bitmap bitmap = null;
        try {

            byte[] b = bitmapString.getBytes();
            bitmap = BitmapFactory.decodeByteArray(Base64.decodeBase64(b), 0, Base64.decodeBase64(b).length);

        } catch (Exception e) {
        }
        return bitmap;

    }


    /**
     * Adapter over a fixed list. Observers are ignored, so its contents are never updated in
     * place; updateLocationList installs a new adapter instead. getItem returns
     * FeedBackMasterData, which lets getTextFromObjcet cast the selected item.
     */
    class ItemSpinnerAdapter implements SpinnerAdapter {
        ArrayList<FeedBackMasterData> items;
        Context mContext;

        public ItemSpinnerAdapter(ArrayList<FeedBackMasterData> item, Context mContext) {
            this.items = item;
            this.mContext = mContext;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FeedBackMasterData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }

            TextView tv = (TextView) convertView;
            Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(), "gotham-extralight.ttf");
            tv.setTypeface(mTypeface);

            tv.setTextColor(getResources().getColor(R.color.theme_color_text_01));
            tv.setText(getItem(position).getText());
            tv.setGravity(Gravity.CENTER);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }

            TextView tv = (TextView) convertView;

            Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(), "gotham-extralight.ttf");
            tv.setTypeface(mTypeface);

            tv.setText(getItem(position).getText());
            tv.setGravity(Gravity.CENTER);

            return convertView;
        }
    }

}
