/*
 * Fetches a list of stock audio entries from a web service, shows them in a list where one row is
 * checked, plays a tapped entry's local file for at most five seconds, downloads entries not yet
 * stored on the device, and passes the checked entry on to the next screen. onCreate looks up the
 * views, then prepareViews sends the request and builds the preview timer. successCBwithMethod
 * parses the reply into list, binds an AudioAdapter and starts a DownloadFileAsync for the missing
 * files. The adapter and the Next button share checkPosition. The row icons and the lifecycle
 * methods share mPlayer and timer. Every navigation forwards the incoming "bundle" extra.
 */
package com.zalmevik.android.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.StockAudio;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.volley.CommunicationHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryAudioActivity extends SmartSuperActivity implements View.OnClickListener, CommunicationHandler.CommunicationHandlerCallBack {
	private CustomeTextView tvAddText, tvNext, tvPrevious, tvTitle;
	private ListView listView;
	private MediaPlayer mPlayer;
	/**
	 * Built in prepareViews, so it exists before any row icon can be tapped; it stops the preview
	 * five seconds after being started.
	 */
	CountDownTimer timer;
	/**
	 * Filled by successCBwithMethod and shared with the adapter, so row positions, checkPosition
	 * and list indexes all refer to the same entries.
	 */
	ArrayList<StockAudio> list = new ArrayList<StockAudio>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_audio);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}
	/**
	 * Index of the checked row. It starts at 0, so the first entry counts as chosen when the user
	 * checks nothing; the Next button treats -1 as no choice.
	 */
	private int checkPosition = 0;
	private void initComponents(){
		tvAddText 	= (CustomeTextView) findViewById(R.id.storyaudio_tv_addtitle);
		tvNext 		= (CustomeTextView) findViewById(R.id.storyaudio_tv_next);
		tvPrevious 	= (CustomeTextView) findViewById(R.id.storyaudio_tv_previous);
		tvTitle 	= (CustomeTextView) findViewById(R.id.storyaudio_tv_title);
		listView 	= (ListView) findViewById(R.id.storyaudio_listview);
	}

	
	/**
	 * The timer is created even when offline, so lifecycle code that uses it finds it set whenever
	 * a preview has started.
	 */
	private void prepareViews(){
		if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {
			// The reply arrives in successCBwithMethod, which acts only when the method equals
			// Const.URL_AUDIO.
			CommunicationHandler.getInstance(StoryAudioActivity.this, this).callWSForGetAudio("s");
		} else {
			Toast.makeText(StoryAudioActivity.this,
				getResources().getString(R.string.string_internet_connection_appears_to_be_online),
				Toast.LENGTH_SHORT).show();
		}
		
		// Stops the preview playback after five seconds
		timer = new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Only a preview that is still playing is stopped; a finished or never-started
				// player is left alone.
				if(mPlayer != null){
					if(mPlayer.isPlaying()){
						mPlayer.stop();
					}
				}
			}
		};
	}
	
	private void setActionListeners(){
		tvAddText.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);
		// The first tap closes an open side menu; otherwise it goes back to
		// StoryStockImageActivity with the same bundle.
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sm.isMenuShowing())
					sm.toggle(false);
				else {
					Bundle b = getIntent().getBundleExtra("bundle");
					startActivity(new Intent(StoryAudioActivity.this, 
							StoryStockImageActivity.class).putExtra("bundle", b));
					finish();
				}
					
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// mPlayer is set only after an icon tap, so this resumes a preview, and restarting the
		// timer caps it again at five seconds.
		if (mPlayer != null) {
			timer.start();
			mPlayer.start();
			mPlayer.setLooping(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a playing preview is paused, and the timer is cancelled so it does not fire while
		// the screen is hidden.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				timer.start();
				
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling after release makes the other lifecycle checks skip the released player.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to StoryImageActivity, while the Previous button goes to
		// StoryStockImageActivity.
		Bundle b = getIntent().getBundleExtra("bundle");
		startActivity(new Intent(StoryAudioActivity.this, 
				StoryImageActivity.class).putExtra("bundle", b));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == tvAddText) {
			
		} else if(v == tvNext){
			if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {
				StockAudio soundData = null;
				// soundData stays null when the list is empty or nothing is checked. With three
				// entries and checkPosition 1, the second entry is passed.
				if (list.size() > 0 && checkPosition != -1)
					soundData = list.get(checkPosition);
				
				// The incoming bundle is reused, with "soundPath" added, so the next screen gets
				// the earlier data plus the chosen audio.
				Bundle b = getIntent().getBundleExtra("bundle");
				b.putParcelable("soundPath", soundData);
				
				startActivity(new Intent(StoryAudioActivity.this, StoryFilterActivity.class)
						.putExtra("bundle", b));
				finish();
			}else{
				Toast.makeText(StoryAudioActivity.this,
						getResources().getString(R.string.string_internet_connection_appears_to_be_online),
						Toast.LENGTH_SHORT).show();
			}
		} else if(v == tvPrevious){
			Bundle b = getIntent().getBundleExtra("bundle");
			startActivity(new Intent(StoryAudioActivity.this, 
					StoryStockImageActivity.class).putExtra("bundle", b));
			finish();
		}
	}

	/**
	 * Caches one row's views on the row's tag, so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		ImageView img_icon;
		public CustomeTextView tvSize;
		CheckBox checkBox;
		CustomeTextView tvName, tvDate;
	}

	/**
	 * Each bind works out the check state from checkPosition, so only one row shows as checked,
	 * and setToggle mirrors that state into the entry.
	 */
	class AudioAdapter extends ArrayAdapter<StockAudio> {
		
		public AudioAdapter(Context context, int resource, List<StockAudio> objects) {
			super(context, resource, objects);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public StockAudio getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row replaces this fresh Holder with the one stored in its tag.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_audio_list, null);
				holder.img_icon = (ImageView) convertView.findViewById(R.id.row_audio_img_icon);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.row_audio_check);
				holder.tvName = (CustomeTextView) convertView.findViewById(R.id.row_audio_name);
				holder.tvDate = (CustomeTextView) convertView.findViewById(R.id.row_audio_date);
				holder.tvSize = (CustomeTextView) convertView.findViewById(R.id.row_audio_size);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tvName.setText(super.getItem(position).getDisplayName());
			holder.tvDate.setText(super.getItem(position).getFileDate());
			holder.tvSize.setText(super.getItem(position).getFileSize() + "KB");
			
			// With checkPosition 2, row 2 is checked and toggled on, and every other row is
			// cleared as it is bound.
			if (checkPosition == position) {
				holder.checkBox.setChecked(true);
				super.getItem(position).setToggle(true);
			} else {
				super.getItem(position).setToggle(false);
				holder.checkBox.setChecked(false);
			}
			// Set again on every bind, because a recycled row must capture its new position; the
			// redraw clears the previously checked row.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					checkPosition = position;
					notifyDataSetChanged();
				}
			});
			
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A playing preview is stopped first, so two previews never sound at once.
					if (mPlayer != null) {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
					}
					mPlayer = new MediaPlayer();
					try {
						// Only a downloaded copy is played. An entry still downloading shows a
						// toast instead, and the timer is restarted so each new preview gets its
						// own five seconds.
						if (FileUtils.isAudiofileExit(getItem(position).getFileName(), StoryAudioActivity.this)) {
							mPlayer.setDataSource(FileUtils.getDownloadAudioFilePath(StoryAudioActivity.this, getItem(position).getFileName()).getAbsolutePath());
							mPlayer.prepare();
							timer.cancel();
							timer.start();
							mPlayer.start();
						} else {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.string_downloading_sound_file),
									Toast.LENGTH_SHORT).show();
						}

					} catch (IllegalArgumentException e) {
						Log.e("Exception", e.getLocalizedMessage());
					} catch (SecurityException e) {
						Log.e("Exception", e.getLocalizedMessage());
					} catch (IllegalStateException e) {
						Log.e("Exception", e.getLocalizedMessage());
					} catch (IOException e) {
						Log.e("Exception", e.getLocalizedMessage());
					}
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Downloads entries one after another. Each file is fetched from the entry's FilePath and
	 * saved under its FileName, using the parallel arrays paths and fileName built in the
	 * constructor.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		String fpath;
		File file;
		boolean show = false;
		 int current = 0;
		 String[] paths;
		 String[] fileName;
		public DownloadFileAsync(ArrayList<StockAudio> stockAudioArray) {
			paths = new String[stockAudioArray.size()];
	        fileName = new String[stockAudioArray.size()];
	        for (int i = 0; i < stockAudioArray.size(); i++) {
	        	paths[i] = stockAudioArray.get(i).getFilePath();
	        	fileName[i] = stockAudioArray.get(i).getFileName();
	        }
	        for (int i = 0; i < paths.length; i++) {
				System.out.println((i+1) + ":  " +paths[i]);
			}
	    }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;

			// The loop runs once per argument but indexes paths and fileName, so the caller passes
			// exactly one argument per entry.
			int rows = aurl.length;
            while (current<rows) {
    			InputStream input = null;
    			OutputStream output = null;
    			try
    		    {
    		            System.out.println("Current:  "+current+"\t\tRows: "+rows);
    		            fpath = fileName[current];
    		            file = null;
    		            // Advanced as the URL is read, so an exception on this file, a malformed URL
    		            // included, moves the loop on to the next file.
    		            URL url = new URL(paths[current++]);
    		            URLConnection conexion = url.openConnection();
    		            conexion.connect();
    		            // Used only for the percentage: with a length of 2000 bytes and 500 read
    		            // so far, it publishes "25".
    		            int lenghtOfFile = conexion.getContentLength();
    		 
    		            // Resolved before any write, so a name that leads outside the audio folder
    		            // fails here and no file is created.
    		            file = resolveAudioFile(StoryAudioActivity.this, fpath);
    		            // The data is read through a second stream from the URL. The first
    		            // connection supplies only the length.
    		            input = new BufferedInputStream(url.openStream(),512);
    		            
    		            output = new FileOutputStream(file.getAbsolutePath());
    		 
    		            byte data[] = new byte[2048];
    		 
    		            long total = 0;
    		 
    		            while ((count = input.read(data)) != -1) 
    		            {
    		                total += count;
    		                publishProgress(""+(int)((total*100)/lenghtOfFile));
    		 
    		                output.write(data, 0, count);
    		            }
    		            // Set only after the whole body is read and written, before the streams
    		            // are closed.
    		            show = true;
    		            output.flush();
    		            output.close();
    		            input.close();
    		        }
    		        catch(Exception e)
    		        {
    		        	Log.e("Exception", "" + e.getLocalizedMessage());
    		        	// A partial file would count as downloaded, so it is removed.
    		        	FileUtils.close(input);
    		        	FileUtils.close(output);
    		        	if (file != null)
    		        		file.delete();
    		        }
            }
			return null;

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Published percentages are not shown; this only clears the flag.
			if (show) {
				show = false;
			}
		}

		@Override
		protected void onPostExecute(String unused) {
			System.out.println("unused: " + unused);
		}
	}

	/**
	 * Builds the target from the full name and takes the folder as the parent of the path built
	 * from the name's last segment alone. The target's canonical path must lie inside that folder,
	 * so a name such as "../x.mp3", whose canonical path lands elsewhere, throws IOException.
	 */
	private File resolveAudioFile(Context context, String name) throws IOException {
		File file = FileUtils.getDownloadAudioFilePath(context, name);
		File folder = FileUtils.getDownloadAudioFilePath(context, new File(name).getName()).getParentFile();
		// The separator is appended so that a sibling folder sharing the prefix, such as "audio2"
		// beside "audio", does not pass.
		if (folder == null || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid audio file name: " + name);
		}
		return file;
	}

	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {
		if (mMethod.equals(Const.URL_AUDIO)) {
			try {
				JSONObject mainObject = new JSONObject(mResponse);
				// Any missing field outside the date block throws to the outer catch. That stops
				// the loop, and the adapter is never set.
				JSONArray audioArray = mainObject.getJSONArray("UploadEntity");
				for (int i = 0; i < audioArray.length(); i++) {
					StockAudio stockAudio = new StockAudio();
					stockAudio.setFileName(audioArray.getJSONObject(i).getString("FileName"));
					stockAudio.setDisplayName(audioArray.getJSONObject(i).getString("DisplayName"));
					stockAudio.setFilePath(audioArray.getJSONObject(i).getString("FilePath"));
					stockAudio.setFileType(audioArray.getJSONObject(i).getString("FileType"));
					stockAudio.setId(audioArray.getJSONObject(i).getInt("ID"));
					stockAudio.setFileSize(audioArray.getJSONObject(i).getLong("FileSize"));

					// CreatedDate comes as "/Date(millis+hhmm)/"
					try {
						String input = audioArray.getJSONObject(i).getString("CreatedDate");
						// "/Date(1400000000000+0530)/" becomes "1400000000000+0530)/"; '+' is at
						// 13, giving millis "1400000000000" and zone "GMT+05:30".
						// "/Date(-1000-0100)/" finds '-' at 5, and "/Date(1000)/" falls back to
						// ')' at 4 with offset "+0000".
						String result = input.replaceAll("^/Date\\(", "");

						// A leading '-' belongs to the millis; a date with no offset is UTC.
						int index = result.indexOf('+');
						if (index == -1)
							index = result.indexOf('-', 1);
						if (index == -1)
							index = result.indexOf(')');

						String dateMili;
						String timezone;
						dateMili = result.substring(0, index);
						timezone = result.substring(dateMili.length(), result.indexOf(')'));
						if (timezone.isEmpty())
							timezone = "+0000";

						long mili = new Long(dateMili);

						final TimeZone zone = TimeZone.getTimeZone("GMT" + timezone.substring(0, 3) + ":"
								+ timezone.substring(3, timezone.length()));
						final Calendar cal = Calendar.getInstance(zone);
						cal.setTimeInMillis(mili);

						// Formatted in the parsed offset's zone with English month names, so the
						// shown time is the sender's wall-clock time.
						SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy HH.mm.ss", Locale.ENGLISH);
						dateFormatter.setTimeZone(zone);

						final String formattedDate = dateFormatter.format(cal.getTime());
						stockAudio.setFileDate(formattedDate);
					} catch (JSONException e) {
						Log.e("Exception", e.getLocalizedMessage());
					}
					list.add(stockAudio);
				}
				AudioAdapter adapter = new AudioAdapter(StoryAudioActivity.this, R.layout.row_audio_list, list);
				listView.setAdapter(adapter);
				if (list.size() > 0) {
					ArrayList<StockAudio> arrTemp = new ArrayList<StockAudio>();
					for (int i = 0; i < list.size(); i++) {
						// Only entries with no local copy are queued. paths is built to the same
						// length, which keeps the download loop's count and its arrays in step.
						if (!FileUtils.isAudiofileExit(list.get(i).getFileName(), StoryAudioActivity.this)) {
							arrTemp.add(list.get(i));
						}
					}
					String[] paths = new String[arrTemp.size()];
					for (int i = 0; i < arrTemp.size(); i++) {
						paths[i] = arrTemp.get(i).getFilePath();
					}
			        DownloadFileAsync async = new DownloadFileAsync(arrTemp);
			        async.execute(paths);
				}
			} catch (JSONException e) {
				Log.e("Exception", e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Failed and cached replies are ignored, so the list stays empty.
	 */
	@Override
	public void failureCBwithMethod(String mMethod, String mError) {
	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {
	}

}
