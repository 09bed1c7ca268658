/*
 * Shows the claimed photos in a one-section grid and lets the user pick downloaded ones to pass to
 * CreateStoryDialog. Each onResume runs LoadData, which resets the selection state on the UI
 * thread, fetches the photo list in the background, builds a Dataset from it and, after the next
 * layout pass, creates the SectionedGridViewAdapter at the list view's measured size. Grid clicks
 * come back through onGridItemClicked, which toggles an item and lets updateView keep
 * selectionCount and the option bars in step. The select-all, clear and new buttons work on the
 * same shared list field that the adapter receives through setData.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.dialogs.CreateStoryDialog;
import com.zalmevik.android.sectiongridmaster.Dataset;
import com.zalmevik.android.sectiongridmaster.SectionedGridViewAdapter;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ManagePhotosActivity extends SmartSuperActivity implements SectionedGridViewAdapter.OnGridItemClickListener {

    private Button ibClear, btnNew;
    private Button ibSelectAll;
    private ListView gvPhotos;
    private LinearLayout linManageOptions, linSelectAllClear;
    /**
     * Replaced by LoadData on every resume; with a single section, an item's positionInSection is
     * also its index here.
     */
    private ArrayList<PhotoSelection> list = new ArrayList<PhotoSelection>();
    /**
     * Per-section cursors produced by Dataset and handed to the adapter when it is built.
     */
    private LinkedHashMap<String, Cursor> cursorMap;
    /**
     * Number of selected items; when updateView brings it to zero, the option bars are hidden.
     */
    private int selectionCount = 0;
    /**
     * Stays null until the first layout after a load, which is why the button handlers check it
     * before notifying.
     */
    private SectionedGridViewAdapter adapter = null;

    /**
     * Must call onCreate of super class to set content. Other wise we will be getting runtime error. Must call after setContentView to initialize or
     * set properties as per the view.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_photos);
        initComponents();
        prepareViews();
        initTopViewBar();
        setActionListeners();
    }

    /**
     * Use it for initializing all visual components.
     */

    private void initComponents() {
        ibClear = (Button) findViewById(R.id.activity_manage_photos_ib_clear);
        btnNew = (Button) findViewById(R.id.activity_manage_photos_btn_new);
        ibSelectAll = (Button) findViewById(R.id.activity_manage_photos_ib_select_all);
        gvPhotos = (ListView) findViewById(R.id.activity_manage_photos_gv_photos);
        linManageOptions = (LinearLayout) findViewById(R.id.activity_manage_photos_lin_manage_optins);
        linSelectAllClear = (LinearLayout) findViewById(R.id.activity_manage_photos_lin_selectallclear);
    }

    /**
     * Use it for preparing the visual components.
     */

    private void prepareViews() {

    }

    /**
     * Called on back pressed.
     */

    @Override
    public void onBackPressed() {
        if (sm.isMenuShowing()) {
            sm.toggle(false);
        } else {
            // Back always goes to ClaimPhotosActivity and finishes this screen, instead of
            // returning to whatever screen opened it.
            startActivity(new Intent(this, ClaimPhotosActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also wipes any selection, for example after returning from the
        // story dialog.
        new LoadData().execute();
    }

    /**
     * Use it for applying action listeners like onclick, onTouch, onLongClick... etc on your component.
     */
    private void setActionListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the selected items in list order and sends them under the extra key
                // "list".
                ArrayList<PhotoSelection> selectedList = new ArrayList<PhotoSelection>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).selected) {
                        selectedList.add(list.get(i));
                    }
                }
                startActivity(new Intent(ManagePhotosActivity.this, CreateStoryDialog.class).putParcelableArrayListExtra("list", selectedList));

            }
        });

        ibSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > 0) {
                    // Recounts from zero and selects only items whose downloaded file exists;
                    // items without a file keep their earlier flag. Example: 5 photos with 3 files
                    // on disk give selectionCount 3.
                    selectionCount = 0;
                    for (int i = 0; i < list.size(); i++) {
                        File f = FileUtils.getDownloadFilePath(list.get(i).ImagePath, Integer.parseInt(list.get(i).imgId),
                                ManagePhotosActivity.this);
                        if (f.exists()) {
                            selectionCount++;
                            list.get(i).selected = true;
                        }
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });

        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > 0) {
                    // Clears every flag and hides both option bars; btnNew keeps its current
                    // visibility.
                    selectionCount = 0;
                    linManageOptions.setVisibility(View.GONE);
                    linSelectAllClear.setVisibility(View.GONE);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).selected = false;
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called right after the item was toggled, so isSeleted is the new state. A selection is
     * undone while the image path is still in the downloading list; otherwise the tick is shown,
     * the bars appear and the count rises up to list.size().
     */
    private void updateView(int clickPosition, boolean isSeleted, SectionedGridViewAdapter.ButtonViewHolder tag) {
        ImageView selView = tag.ivSelect;
        if (isSeleted) {
            if (!VSCacheImageView.arrDownloadingStatus.contains(list.get(clickPosition).ImagePath)) {

                selView.setVisibility(View.VISIBLE);
                if (linManageOptions.getVisibility() != View.VISIBLE) {
                    linManageOptions.setVisibility(View.VISIBLE);
                    linSelectAllClear.setVisibility(View.VISIBLE);
                }
                if (selectionCount != list.size()) {
                    selectionCount++;
                }
            } else {
                selView.setVisibility(View.INVISIBLE);
                list.get(clickPosition).selected = false;
                if (selectionCount >= 0) {
                    selectionCount--;
                }
            }
        } else {
            // Deselecting hides the tick, and when the count reaches zero it hides the option bars
            // again.
            selView.setVisibility(View.GONE);
            selectionCount--;
            if (selectionCount == 0) {
                if (linManageOptions.getVisibility() != View.GONE) {
                    linManageOptions.setVisibility(View.GONE);
                    linSelectAllClear.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onGridItemClicked(String sectionTitle, int position, View view, String fileType, int cursorPosition,
                                  SectionedGridViewAdapter.ButtonViewHolder tag) {
        // Clicks are ignored until the cell's image is downloaded; the first accepted click
        // reveals btnNew.
        if (tag.ivVscache.isDownLoaded()) {
            btnNew.setVisibility(View.VISIBLE);
            list.get(tag.positionInSection).toggle();
            updateView(tag.positionInSection, list.get(tag.positionInSection).selected, tag);
        }
    }

    /**
     * Loads the claimed photos and sets up the grid adapter.
     */

    class LoadData extends AsyncTask<Void, Void, Void> {
        /**
         * Modal progress dialog, shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(ManagePhotosActivity.this, getResources().getString(R.string.text_please_wait), getResources()
                    .getString(R.string.string_loading));
            dialog.setCancelable(false);
            // Reset runs on the UI thread before the fetch, so stale selections and option bars
            // never show alongside the new data.
            list.clear();
            selectionCount = 0;
            linManageOptions.setVisibility(View.GONE);
            linSelectAllClear.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the list reference is swapped on the worker thread; onPostExecute reads it
            // afterwards on the UI thread.
            list = (ArrayList<PhotoSelection>) DataAccessManager.getClaimImageDetail();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            /** populate data set with section and corresponding data. */
            Dataset dataSet = new Dataset();
            // One section whose size equals the list, filled in list order so grid positions match
            // list indices.
            dataSet.addSection(getResources().getString(R.string.select_photos), list.size());

            for (int i = 0; i < list.size(); i++) {
                // Integer.parseInt throws NumberFormatException if imgId is not numeric.
                dataSet.addImageUrl(list.get(i).ImagePath, Integer.parseInt(list.get(i).imgId), Const.MEDIA_IMAGE);
            }

            cursorMap = dataSet.getSectionCursorMap();

            /** initialize & set adapter on list view. */
            gvPhotos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The adapter needs the list view's measured width and height, so it waits for
                    // layout; removing the listener first means it is built once per load.
                    gvPhotos.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    adapter = new SectionedGridViewAdapter(ManagePhotosActivity.this, cursorMap, gvPhotos.getWidth(), gvPhotos.getHeight(),
                            getResources().getDimensionPixelSize(R.dimen.grid_item_size));
                    adapter.setListener(ManagePhotosActivity.this);
                    adapter.setData(list);
                    gvPhotos.setAdapter(adapter);
                    // Row divider height is set to the adapter's in-row gap, so vertical spacing
                    // matches horizontal spacing.
                    gvPhotos.setDividerHeight(adapter.gapBetweenChildrenInRow());
                }
            });
            // Forces a layout pass so the global layout listener above actually fires.
            gvPhotos.requestLayout();
        }
    }

}
