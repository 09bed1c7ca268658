/*
 * Checks the claim-code screen against the stub server. A good code leads to the gallery's album
 * list, and each refused code shows its own toast and starts nothing. claim types a code, clicks
 * the claim button, waits for a toast and returns its text.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.ClaimPhotosActivity;
import com.zalmevik.android.activities.MyGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimTest {

	private final AppDriver driver = new AppDriver();

	private String claim(ClaimPhotosActivity claim, String code) {
		// Resetting first means the wait ends on this click's toast, not an old one.
		ShadowToast.reset();
		((EditText) claim.findViewById(R.id.activity_claim_photos_et_enter_code)).setText(code);
		claim.findViewById(R.id.activity_claim_photos_btn_cliam_photo).performClick();
		// The wait's result is ignored; if no toast comes, the returned text is null and the
		// caller's assert fails.
		driver.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void goodCodeStoresAlbumAndOpensGallery() {
		ClaimPhotosActivity claim = driver.signIn();
		((EditText) claim.findViewById(R.id.activity_claim_photos_et_enter_code)).setText("PARK1002");
		claim.findViewById(R.id.activity_claim_photos_btn_cliam_photo).performClick();
		ListView list = driver.waitFor(MyGalleryActivity.class, 10000).findViewById(R.id.activity_my_gallery_lv_photos);
		// Two rows: the album already held and the one this code adds.
		assertEquals(2, list.getChildCount());
		// Beach Day expires in 14 days and warns; the new album has 60 days
		for (int i = 0; i < 2; i++) {
			String name = ((TextView) list.getChildAt(i).findViewById(R.id.listphotoadapter_tv_place_name)).getText().toString();
			assertEquals(i == 0 ? "Beach Day" : "City Park", name);
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.listphotoadapter_img_warning).getVisibility());
		}
		// Beach Day's row, scrolled away and reused for City Park, drops the warning
		View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals(View.GONE, reused.findViewById(R.id.listphotoadapter_img_warning).getVisibility());
	}

	@Test
	public void refusedCodesShowTheirMessages() {
		ClaimPhotosActivity claim = driver.signIn();
		assertEquals(claim.getString(R.string.string_please_enter_claim_code), claim(claim, ""));
		assertEquals(claim.getString(R.string.string_code_is_expired), claim(claim, "HARBOUR1003"));
		assertEquals(claim.getString(R.string.string_photos_associated_with_this_code_already_claimed), claim(claim, "BEACH1001"));
		assertEquals(claim.getString(R.string.string_no_photos_associated_with_this_code), claim(claim, "EMPTY1004"));
		assertEquals("This code is not valid.", claim(claim, "NOSUCH99"));
		// After all the refused codes, the driver reports no next activity.
		assertNull(driver.next());
	}
}
