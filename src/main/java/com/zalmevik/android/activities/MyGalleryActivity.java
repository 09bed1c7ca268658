/*
 * Lists photo albums taken from AlbumBeanContainer, either claimed ones or the user's own
 * depending on the "myalbum" intent extra, and opens MyPhotosActivity for the album that is
 * tapped. onResume rebuilds the ListItem list and the adapter each time and sets the global Const
 * flags ISCOLLAGE and ISMYALBUM. For claimed albums, the adapter shows a warning icon when the
 * expiry date is no later than 14 days from today. The date helpers format and re-parse with
 * "dd-MMM-yyyy" to drop the time of day, so comparisons work on whole days. A long press deletes
 * the user's own albums, and buttons open the story and collage screens.
 */
package com.zalmevik.android.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.AlbumDetailBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.AlarmReceiver;
import com.zalmevik.android.utils.CustomeButton;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.DownloadQueue;
import com.zalmevik.android.utils.ListItem;
import com.zalmevik.android.utils.SmartApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyGalleryActivity extends SmartSuperActivity{
	CustomeTextView tvTopTitle;
	ListView lvPhotosList;
	/**
	 * Shared with the adapter, cleared and refilled on each resume, and shrunk in place when an
	 * album is deleted.
	 */
	ArrayList<ListItem> listItemarray=new ArrayList<ListItem>();
	private CustomeButton btCollageButton,btAlbumButton;
	
	/**
	 * Reset to 0 on each resume; setAlarm uses it as the PendingIntent request code and then
	 * increments it.
	 */
	int alarmId;
	private boolean myalbum=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_gallery);
		initComponents();
		prepareViews();
		initTopViewBar();
		setActionListeners();
	}
	private void initComponents(){
		tvTopTitle=(CustomeTextView) findViewById(R.id.activity_my_gallery_txt_top_text);
		lvPhotosList=(ListView) findViewById(R.id.activity_my_gallery_lv_photos);
		btCollageButton=(CustomeButton) findViewById(R.id.collage_button);
		btAlbumButton=(CustomeButton) findViewById(R.id.album_button);
	}
	
	private void prepareViews(){
		
	}
	
	@Override
	public void onBackPressed() {
		if(sm.isMenuShowing()){
			sm.toggle(false);
		}else{
			startActivity(new Intent(this, ClaimPhotosActivity.class));
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes every key-up, not only back.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
		// Cleared on every resume; the collage button sets it to true just before leaving.
		Const.ISCOLLAGE=false;
		ClassName=getClass().getSimpleName();
		System.out.println("class name "+ClassName);
		alarmId=0;
		// The title changes only for the user's own albums; otherwise the layout's text stays.
		myalbum=getIntent().getBooleanExtra("myalbum",false);
		Const.ISMYALBUM = myalbum;
		if(myalbum){
			tvTopTitle.setText(getResources().getString(R.string.string_my_album));
		}
		listItemarray.clear();
		// The myalbum flag chooses which album set the shared container returns.
		ArrayList<AlbumDetailBean> albumData=AlbumBeanContainer.getAlbumBenaContainer().getAlbumBean(myalbum);
		if(albumData.size()>0){
			for (int i = 0; i < albumData.size(); i++) {
				ListItem listItem=new ListItem(albumData.get(i).getSubStoreThumb(),albumData.get(i).getSubStoreName(),
						"" , albumData.get(i).getOrderId(), albumData.get(i).getSubStoreId());
				listItem.setSubStoreId(albumData.get(i).getSubStoreId());
				listItemarray.add(listItem);
				
				if(getIntent().getBooleanExtra("fromGallery",false))
				{
					// formatDate returns null when the stored string does not match "dd-MMM-yyyy",
					// and both checks return false for null.
					String strDate=DataAccessManager.getClaimAlbumExpiryDate(albumData.get(i).getSubStoreId());
					
					if(isExpiredBefore14(formatDate(strDate))){
					}
					
					if(isExpiredBefore3(formatDate(strDate))){
					}
					
				}
				
			}
			if(listItemarray.size()<=0){
				Toast.makeText(this, getResources().getString(R.string.string_no_photos_album_available), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.string_no_photos_album_available), Toast.LENGTH_SHORT).show();
		}
		// A new adapter is built on each resume over the refilled list.
		MyPhotoListAdapter adapter=new MyPhotoListAdapter(this, listItemarray);
		lvPhotosList.setAdapter(adapter);
	}
	
	private void setActionListeners(){
		lvPhotosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Passes the album name as "SubStoreName" and the sub store id under the key
				// "albumName".
				MyPhotoListAdapter adapter=(MyPhotoListAdapter)arg0.getAdapter();
				startActivity(new Intent(MyGalleryActivity.this, MyPhotosActivity.class)
				.putExtra("SubStoreName", adapter.getItem(position).albumName)
				.putExtra("myalbum", myalbum)
				.putExtra("albumName", adapter.getItem(position).subStoreId));
			}
		});
		
		lvPhotosList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Deletion is offered only for the user's own albums; returning true in both cases
				// consumes the long press, so no item click follows.
				if(myalbum){
				showCancelConfirmAlert(getResources().getString(R.string.string_delete_this_album),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// position is the captured index into listItemarray. The album and its
						// images are deleted through DataAccessManager, the row is removed, the
						// adapter is rebuilt and the shared container instance is cleared.
						DataAccessManager.deleteAlbum(listItemarray.get(position).subStoreId);
						DataAccessManager.deleteAlbumImages(listItemarray.get(position).subStoreId);
						listItemarray.remove(position);
						MyPhotoListAdapter adapter=new MyPhotoListAdapter(MyGalleryActivity.this, listItemarray);
						lvPhotosList.setAdapter(adapter);
						AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
						
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});}
				return true;
			}
		});
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btAlbumButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The story screen is told its mode through a nested bundle stored under the extra
				// key "bundle".
				bundle.putInt(StoryColagFlipActivity.ACTIVITY_TYPE, StoryColagFlipActivity.STORY);
				startActivity(new Intent(MyGalleryActivity.this, StoryColagFlipActivity.class).putExtra("bundle",bundle));
			}
		});
		
		btCollageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before starting; NEW_TASK together with CLEAR_TASK clears the
				// whole task, so back cannot return to this screen.
				Const.ISCOLLAGE=true;
				startActivity(new Intent(MyGalleryActivity.this, CollagesListActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		});
	}
	/**
	 * Reads the list it was given directly, so removals from that list appear after notify or
	 * after a new adapter is set.
	 */
	class MyPhotoListAdapter extends BaseAdapter{
		ArrayList<ListItem> listItemarray;
		Context context;
		ImageLoader imageLoader;
		
		public MyPhotoListAdapter(Context context,ArrayList<ListItem> listItemarray){
			this.listItemarray=listItemarray;
			this.context=context;
			imageLoader = SmartApplication.getInstance().getImageLoader();
		}
		
		public int getCount() {
			return listItemarray.size();
		}

		public ListItem getItem(int position) {
			return listItemarray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// View holder pattern: a row is inflated only when no recycled view is available.
			if(convertView==null){
				LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.listphotoadapter, null);
				holder=new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(getItem(position).albumName);
			// Reset on every bind, because a recycled row keeps the previous album's warning
			// visibility.
			holder.ivWarning.setVisibility(View.GONE);
				// Claimed albums only. Example: if today is 1 Mar and the expiry is 10 Mar, then
				// 15 Mar compared with 10 Mar is greater than zero and the warning shows. A parse
				// failure is logged and leaves the icon hidden.
				if(!myalbum)
				{String strDate=DataAccessManager.getClaimAlbumExpiryDate(getItem(position).getSubStoreId());
				   try {
					SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
					Date newdate=newformatFrom.parse(strDate);
				
					 if(isExpiredBefore14Notification(newdate)){
						 holder.ivWarning.setVisibility(View.VISIBLE);
				        }
				} catch (ParseException e) {
					Log.e("Exception", e.getLocalizedMessage());
				}
				}
			return convertView;
		}
		
		class Holder{
			CustomeTextView tvTitle;
			ImageView ivWarning;
			public Holder(View conView){
				tvTitle=(CustomeTextView) conView.findViewById(R.id.listphotoadapter_tv_place_name);	    								
				ivWarning=(ImageView) conView.findViewById(R.id.listphotoadapter_img_warning);	

			}
		}
	}
	
	/**
	 * Returns null when the string cannot be parsed.
	 */
	private Date formatDate(String date)
	{
		Date newdate=null;
		SimpleDateFormat formatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		try {
			newdate = formatFrom.parse(date);
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return newdate;
	}
	/**
	 * Checks whether the album expires exactly 14 days from today.
	 * @param date
	 * @return
	 */
	private boolean isExpiredBefore14(Date date)
	{
		// Calendar obj now have current date.
		Calendar c = Calendar.getInstance(); 
		// Formatting today+14 and parsing it back gives midnight of that day, matching how
		// formatDate parses the expiry. Only an expiry on exactly that day compares equal.
		c.add(Calendar.DATE, 14);
		Date newdate=c.getTime();
		SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		String sDate=null;
		sDate=newformatFrom.format(newdate);
		try {
			newdate = newformatFrom.parse(sDate);
			if(date!=null){
			 int comp=newdate.compareTo(date);
			 if(comp==0){
				 return true;
			 }
			}
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * True when the expiry falls on or before today+14, including dates already past.
	 */
	private boolean isExpiredBefore14Notification(Date date)
	{
		// Calendar obj now have current date.
		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.DATE, 14);
		Date newdate=c.getTime();
		SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		String sDate=null;
		sDate=newformatFrom.format(newdate);
		try {
			newdate = newformatFrom.parse(sDate);
			if(date!=null){
			 int comp=newdate.compareTo(date);
			 if(comp>0||comp==0){
				 return true;
			 }
			}
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * Strict version with a 7-day offset: true only when the expiry is before today+7.
	 */
	private boolean isExpiredBefore7Notification(Date date)
	{
		// Calendar obj now have current date.
		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.DATE, 7);
		Date newdate=c.getTime();
		SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		String sDate=null;
		sDate=newformatFrom.format(newdate);
		try {
			newdate = newformatFrom.parse(sDate);
			if(date!=null){
			 int comp=newdate.compareTo(date);
			 if(comp>0){
				 return true;
			 }
			}
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Same day-level equality as the 14-day check, using today+3.
	 */
	private boolean isExpiredBefore3(Date date)
	{
		// Calendar obj now have current date.
		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.DATE, 3);
		Date newdate=c.getTime();
		SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		String sDate=null;
		sDate=newformatFrom.format(newdate);
		try {
			newdate = newformatFrom.parse(sDate);
			if(date!=null){
			 int comp=newdate.compareTo(date);
			 if(comp==0){
				 return true;
			 }
			}
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return false;
	}
	
	//For alarm manager for album expired.
  private void setAlarm(Date targetCal)
  {

      Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
      // A distinct request code per call keeps earlier alarms from being replaced by a matching
      // PendingIntent; the last id used is saved under "alarm_id".
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, 0);

      AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
      // RTC_WAKEUP takes wall-clock milliseconds, here the target Date's getTime().
      alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTime(), pendingIntent);
      DataAccessManager.setSPValueByKey(this, "alarm_id",""+alarmId);
      alarmId++;     
  }
  
	/**
	 * Parses a date with a time of day and returns false once now is after it. It returns true
	 * otherwise, including when the string fails to parse.
	 */
	private boolean isAlbumExpired(String date)
	{
		boolean notExpired=true;
		SimpleDateFormat formatFrom = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.ENGLISH);
		SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		Date newdate;
		try {
			 newdate = formatFrom.parse(date);
			 Calendar cal = Calendar.getInstance();
			 Date today = cal.getTime();
				if(date!=null){
				 if(today.after(newdate)){
		    		notExpired= false;
		    	 }
				}
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return notExpired;
	}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shuts down the shared DownloadQueue singleton's pool when this activity is destroyed.
		DownloadQueue.getInstance().shutdownPool();
	}
}
