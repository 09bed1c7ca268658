/*
 * Warns about albums whose claim expires soon and schedules reminder alarms for them. The
 * constructor fixes three reference days, 14, 7 and 3 days from now, each cut to midnight.
 * isAlbumExpired walks the cached albums and sets one AlarmReceiver alarm 14 days before each
 * parsed expiry date. It shows one toast per threshold if any album expires exactly on that day.
 * Alarm request codes count up from 0 per instance, and the last one used is stored under
 * alarm_id, which cancelAllAlarm reads to cancel codes 0 through that value.
 */
package com.zalmevik.android.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.AlbumDetailBean;
import com.zalmevik.android.communicationhandler.DataAccessManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IsAlbumExpired {

	private SimpleDateFormat formatFrom = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",
			Locale.ENGLISH);
	private SimpleDateFormat newformatFrom = new SimpleDateFormat("dd-MMM-yyyy",
			Locale.ENGLISH);
	private Date datefore14;
	private Date datefore7;
	private Date datefore3;
	/**
	 * Request code for the next alarm. It starts at 0 for every new instance, so a later run
	 * reuses the same codes and AlarmManager replaces the alarms set under them.
	 */
	int alarmId;
	
	public IsAlbumExpired()
	{
		Calendar calbefore14 = Calendar.getInstance();
		calbefore14.add(Calendar.DAY_OF_YEAR, 14);
		// Formatting to a day-only string and parsing it back drops the time of day, so the result
		// is midnight on that day and can equal a parsed expiry date.
		String s14Date = newformatFrom.format(calbefore14.getTime());
		try {
			datefore14 = newformatFrom.parse(s14Date);
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}

		Calendar calbefore7 = Calendar.getInstance();
		calbefore7.add(Calendar.DAY_OF_YEAR, 7);
		String s7Date = newformatFrom.format(calbefore7.getTime());
		try {
			datefore7 = newformatFrom.parse(s7Date);
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}

		Calendar calbefore3 = Calendar.getInstance();
		calbefore3.add(Calendar.DAY_OF_YEAR, 3);
		String s3Date = newformatFrom.format(calbefore3.getTime());
		try {
			datefore3 = newformatFrom.parse(s3Date);
		} catch (ParseException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}
	
	public static void cancelAllAlarm()
	{
		// Nothing is cancelled while no alarm id has been stored, which shows as an empty value.
		if(!DataAccessManager.getSPValueByKey(SmartApplication.REF_SMART_APPLICATION,"alarm_id").equalsIgnoreCase(""))
		{
			// the stored value is the last alarm id that was used
			int alarmId = Integer.parseInt(DataAccessManager.getSPValueByKey(SmartApplication.REF_SMART_APPLICATION, "alarm_id"));
			// Each PendingIntent is rebuilt with the same receiver, request code and flags as the
			// one passed to setAlarm, which is what lets cancel match it.
			for (int i = 0; i <= alarmId; i++) {
				Intent intent = new Intent(SmartApplication.REF_SMART_APPLICATION, AlarmReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(SmartApplication.REF_SMART_APPLICATION, i, intent, 0);
				AlarmManager am = (AlarmManager) SmartApplication.REF_SMART_APPLICATION.getSystemService(Activity.ALARM_SERVICE);
				am.cancel(sender);
			}
		}
	}
	
	public void isAlbumExpired()
	{
		boolean is14Expired = false;
		boolean is7Expired = false;
		boolean is3Expired = false;
		ArrayList<AlbumDetailBean> albumData = AlbumBeanContainer.getAlbumBenaContainer().getAlbumBean(false);
		if(albumData!=null && albumData.size()>0)
		
		{
			for (int i = 0; i < albumData.size(); i++)
			{
				Date expireDate=null;
				try {
					// Parsing with the day-only format reads just the leading dd-MMM-yyyy part, so
					// the expiry lands on midnight like the reference days. An unparsable value is
					// logged, and that album gets no alarm or flag.
					expireDate = newformatFrom.parse(DataAccessManager.getClaimAlbumExpiryDate(albumData.get(i).getSubStoreId()));
				} catch (ParseException e) {
					Log.e("Exception", e.getLocalizedMessage());
				}
				if(expireDate!=null)
				{
					Calendar beforecal14 = Calendar.getInstance();
					beforecal14.setTime(expireDate);
					// The alarm fires 14 days before expiry.
					beforecal14.add(Calendar.DAY_OF_YEAR, -14);
					setAlarm(beforecal14.getTime());
				}
				
				// Only an exact day match counts: an album expiring in 5 days sets no flag, while
				// one expiring exactly 7 days from today sets is7Expired.
				if(expireDate!=null && datefore14!=null && datefore14.compareTo(expireDate)==0)
				{
					is14Expired = true;
				}
				if(expireDate!=null && datefore7!=null && datefore7.compareTo(expireDate)==0)
				{
					is7Expired = true;
				}
				if(expireDate!=null && datefore3!=null && datefore3.compareTo(expireDate)==0)
				{
					is3Expired = true;
				}
			}
			
			// Flags are gathered across all albums first, so each warning appears at most once
			// however many albums share that day.
			if(is14Expired)
			{
				Toast.makeText(SmartApplication.REF_SMART_APPLICATION,SmartApplication.REF_SMART_APPLICATION.getResources().getString(R.string.string_photo_expire_in_14_days), Toast.LENGTH_LONG).show();
			}
			if(is7Expired)
			{
				Toast.makeText(SmartApplication.REF_SMART_APPLICATION,SmartApplication.REF_SMART_APPLICATION.getResources().getString(R.string.string_photo_expire_in_7_days), Toast.LENGTH_LONG).show();
			}
			if(is3Expired)
			{
				Toast.makeText(SmartApplication.REF_SMART_APPLICATION,SmartApplication.REF_SMART_APPLICATION.getResources().getString(R.string.string_photo_expire_in_3_days), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void setAlarm(Date targetCal) {

		Intent intent = new Intent(SmartApplication.REF_SMART_APPLICATION, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(SmartApplication.REF_SMART_APPLICATION, alarmId, intent, 0);
		AlarmManager alarmManager = (AlarmManager) SmartApplication.REF_SMART_APPLICATION.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTime(), pendingIntent);
		DataAccessManager.setSPValueByKey(SmartApplication.REF_SMART_APPLICATION, "alarm_id", ""+alarmId);
		alarmId++;
	}
}
