/*
 * Holds one product line of a cart: product and category details, unit price, quantity, a checked
 * flag and a placement box (top, left, height, width). total is unit price times quantity. Only
 * toggle and setQuantity compute it, and each then calls the optional total-change listener. That
 * listener is how a holder of many items learns that its own sum needs redoing.
 */
package com.zalmevik.android.utils;

public class CartItem {
    /**
     * Starts unchecked, and the no-argument constructor keeps it so.
     */
    private boolean Itemchecked = false;
    private int PhotoId;
    private int ProductId;
    private int Itemphoto;
    /**
     * Starting at 0 keeps total at 0 until setQuantity is called.
     */
    private int Quantity = 0;
    private int CategoryId;
    /**
     * Recomputed only in toggle and setQuantity, so after setProductUnitPrize it keeps the old
     * value until one of those runs.
     */
    private double total = 0.0;
    private double Top;
    private double Left;
    private double Height;
    private double Width;
    private double ProductUnitPrize;
    private String ProductDescription;
    private String ProductName;
    private String ProductIconPath;
    private String ProductIconThumbPath;
    private String CategoryName;
    private String CategoryDescription;
    /**
     * Optional. With none set, toggle and setQuantity still recompute total but tell no one.
     */
    private onTotalChangeListener totalListener;

    /**
     * Leaves the numbers at 0 and the strings null.
     */
    public CartItem() {


    }

    /**
     * Quantity, PhotoId and the placement box are not set here and stay 0. total is not computed,
     * and no listener exists yet to tell.
     */
    public CartItem(int photo, int id, String productName, String productIconPath, String productIconThumbPath, String description, double prize, int categoryId, String categoryName, String categoryDesc, boolean checked) {
        this.Itemphoto = photo;
        ProductId = id;
        ProductUnitPrize = prize;
        ProductDescription = description;
        ProductName = productName;
        ProductIconPath = productIconPath;
        ProductIconThumbPath = productIconThumbPath;
        Itemchecked = checked;
        CategoryId = categoryId;
        CategoryName = categoryName;
        CategoryDescription = categoryDesc;
    }

    public double getHeight() {
        return Height;
    }

    public void setHeight(double height) {
        Height = height;
    }

    public double getWidth() {
        return Width;
    }

    public void setWidth(double width) {
        Width = width;
    }

    public double getTop() {
        return Top;
    }

    public void setTop(double top) {
        Top = top;
    }

    public double getLeft() {
        return Left;
    }

    public void setLeft(double left) {
        Left = left;
    }

    public String getProductIconPath() {
        return ProductIconPath;
    }

    public void setProductIconPath(String productIconPath) {
        ProductIconPath = productIconPath;
    }

    public String getProductIconThumbPath() {
        return ProductIconThumbPath;
    }

    public void setProductIconThumbPath(String productIconThumbPath) {
        ProductIconThumbPath = productIconThumbPath;
    }

    public void setTotalChangeListener(onTotalChangeListener totalListener) {
        this.totalListener = totalListener;
    }

    public int getItemphoto() {
        return Itemphoto;
    }

    public void setItemphoto(int itemphoto) {
        Itemphoto = itemphoto;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public double getProductUnitPrize() {
        return ProductUnitPrize;
    }

    /**
     * Changes only the price. The listener is not called either.
     */
    public void setProductUnitPrize(double productUnitPrize) {
        ProductUnitPrize = productUnitPrize;
    }

    public String getProductDescription() {
        return ProductDescription;
    }

    public void setProductDescription(String productDescription) {
        ProductDescription = productDescription;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public boolean isItemchecked() {
        return Itemchecked;
    }

    /**
     * Unlike toggle, this sets the flag without recomputing total or calling the listener.
     */
    public void setItemchecked(boolean Itemchecked) {
        this.Itemchecked = Itemchecked;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getCategoryDescription() {
        return CategoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        CategoryDescription = categoryDescription;
    }

    public int getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(int photoId) {
        PhotoId = photoId;
    }

    /**
     * Flips the checked flag and recomputes total from the current price and quantity.
     */
    public void toggle() {
        Itemchecked = !Itemchecked;
        total = this.ProductUnitPrize * this.Quantity;

        if (totalListener != null) {
            // Always passes true, whatever state the flip left. setQuantity passes the actual
            // checked state instead.
            totalListener.onTotalChange(true);
        }
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
        // For example, a unit price of 2.5 and a quantity of 4 give 10.0. A quantity of 0 gives
        // 0.0.
        total = this.ProductUnitPrize * this.Quantity;
        if (totalListener != null) {
            totalListener.onTotalChange(isItemchecked());
        }
    }

    /**
     * Returns the last computed product whether or not the item is checked. Any filtering by
     * checked state falls to the caller.
     */
    public double getTotal() {
        return total;
    }

    public interface onTotalChangeListener {
        /**
         * Called after total has been recomputed. The argument is the value toggle or setQuantity
         * passes in.
         */
        void onTotalChange(Boolean checked);
    }

}
