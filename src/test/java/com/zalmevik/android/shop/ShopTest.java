/*
 * Drives the shop screens from a signed-in session and checks what the server cart holds
 * afterwards. Each test seeds the server cart with Shop.setCart, walks a user's taps through
 * AppDriver d, and reads the saved cart back with Shop.cart(). The product list and the cart both
 * show a subtotal worked out from price times quantity, so the expected subtotal strings are
 * traced from the seeded items plus the taps made. The preview tests check the photo drawn onto
 * the product image, and that the loading dialog closes when the screen is rebuilt.
 */
package com.zalmevik.android.shop;

import static com.zalmevik.android.shop.Shop.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.CartActivity;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.activities.ProductPreviewActivity;
import com.zalmevik.android.activities.ProductSelectionActivity;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * One driver per test, so each test's session, started activities and waits are its own.
	 */
	private final AppDriver d = new AppDriver();

	/** Signed in, from the first Beach Day photo's purchase button to the product list. */
	private ProductSelectionActivity openProducts() {
		PhotoOptionsActivity options = d.openPhoto(0);
		// The purchase button waits for the photo, as a person does.
		assertTrue(d.waitUntil(VSCacheImageView.arrDownloadingStatus::isEmpty, 10000));
		options.findViewById(R.id.activiti_photo_options_ib_purschase).performClick();
		ProductSelectionActivity selection = d.waitFor(ProductSelectionActivity.class, 5000);
		// Waits for the product list to show its three rows, so later row lookups find real views.
		Shop.settle(d, selection.findViewById(R.id.activity_product_selection_lv_item_list), 3);
		return selection;
	}

	/**
	 * rows is how many cart rows the seeded cart is expected to show once loaded.
	 */
	private CartActivity openCart(int rows) {
		assertNotNull(d.signIn());
		// The cart is opened directly with an empty Intent, after sign-in, rather than through the
		// product screen.
		CartActivity cart = d.start(CartActivity.class, new Intent());
		Shop.settle(d, cart.findViewById(R.id.activity_cart_lv_cart_item_list), rows);
		return cart;
	}

	/**
	 * The subtotal text begins with a currency label, so callers compare only its ending.
	 */
	private static String subtotal(CartActivity cart) {
		return ((TextView) cart.findViewById(R.id.activity_cart_tv_subtotal_amount)).getText().toString();
	}

	@Test
	public void productsChosenWithQuantitiesAreSavedAsTheCart() throws Exception {
		Shop.setCart(2, 2, 1);
		ProductSelectionActivity selection = openProducts();
		ListView list = selection.findViewById(R.id.activity_product_selection_lv_item_list);
		List<String> texts = AppDriver.visibleTexts(selection);
		// The currency and prices shown come from the server's product list, not from values set
		// by this test.
		assertTrue(texts.toString(), texts.containsAll(List.of("Photo Print 6x4", "AED 5.0", "Photo Mug", "T-Shirt", "AED 20.0")));
		// Checking row 0 gives it quantity 1, and plus raises it to 2; at 5.0 each that is the
		// 10.00 subtotal asserted next.
		row(list, 0, R.id.product_selection_adapter_cb_check).performClick();
		row(list, 0, R.id.product_selection_adapter_ib_plus).performClick();
		assertTrue(AppDriver.visibleTexts(selection).contains("Subtotal: AED 10.00"));
		// Offline the add fails; pressed again online, the selection is sent once.
		NetworkInfo network = AppDriver.offline();
		selection.findViewById(R.id.activity_product_selection_tv_add_to_cart).performClick();
		AppDriver.online(network);
		selection.findViewById(R.id.activity_product_selection_tv_add_to_cart).performClick();

		CartActivity cart = d.waitFor(CartActivity.class, 5000);
		assertNotNull(cart);
		// The selection goes after what the server cart held, with the photo it was chosen for.
		JSONArray saved = Shop.cart();
		// Two entries mean the offline press left nothing behind and the online press added its
		// item once: the seeded item first, then product 1 with quantity 2 for photo 1.
		assertEquals(2, saved.length());
		assertEquals(2, saved.getJSONObject(0).getJSONObject("Product").getInt("ProductId"));
		assertEquals(1, saved.getJSONObject(1).getJSONObject("Product").getInt("ProductId"));
		assertEquals(2, saved.getJSONObject(1).getInt("Quantity"));
		assertEquals(1, saved.getJSONObject(1).getInt("PhotoID"));
		Shop.settle(d, cart.findViewById(R.id.activity_cart_lv_cart_item_list), 2);
		// 22.5 is the seeded 12.5 item plus 2 prints at 5.0.
		assertTrue(AppDriver.visibleTexts(cart).contains("Subtotal: AED 22.5"));
	}

	@Test
	public void productQuantitiesFollowTheCheckAndNothingChosenIsRefused() {
		ProductSelectionActivity selection = openProducts();
		ListView list = selection.findViewById(R.id.activity_product_selection_lv_item_list);
		selection.findViewById(R.id.activity_product_selection_tv_add_to_cart).performClick();
		d.idle();
		// With nothing checked, add-to-cart shows this toast and d.next() stays null, so no screen
		// was started.
		assertEquals("Please select at least one item.", ShadowToast.getTextOfLatestToast());
		assertNull(d.next());

		TextView quantity = (TextView) row(list, 1, R.id.product_selection_adapter_tv_quantity);
		CheckBox check = (CheckBox) row(list, 1, R.id.product_selection_adapter_cb_check);
		row(list, 1, R.id.product_selection_adapter_ib_plus).performClick();
		// Plus has no effect on an unchecked row; it stays at 0 until the check box gives it 1.
		assertEquals("0", quantity.getText().toString());
		check.performClick();
		assertEquals("1", quantity.getText().toString());
		for (int i = 0; i < 120; i++) {
			row(list, 1, R.id.product_selection_adapter_ib_plus).performClick();
		}
		// 120 presses from 1 stop at 100, so the quantity is capped there; 100 at 12.5 gives the
		// 1250.00 subtotal.
		assertEquals("100", quantity.getText().toString());
		assertTrue(AppDriver.visibleTexts(selection).contains("Subtotal: AED 1250.00"));
		for (int i = 0; i < 100; i++) {
			row(list, 1, R.id.product_selection_adapter_ib_minus).performClick();
		}
		assertEquals("0", quantity.getText().toString());
		// Stepping down to 0 also clears the check, so a row's check and a non-zero quantity go
		// together.
		assertFalse(check.isChecked());
	}

	@Test
	public void cartChangesQuantitiesAndSavesRemovalAndEmptyingWhenConfirmed() throws Exception {
		Shop.setCart(1, 1, 2, 2, 2, 1);
		CartActivity cart = openCart(2);
		ListView list = cart.findViewById(R.id.activity_cart_lv_cart_item_list);
		List<String> texts = AppDriver.visibleTexts(cart);
		assertTrue(texts.toString(), texts.containsAll(List.of("Photo Print 6x4", "5.0", "2", "Photo Mug", "12.5")));
		// 22.5 is 2 prints at 5.0 plus one mug at 12.5.
		assertTrue(subtotal(cart).endsWith(" 22.5"));

		row(list, 0, R.id.product_selection_adapter_ib_plus).performClick();
		row(list, 1, R.id.product_selection_adapter_ib_minus).performClick();
		assertEquals("3", ((TextView) row(list, 0, R.id.product_selection_adapter_tv_quantity)).getText().toString());
		// Minus on a cart row that holds 1 leaves it at 1, unlike the product list where it
		// reaches 0; the subtotal becomes 3 × 5.0 + 12.5 = 27.5.
		assertEquals("1", ((TextView) row(list, 1, R.id.product_selection_adapter_tv_quantity)).getText().toString());
		assertTrue(subtotal(cart).endsWith(" 27.5"));

		row(list, 1, R.id.cart_adapter_ib_delete).performClick();
		d.answer(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the delete question leaves both items on the server.
		assertEquals(2, Shop.cart().length());
		row(list, 1, R.id.cart_adapter_ib_delete).performClick();
		// d.answer presses the given button of the open dialog and returns its message.
		assertEquals("Delete this item?", d.answer(DialogInterface.BUTTON_POSITIVE));
		Shop.settle(d, list, 1);
		JSONArray saved = Shop.cart();
		assertEquals(1, saved.length());
		// The quantity raised to 3 on screen is what the server holds, so quantity changes are
		// saved with the removal.
		assertEquals(3, saved.getJSONObject(0).getInt("Quantity"));
		// 3 prints at 5.0 are all that is left, hence 15.0.
		assertTrue(subtotal(cart).endsWith(" 15.0"));

		cart.findViewById(R.id.activity_cart_tv_clear).performClick();
		d.answer(DialogInterface.BUTTON_POSITIVE);
		Shop.settle(d, list, 0);
		assertEquals(0, Shop.cart().length());
		assertTrue(subtotal(cart).endsWith(" 0.0"));
	}

	@Test
	public void previewDrawsThePhotoOnTheProductAtItsPlaceholder() throws Exception {
		Shop.setCart(1, 1, 1);
		CartActivity cart = openCart(1);
		row(cart.findViewById(R.id.activity_cart_lv_cart_item_list), 0, R.id.cart_adapter_iv_photo).performClick();
		ProductPreviewActivity preview = d.waitFor(ProductPreviewActivity.class, 5000);
		ImageView image = preview.findViewById(R.id.ivproductfullimage);
		assertTrue(d.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
		// The product image, then the photo scaled into the print's placeholder: 20% from the left, 25% from
		// the top, 60% wide and 50% high of the 64 x 64 product image.
		long productBytes = new File("stubs/server/data/media/products/print_icon.png").length();
		assertEquals("Bitmap (64 x 64)\nBitmap for " + productBytes + " bytes\n scaled to 38 x 32 at (12,16)",
				shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription());
		preview.findViewById(R.id.fullscreen_btn_close).performClick();
		// The close button finishes the preview.
		assertTrue(preview.isFinishing());
	}

	@Test
	public void previewTurnedWhileLoadingClosesItsDialog() throws Exception {
		Shop.setCart(1, 1, 1);
		CartActivity cart = openCart(1);
		// The preview's images are still loading when the screen turns.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		row(cart.findViewById(R.id.activity_cart_lv_cart_item_list), 0, R.id.cart_adapter_iv_photo).performClick();
		ProductPreviewActivity preview = d.waitFor(ProductPreviewActivity.class, 5000);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		preview.recreate();
		d.idle();
		// After recreate the old instance's loading dialog is no longer showing, so a rotation
		// does not leave it on screen.
		assertFalse(loading.isShowing());
	}
}
