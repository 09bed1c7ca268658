/*
 * Activity that lets the user choose automatic or manual story creation for a list of photo
 * selections. It reads the list from its launching intent and passes the same list, under the same
 * key, to the chosen next screen, then closes itself. With no network it only shows a toast and
 * stays open.
 */
package com.zalmevik.android.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.activities.StoryThemeActivity;
import com.zalmevik.android.activities.StoryTitleActivity;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.PhotoSelection;

import java.util.ArrayList;

public class CreateStoryDialog extends Activity implements OnClickListener {

	ArrayList<PhotoSelection> list;
	private Button btnAutomatic, btnManual;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_createstory);

		// Stretch the window to full screen width while its height still follows its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		initComponents();
		prepareViews();

		setActionListeners();

	}

	private void initComponents() {
		btnAutomatic = (Button) findViewById(R.id.dialog_cs_automatic);
		btnManual = (Button) findViewById(R.id.dialog_cs_manual);

	}

	private void prepareViews() {
		// If the launching intent has no "list" extra, this is null and is passed on as null.
		list = getIntent().getParcelableArrayListExtra("list");
	}

	private void setActionListeners() {
		btnAutomatic.setOnClickListener(this);
		btnManual.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (NetworkReachability.isNetworkAvailable(getApplicationContext())) {

			if (btnAutomatic == v) {
				startActivity(new Intent(CreateStoryDialog.this,
						StoryThemeActivity.class).putParcelableArrayListExtra(
						"list", list));
				// Finishing removes this chooser from the back stack, so going back from the next
				// screen skips it.
				finish();
			}

			else if (btnManual == v) {
				startActivity(new Intent(CreateStoryDialog.this,
						StoryTitleActivity.class).putParcelableArrayListExtra(
						"list", list));
				finish();
			}
		} else {
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.string_internet_connection_appears_to_be_online),
					Toast.LENGTH_SHORT).show();
		}

	}
}
