/*
 * Shows a story's images in a swipeable pager and shows the date of the current page above it.
 * prepareViews reads "StoryId" from the "bundle" extra and starts Backwork. Behind a progress
 * dialog the user cannot cancel, Backwork loads the story's image rows into five parallel lists.
 * When loading ends, it shows the first date and attaches the adapter. Each page shows the stored
 * local copy when that file exists, and otherwise loads the remote full image through Picasso. The
 * same index in every list refers to the same image.
 */
package com.zalmevik.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.slider.VSViewPager;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.VSCacheImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryBookActivity extends SmartSuperActivity{
	
	CustomeTextView tvTopTitle, tvDate;
	VSViewPager viewPager;
	/**
	 * Parallel lists filled only by Backwork; index i in each belongs to the image on page i.
	 */
	ArrayList<String> ImgthumPath = new ArrayList<String>();
    ArrayList<String> ImgfullPath = new ArrayList<String>();
    ArrayList<String> ImagDate = new ArrayList<String>();
    ArrayList<String> ImagLocalPath = new ArrayList<String>();
    private ViewPagerImageAdapter imageAdapter;
    private ArrayList<String> Ids = new ArrayList<String>();
    /**
     * Placeholder replaced in prepareViews by the bundle's "StoryId".
     */
    private String StoryID = "1";
    private Backwork backwork;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_book);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}
    
	private void initComponents() {
		tvTopTitle = (CustomeTextView) findViewById(R.id.activity_story_book_tv_place_name);
		tvDate = (CustomeTextView) findViewById(R.id.activity_story_book_tv_date);
		viewPager = (VSViewPager) findViewById(R.id.activity_story_book_vSViewPager1);
	}
	
    private void prepareViews(){
    	StoryID  = getIntent().getBundleExtra("bundle").getString("StoryId");
    	// The adapter keeps a reference to ImgfullPath, which fills later in the background, so it
    	// is attached to the pager only in onPostExecute.
    	imageAdapter = new ViewPagerImageAdapter(StoryBookActivity.this, ImgfullPath, "");
    	backwork = new Backwork();
    	backwork.execute();
    }

	@Override
	protected void onDestroy() {
		// A load still running then leaves this activity's views alone, and its dialog closes with it.
		backwork.cancel(false);
		backwork.dialog.dismiss();
		super.onDestroy();
	}

	private void setActionListeners(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// ImagDate shares the pager's indexes, so page 3 shows the date of the fourth
				// loaded image.
				tvDate.setText(ImagDate.get(position));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Each page is a FrameLayout with the image under a spinner, and isViewFromObject holds
	 * because the returned page object is that frame.
	 */
	class ViewPagerImageAdapter extends PagerAdapter implements ImageLoader.ImageListener {
        ArrayList<String> arrLists;
        Context context;
        ImageLoader imageLoader;
        String albumName;

        public ViewPagerImageAdapter(Context context, ArrayList<String> path, String placeName) {
            this.context = context;
            this.arrLists = path;
            imageLoader = SmartApplication.getInstance().getImageLoader();
            this.albumName = placeName;
        }

        @Override
        public int getCount() {
            return arrLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final FrameLayout frameLayout  = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);

            final ProgressBar progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams paramsForPB = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            paramsForPB.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(paramsForPB);

            final ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams layoutParamsForImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParamsForImageView);

            frameLayout.setTag(position);
            imageView.setId(position);

            boolean isFileExist = false;
            // The local path counts as missing when it is null, empty, the text "null", or not an
            // existing file; any error while checking also falls back to the remote load.
            String fPath = ImagLocalPath.get(position);

            if (fPath != null && !fPath.equals("") && !fPath.equals("null")) {
                try {
                    File file = new File(fPath);
                    if (file.exists()) {
                        isFileExist = true;
                    }
                } catch (Exception e) {
                }
            }

            if (!isFileExist) {
                // Fits the image inside 600 by 800, shows the loader drawable while loading and on
                // error, and hides the spinner either way.
                Picasso.with(context).load(arrLists.get(position)).
                        error(R.drawable.image_loader_slider).
                        placeholder(R.drawable.image_loader_slider).
                        resize(600,800).
                        centerInside().
                        into(imageView, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                            	progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
            } else {
            	// A local copy is decoded scaled down to the screen's size.
            	Bitmap myBitmap = VSCacheImageView.getScalledBitmap(new File(fPath));
            	imageView.setImageBitmap(myBitmap);
            	progressBar.setVisibility(View.INVISIBLE);
            }

            frameLayout.addView(imageView);
            frameLayout.addView(progressBar);
            // The page frame returned here is what destroyItem later removes.
            container.addView(frameLayout, 0);

            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
        }

        /**
         * These Volley callbacks are empty; pages load only through Picasso or the local file.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        }

    }
	
	
	
	class Backwork extends AsyncTask<Void , Void , Void>{

		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(StoryBookActivity.this, getResources().getString(R.string.text_please_wait), getResources().getString(R.string.string_loading));
		    // The dialog cannot be dismissed by the user, so it stays until onPostExecute or
		    // onDestroy closes it.
		    dialog.setCancelable(false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			 // Each row holds the full URL at 0, the id at 1, the thumbnail at 2 and the date at
			 // 3. The id must parse as an int, because it is used to look up the local path.
			 List<List<String>> StoryImages = DataAccessManager.getStoryAlbumImages(StoryID);
			 for (int i = 0; i < StoryImages.size(); i++) {
				 List<String> Images = StoryImages.get(i);
				 ImgfullPath.add(Images.get(0));
				 Ids.add(Images.get(1));
				 ImgthumPath.add(Images.get(2));
				 ImagDate.add(Images.get(3));
				 ImagLocalPath.add(DataAccessManager.getImageLocalPath(Integer.parseInt(Images.get(1))));
			 	}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed only if still showing.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// An empty story leaves the date text as it was, and the pager gets zero pages.
			if (!ImagDate.isEmpty())
				tvDate.setText(ImagDate.get(0));
			viewPager.setAdapter(imageAdapter);
		}
		
	}
}
