/*
 * Shows server notifications in a list, leaving out any the user has hidden. onCreate requests
 * them through CommunicationHandler, and successCBwithMethod parses the JSON into the parallel
 * lists messages and messagesDate, reverses them and builds the adapter. Hidden messages are kept
 * in shared preferences under "AppNotification" as one newline-joined string. Tapping a row
 * selects it: the adapter shows the selected row in full with its delete button and keeps the
 * others at two lines. Delete adds the text to the hidden list and removes the row.
 */
package com.zalmevik.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.volley.CommunicationHandler;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends SmartSuperActivity implements
		CommunicationHandler.CommunicationHandlerCallBack {

	/**
	 * Kept parallel with messagesDate: the same index in each holds one notification's text and
	 * formatted date.
	 */
	ArrayList<String> messages = new ArrayList<String>();
	ArrayList<String> messagesDate = new ArrayList<String>();
	LayoutInflater inflater;
	ListView notificationList;
	CustomAdapter adapterCustom;
	/**
	 * Index of the expanded row, or -1 when none; getView reads it to choose each row's line limit
	 * and button visibility.
	 */
	private int selectedPostion = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appnotification);
		initTopViewBar();

		inflater = this.getLayoutInflater();
		notificationList = (ListView) findViewById(R.id.notificationList);
	
		try {
			CommunicationHandler.getInstance(this, this)
					.CallWSForGetNotification();

		} catch (JSONException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}

	}
	public  void populateListeView() {
		
		adapterCustom = new CustomAdapter(NotificationsActivity.this,
				R.layout.appnotificationlist_item);
		notificationList.setAdapter(adapterCustom);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				CustomeTextView txt_notification = (CustomeTextView) view
						.findViewById(R.id.txt_notification);
				txt_notification.setMaxLines(Integer.MAX_VALUE);

				Button btn = (Button) view
						.findViewById(R.id.notification_btn_delete);
				// A visible button means this row was already selected, so tapping it again
				// collapses it by clearing the selection.
				if(!btn.isShown()){
					selectedPostion = position;
				}else{
					selectedPostion = -1;
				}
				btn.setVisibility(View.VISIBLE);
				// Redrawing makes getView apply selectedPostion to every row, which overrides the
				// direct changes above and collapses any other expanded row.
				notificationList.invalidateViews();

			}
		});
	
		
	}

	// Converts ArrayList<String> to String with Delimiter
	private String convertToString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		String delim = "";
		// Items are joined with line breaks, so a message containing a comma stays whole.
		for (String s : list) {
			sb.append(delim).append(s);

			delim = "\n";
		}
		return sb.toString();
	}

	// Convert String with Delimiter to ArrayList<String>
	private ArrayList<String> convertToArray(String string) {

		// Splitting an empty string gives a one-element list holding an empty string: "a\nb" gives
		// [a, b] and "" gives [""].
		return new ArrayList<String>(Arrays.asList(string
				.split("\n")));
	}

	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {
		System.out.println("AAA "+mMethod);
		System.out.println("AAA "+mResponse);
		
		// Hidden messages are matched by exact text, so every notification whose text equals a
		// hidden one is skipped.
		String deletedlist = DataAccessManager.getSPValueByKey(this,
				"AppNotification");
		ArrayList<String> hiddenMessages = convertToArray(deletedlist);

		try {

			JSONObject jObj = new JSONObject(mResponse);

			String status = jObj.getString("Status");
			if (status.equalsIgnoreCase("Success")) {
				JSONArray jArray = jObj.getJSONArray("NotificationEntity");
				for (int i = 0; i < jArray.length(); i++) {

					if (!hiddenMessages.contains(jArray.getJSONObject(i)
							.getString("Message"))) {

						messages.add(jArray.getJSONObject(i).getString(
								"Message"));

						String CreatedTime = jArray.getJSONObject(i).getString(
								"CreatedTime");

						messagesDate.add(FileUtils.getFormattedDate(CreatedTime));
					}
				}
				// The lists are reversed so the last notification in the response is shown first.
				// Each new list is sized to its source, and both are reversed in the same loop so
				// they stay paired.
				if(messages.size()>0){
				ArrayList<String> newMessages = new ArrayList<String>(
						messages.size()); // arraylist where we will copy
											// elements in reverse order
				ArrayList<String> newMessagesDate = new ArrayList<String>(
						messagesDate.size()); // arraylist where we will copy
												// elements in reverse order

				for (int i = messages.size() - 1; i >= 0; i--) {
					newMessages.add(messages.get(i));

					newMessagesDate.add(messagesDate.get(i));
				}
				messages.clear();
				messagesDate.clear();
				messages = newMessages;

				messagesDate = newMessagesDate;
				}
				else{
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_no_data_currently_available), Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		// Runs even when the status is not "Success" or parsing failed, so the list is still set
		// up, possibly empty.
		populateListeView();

	}

	@Override
	public void failureCBwithMethod(String mMethod, String mError) {

	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {

	}

	public class CustomAdapter extends BaseAdapter {
		int resourceId;
		CustomeTextView txt_notification;
		CustomeTextView txt_date = null;
		Button btn_notification_delete = null;

		/**
		 * Constructor requires the Context and the XML Layout for this Adapter
		 */
		public CustomAdapter(Context context, int resource) {
			resourceId = resource;
		}

		/** Returns the number of notification messages */
		@Override
		public int getCount() {
			return messages.size();
		}

		/**
		 * Inflates the XML, fills in message and date, sets the delete button
		 * state and callback, and returns the view
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Each call inflates a new row instead of reusing convertView, so every row starts
			// from a fresh layout before its state is applied.
			View view = inflater.inflate(resourceId, parent, false);

			// These fields only hold the row being bound right now; the listener below uses the
			// captured position, not these fields.
			txt_notification = (CustomeTextView) view
					.findViewById(R.id.txt_notification);
			txt_date = (CustomeTextView) view
					.findViewById(R.id.notification_tv_date);

			txt_notification.setText(messages.get(position));
			txt_date.setText(messagesDate.get(position));

			btn_notification_delete = (Button) view
					.findViewById(R.id.notification_btn_delete);

			if (selectedPostion != position) {
				txt_notification.setMaxLines(2);
				btn_notification_delete.setVisibility(View.GONE);
			} else {
				txt_notification.setMaxLines(Integer.MAX_VALUE);
				btn_notification_delete.setVisibility(View.VISIBLE);

			}

			btn_notification_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			

					String deletedlist = DataAccessManager.getSPValueByKey(
							NotificationsActivity.this, "AppNotification");
					ArrayList<String> hiddenMessages = convertToArray(deletedlist);

					// The hidden list is read again from preferences at click time, so texts
					// hidden earlier are kept, and this message is appended.
					hiddenMessages.add(messages.get(position));
					DataAccessManager.setSPValueByKey(NotificationsActivity.this,
							"AppNotification",
							convertToString(hiddenMessages));

					// Both lists lose the same index so their pairing holds; notifyDataSetChanged
					// then rebinds rows, giving the listeners their updated positions.
					messages.remove(position);
					messagesDate.remove(position);

					selectedPostion = -1;
					adapterCustom.notifyDataSetChanged();
					

				}
			});
			return view;
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

	}
}
