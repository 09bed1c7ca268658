/*
 * Shows the user's server-side cart as a list, lets the user change quantities, delete one item,
 * clear the cart or go to checkout, and keeps a subtotal line in step. onCreate looks up views,
 * then requests the cart listing. Every server reply comes back through successCBwithMethod, which
 * picks a branch by the request URL it was given. A non-empty listing triggers a product list
 * request whose image paths and placeholder geometry are merged into the cart rows. Delete and
 * checkout both send the whole cart through the same save call, so the isChangeActivity flag and
 * itemPosition tell the shared reply branch which action sent it and which row to drop.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.mangers.CurrencySymbolManager;
import com.zalmevik.android.utils.CartItem;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.volley.CommunicationHandler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the network callback and the CartItem total listener; the adapter reads
 * cartItemArray directly, so any change to that list must be followed by notifyDataSetChanged or
 * setAdapter before the rows reflect it.
 */
public class CartActivity extends SmartSuperActivity implements CommunicationHandler.CommunicationHandlerCallBack,
        CartItem.onTotalChangeListener {
    CustomeTextView tvCheckOut, tvClear, tvSubTotal;
    /**
     * Subtotal shown in tvSubTotal and handed to checkout; the delete reply and onTotalChange
     * reset it and re-sum item totals, while the listing branch adds onto whatever value it
     * already holds.
     */
    double total = 0;
    ListView lvCartList;
    /**
     * Backing list of CartAdapter: one entry per server cart item, and each index equals its list
     * row position, which the delete flow relies on.
     */
    ArrayList<CartItem> cartItemArray = new ArrayList<CartItem>();
    /**
     * Catalogue products parsed from the product list reply, cleared before each fill.
     */
    ArrayList<CartItem> listProductArray = new ArrayList<CartItem>();
    CartAdapter adapter = new CartAdapter();
    /**
     * Entries of Quantity, PhotoID, ProductID and UnitPrice that are passed to the checkout screen
     * as a JSON string; a checkout click rebuilds the array from the current cart.
     */
    JSONArray OrderItems = new JSONArray();
    ImageLoader imageLoader;
    CustomeTextView tvCartEmpty;
    /**
     * Index of the row whose delete was confirmed; read when the save reply arrives so that the
     * same row is removed locally.
     */
    int itemPosition = 0;

    /**
     * True when the next save reply belongs to a checkout, false when it belongs to a delete; each
     * of the two click handlers sets it before sending.
     */
    private boolean isChangeActivity = true;

    /**
     * Stays -1 until a cart listing succeeds, then holds the server's CartId, which is passed to
     * checkout.
     */
    private int cartID = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before prepareViews sends the cart request, because the reply
        // handler writes to tvSubTotal and lvCartList.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);
        initComponents();
        initTopViewBar();
        prepareViews();
        setActionListeners();
    }

    private void initComponents() {
        tvCheckOut = (CustomeTextView) findViewById(R.id.activity_cart_tv_checkout);
        tvClear = (CustomeTextView) findViewById(R.id.activity_cart_tv_clear);
        tvSubTotal = (CustomeTextView) findViewById(R.id.activity_cart_tv_subtotal_amount);
        lvCartList = (ListView) findViewById(R.id.activity_cart_lv_cart_item_list);
        tvCartEmpty = (CustomeTextView) findViewById(R.id.empty_cart_text_view);
    }

    private void prepareViews() {
        // The shared image loader is fetched before any rows are built, since getView hands it to
        // each NetworkImageView.
        imageLoader = SmartApplication.getInstance().getImageLoader();
        // The reply arrives in successCBwithMethod under URL_GetCartListing.
        CommunicationHandler.getInstance(CartActivity.this, this).CallWSForGetCartListing();
    }

    private void setActionListeners() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the coming save reply as a checkout, so the reply branch opens the
                // checkout screen instead of removing a row.
                isChangeActivity = true;

                JSONArray cartArray = new JSONArray();
                // Rebuilt here so the checkout screen gets the quantities currently on screen
                // rather than those from the listing.
                OrderItems = new JSONArray();
                if (cartItemArray.size() > 0) {
                    for (int i = 0; i < cartItemArray.size(); i++) {
                        JSONObject productObject = new JSONObject();
                        JSONObject productContainerObject = new JSONObject();
                        try {
                            String productId = String.valueOf(cartItemArray.get(i).getProductId());
                            // The quantity passes through a string to become a Long for the
                            // analytics event, which is sent once per cart item.
                            Long quantity = Long.valueOf(String.valueOf(cartItemArray.get(i).getQuantity()));
                            sendEventAction("Ecommerce", "Checkout", productId, quantity);
                            // Each cartArray entry has the shape {Product:{ProductId, IconPath,
                            // ImagePath}, Quantity, PhotoID}, the same shape the delete flow
                            // sends.
                            productObject.put("ProductId", cartItemArray.get(i).getProductId());
                            productObject.put("IconPath", cartItemArray.get(i).getProductIconPath());
                            productObject.put("ImagePath", cartItemArray.get(i).getProductIconThumbPath());

                            productContainerObject.put("Product", productObject);
                            productContainerObject.put("Quantity", cartItemArray.get(i).getQuantity());
                            productContainerObject.put("PhotoID", cartItemArray.get(i).getPhotoId());

                            cartArray.put(productContainerObject);
                            OrderItems.put(new JSONObject().put("Quantity", cartItemArray.get(i).getQuantity()).put("PhotoID", cartItemArray.get(i).getPhotoId())
                                    .put("ProductID", cartItemArray.get(i).getProductId()).put("UnitPrice", cartItemArray.get(i).getProductUnitPrize()));
                        } catch (JSONException e) {
                            // A JSON failure on one item is logged and only that item is skipped;
                            // the rest are still sent.
                            android.util.Log.e("Exception", e.getLocalizedMessage());
                        }
                    }
                    // The cart is saved on the server first; the checkout screen opens only once
                    // the success reply for this save comes back.
                    CommunicationHandler.getInstance(CartActivity.this, CartActivity.this)
                            .CallWSForSetCartDetailsForUser(cartArray);

                } else {
                    // With an empty cart nothing is sent and only a toast appears.
                    Toast.makeText(CartActivity.this,
                            CartActivity.this.getResources().getString(R.string.string_there_are_no_items_in_the_cart),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing needs confirmation; only Yes sends CallWSForClearCart, and the list and
                // subtotal are reset only when its success reply arrives.
                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                builder.setMessage(CartActivity.this.getResources().getString(R.string.string_clear_cart));
                builder.setCancelable(true);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton(CartActivity.this.getResources().getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommunicationHandler.getInstance(CartActivity.this, CartActivity.this).CallWSForClearCart();
                    }
                });
                builder.setNegativeButton(CartActivity.this.getResources().getString(R.string.string_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });
    }

    /**
     * Handles every reply by comparing mMethod case-insensitively to the Const URLs; a null
     * response is ignored, and a JSONException at any point stops the branch midway and is only
     * logged, so partly applied updates can remain.
     */
    public void successCBwithMethod(String mMethod, String response) {
        if (response != null) {
            try {
                JSONObject Jresponse = new JSONObject(response);

                String responseCode, responseMessage;
                // getString throws if either key is absent, which jumps straight to the catch.
                responseCode = Jresponse.getString("ResponseCode");
                responseMessage = Jresponse.getString("ResponseMessage");
                System.out.println(new StringBuilder().append("responseCode-> ").append(responseCode)
                        .append(" responseMessage-> ").append(responseMessage).toString());

                // Only code "000" is treated as success; every other code shows the server message
                // for any method.
                if (responseCode.equalsIgnoreCase("000")) {
                    if (mMethod.equalsIgnoreCase(Const.URL_GetCartListing)) {
                        // Cleared so that a repeated listing does not duplicate rows.
                        cartItemArray.clear();
                        JSONObject DataObject = Jresponse.getJSONObject("Data");
                        cartID = DataObject.getInt("CartId");
                        System.out.println("====>cart id " + cartID);

                        JSONArray cartListArray = DataObject.getJSONArray("CartItemList");
                        for (int i = 0; i < cartListArray.length(); i++) {
                            // Built alongside each CartItem and appended to OrderItems, with the
                            // same fields the checkout click later writes.
                            JSONObject orderItem = new JSONObject();

                            JSONObject object = cartListArray.getJSONObject(i);

                            CartItem cartItem = new CartItem();
                            // The server's CartItemID is stored through setCategoryId.
                            cartItem.setCategoryId(object.getInt("CartItemID"));

                            orderItem.put("Quantity", object.getInt("Quantity"));

                            cartItem.setPhotoId(object.getInt("PhotoID"));
                            orderItem.put("PhotoID", object.getInt("PhotoID"));

                            JSONObject productObject = object.getJSONObject("Product");
                            cartItem.setProductUnitPrize(productObject.getDouble("UnitPrice"));

                            cartItem.setQuantity(object.getInt("Quantity"));
                            cartItem.setProductDescription(productObject.getString("Description"));
                            cartItem.setProductId(productObject.getInt("ProductId"));
                            orderItem.put("ProductID", productObject.getInt("ProductId"));

                            cartItem.setProductName(productObject.getString("ProductName"));

                            String productIcon = productObject.getString("IconPath");
                            String productIconThumb = productObject.getString("ImagePath");
                            // Spaces are encoded so the path works as an image URL, for example
                            // "my pic.png" becomes "my%20pic.png".
                            if (productIcon != null) {
                                cartItem.setProductIconPath(productIcon.replaceAll(" ", "%20"));
                            }
                            if (productIconThumb != null) {
                                cartItem.setProductIconThumbPath(productIconThumb.replaceAll(" ", "%20"));
                            }
                            // Lets this item report total changes back to onTotalChange.
                            cartItem.setTotalChangeListener(this);
                            orderItem.put("UnitPrice", productObject.getDouble("UnitPrice"));
                            OrderItems.put(orderItem);
                            cartItemArray.add(cartItem);
                        }
                        // For an empty cart: a toast, a zero subtotal, no product list request,
                        // and the adapter is not attached.
                        if (cartItemArray.size() <= 0) {
                            Toast.makeText(CartActivity.this,
                                    CartActivity.this.getResources().getString(R.string.string_there_are_no_items_in_the_cart),
                                    Toast.LENGTH_SHORT).show();

                            tvSubTotal.setText(new StringBuilder()
                                    .append(getResources().getString(R.string.activity_cart_text_subtotal))
                                    .append(": ").append(CurrencySymbolManager.getInstance().getMoneySymbol())
                                    .append(" ").append(0.0).toString());

                        } else {
                            // For a non-empty cart the product list is requested so that its image
                            // paths and placeholder geometry can be merged into these rows when
                            // that reply arrives.
                            String UserEmailId = DataAccessManager.getUserId();
                            CommunicationHandler.getInstance(CartActivity.this, this)
                                    .CallWSForGetProductList(UserEmailId);
                            // Attaching the adapter makes the parsed rows appear.
                            lvCartList.setAdapter(adapter);
                            for (int i = 0; i < cartItemArray.size(); i++) {
                                // Sum of unit price times quantity, for example 2 × 10.5 + 1 × 4.0
                                // = 25.0, added onto the current value of total.
                                total = total + (cartItemArray.get(i).getProductUnitPrize() * cartItemArray.get(i).getQuantity());
                            }

                            String.format(Locale.ENGLISH, "%.2f", total);
                            // The subtotal shows the double as Java prints it, for example "25.0",
                            // with the current money symbol before it.
                            tvSubTotal.setText(new StringBuilder()
                                    .append(getResources().getString(R.string.activity_cart_text_subtotal))
                                    .append(": ").append(CurrencySymbolManager.getInstance().getMoneySymbol())
                                    .append(" ").append(total).toString());
                        }
                    } else if (mMethod.equalsIgnoreCase(Const.URL_GetProductList)) {
                        // Parses the catalogue and pushes each product's image paths and
                        // placeholder geometry into the matching cart rows.
                        listProductArray.clear();
                        JSONObject DataObject = Jresponse.getJSONObject("Data");
                        JSONArray productlist = DataObject.getJSONArray("productList");
                        for (int i = 0; i < productlist.length(); i++) {
                            JSONObject ProductDetail = productlist.getJSONObject(i);
                            CartItem cartItem = new CartItem();

                            try {
                                // The money symbol is set once per product, so the last product's
                                // Currency wins; a missing or failing value falls back to "AED".
                                CurrencySymbolManager.getInstance().setMoneySymbol(ProductDetail.getString("Currency"));
                            } catch (Exception e) {
                                CurrencySymbolManager.getInstance().setMoneySymbol("AED");
                            }
                            cartItem.setProductDescription(ProductDetail.getString("Description"));
                            cartItem.setProductId(ProductDetail.getInt("ProductId"));
                            cartItem.setProductName(ProductDetail.getString("ProductName"));
                            cartItem.setProductUnitPrize(ProductDetail.getDouble("UnitPrice"));
                            // getString throws on a missing key, which aborts the rest of the loop
                            // through the outer catch.
                            String productIcon = ProductDetail.getString("IconPath").replaceAll(" ","%20");
                            String productIconThumb = ProductDetail.getString("ImagePath").replaceAll(" ","%20");
                            cartItem.setProductIconPath(productIcon);
                            cartItem.setProductIconThumbPath(productIconThumb);

                            /** product place holder details **/
                            JSONArray placeHolderArray = ProductDetail.getJSONArray("ProductPlaceHolderCoordinatesList");
                            // Only the first placeholder entry is used; an empty list throws,
                            // which stops the merge at this product.
                            JSONObject placeHolderObj = placeHolderArray.getJSONObject(0);
                            cartItem.setHeight(placeHolderObj.getDouble("Height"));
                            cartItem.setWidth(placeHolderObj.getDouble("Width"));
                            cartItem.setTop(placeHolderObj.getDouble("Top"));
                            cartItem.setLeft(placeHolderObj.getDouble("Left"));

                            // Every cart row with the same product id gets the catalogue paths and
                            // geometry, since several rows (different photos) can share one
                            // product; the photo click later forwards this geometry to the
                            // preview.
                            for (int j = 0; j < cartItemArray.size(); j++) {
                                if (cartItemArray.get(j).getProductId() == cartItem.getProductId()) {
                                    cartItemArray.get(j).setProductIconPath(cartItem.getProductIconPath());
                                    cartItemArray.get(j).setProductIconThumbPath(cartItem.getProductIconThumbPath());
                                    cartItemArray.get(j).setHeight(cartItem.getHeight());
                                    cartItemArray.get(j).setWidth(cartItem.getWidth());
                                    cartItemArray.get(j).setTop(cartItem.getTop());
                                    cartItemArray.get(j).setLeft(cartItem.getLeft());
                                }
                            }

                            JSONObject categoryDetail = ProductDetail.getJSONObject("ProductCategory");
                            cartItem.setCategoryId(categoryDetail.getInt("CategoryID"));
                            cartItem.setCategoryName(categoryDetail.getString("CategoryName"));
                            cartItem.setCategoryDescription(categoryDetail.getString("Description"));

                            listProductArray.add(cartItem);
                            // Notified after each product so that rows redraw with the updated
                            // icon paths as soon as each merge is done.
                            adapter.notifyDataSetChanged();
                        }
                    } else if (mMethod.equalsIgnoreCase(Const.URL_ClearUserCart)) {
                        // The local list is emptied only after the server confirms the clear;
                        // setAdapter forces the now-empty list to redraw, and the subtotal drops
                        // to 0.0.
                        Toast.makeText(CartActivity.this,
                                CartActivity.this.getResources().getString(R.string.string_there_are_no_items_in_the_cart), Toast.LENGTH_SHORT)
                                .show();
                        cartItemArray.clear();
                        lvCartList.setAdapter(adapter);
                        tvSubTotal.setText(new StringBuilder()
                                .append(getResources().getString(R.string.activity_cart_text_subtotal))
                                .append(": ").append(CurrencySymbolManager.getInstance().getMoneySymbol())
                                .append(" ").append(0.0).toString());
                    } else if (mMethod.equalsIgnoreCase(Const.URL_SetCartDetailsForUser)) {
                        // Delete reply: removes the confirmed row by index, then re-sums the
                        // subtotal from each remaining item's getTotal.
                        if (!isChangeActivity) {
                            System.out.println("Cart item posotion " + itemPosition);
                            // Removes by int index, matching the row that was left out of the
                            // payload sent to the server.
                            cartItemArray.remove(itemPosition);
                            adapter.notifyDataSetChanged();

                            total = 0.0;
                            for (int i = 0; i < cartItemArray.size(); i++) {
                                total = total + cartItemArray.get(i).getTotal();
                            }

                            String.format(Locale.ENGLISH, "%.2f", total);
                            tvSubTotal.setText(new StringBuilder()
                                    .append(getResources().getString(R.string.activity_cart_text_subtotal))
                                    .append(": ").append(CurrencySymbolManager.getInstance().getMoneySymbol())
                                    .append(" ").append(total).toString());
                        }
                        // A successful checkout save hands the running total, the order items
                        // gathered from the cart as sent and the server cart id to the next screen,
                        // then closes this one.
                        if (isChangeActivity) {
                            startActivity(new Intent(CartActivity.this, CheckOutActivity.class)
                                    .putExtra("total", total)
                                    .putExtra("Product", OrderItems.toString())
                                    .putExtra("cartId", cartID));
                            // Finishing takes the cart off the back stack, so going back from
                            // checkout does not land on this screen.
                            finish();
                        }
                    }
                } else {
                    // Shows the server's ResponseMessage for any non-success code.
                    Toast.makeText(CartActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                android.util.Log.e("Exception", e.getLocalizedMessage());
            }
        }

    }

    public void failureCBwithMethod(String mMethod, String mError) {

    }

    public void cacheCBwithMethod(String mMethod, String mResponse) {

    }

    /**************************************************************************
     * Custom adapter class.
     */
    class CartAdapter extends BaseAdapter {

        /**
         * The count follows cartItemArray live, since the adapter holds no copy of its own.
         */
        @Override
        public int getCount() {
            return cartItemArray.size();
        }

        @Override
        public CartItem getItem(int position) {
            return cartItemArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        /**
         * Reuses recycled rows through the Holder kept in the view tag, and rebinds every click
         * listener on each call so that the listeners capture the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; its views are
                // looked up once by Holder.
                convertView = getLayoutInflater().inflate(R.layout.cart_adapter, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvItemName.setText(getItem(position).getProductName());
            holder.tvItemPrize.setText("" + getItem(position).getProductUnitPrize());
            holder.tvMoneyCode.setText(CurrencySymbolManager.getInstance().getMoneySymbol() + "  ");
            holder.tvQuantity.setText("" + getItem(position).getQuantity());
            if (getItem(position).getProductIconPath() != null) {
                // Rows without an icon path keep whatever the NetworkImageView already shows.
                holder.ivItemPhoto.setImageUrl(getItem(position).getProductIconPath(), imageLoader);
            }

            // A final copy is needed because holder is assigned in two branches, and the anonymous
            // listeners below may only capture final variables.
            final Holder holder1 = holder;
            holder.ibQuantityMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the quantity at 1 or above; the change is local and reaches the server
                    // only through the next checkout or delete save.
                    if (getItem(position).getQuantity() > 1) {
                        getItem(position).setQuantity(getItem(position).getQuantity() - 1);
                        holder1.tvQuantity.setText("" + getItem(position).getQuantity());
                    }
                }
            });

            holder.ivItemPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview opens only with a network, and gets the thumb path, photo id and
                    // placeholder geometry merged from the product list.
                    if(NetworkReachability.isNetworkAvailable(getApplicationContext())) {
                        startActivity(new Intent(CartActivity.this, ProductPreviewActivity.class)
                                .putExtra("iconPath", getItem(position).getProductIconThumbPath())
                                .putExtra("imgId", getItem(position).getPhotoId())
                                .putExtra("width", getItem(position).getWidth())
                                .putExtra("height", getItem(position).getHeight())
                                .putExtra("top", getItem(position).getTop())
                                .putExtra("left", getItem(position).getLeft()));

                    }else{
                        Toast.makeText(CartActivity.this, CartActivity.this.getResources().getString(R.string.string_internet_connection_appears_to_be_online),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.ibQuantityPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Caps the quantity at 100: at 99 a tap gives 100, at 100 nothing changes.
                    if (getItem(position).getQuantity() < 100) {
                        getItem(position).setQuantity(getItem(position).getQuantity() + 1);
                        holder1.tvQuantity.setText("" + getItem(position).getQuantity());
                    }
                }
            });
            holder.ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                    builder.setMessage(CartActivity.this.getResources().getString(R.string.string_delete_this_item));
                    builder.setCancelable(true);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setPositiveButton(CartActivity.this.getResources().getString(R.string.string_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Marks the coming save reply as a delete, so the reply branch removes
                            // the row and stays on this screen.
                            isChangeActivity = false;

                            JSONArray cartArray = new JSONArray();
                            // Stored so the reply branch removes this same index.
                            itemPosition = position;
                            // Sends every item except this one, for example deleting position 1 of
                            // three sends items 0 and 2, so the server cart becomes the remaining
                            // rows.
                            for (int i = 0; i < cartItemArray.size(); i++) {
                                if (i != position) {
                                    JSONObject productObject = new JSONObject();
                                    JSONObject productContainerObject = new JSONObject();
                                    try {
                                        productObject.put("ProductId", cartItemArray.get(i).getProductId());
                                        productObject.put("IconPath", cartItemArray.get(i).getProductIconPath());
                                        productObject.put("ImagePath", cartItemArray.get(i).getProductIconThumbPath());

                                        productContainerObject.put("Product", productObject);
                                        productContainerObject.put("Quantity", cartItemArray.get(i).getQuantity());
                                        productContainerObject.put("PhotoID", cartItemArray.get(i).getPhotoId());

                                        cartArray.put(productContainerObject);
                                    } catch (JSONException e) {
                                        android.util.Log.e("Exception", e.getLocalizedMessage());
                                    }
                                }
                            }
                            // The row stays on screen until the save reply confirms the delete.
                            CommunicationHandler.getInstance(CartActivity.this, CartActivity.this)
                                    .CallWSForSetCartDetailsForUser(cartArray);

                        }
                    });
                    builder.setNegativeButton(CartActivity.this.getResources().getString(R.string.string_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            // Placeholder drawable shown in the photo view while its network image loads.
            holder.ivItemPhoto.setDefaultImageResId(R.drawable.image_loader);
            return convertView;
        }
    }

    /**
     * Caches one row's views so that findViewById runs once per inflated row; the plus and minus
     * controls are TextViews, and delete is an ImageButton.
     */
    static class Holder {
        TextView tvItemName, tvItemPrize, tvMoneyCode, tvQuantity;
        NetworkImageView ivItemPhoto;
        TextView ibQuantityPlus, ibQuantityMinus;
        ImageButton ibDelete;

        public Holder(View convertView) {
            tvItemName = (TextView) convertView.findViewById(R.id.cart_adapter_tv_name);
            tvItemPrize = (TextView) convertView.findViewById(R.id.cart_adapter_tv_cost);
            tvMoneyCode = (TextView) convertView.findViewById(R.id.cart_adapter_tv_money_format);
            tvQuantity = (TextView) convertView.findViewById(R.id.product_selection_adapter_tv_quantity);
            ivItemPhoto = (NetworkImageView) convertView.findViewById(R.id.cart_adapter_iv_photo);
            ibQuantityPlus = (TextView) convertView.findViewById(R.id.product_selection_adapter_ib_plus);
            ibQuantityMinus = (TextView) convertView.findViewById(R.id.product_selection_adapter_ib_minus);
            ibDelete = (ImageButton) convertView.findViewById(R.id.cart_adapter_ib_delete);
        }
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first, and the screen stays; otherwise, when the intent
        // carried fromProduct true, product selection is started again before this screen
        // finishes.
        if (sm.isMenuShowing()) {
            sm.toggle(false);
        } else {
            if (getIntent().getBooleanExtra("fromProduct", false)) {
                startActivity(new Intent(this, ProductSelectionActivity.class));
            }
            finish();

        }
    }

    @Override
    public void onTotalChange(Boolean checked) {
        total = 0.0;
        for (int i = 0; i < cartItemArray.size(); i++) {
            total = total + cartItemArray.get(i).getTotal();
        }
        String.format(Locale.ENGLISH, "%.2f", total);
        tvSubTotal.setText(getResources().getString(R.string.activity_cart_text_subtotal) + ": "
                + CurrencySymbolManager.getInstance().getMoneySymbol() + " " + total);
    }
}
