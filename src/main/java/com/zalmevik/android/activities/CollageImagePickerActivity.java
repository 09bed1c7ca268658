/*
 * Lets the user pick one claimed photo for a collage and hands it back to the calling screen as a
 * result. A background task loads the photo list from DataAccessManager.getClaimImageDetail and
 * attaches the grid adapter only when the list has entries. The adapter shows each photo in a
 * square cell with a check mark for selected entries. A tap on a photo whose path is not in
 * VSCacheImageView's downloading list finishes the screen with RESULT_OK and the photo's id and
 * local path.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.VSCacheImageView;

import java.util.ArrayList;

public class CollageImagePickerActivity extends SmartSuperActivity
{

	GridView gvPhotos;
	ImageLoader imageLoader;
	/**
	 * The adapter reads the list field on every call, so it sees the list that replaces this one
	 * in doInBackground.
	 */
	GridAdapter adapter = new GridAdapter();
	ArrayList<PhotoSelection> list = new ArrayList<PhotoSelection>();
	private boolean status;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage_image_picker);
		initComponents();
		initTopViewBar();

		prepareViews();
		setActionListeners();

	}

	private void initComponents()
	{
		gvPhotos = (GridView) findViewById(R.id.activity_manage_photos_gv_photos);
	}

	private void prepareViews()
	{
		new LoadData().execute();

	}

	private void setActionListeners()
	{
	}

	class LoadData extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = ProgressDialog.show(CollageImagePickerActivity.this, getResources().getString(R.string.text_please_wait),
					getResources().getString(R.string.string_loading));
			dialog.setCancelable(false);
			// The list is cleared on the UI thread before loading starts, so the adapter never
			// shows stale rows while the task runs.
			list.clear();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The returned list replaces the field entirely, and it must really be an ArrayList or
			// the cast throws a ClassCastException.
			list = (ArrayList<PhotoSelection>) DataAccessManager.getClaimImageDetail();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			// With no photos the adapter is never set, so the grid stays empty and only a toast
			// appears.
			if(list.size()>0)
			{
				
				gvPhotos.setAdapter(adapter);
			}
			else
			{
				Toast.makeText(CollageImagePickerActivity.this, getResources().getString(R.string.string_no_photos_available), Toast.LENGTH_SHORT).show();
			}
		}

	}

	class GridAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public PhotoSelection getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new Holder is made on every call, but when a view is reused it is replaced by the
			// one stored in the view's tag.
			Holder holder = new Holder();
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.gridphotoadapter, null);
				holder.ivMain = (VSCacheImageView) convertView.findViewById(R.id.gridphotoadpter_iv_photo);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.gridphotoadpter_iv_check_img);
				convertView.setTag(holder);
				// three square cells per row, sized from the grid's width
				int w = (gvPhotos.getWidth() - gvPhotos.getHorizontalSpacing() * 2) / 3;
				// The width is 0 before the grid is laid out, and then the default size is kept.
				// For example, a width of 1080 with spacing 10 gives (1080 - 20) / 3 = 353 wide
				// and 353 - 10 = 343 high.
				if (w > 0)
				{
					AbsListView.LayoutParams parms = new AbsListView.LayoutParams(w, w - gvPhotos.getVerticalSpacing());
					convertView.setLayoutParams(parms);
				}
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			// The check mark is set on every bind, because a reused view may still show the
			// previous row's state.
			if (getItem(position).selected)
			{
				holder.ivCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ivCheck.setVisibility(View.GONE);
			}
			// The position is stored as the image view's tag before loading, so the view can be
			// matched to its row.
			holder.ivMain.setTag(position);
			holder.ivMain.load(getItem(position).ImagePath,getItem(position).imgId,true,position);
			holder.ivMain.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Taps are ignored while this image path is still in the downloading list;
					// otherwise the result carries the id, isFileExist set to true and the local
					// path.
					if(!VSCacheImageView.arrDownloadingStatus.contains(getItem(position).ImagePath))
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtra("id", getItem(position).imgId);
						returnIntent.putExtra("isFileExist",true);
						returnIntent.putExtra("imagePath",getItem(position).LocalPath);
						 setResult(RESULT_OK,returnIntent);    
						  finish();
					}
					
				}
			});

			return convertView;
		}

		class Holder
		{
			VSCacheImageView ivMain;
			ImageView ivCheck;
		}
	}

}
