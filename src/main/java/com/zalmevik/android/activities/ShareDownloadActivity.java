/*
 * Opens a shared item from a link. The first path segment of the launching intent's data URI is
 * sent to the server through CommunicationHandler, and this activity receives the reply as its
 * callback. When the reply carries a DownloadPath, Ion downloads the archive to the share zip path
 * while a progress dialog is shown. Every entry is checked to lie inside a folder named after the
 * file, the archive is extracted there, and the folder is handed to play(). play() reads
 * metadata.json and, for a Story, starts StoryPlayActivity and closes this screen. The failure and
 * cache callbacks do nothing, so a failed request leaves the screen open.
 */
package com.zalmevik.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalmevik.android.R;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.volley.CommunicationHandler;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDownloadActivity extends SmartSuperActivity implements CommunicationHandler.CommunicationHandlerCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharedownload);
        initComponents();
        initTopViewBar();
        prepareViews();
        setActionListeners();

        List<String> params = this.getIntent().getData().getPathSegments();

        // An intent URI with no path segments makes no request, so no callback ever arrives.
        if (params.size() > 0) {
            CommunicationHandler.getInstance(this, this).callWSForGetZipFile(params.get(0));
        }

        // Runs on every launch, whether or not a request was made.
        FileUtils.clearShare(this);
    }

    private void initComponents() {

    }

    private void prepareViews() {

    }

    private void setActionListeners() {

    }

    /**
     * Both paths are resolved canonically, so '..' segments and symbolic links are followed before
     * comparing. The trailing separator stops a sibling folder from matching: with base /x/share,
     * the entry '../share2/a' resolves to /x/share2/a, which starts with /x/share but not
     * /x/share/, so it is rejected. The entry 'img/a.png' resolves to /x/share/img/a.png and
     * passes.
     */
    private static boolean isInsideFolder(File folder, String entryName) throws IOException {
        String base = folder.getCanonicalPath();
        String target = new File(folder, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    private void play(File shareFile) {

        // A plain file or a missing path is ignored, which leaves this screen open.
        if (shareFile.isDirectory()) {

            File metaFile = new File(shareFile, "metadata.json");
            String json = FileUtils.readJson(metaFile);

            // Only metadata whose type is Story, compared case-insensitively, opens a player; any
            // other type leaves the screen open. A missing type key throws JSONException, which is
            // only logged.
            if (!json.equalsIgnoreCase("")) {
                try {
                    if (new JSONObject(json).getString("type").equalsIgnoreCase("Story")) {
                        Intent intent = new Intent(ShareDownloadActivity.this, StoryPlayActivity.class);
                        intent.putExtra("Share", true);
                        intent.putExtra("filePath", shareFile.getAbsolutePath());
                        startActivity(intent);
                        ShareDownloadActivity.this.finish();
                    }
                } catch (JSONException e) {
                    Log.e("Exception",e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void successCBwithMethod(String mMethod, String mResponse) {
        Log.e("asdf", "" + mResponse);

        try {
            JSONObject jsonObject = new JSONObject(mResponse);

            // The indeterminate dialog is shown before the branch, so every path below has to
            // dismiss it. The branch with no DownloadPath dismisses it at once, and the download
            // callback dismisses it on completion.
            final ProgressDialog progress = ProgressDialog.show(ShareDownloadActivity.this, getResources().getString(R.string.text_please_wait),
                    getResources().getString(R.string.string_loading), true);
            progress.show();

            // Ion always writes the download to the same share zip path, so each download lands
            // there.
            if (jsonObject.has("DownloadPath"))
                Ion.with(this).load(jsonObject.getString("DownloadPath")).
                        write(new File(FileUtils.getShareZipPath(this))).
                        setCallback(new FutureCallback<File>() {

                            @Override
                            public void onCompleted(Exception e, final File downloadedFile) {
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }

                                // A download error is only reported to Crashlytics; no message is
                                // shown, and the dialog was already dismissed above.
                                if (e == null) {
                                    try {
                                        System.out.println("file loaded from server :: " + downloadedFile.getAbsolutePath());

                                        // The extraction folder is named after the downloaded file
                                        // minus its last extension, e.g. 'share.zip' gives
                                        // 'share'. A name without a dot makes lastIndexOf return
                                        // -1, so substring throws and the outer catch logs it.
                                        File file = new File(FileUtils.getExtractShareZipPath(ShareDownloadActivity.this),
                                                downloadedFile.getName().substring(0, downloadedFile.getName().lastIndexOf(".")));

                                        try {
                                            Log.e("file", file.getAbsolutePath());

                                            ZipFile zipFile = new ZipFile(downloadedFile.getAbsolutePath());
                                            // Every entry is checked before anything is written,
                                            // so a single escaping entry aborts the whole
                                            // extraction and nothing is extracted.
                                            for (Object header : zipFile.getFileHeaders()) {
                                                String entryName = ((FileHeader) header).getFileName();
                                                if (!isInsideFolder(file, entryName)) {
                                                    throw new ZipException("Entry outside extraction folder: " + entryName);
                                                }
                                            }
                                            zipFile.extractAll(file.getAbsolutePath());

                                            // play() starts an activity and finishes this one, so
                                            // it is posted to the UI thread.
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (progress != null && progress.isShowing()) {
                                                        progress.dismiss();
                                                    }

                                                    play(file);
                                                }
                                            });
                                        } catch (ZipException e2) {
                                            if (progress != null && progress.isShowing()) {
                                                progress.dismiss();
                                            }

                                            Log.e("Exception",e2.getLocalizedMessage());
                                        }
                                    } catch (Exception e1) {
                                        Log.e("Exception",e1.getLocalizedMessage());

                                        if (progress != null && progress.isShowing()) {
                                            progress.dismiss();
                                        }
                                    }
                                } else {
                                    Crashlytics.logException(e);
                                }
                            }
                        });
            else
                progress.dismiss();
        } catch (JSONException e) {
            Log.e("Exception",e.getLocalizedMessage());
        }
    }

    @Override
    public void failureCBwithMethod(String mMethod, String mError) {

    }

    @Override
    public void cacheCBwithMethod(String mMethod, String mResponse) {

    }
}
