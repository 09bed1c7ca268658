/*
 * Lets the user fill the slots of a collage layout with pictures, then saves the rendered collage
 * and opens the photo options screen. The layout type comes from the launching Intent; tapping a
 * slot remembers that view and opens a picker for request 101. Its result is either decoded from a
 * local file or downloaded with Volley into the remembered slot. Next runs a background task that
 * writes the collage bitmap to two JPEG files, registers them through DataAccessManager, hands a
 * copy to BitmapBeanContainer and sets static Const fields before starting the next screen. The
 * flags isSelected and isClicked keep a slot tap or a Next tap from being handled twice while its
 * work is pending.
 */
package com.zalmevik.android.collagemaker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.CollageImagePickerActivity;
import com.zalmevik.android.activities.CollageTemplateSelectionActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.activities.SmartSuperActivity;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.collagemaker.QuiltView.QuiltView;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.SmartApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityColageTemplate extends SmartSuperActivity implements CollageView.OnImageClick {


    CollageView collageView;
    Button btnPre, btnNext;
    /**
     * Set when a slot tap launches the picker and cleared at the start of onActivityResult, so a
     * second tap before the picker returns cannot replace selectedImageView.
     */
    private boolean isSelected = false;
    /**
     * The slot that receives the picked image; it is only assigned in onImageClick, so
     * onActivityResult relies on a slot tap having come first.
     */
    ScaleImageView selectedImageView;
    public QuiltView quiltView;
    /**
     * Blocks a second save task from Next; it is reset when no images were added, when the output
     * files cannot be opened, and after the task finishes.
     */
    private boolean isClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponents must run before prepareViews and setActionListener, which use the view
        // fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colage_template);
        initComponents();
        initTopViewBar();
        prepareViews();
        setActionListener();

    }

    private void initComponents() {
        collageView = (CollageView) findViewById(R.id.test);
        btnPre = (Button) findViewById(R.id.activity_collage_template_pre);
        btnNext = (Button) findViewById(R.id.activity_collage_template_next);
    }

    private void prepareViews() {
        // With no CollageType extra the layout type defaults to 0.
        collageView.setCollageType(getIntent().getIntExtra("CollageType", 0));
    }

    private void setActionListener() {
        collageView.setOnImageClickListener(this);
        btnPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is raised before the check so repeated taps before the task starts are
                // ignored.
                if (!isClicked) {
                    isClicked = true;
                    if (collageView.isAddImages()) {
                        new backwork().execute();

                    } else {
                        // Lowered again here so the user can press Next after adding images.
                        isClicked = false;
                        showOkAlert(getResources().getString(R.string.string_please_tap_on_add_image_to_select_images), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }

                }

            }
        });
        // ivLeft is not declared in this class and is inherited from SmartSuperActivity; it
        // behaves exactly like the Previous button.
        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first; otherwise the template selection screen is started
        // and this activity finishes, so it is not kept on the back stack.
        if (sm.isMenuShowing()) {
            sm.toggle(false);
        } else {
            startActivity(new Intent(ActivityColageTemplate.this, CollageTemplateSelectionActivity.class));
            ActivityColageTemplate.this.finish();
        }
    }

    @Override
    public void onImageClick(View v) {
        if (!isSelected) {
            isSelected = true;
            // The clicked view is assumed to be a ScaleImageView; request code 101 is the one
            // handled in onActivityResult.
            selectedImageView = (ScaleImageView) v;
            startActivityForResult(new Intent(ActivityColageTemplate.this,
                    CollageImagePickerActivity.class), 101);
        }


    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Cleared for every result, including a cancelled one, so the next slot tap works again.
        isSelected = false;
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        final ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.text_please_wait), getResources().getString(R.string.string_loading));
                        final String filePath = data.getStringExtra("imagePath");
                        final String imgId = data.getStringExtra("id");
                        // isFileExist true means imagePath is a local file; a file that fails to
                        // decode leaves the placeholder drawable in the slot.
                        if (data.getBooleanExtra("isFileExist", false)) {

                            Bitmap bit = BitmapFactory.decodeFile(filePath);
                            if (bit != null)
                                selectedImageView.setImageBitmap(bit);
                            else
                                selectedImageView.setImageResource(R.drawable.image_loader);
                            dialog.dismiss();
                        } else {
                            if (NetworkReachability.isNetworkAvailable(ActivityColageTemplate.this)) {

                                // Here imagePath is treated as a URL; Volley scales the image to
                                // fit within 600 by 600 and delivers the result on the main
                                // thread.
                                ImageRequest req = new ImageRequest(filePath,
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                if (response != null) {
                                                    selectedImageView.setImageBitmap(response);
                                                    String subStoreName = DataAccessManager.getImageSubstoreName(imgId);
                                                    ArrayList<ImageDeatilBean> imageBean = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(subStoreName);
                                                    // The index of the last entry whose id equals imgId
                                                    // is used, or 0 if none matches; for ids 5, 9, 9 and
                                                    // imgId "9" the position is 2. imgId must parse as
                                                    // an integer.
                                                    int position = 0;
                                                    for (int i = 0; i < imageBean.size(); i++) {
                                                        if (imageBean.get(i).getImageId() == Integer.parseInt(imgId)) {
                                                            position = i;
                                                        }
                                                    }
                                                    saveImageLocalPath(subStoreName, response, position);
                                                    dialog.dismiss();
                                                } else {
                                                    Toast.makeText(ActivityColageTemplate.this, getResources().getString(R.string.string_image_not_found), Toast.LENGTH_SHORT)
                                                            .show();
                                                }

                                            }
                                        }, 600, 600, null,
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                dialog.dismiss();
                                                // Timeouts and missing connections share one
                                                // message; auth, parse and other errors only close
                                                // the dialog.
                                                if ((error instanceof TimeoutError || error instanceof NoConnectionError)) {
                                                    Toast.makeText(ActivityColageTemplate.this, getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
                                                } else if (error instanceof AuthFailureError) {
                                                } else if (error instanceof ServerError) {
                                                    Toast.makeText(ActivityColageTemplate.this, getResources().getString(R.string.string_server_error), Toast.LENGTH_SHORT).show();
                                                } else if (error instanceof NetworkError) {
                                                    Toast.makeText(ActivityColageTemplate.this, getResources().getString(R.string.string_network_error), Toast.LENGTH_SHORT).show();
                                                } else if (error instanceof ParseError) {
                                                } else {
                                                }


                                            }
                                        });
                                // The request runs on the application-wide queue, so the callbacks
                                // above fire after this method has returned.
                                SmartApplication.getInstance().getRequestQueue().add(req);
                            } else {
                                dialog.dismiss();
                                Toast.makeText(ActivityColageTemplate.this, getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                break;
            // Request codes 0 and 1 are only handled here; nothing in this class starts an
            // activity with them.
            case 0:

                break;
            case 1:
                if (data != null) {
                    // The returned content Uri is resolved to a file path through MediaStore
                    // before decoding.
                    File file = new File(getPath(data.getData()));
                    selectedImageView.setImageBitmap(BitmapFactory.decodeFile(file
                            .getAbsolutePath()));
                }
                break;
        }
    }

    /*
     * get absolute file path from uri
     */
    public String getPath(Uri uri) {
        // Queries only the MediaStore DATA column for the Uri and returns the value in the first
        // row.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Saves the current collage off the main thread and opens the next screen once saving
     * completes.
     */
    class backwork extends AsyncTask<Void, Void, Void> {

        ProgressDialog dial;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dial = ProgressDialog
                    .show(ActivityColageTemplate.this,
                            getResources().getString(
                                    R.string.text_please_wait), getResources()
                                    .getString(R.string.string_loading));
            dial.setCancelable(false);
            // isClicked is already true from the Next handler; it stays raised until the task
            // ends.
            isClicked = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The id is the low 28 bits of the current time in milliseconds, so it is never
            // negative and repeats after 268,435,456 ms, about 74.6 hours.
            int CollageID = (int) (System.currentTimeMillis() & 0xfffffff);
            Bitmap tempBitmap = Bitmap.createBitmap(collageView
                    .getCollageBitmap());
            // Both files go under the app-specific external Pictures folder, as <app
            // name>/<DIR_MY_Collage>/<id>.jpeg and the same path with an Original subfolder.
            File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            FileOutputStream out = null;
            FileOutputStream originalout = null;
            // Create Collage
            File file = new File(path, getApplicationContext().getString(R.string.app_name)+"/"+ Const.DIR_MY_Collage + "/" + CollageID + ".jpeg");
            // Missing parent folders must exist before the output streams are opened.
            file.getParentFile().mkdirs();
            // Original Collage
            File originalfile = new File(path, getApplicationContext().getString(R.string.app_name)+"/" + Const.DIR_MY_Collage + "/Original/" + CollageID + ".jpeg");
            originalfile.getParentFile().mkdirs();
            try {
                out = new FileOutputStream(file);
                originalout = new FileOutputStream(originalfile);

            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getLocalizedMessage());
                if (dial != null && dial.isShowing()) {
                    dial.dismiss();
                }
                // Re-enables the Next button after the streams fail to open, and ends the task
                // without saving or moving on.
                isClicked = false;
                // cancel(false) means onPostExecute is not called, so the screen stays open and
                // Next can be tried again.
                cancel(false);
                return null;
            }

            // Both files receive the same bitmap at full JPEG quality.
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, originalout);
            try {
                out.close();
                originalout.close();
            } catch (IOException e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
            // Both paths are stored under the same id and file name.
            DataAccessManager.insertCollageImage(CollageID, originalfile.getAbsolutePath(), file.getAbsolutePath(), CollageID + ".jpeg");

            ImageBeanContainer.getImageBeanContainer().clearImageBena();
            // The container gets its own bitmap copy before tempBitmap is recycled on the next
            // line.
            BitmapBeanContainer.getBitmapBeanContainer().setBitmap(
                    Bitmap.createBitmap(tempBitmap));
            tempBitmap.recycle();
            Const.ISCOLLAGE = true;
            ArrayList<ImageDeatilBean> bean = ImageBeanContainer
                    .getImageBeanContainer().getImageDetailBean(
                            Const.DIR_MY_Collage);
            // POSITION is the last index of the list for DIR_MY_Collage; with 4 entries it is 3,
            // and with an empty list it is -1.
            Const.POSITION = bean.size() - 1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // NEW_TASK with CLEAR_TASK starts a fresh task, so back from the options screen does
            // not return to this collage screen; the extras pass the folder, index and collage
            // origin.
            startActivity(new Intent(ActivityColageTemplate.this, PhotoOptionsActivity.class).putExtra("place_name", Const.DIR_MY_Collage)
                    .putExtra("position", Const.POSITION)
                    .putExtra("fromCollage", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            if (dial != null && dial.isShowing()) {
                dial.dismiss();
            }
            isClicked = false;
            ActivityColageTemplate.this.finish();
        }
    }
}
