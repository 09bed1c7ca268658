/*
 * Reads a story title from the user and passes it, with the photo list received from the previous
 * screen, on to StoryImageActivity. prepareViews takes the "list" extra and an optional "title"
 * extra, and the title, when present, pre-fills the text field. Next needs both a network and a
 * title that is not blank before it packs "title" and "list" into a Bundle under "bundle", starts
 * the image screen and closes this one; Previous only closes it.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.PhotoSelection;

import java.util.ArrayList;

public class StoryTitleActivity extends SmartSuperActivity implements
		View.OnClickListener {

	private CustomeTextView tvAddText, tvNext, tvPrevious;
	EditText etTitle;
	/**
	 * Overwritten in prepareViews by the "title" extra, which is null when the extra is absent, so
	 * the check below must run before setText.
	 */
	String StoryTitle = "";
	ArrayList<PhotoSelection> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storytitle);
		initComponents();
		initTopViewBar();

		prepareViews();

		setActionListeners();
	}

	private void initComponents() {
		tvAddText = (CustomeTextView) findViewById(R.id.storytitle_tv_addtitle);
		tvNext = (CustomeTextView) findViewById(R.id.storytitle_tv_next);
		tvPrevious = (CustomeTextView) findViewById(R.id.storytitle_tv_previous);
		etTitle = (EditText) findViewById(R.id.storytitle_et_title);
	}

	private void prepareViews() {
		// Kept as received and later forwarded unchanged on Next.
		list = getIntent().getParcelableArrayListExtra("list");

		StoryTitle = getIntent().getStringExtra("title");

		if (StoryTitle != null)
			etTitle.setText(StoryTitle);
		
	}

	private void setActionListeners() {
		tvAddText.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == tvAddText) {

		} else if (v == tvNext) {
			if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {

				// A title made only of spaces, such as "   ", trims to length 0 and shows the
				// insert-title toast. A valid title is stored untrimmed, so leading and trailing
				// spaces go through.
				if (etTitle.getText().toString().trim().length() > 0) {
					StoryTitle = etTitle.getText().toString();
					Bundle b = new Bundle();
					b.putString("title", StoryTitle);
					b.putParcelableArrayList("list", list);
					startActivity(new Intent(this, StoryImageActivity.class)
							.putExtra("bundle", b));
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.string_insert_album_title),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.string_internet_connection_appears_to_be_online),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == tvPrevious) {
			finish();
		}

	}
}
