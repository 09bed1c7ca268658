/*
 * Shows the product list fetched for the current user, lets the user tick items and set
 * quantities, and sends the chosen items as a cart update. Creation requests the product list. Its
 * success handler fills listProductArray, binds the adapter and then requests the existing cart
 * listing, which seeds cartArray and listedCount. The Add to Cart click appends the selection
 * after those server entries and posts the whole array. On success the selection is stored locally
 * and CartActivity opens. Every server reply arrives through successCBwithMethod, and the replies
 * are told apart by the method URL.
 */
package com.zalmevik.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.mangers.CurrencySymbolManager;
import com.zalmevik.android.utils.CartItem;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.volley.CommunicationHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSelectionActivity extends SmartSuperActivity implements CommunicationHandler.CommunicationHandlerCallBack, CartItem.onTotalChangeListener{
	ListView lvSelectionList;
	TextView tvAddtoCart, tvSubTotal;
	/**
	 * Every product from the last product-list reply, in list order. The adapter and the subtotal
	 * both read checked state and quantities straight from these items.
	 */
	ArrayList<CartItem> listProductArray = new ArrayList<CartItem>();
	/**
	 * Checked items gathered on the last Add to Cart click. They are kept after the request so the
	 * success handler can store exactly them locally.
	 */
	ArrayList<CartItem> listSelectedItem = new ArrayList<CartItem>();
	/**
	 * Request payload: indexes below listedCount hold the server's current cart, and later indexes
	 * hold this screen's selection.
	 */
	JSONArray cartArray = new JSONArray();
	/**
	 * Count of entries the cart listing reply put into cartArray. It is 0 until that reply
	 * arrives, so an earlier click sends only the selection.
	 */
	int listedCount;
	/**
	 * Photo id sent as PhotoID with every new cart entry. It stays 0 when no image bean is found
	 * at Const.POSITION.
	 */
	int ImageId;
	/**
	 * Only read for the first subtotal text, which therefore shows 0.0 until onTotalChange runs.
	 */
	private double total=0;

	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be looked up before prepareViews writes the subtotal and before
		// setActionListeners attaches the click handler.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_selection);
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		/* Buttons & Images */
		tvAddtoCart = (TextView) findViewById(R.id.activity_product_selection_tv_add_to_cart);

		/* TextViews */
		tvSubTotal = (TextView) findViewById(R.id.activity_product_selection_tv_subtotal_amount);

		/* ListView */
		lvSelectionList = (ListView) findViewById(R.id.activity_product_selection_lv_item_list);

	}

	private void prepareViews() {
		imageLoader = SmartApplication.getInstance().getImageLoader();
		String UserEmailId = DataAccessManager.getUserId();
		// The product list request is only queued here; its reply reaches successCBwithMethod,
		// which builds the list.
		CommunicationHandler.getInstance(this, this).CallWSForGetProductList(UserEmailId);
		
		// Each part of the chain is checked, so a missing container or an empty list leaves
		// ImageId at its default.
		if(ImageBeanContainer.getImageBeanContainer() != null && ImageBeanContainer.getImageBeanContainer().getImageDetailBean() != null && ImageBeanContainer.getImageBeanContainer().getImageDetailBean().size() > 0)
		{
			if (ImageBeanContainer.getImageBeanContainer().getImageDetailBean().get(Const.POSITION) != null) {
				ImageId = ImageBeanContainer.getImageBeanContainer().getImageDetailBean().get(Const.POSITION).getImageId();
			}
		}
		// Uses the currency symbol known at this point. The product-list reply may replace it, and
		// the next onTotalChange redraws with the new one.
		tvSubTotal.setText(getResources().getString(R.string.activity_cart_text_subtotal) + ": "
				+ CurrencySymbolManager.getInstance().getMoneySymbol() + " " + total);
		
	}

	private void setActionListeners() {

		tvAddtoCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt on every click so that items unticked since the last try are not resent.
				listSelectedItem.clear();
				for (int i = 0; i < listProductArray.size(); i++) {

					if (listProductArray.get(i).isItemchecked()) {
						listSelectedItem.add(listProductArray.get(i));
						// Stops at the first checked item with quantity 0. Items after it are not
						// collected and nothing is sent.
						if (listProductArray.get(i).getQuantity() == 0) {
							Toast.makeText(ProductSelectionActivity.this,
									getResources().getString(R.string.string_please_add_quantity), Toast.LENGTH_SHORT)
									.show();
							return;
						}
					}
				}
				// Reached only when every checked item has a quantity above 0.
				if (listSelectedItem.size() <= 0) {
					Toast.makeText(ProductSelectionActivity.this,
							getResources().getString(R.string.string_select_at_least_one_item), Toast.LENGTH_SHORT)
							.show();
				} else {

					String productId = "";
					Long quantity = 0L;
					// A selection left over from an add that failed or was refused is dropped first.
					int length = listedCount;
					while (cartArray.length() > length) cartArray.remove(length);
					for (int i = 0; i < listSelectedItem.size(); i++) {
						JSONObject productObject = new JSONObject();
						JSONObject productContainerObject = new JSONObject();
						try {

							productId = String.valueOf(listSelectedItem.get(i).getProductId());
							// Turns the int quantity into the Long the analytics call takes, via
							// its decimal text, e.g. 3 becomes "3" and then 3L.
							quantity = Long.valueOf((String.valueOf(listSelectedItem.get(i).getQuantity())));
							// One Ecommerce event per selected item, sent before that item's JSON
							// is built.
							sendEventAction("Ecommerce", "Add To Cart", productId, quantity);
							productObject.put("ProductId", listSelectedItem.get(i).getProductId());
							productObject.put("IconPath", listSelectedItem.get(i).getProductIconPath());
							productObject.put("ImagePath", listSelectedItem.get(i).getProductIconThumbPath());

							productContainerObject.put("Product", productObject);
							productContainerObject.put("Quantity", listSelectedItem.get(i).getQuantity());
							productContainerObject.put("PhotoID", ImageId);

							// Appends after the entries loaded from the server cart listing. The
							// whole cart is sent, not just this selection.
							cartArray.put(length, productContainerObject);
							length++;
						} catch (JSONException e) {

							// A failed entry is skipped and length is not advanced, so the next
							// item takes its index.
							Log.e("Exception", e.getLocalizedMessage());
						}
					}
					// Carries the server entries plus the selection. The reply handler reads
					// listSelectedItem, which is only rebuilt on the next click.
					CommunicationHandler.getInstance(ProductSelectionActivity.this, ProductSelectionActivity.this)
							.CallWSForSetCartDetailsForUser(cartArray);
				}

			}
		});

	}

	@Override
	public void successCBwithMethod(String mMethod, String response) {
		// A null response is ignored without any message.
		if (response != null) {
			try {
				JSONObject Jresponse = new JSONObject(response);
				// getString throws when either key is absent, which ends in the outer catch with
				// only a log line.
				String responseCode = Jresponse.getString("ResponseCode");
				String responseMessage = Jresponse.getString("ResponseMessage");
				System.out.println("responseCode-> " + responseCode + " responseMessage-> " + responseMessage);
				// "000" is treated as success; any other code only shows the server's message.
				if (responseCode.equalsIgnoreCase("000")) {

					if (mMethod.equalsIgnoreCase(Const.URL_GetProductList)) {
						// Cleared so that a repeated reply replaces the list rather than appending
						// to it.
						listProductArray.clear();
						JSONObject DataObject = Jresponse.getJSONObject("Data");
						JSONArray productlist = DataObject.getJSONArray("productList");
						for (int i = 0; i < productlist.length(); i++) {
							JSONObject ProductDetail = productlist.getJSONObject(i);
							CartItem cartItem = new CartItem();
							cartItem.setTotalChangeListener(this);
							try {
								// Each product overwrites the shared currency symbol, so the last
								// product's Currency wins. A missing key falls back to AED.
								CurrencySymbolManager.getInstance().setMoneySymbol(ProductDetail.getString("Currency"));
							} catch (Exception e) {
								CurrencySymbolManager.getInstance().setMoneySymbol("AED");
							}
							cartItem.setProductDescription(ProductDetail.getString("Description"));
							cartItem.setProductId(ProductDetail.getInt("ProductId"));
							cartItem.setProductName(ProductDetail.getString("ProductName"));
							cartItem.setProductUnitPrize(ProductDetail.getDouble("UnitPrice"));
							// Spaces become %20 so the paths load as image URLs; other characters
							// are left as they are.
							String productIcon = ProductDetail.getString("IconPath").replaceAll(" ", "%20");
							String productIconThumb = ProductDetail.getString("ImagePath").replaceAll(" ", "%20");

							cartItem.setProductIconPath(productIcon);
							cartItem.setProductIconThumbPath(productIconThumb);

							JSONObject categoryDetail = ProductDetail.getJSONObject("ProductCategory");
							cartItem.setCategoryId(categoryDetail.getInt("CategoryID"));
							cartItem.setCategoryName(categoryDetail.getString("CategoryName"));
							cartItem.setCategoryDescription(categoryDetail.getString("Description"));

							// Only the first placeholder is read. An empty list throws
							// JSONException, which aborts the whole loop before the adapter is
							// set.
							JSONArray placeHolderArray = ProductDetail.getJSONArray("ProductPlaceHolderCoordinatesList");
							JSONObject placeHolderObj = placeHolderArray.getJSONObject(0);
							cartItem.setHeight(placeHolderObj.getDouble("Height"));
							cartItem.setWidth(placeHolderObj.getDouble("Width"));
							cartItem.setTop(placeHolderObj.getDouble("Top"));
							cartItem.setLeft(placeHolderObj.getDouble("Left"));

							listProductArray.add(cartItem);
						}
						// A new adapter is bound each time the list is loaded.
						lvSelectionList.setAdapter(new ProductSelectionAdapter());
						// The cart listing is requested only after products load, so listedCount
						// and cartArray fill in after the list is on screen.
						CommunicationHandler.getInstance(this, this).CallWSForGetCartListing();
					} else if (mMethod.equalsIgnoreCase(Const.URL_SetCartDetailsForUser)) {
						// The local cart store is replaced with just the items sent in this click.
						DataAccessManager.clearCartItemData();

						DataAccessManager.insertCartItem(listSelectedItem);
						startActivity(new Intent(this, CartActivity.class).putExtra("fromProduct", true));
						// Finishing removes this screen, so Back from the cart does not return
						// here.
						finish();
					}
					else if(mMethod.equalsIgnoreCase(Const.URL_GetCartListing)) {
						JSONObject DataObject = Jresponse.getJSONObject("Data");
						JSONArray cartListArray = DataObject.getJSONArray("CartItemList");
						// Set before the loop, so the Add to Cart handler knows where server
						// entries end even if one of them fails to copy.
						listedCount = cartListArray.length();
						
						for (int i = 0; i < cartListArray.length(); i++) {
							JSONObject object = cartListArray.getJSONObject(i);
							JSONObject productObject = new JSONObject();
							JSONObject productContainerObject = new JSONObject();
							try {

								// Each entry is copied with only Product, Quantity and PhotoID,
								// the same shape the Add to Cart handler builds.
								productContainerObject.put("Product", object.getJSONObject("Product"));
								productContainerObject.put("Quantity", object.getInt("Quantity"));
								productContainerObject.put("PhotoID", object.getInt("PhotoID"));

								// Putting at index i overwrites any earlier value there, so a
								// second listing reply replaces entries rather than duplicating
								// them.
								cartArray.put(i, productContainerObject);
							} catch (JSONException e) {

								Log.e("Exception", e.getLocalizedMessage());
							}
						}
						
					}

				} else {
					Toast.makeText(this, responseMessage, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.e("Exception", e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void failureCBwithMethod(String mMethod, String mError) {
		// Errors are only printed; no message reaches the user and state is left unchanged.
		System.out.println(mError);
	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {

	}

	/**
	 * Binds listProductArray to the list. Every row reads and writes the CartItem at its position
	 * directly.
	 */
	class ProductSelectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listProductArray.size();
		}

		@Override
		public CartItem getItem(int position) {
			return listProductArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position itself.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			final Holder holder1;
			// New rows get a Holder stored as the tag and recycled rows reuse it, so the view
			// lookups run once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_selection_adapter, null);
				convertView.setClickable(true);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// All fields are reset on each bind because a recycled view still shows the previous
			// row's data.
			holder.ivItemPhoto.setImageUrl(getItem(position).getProductIconPath(), imageLoader);

			holder.ivItemPhoto.setDefaultImageResId(R.drawable.image_loader);
			holder.tvItemName.setText(getItem(position).getProductName());
			holder.tvItemPrize.setText(CurrencySymbolManager.getInstance().getMoneySymbol() + " "
					+ getItem(position).getProductUnitPrize());

			holder.tvQuantity.setText("" + getItem(position).getQuantity());
			holder.cbItemCheck.setChecked(getItem(position).isItemchecked());

			// Final copy so the click handlers below can reach this row's views.
			holder1 = holder;

			// Listeners are replaced on every bind so they act on the current position, not the
			// one the view was first made for.
			holder.ibQuantityMinus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignored on unchecked rows. At 1, a press drops the quantity to 0 and unticks
					// the item, e.g. 2 → 1 → 0, then unchecked.
					if (getItem(position).getQuantity() > 0 && getItem(position).isItemchecked()) {
						getItem(position).setQuantity(getItem(position).getQuantity() - 1);
						holder1.tvQuantity.setText("" + getItem(position).getQuantity());
						if (getItem(position).getQuantity() == 0) {
							getItem(position).toggle();
							holder1.cbItemCheck.setChecked(getItem(position).isItemchecked());
						}
					}
				}
			});
			holder.ibQuantityPlus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Works only on checked rows and caps quantity at 100: 99 becomes 100, after
					// which presses do nothing.
					if (getItem(position).isItemchecked() && getItem(position).getQuantity() < 100) {
						getItem(position).setQuantity(getItem(position).getQuantity() + 1);
						holder1.tvQuantity.setText("" + getItem(position).getQuantity());
					}
				}
			});

			holder.cbItemCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ticking starts the quantity at 1 and unticking resets it to 0.
					getItem(position).toggle();
					if (getItem(position).isItemchecked()) {
						getItem(position).setQuantity(1);
						holder1.tvQuantity.setText("" + getItem(position).getQuantity());
					} else {
						getItem(position).setQuantity(0);
						holder1.tvQuantity.setText("" + getItem(position).getQuantity());
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so that binding avoids repeated lookups.
	 */
	static class Holder {

		LinearLayout linBorder;
		TextView tvItemName, tvItemPrize, ibQuantityPlus, ibQuantityMinus, tvQuantity;
		NetworkImageView ivItemPhoto;
		CheckBox cbItemCheck;

		public Holder(View convertView) {

			linBorder = (LinearLayout) convertView.findViewById(R.id.line_border);
			tvItemName = (TextView) convertView.findViewById(R.id.product_selection_adapter_tv_name);
			tvItemPrize = (TextView) convertView.findViewById(R.id.product_selection_adapter_tv_cost);
			ivItemPhoto = (NetworkImageView) convertView.findViewById(R.id.product_selection_adapter_iv_photo);
			cbItemCheck = (CheckBox) convertView.findViewById(R.id.product_selection_adapter_cb_check);
			ibQuantityPlus = (TextView) convertView.findViewById(R.id.product_selection_adapter_ib_plus);
			ibQuantityMinus = (TextView) convertView.findViewById(R.id.product_selection_adapter_ib_minus);
			tvQuantity = (TextView) convertView.findViewById(R.id.product_selection_adapter_tv_quantity);
		}

	}

	@Override
	public void onTotalChange(Boolean checked) {
		// Recomputes only when called with true; a false call leaves the text as it was.
		if(checked){
		double myTotal=0;
		// Sums getTotal over checked items only.
		for (int i = 0; i < listProductArray.size(); i++) {

			if (listProductArray.get(i).isItemchecked()) {
				myTotal+= listProductArray.get(i).getTotal();
			}
		}
		// Locale.ENGLISH keeps the dot as decimal separator; e.g. totals 12.5 and 3.0 give
		// "15.50".
		String s = String.format(Locale.ENGLISH, "%.2f", myTotal);
		tvSubTotal.setText(getResources().getString(R.string.activity_cart_text_subtotal) + ": "
				+ CurrencySymbolManager.getInstance().getMoneySymbol() + " " + s);
	}
	}
	
}
