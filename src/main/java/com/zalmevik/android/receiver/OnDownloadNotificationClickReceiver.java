/*
 * Broadcast receiver, built like the completion receiver, that reports the state of the download
 * whose id is kept in the default shared preferences. It queries the download manager for that id,
 * logs the file name and shows a toast for the status. On success it flags the id as done and
 * resets the stored id to 0, so a later broadcast finds no tracked download.
 */
package com.zalmevik.android.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zalmevik.android.R;

public class OnDownloadNotificationClickReceiver extends BroadcastReceiver {

    private DownloadManager manager;
    private SharedPreferences preferenceManager;
    private static String Download_ID = "Download_ID";

    @Override
    public void onReceive(Context context, Intent intent) {

        preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
        DownloadManager.Query query = new DownloadManager.Query();
        // After a success has reset the id, this filter uses 0, so later broadcasts normally match
        // no row and show nothing.
        query.setFilterById(preferenceManager.getLong(Download_ID, 0));

        manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);
        if(cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);
            int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            String savedFilePath = cursor.getString(fileNameIndex);
            // the local file name is not set until the download has produced a file
            if (savedFilePath != null) {
                // Takes the text after the first "mySnapps/" (nine characters); for
                // "/x/mySnapps/a.mp4" the start is 3+9=12, giving "a.mp4". Without the marker the
                // start is -1+9=8.
                String filepath = savedFilePath.substring(savedFilePath.indexOf("mySnapps/") + 9,savedFilePath.length());

                Log.e("file_name_ "+filepath,"&&&&&&&&&&&&&");
            }

            switch(status){
                case DownloadManager.STATUS_SUCCESSFUL:

                    // The id is read before the reset so the done flag goes under the old id, e.g.
                    // "42" -> true, while Download_ID becomes 0; both changes are written in one
                    // commit.
                    long download_ID = preferenceManager.getLong(Download_ID, 0);
                    SharedPreferences.Editor PrefEdit = preferenceManager.edit();
                    PrefEdit.putBoolean(String.valueOf(download_ID),true);
                    PrefEdit.putLong(Download_ID,0);
                    PrefEdit.commit();

                    Toast.makeText(context, context.getResources().getString(R.string.string_video_has_been_saved_successfully), Toast.LENGTH_SHORT).show();

                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(context, "FAILED!\n" + "reason of " + reason, Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Toast.makeText(context, "PAUSED!\n" + "reason of " + reason, Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_PENDING:
                    Toast.makeText(context, "PENDING!", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(context, context.getResources().getString(R.string.string_video_downloading), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Closed whether or not a row matched.
        cursor.close();

    }
}
