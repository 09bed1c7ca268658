/*
 * Shows on a Google map where photos were taken and centres the map on the photo at Const.POSITION
 * in the album named by the "place_name" extra. prepareViews reads that image's sub-store name, id
 * and URL from ImageBeanContainer and finds the matching album entry for the thumbnail and return
 * index. It then configures the map and starts backWork, which runs addMarkers off the UI thread
 * behind a progress dialog. addMarkers posts each marker and camera move back to the UI thread and
 * records marker ids in addedMarkerList. Tapping a marker uses that record to switch the selected
 * sub-store. The zoom slider and camera mirror each other, and the gallery row opens the screen
 * for the selected sub-store.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.AlbumDetailBean;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.roundedimage.RoundedImageView;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.GPSTracker;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.SmartApplication;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GeoTaggingActivity extends SmartSuperActivity {

	/**
	 * Zoom slider; its maximum is set to the map's maximum zoom level, so one step is one zoom
	 * level.
	 */
	SeekBar sbMapZoom;
	CustomeTextView tvTopText, tvPlaceName, tvDateTime;
	RoundedImageView ivImage;
	LinearLayout linGalBack;
	private LatLng currentlatLng;
	GPSTracker tracker;
	ArrayList<PhotoSelection> ImageDetail;
	GoogleMap map;
	/**
	 * Starts as the "place_name" extra and is replaced by the sub-store id of a tapped marker.
	 */
	String albumId;
	ImageLoader imageLoader;
	String ImagUrl;
	ArrayList<AlbumDetailBean> albumBean;
	/**
	 * Id of the selected image; the marker whose parsed imgId equals it gets the camera.
	 */
	int ImageId;

	String SubstoreName;
	/**
	 * Index in albumBean of the selected sub-store, sent as "position" when going back to the
	 * photo list.
	 */
	private int GoBackposition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geo_tagging);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		sbMapZoom = (SeekBar) findViewById(R.id.activity_geotagging_sb_britness);

		tvTopText = (CustomeTextView) findViewById(R.id.activity_geotagging_tv_toptext);

		tvPlaceName = (CustomeTextView) findViewById(R.id.listphotoadapter_tv_place_name);

		tvDateTime = (CustomeTextView) findViewById(R.id.listphotoadapter_tv_time);

		ivImage = (RoundedImageView) findViewById(R.id.listphotoadapter_iv_photo);

		// Every later use of map is guarded by a null check, since this call may yield no map.
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_geotagging_mf_map)).getMap();
		linGalBack = (LinearLayout) findViewById(R.id.activity_geotagging_lin_gal);
	}
	


	private void prepareViews() {
		tracker = new GPSTracker(this);
		imageLoader = SmartApplication.getInstance().getImageLoader();
		albumId = getIntent().getStringExtra("place_name");
		tvDateTime.setText("");
		// Const.POSITION is the index last written by the full-screen pager, and it must be valid
		// for this album's list or get throws.
		SubstoreName = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(albumId).get(Const.POSITION).getSubStoreName();
		tvPlaceName.setText(SubstoreName);
		ImageId = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(albumId).get(Const.POSITION).getImageId();
		ImagUrl = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(albumId).get(Const.POSITION).getImageUrl();
		albumBean = AlbumBeanContainer.getAlbumBenaContainer().getAlbumBean(getIntent().getBooleanExtra("myalbum", false));
		if (albumBean != null && albumBean.size() > 0) {
			// The loop never breaks, so the last matching entry wins. With no match,
			// GoBackposition stays 0 and the thumbnail is left unchanged.
			for (int i = 0; i < albumBean.size(); i++) {
				if (albumBean.get(i).getSubStoreId().equals(albumId)) {
					GoBackposition = i;
					ivImage.setImageUrl(albumBean.get(GoBackposition).getSubStoreThumb(), imageLoader);
				}
			}
		}
		if (map != null) {
			map.getUiSettings().setCompassEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
			// For example, a maximum zoom of 21.0 gives the slider a range of 0 to 21.
			sbMapZoom.setMax((int) map.getMaxZoomLevel());
			map.setMyLocationEnabled(true);
		}
			// Started only after the map's UI settings are applied, so markers land on a
			// configured map.
			new backWork().execute();

	}

	private void setActionListeners() {
		if (map != null)
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Marker ids are matched against the records addMarkers stored when it created
				// each marker.
				String id = marker.getId();
				String subStoreId = null;
				for (int i = 0; i < addedMarkerList.size(); i++) {
					if (addedMarkerList.get(i).id.equalsIgnoreCase(id)) {
						subStoreId = addedMarkerList.get(i).substoreId;
						break;
					}
				}
				if (albumBean != null && albumBean.size() > 0) {
					for (int i = 0; i < albumBean.size(); i++) {

						// If no record matched, subStoreId stays null and the selection is left as
						// it was. Otherwise the last matching album entry becomes current.
						if (subStoreId != null && albumBean.get(i).getSubStoreId().equals(subStoreId)) {
							GoBackposition = i;

							ivImage.setImageUrl(albumBean.get(GoBackposition).getSubStoreThumb(), imageLoader);
							albumId = albumBean.get(GoBackposition).getSubStoreId();
							SubstoreName = albumBean.get(GoBackposition).getSubStoreName();
							tvPlaceName.setText(SubstoreName);

						}
					}
				}
				// Returning false keeps the map's default marker behaviour, which centres the
				// marker and opens its title window.
				return false;
			}
		});
		sbMapZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser test stops a loop: the camera listener's setProgress calls arrive
				// with fromUser false, so they start no new animation.
				if (fromUser && map != null) {
					map.animateCamera(CameraUpdateFactory.zoomTo(progress), 1000, new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
		if (map != null)
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// At the minimum zoom the slider shows 0 rather than that level. Otherwise the
				// zoom is truncated, so 14.7 shows as 14.
				if (map.getMinZoomLevel() == cameraPosition.zoom) {
					sbMapZoom.setProgress(0);
				} else {
					sbMapZoom.setProgress((int) cameraPosition.zoom);
				}
			}
		});
		linGalBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sub-store named Const.DIR_MY_Collage goes to the collages list. Any other
				// sub-store reopens its photo list using the marker-updated albumId and
				// GoBackposition.
				if (SubstoreName.equals(Const.DIR_MY_Collage)) {
					startActivity(new Intent(GeoTaggingActivity.this, CollagesListActivity.class));
					finish();
				} else {
					startActivity(new Intent(GeoTaggingActivity.this, MyPhotosActivity.class).putExtra("position", GoBackposition).putExtra("albumName", albumId)
							.putExtra("myalbum", false).putExtra("SubStoreName", SubstoreName));
					finish();
				}
			}
		});
	}
	// Links a map marker id to the sub-store it stands for.
	private class AddedMarker {
		String id;
		String substoreId;

		public AddedMarker(String id, String substoreId) {
			this.id = id;
			this.substoreId = substoreId;
		}

	}
	/**
	 * Written only inside UI-thread runnables and read only by the marker click listener, so both
	 * sides run on the UI thread.
	 */
	ArrayList<AddedMarker> addedMarkerList = new ArrayList<>();
	private void addMarkers() {
			// Runs on backWork's background thread, so every map call below is posted with
			// runOnUiThread.
			ImageDetail = (ArrayList) DataAccessManager.getClaimImageDetail();
		
			if (map != null) {
				if (ImageDetail != null && ImageDetail.size() > 0) {
					for (int i = 0; i < ImageDetail.size(); i++) {
						// Captured so the posted runnable reads the element of this iteration,
						// since it runs after the loop has moved on.
						final int pos = i;
						Log.i("lat", ImageDetail.get(i).ImgLat + "");
						Log.i("ImgLog", ImageDetail.get(i).ImgLog + "");
						// Both coordinates must be present, and each must hold a number, since
						// parseDouble throws on other text.
						if (ImageDetail.get(i).ImgLog !=null && ImageDetail.get(i).ImgLat !=null) {

							final double lat = Double.parseDouble(ImageDetail.get(i).ImgLat);

							final double log = Double.parseDouble(ImageDetail.get(i).ImgLog);

							final String subStoreName = ImageDetail.get(i).subStoreName;
							final int id = Integer.parseInt(ImageDetail.get(i).imgId);

							// && binds tighter than ||. This falls back to the device location
							// when the selected image is at 0,0, or for every image when the
							// sub-store is Const.DIR_MY_Collage. The zoom is the maximum divided
							// by 3; for example, 21 gives 7.
							if ((lat == 0 && log == 0) && ImageId == id || SubstoreName.equals(Const.DIR_MY_Collage)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_no_geo_location_found_for_this_photo), Toast.LENGTH_SHORT).show();
										currentlatLng = new LatLng(tracker.getLatitude(), tracker.getLongitude());
										if (currentlatLng != null) {
											map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentlatLng, (map.getMaxZoomLevel() / 3)));
											map.animateCamera(CameraUpdateFactory.zoomTo((map.getMaxZoomLevel() / 3)), 1000, null);
										}
									}
								});
							}

							// A zero in either coordinate means no marker; for example, lat 0 with
							// log 5 is skipped.
							if (lat != 0 && log != 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MarkerOptions mapOptions = new MarkerOptions();
										mapOptions.icon(BitmapDescriptorFactory.defaultMarker());
										mapOptions.draggable(false);
										final LatLng latLng = new LatLng(lat, log);
										mapOptions.position(latLng);
										mapOptions.title(subStoreName);
										Marker marker = map.addMarker(mapOptions);
										// Records which sub-store this marker belongs to, so a
										// later tap can select it.
										addedMarkerList.add(new AddedMarker(marker.getId(), ImageDetail.get(pos).SubstoreID));
										if (ImageId == id) {
											if (latLng != null) {
												map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (map.getMaxZoomLevel() / 3)));
												map.animateCamera(CameraUpdateFactory.zoomTo((map.getMaxZoomLevel() / 3)), 1000, null);
											}
										}
									}
								});
							}
						}
					}
				}
				// For "myalbum" this is posted after all marker runnables. Because the UI thread
				// runs posts in order, it moves the camera last, to the device location.
				if(getIntent().getBooleanExtra("myalbum", false)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_no_geo_location_found_for_this_photo), Toast.LENGTH_SHORT).show();
							currentlatLng = new LatLng(tracker.getLatitude(), tracker.getLongitude());
							if (currentlatLng != null) {
								map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentlatLng, (map.getMaxZoomLevel() / 3)));
								map.animateCamera(CameraUpdateFactory.zoomTo((map.getMaxZoomLevel() / 3)), 1000, null);
							}
						}
					});
				}
			}
		
	}

	/**
	 * Keeps a non-cancelable progress dialog up while addMarkers reads the image details, then
	 * removes it.
	 */
	class backWork extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(GeoTaggingActivity.this, getResources().getString(R.string.text_please_wait), getResources().getString(R.string.string_loading));
			dialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			addMarkers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed only if it is still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
