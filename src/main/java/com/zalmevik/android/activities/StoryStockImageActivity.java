/*
 * Lets the user pick stock images for a story from a list fetched from a web service, then passes
 * the picks on. prepareViews requests the list, and successCBwithMethod parses each entry into a
 * StockAudio with a formatted date and fills the grid adapter. Taps toggle entries whose image has
 * downloaded, and Next copies the toggled ones into the incoming bundle for StoryAudioActivity.
 * Previous, back and the top-left view return to StoryImageActivity with the same bundle.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.adapters.StockAdapter;
import com.zalmevik.android.bean.StockAudio;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.volley.CommunicationHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryStockImageActivity extends SmartSuperActivity implements View.OnClickListener, CommunicationHandler.CommunicationHandlerCallBack {
	private CustomeTextView tvAddText, tvTitle, tvNext, tvPrevious;
	private GridView gallery;
	/**
	 * Counts ticks shown on screen; it only changes when the tapped cell is visible, and nothing
	 * else reads it here.
	 */
	private int selectionCount;
	/**
	 * Holds every fetched entry in grid order, so grid positions index it directly; each entry
	 * keeps its own toggle state.
	 */
	ArrayList<StockAudio> list = new ArrayList<StockAudio>();
	private ImageLoader imageLoader;
	ArrayList<StockAudio> selectedList = new ArrayList<StockAudio>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_stock);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}	

	private void initComponents() {
		tvAddText = (CustomeTextView) findViewById(R.id.storystock_tv_addtitle);
		tvTitle = (CustomeTextView) findViewById(R.id.storystock_tv_title);
		tvNext = (CustomeTextView) findViewById(R.id.storystock_tv_next);
		tvPrevious = (CustomeTextView) findViewById(R.id.storystock_tv_previous);
		gallery = (GridView) findViewById(R.id.storystock_gv_photos);
		imageLoader = SmartApplication.getInstance().getImageLoader();
	}

	private void prepareViews() {
		// Without a network the request is skipped and the grid stays empty; only a toast is
		// shown.
		if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {
			CommunicationHandler.getInstance(this, this)
					.callWSForGetStockImages("s");
		} else {
			Toast.makeText(
					StoryStockImageActivity.this,
					getResources().getString(
							R.string.string_internet_connection_appears_to_be_online),
					Toast.LENGTH_SHORT).show();

		}
	}

	private void setActionListeners() {
		tvAddText.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps before an image finishes downloading are ignored, so only images already
				// shown can be picked.
				StockAdapter.Holder holder = (StockAdapter.Holder) view.getTag();
				if (holder.ivMain.isDownLoaded()) {
					list.get(position).toggle();

					updateView(position, list.get(position).isToggle());
				}
			}
		});
		// The sm branch runs first; only when it does not apply does the tap leave for
		// StoryImageActivity with the incoming bundle, as onBackPressed does.
		ivLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sm.isMenuShowing()){
					sm.toggle(false);
				}
				else{
					Bundle bundle = getIntent().getBundleExtra("bundle");
					startActivity(new Intent(
							StoryStockImageActivity.this, StoryImageActivity.class).putExtra("bundle", bundle));
					finish();					
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		startActivity(new Intent(StoryStockImageActivity.this,
				StoryImageActivity.class).putExtra("bundle",bundle));
		finish();
	}

	@Override
	public void onClick(View v) {
		
		if (v == tvAddText) {
			
		} else if (v == tvNext) {
			// Picks are rebuilt from the toggle flags in grid order on every press, so repeated
			// presses add no duplicates. They go into the incoming bundle under "StockImage", so
			// that bundle must be present.
			selectedList.clear();
			if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isToggle()) {
						selectedList.add(list.get(i));
					}
				}
				Bundle bundle = getIntent().getBundleExtra("bundle");
				bundle.putParcelableArrayList("StockImage",selectedList);
				
				startActivity(new Intent(this,
						StoryAudioActivity.class).putExtra("bundle",bundle));
				
				finish();
			} else {
				Toast.makeText(
						StoryStockImageActivity.this,
						getResources().getString(
								R.string.string_internet_connection_appears_to_be_online),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == tvPrevious) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			startActivity(new Intent(this, StoryImageActivity.class)
					.putExtra("bundle",bundle));
			finish();
		}
	}

	private void updateView(int index, boolean checked) {
		// Grid children exist only for visible cells, so the adapter position is shifted by the
		// first visible one: position 10 with 8 first visible is child 2. Off-screen cells return
		// null and leave the count unchanged.
		View v = gallery.getChildAt(index - gallery.getFirstVisiblePosition());
		if (v == null) {
			return;
		}
		ImageView selView = (ImageView) v
				.findViewById(R.id.gridphotoadpter_iv_check_img);
		if (checked) {
			selectionCount++;
			selView.setVisibility(View.VISIBLE);
			System.out.println("selected");
		} else {
			selView.setVisibility(View.GONE);
			selectionCount--;
		}
	}

	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {
		// Only the stock-images response is handled; other method names are ignored.
		if (mMethod.equals(Const.URL_STOCK_IMAGES)) {
			try {

				JSONObject mainObject = new JSONObject(mResponse);
				JSONArray imageArray = mainObject.getJSONArray("UploadEntity");
				for (int i = 0; i < imageArray.length(); i++) {
					StockAudio stockAudio = new StockAudio();
					stockAudio.setDisplayName(imageArray.getJSONObject(i)
							.getString("DisplayName"));
					stockAudio.setFileName(imageArray.getJSONObject(i)
							.getString("FileName"));
					stockAudio.setFilePath(imageArray.getJSONObject(i)
							.getString("FilePath"));
					stockAudio.setFileType(imageArray.getJSONObject(i)
							.getString("FileType"));
					stockAudio.setId(imageArray.getJSONObject(i).getInt("ID"));
					stockAudio.setFileSize(imageArray.getJSONObject(i).getLong("FileSize"));

					// Only JSONException is caught here, so an entry without CreatedDate is still
					// added, just with no date.
					try {
						String input = imageArray.getJSONObject(i).getString(
								"CreatedDate");

						// Expects "/Date(ms+hhmm)/". For example, "/Date(1000+0530)/" gives millis
						// "1000", offset "+0530" and zone "GMT+05:30".
						input = input.replaceAll("^/Date\\(", "");

						int index = input.indexOf('+');
						// Falls back to '-' for negative offsets; a leading '-' belongs to the
						// millis. A date with no offset is UTC.
						if (index == -1) {
							index = input.indexOf('-', 1);
						}
						if (index == -1) {
							index = input.indexOf(')');
						}

						String millis = input.substring(0, index);
						String offset = input.substring(millis.length(),
								input.indexOf(')'));
						if (offset.isEmpty()) {
							offset = "+0000";
						}

						long dateAsMilliseconds = new Long(millis);
						TimeZone tz = TimeZone.getTimeZone("GMT" + offset.substring(0, 3) +":"+  offset.substring(3, offset.length()));
						Calendar cal = Calendar.getInstance(tz);
						cal.setTimeInMillis(dateAsMilliseconds);

						// With "/Date(1000+0530)/" the time is 1000 ms after the epoch shown in
						// GMT+05:30, so this formatter gives "01 Jan 1970 05.30.01".
						SimpleDateFormat dateFormatter = new SimpleDateFormat(
								"dd MMM yyyy HH.mm.ss", Locale.ENGLISH);
						dateFormatter.setTimeZone(tz);
						stockAudio.setFileDate(dateFormatter.format(cal.getTime()));
					} catch (JSONException e) {
						Log.e("Exception", e.getLocalizedMessage());
					}
					list.add(stockAudio);
				}
				StockAdapter adapter = new StockAdapter(list,
						StoryStockImageActivity.this, gallery);
				gallery.setAdapter(adapter);
			} catch (JSONException e) {
				Log.e("Exception", e.getLocalizedMessage());
			}
		}

	}

	@Override
	public void failureCBwithMethod(String mMethod, String mError) {

	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {

	}
}
