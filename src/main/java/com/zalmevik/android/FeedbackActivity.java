/*
 * Presents a feedback form whose spinners are filled from fixed string lists, checks required
 * fields on submit, and lets the user pick a photo to preview. onCreate first binds the view
 * fields, then fills the lists and adapters, then attaches click listeners. The reset, date,
 * submit and upload handlers all read or write those shared view fields. A picked image's URI
 * comes back through onActivityResult with request code 0 and is decoded off the UI thread by
 * loadingTask, which shows a progress dialog until the bitmap is set or, when decoding fails,
 * closes the screen.
 */
package com.zalmevik.android;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.android.activities.SmartSuperActivity;
import com.zalmevik.android.utils.DatePicker;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.volley.CommunicationHandler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class FeedbackActivity extends SmartSuperActivity implements CommunicationHandler.CommunicationHandlerCallBack {

	EditText etName, etEmail, etPhotoId, etCaractersInphotos, etDetails;

	ImageView ivPhoto;

	Button btnReset, btnSubmit, btnUpload, btnCaptureDate;

	Spinner spProblems, spCaptueTime, spCaptureLocation, SpPeople, spVenue;

	/**
	 * Entry 0 of each list is a prompt ending in "*", and submit treats a spinner left at position
	 * 0 as nothing chosen.
	 */
	ArrayList<String> listProblems = new ArrayList<String>();
	ArrayList<String> listCaptureTime = new ArrayList<String>();
	ArrayList<String> listCaptureLocation = new ArrayList<String>();
	ArrayList<String> listVenue = new ArrayList<String>();
	ArrayList<String> listPople = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// This must run before prepareViews and setActionListeners, because both dereference the
		// view fields assigned here and would hit null otherwise.
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		etName = (EditText) findViewById(R.id.activiti_feedback_et_name);
		etEmail = (EditText) findViewById(R.id.activiti_feedback_et_email);
		etPhotoId = (EditText) findViewById(R.id.activiti_feedback_et_photoid);
		etCaractersInphotos = (EditText) findViewById(R.id.activiti_feedback_et_characters);
		etDetails = (EditText) findViewById(R.id.activiti_feedback_et_details);
		ivPhoto = (ImageView) findViewById(R.id.activiti_feedback_iv_image);
		btnReset = (Button) findViewById(R.id.activiti_feedback_btn_reset);
		btnSubmit = (Button) findViewById(R.id.activiti_feedback_btn_submit);
		btnUpload = (Button) findViewById(R.id.activiti_feedback_btn_upolad);
		btnCaptureDate = (Button) findViewById(R.id.activiti_feedback_btn_capture_date);
		spCaptueTime = (Spinner) findViewById(R.id.activiti_feedback_sp_capture_time);
		spVenue = (Spinner) findViewById(R.id.activiti_feedback_sp_venue);
		spProblems = (Spinner) findViewById(R.id.activiti_feedback_sp_problem);
		SpPeople = (Spinner) findViewById(R.id.activiti_feedback_sp_people);
		spCaptureLocation = (Spinner) findViewById(R.id.activiti_feedback_sp_capture_loation);
	}

	private void prepareViews() {
		// This is the placeholder at index 0, so a user who never changes this spinner is stopped
		// at the "Type of Problem" check.
		listProblems.add("Type of Problems *");
		listProblems.add("I lost one or more Photo ID(s) ");
		listProblems
				.add("I claimed my Photo ID and some, but not all of my photos appeared ");
		listProblems.add("I can't claim my Photo ID ");

		listCaptureLocation.add("Enter Capture Location *");
		listCaptureLocation.add("Animal Interaction");
		listCaptureLocation.add("Theme Parks");
		listCaptureLocation.add("Resorts");
		listCaptureLocation.add("Towers");
		listCaptureLocation.add("Water Parks");

		listVenue.add("Choose Venue *");
		listVenue.add("Animal Interaction");
		listVenue.add("Theme Parks");
		listVenue.add("Resorts");
		listVenue.add("Towers");
		listVenue.add("Water Parks");

		listPople.add("Select # of people *");
		listPople.add("1");
		listPople.add("2");
		listPople.add("3");
		listPople.add("4");
		listPople.add("5");
		listPople.add("6");
		listPople.add("7");
		listPople.add("8");
		listPople.add("9");
		listPople.add("10+");

		listCaptureTime.add("Enter Capture Time *");
		listCaptureTime.add("6.00AM - 7.00AM");
		listCaptureTime.add("7.00AM - 8.00AM");
		listCaptureTime.add("8.00AM - 9.00AM");
		listCaptureTime.add("9.00AM - 10.00AM");

		// Each spinner gets its own adapter built over its list and this activity, so the item
		// order shown matches the list order above.
		SpinnerAdapter adapterCaptureLocation = new SpinnerAdapter(
				listCaptureLocation, this);
		SpinnerAdapter adapterProblems = new SpinnerAdapter(listProblems, this);
		SpinnerAdapter adapterVenue = new SpinnerAdapter(listVenue, this);
		SpinnerAdapter adapterPople = new SpinnerAdapter(listPople, this);
		SpinnerAdapter adapterCaptureTime = new SpinnerAdapter(listCaptureTime, this);

		spCaptueTime.setAdapter(adapterCaptureTime);
		spVenue.setAdapter(adapterVenue);
		spProblems.setAdapter(adapterProblems);
		SpPeople.setAdapter(adapterPople);
		spCaptureLocation.setAdapter(adapterCaptureLocation);
	}

	private void setActionListeners() {
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The capture date lives only in the button's label, so clearing that label resets
				// the date that submit checks for emptiness.
				etName.setText("");
				etEmail.setText("");
				etPhotoId.setText("");
				btnCaptureDate.setText("");
				etCaractersInphotos.setText("");
				etDetails.setText("");

				// Setting position 0 puts each spinner back on its placeholder, which submit
				// rejects until a real entry is chosen.
				spProblems.setSelection(0);
				spVenue.setSelection(0);
				spCaptueTime.setSelection(0);
				spCaptureLocation.setSelection(0);
				SpPeople.setSelection(0);

				// Passing null removes any previewed photo.
				ivPhoto.setImageBitmap(null);
			}
		});

		btnCaptureDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on today's date; Calendar.MONTH is zero-based, and so is the
				// value the dialog expects.
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				DatePicker datepicker = new DatePicker(FeedbackActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(
									android.widget.DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, so 1 is added. For example, day 5 of
								// the third month gives dayOfMonth 5 and monthOfYear 2, and the
								// label reads "5/3/" followed by the year.
								btnCaptureDate.setText(dayOfMonth + "/"
										+ (monthOfYear + 1) + "/" + year);
							}
						}, year, month, day);
				datepicker.show();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in form order and stop at the first failure, so each tap shows at
				// most one message. Because the text is trimmed, a value of only spaces counts as
				// empty.
				if (etName.getText().toString().trim().length() <= 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter name", Toast.LENGTH_SHORT).show();
				} else if (etEmail.getText().toString().trim().length() <= 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter email address", Toast.LENGTH_SHORT)
							.show();
				} else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText())
						.matches()) {
					// The email is matched untrimmed, so an address with a trailing space passes
					// the trimmed emptiness check but fails here.
					Toast.makeText(FeedbackActivity.this,
							"Please enter valid email address",
							Toast.LENGTH_SHORT).show();
				} else if (spProblems.getSelectedItemPosition() == 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter Type of Problem", Toast.LENGTH_SHORT)
							.show();
				} else if (etPhotoId.getText().toString().trim().length() <= 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter PhotoID", Toast.LENGTH_SHORT).show();
				} else if (spVenue.getSelectedItemPosition() == 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter Venue", Toast.LENGTH_SHORT).show();
				} else if (btnCaptureDate.getText().toString().trim()
						.length() <= 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter capture date", Toast.LENGTH_SHORT)
							.show();
				} else if (spCaptueTime.getSelectedItemPosition() == 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter capture time", Toast.LENGTH_SHORT)
							.show();
				} else if (spCaptureLocation.getSelectedItemPosition() == 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter capture location", Toast.LENGTH_SHORT)
							.show();
				} else if (SpPeople.getSelectedItemPosition() == 0) {
					Toast.makeText(FeedbackActivity.this,
							"Please enter # of people", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Once every check passes, the activity shows a confirmation and closes
					// itself; the entered values are not read again.
					Toast.makeText(FeedbackActivity.this,
							"Your feedback has been successfully submitted",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This asks the system for any image type; request code 0 is the one
				// onActivityResult hands to loadingTask.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 belongs to the photo picker above, and every other code is passed to the
		// superclass.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// data.getData() is the URI of the chosen image. A new task is created for each
				// pick, since an AsyncTask instance can execute only once.
				loadingTask task = new loadingTask(data.getData());
				task.execute();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground opens and decodes the URI on
	 * a worker thread, and onPostExecute dismisses the dialog and shows the bitmap if there is
	 * one.
	 */
	class loadingTask extends AsyncTask<Void, Void, Bitmap> {
		ProgressDialog dial;
		Uri uri;

		public loadingTask(Uri uri) {
			// The dialog is created here so that both the failure path in doInBackground and
			// onPostExecute can dismiss the same instance.
			dial = new ProgressDialog(FeedbackActivity.this);
			this.uri = uri;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dial.dismiss();
			if (result != null) {
				ivPhoto.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			InputStream stream;
			Bitmap bitmap = null;
			try {
				stream = getContentResolver().openInputStream(uri);
				// decodeStream returns null when the data cannot be decoded as an image, which
				// leads into the failure branch below.
				bitmap = BitmapFactory.decodeStream(stream);
				// The stream is closed only after a successful open; when openInputStream throws,
				// there is no stream to close.
				FileUtils.close(stream);
			} catch (FileNotFoundException e) {
				// A missing file is only logged, which leaves bitmap null.
				e.printStackTrace();
			}

			// A null bitmap covers both a missing file and undecodable data. The toast and finish
			// are posted to the UI thread because this method runs on a worker thread;
			// onPostExecute later receives null and leaves the preview as it was.
			if (bitmap == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FeedbackActivity.this,
								"Image Not Found", Toast.LENGTH_SHORT).show();
						dial.dismiss();
						finish();
					}
				});
			}

			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dial.setTitle("Please Wait....");
			dial.show();
		}
	}

	/**
	 * These three network callbacks have empty bodies, so any response delivered to this activity
	 * is ignored.
	 */
	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {}

	@Override
	public void failureCBwithMethod(String mMethod, String mResponse) {}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {}
}
