/*
 * Full-screen dialog that shows either the privacy policy or the terms and conditions from bundled
 * HTML assets, in English or Arabic. The content type fixed at construction picks which pair of
 * asset pages is used. onCreate loads the English page, and the two language labels switch which
 * of two web views is visible, underlining the active label and reloading its page. The close
 * label tells the listener before the dialog dismisses itself.
 */
package com.zalmevik.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.CustomeTextView;

public class PrivacyPolicyDialog extends Dialog {

    /**
     * Callback for the close label, called just before the dialog dismisses itself.
     */
    public interface privacyListener {
        void onCloseButtonPressed();
    }

    privacyListener listener;

    public enum ContentType {
        PRIVACY_POLICY, TERMS_AND_CONDITIONS

    }

    /**
     * Asset URLs: one English and one Arabic page for each content type.
     */
    private static String PRIVACY_POLICY_ENGLISH_HTML = "file:///android_asset/PrivacyPolicyEnglish.html";
    private static String PRIVACY_POLICY_ARABIC_HTML = "file:///android_asset/PrivacyPolicyArabic.html";
    private static String TERMS_AND_CONDITIONS_ENGLISH = "file:///android_asset/TermsAndConditionsEnglish.html";
    private static String TERMS_AND_CONDITIONS_ARABIC = "file:///android_asset/TermsAndConditionArabic.html";

    private ContentType contentType;
    Context context;
    private CustomeTextView  pageTitleText;
    private WebView contentWebViewEnglish;
    private WebView contentWebViewArabic;
    private CustomeTextView languageArabic, languageEnglish;
    private ScrollView scrollView;

    /**
     * The listener is called without a null check when the close label is tapped, so a null
     * listener throws there. The context supplies the title strings.
     */
    public PrivacyPolicyDialog(Context context, ContentType contentType,
                               privacyListener listener) {
        super(context);
        this.contentType = contentType;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        pageTitleText = (CustomeTextView) findViewById(R.id.privacy_title);
        contentWebViewEnglish = (WebView) findViewById(R.id.content_english);
        contentWebViewArabic = (WebView) findViewById(R.id.content_arabic);
        languageArabic = (CustomeTextView) findViewById(R.id.language_arabic);
        languageEnglish = (CustomeTextView) findViewById(R.id.language_english);
        // English starts selected: its label is underlined here, and only the English view gets a
        // page. The Arabic view gets no page until its label is first tapped.
        languageEnglish.setPaintFlags(languageEnglish.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        // Any type other than PRIVACY_POLICY, including a null type, takes the terms branch.
        if (contentType == ContentType.PRIVACY_POLICY) {
            contentWebViewEnglish.loadUrl(PRIVACY_POLICY_ENGLISH_HTML);
            pageTitleText.setText(context.getResources().
                    getString(R.string.privacy_policy));
        } else {
            contentWebViewEnglish.loadUrl(TERMS_AND_CONDITIONS_ENGLISH);
            pageTitleText.setText(context.getResources().
                    getString(R.string.terms_and_conditions));
        }

        // Each tap reloads the Arabic page, even when it is already showing.
        languageArabic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                languageEnglish.setPaintFlags(languageEnglish.getPaintFlags()
                        & ~Paint.UNDERLINE_TEXT_FLAG);
                contentWebViewArabic.setVisibility(View.VISIBLE);
                contentWebViewEnglish.setVisibility(View.GONE);
                languageArabic.setPaintFlags(languageArabic.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                if (contentType == ContentType.PRIVACY_POLICY) {
                    contentWebViewArabic.loadUrl(PRIVACY_POLICY_ARABIC_HTML);
                } else {
                    contentWebViewArabic.loadUrl(TERMS_AND_CONDITIONS_ARABIC);
                }
                // Return the outer scroll view to the top so the new page starts at its beginning
                // rather than at the old scroll offset.
                scrollView.fullScroll(ScrollView.FOCUS_UP);

            }
        });

        languageEnglish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                languageArabic.setPaintFlags(languageArabic.getPaintFlags()
                        & ~Paint.UNDERLINE_TEXT_FLAG);
                languageEnglish.setPaintFlags(languageEnglish.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                contentWebViewArabic.setVisibility(View.GONE);
                contentWebViewEnglish.setVisibility(View.VISIBLE);
                if (contentType == ContentType.PRIVACY_POLICY) {
                    contentWebViewEnglish.loadUrl(PRIVACY_POLICY_ENGLISH_HTML);

                } else {
                    contentWebViewEnglish
                            .loadUrl(TERMS_AND_CONDITIONS_ENGLISH);
                }

                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // Returning true consumes each touch before the web view handles it, so taps on links in
        // the page do nothing.
        contentWebViewEnglish.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentWebViewArabic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Fill the whole screen and make the window background transparent, so only the layout's
        // own background shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        CustomeTextView closeButton = (CustomeTextView) findViewById(R.id.privacy_dialog_close_text);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseButtonPressed();
                PrivacyPolicyDialog.this.dismiss();

            }
        });


    }

    /**
     * Passes straight to the base Dialog; the heading the user sees is pageTitleText, not the
     * window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

    }
}
