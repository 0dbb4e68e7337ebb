/*
 * Extends SkuDetails with catalogue data: a hint quantity, a consumable flag, a product-type tag
 * and an icon resource. The short constructor gives a non-consumable item with quantity 0 and an
 * empty type. The inherited price fields are overwritten by BillingHelper after an inventory
 * query.
 */
package com.telvevel.billing;

public class ProductDetails extends SkuDetails {
    boolean         mConsumable;
    String mProductType = "";
    int mQty = 0;
    int mImage;

    public ProductDetails(String sku, String type, String price, String currencyCode, String title, String description, int qty, boolean consumable, String productType, int image) {
        // qty goes to the superclass and to mQty, but getQty reads only mQty, so setQty changes
        // what it reports.
        super(sku, type, price, currencyCode, title, description, qty);
        mQty = qty;
        mProductType = productType;
        mConsumable = consumable;
        mImage = image;
    }

    public ProductDetails(String sku, String type, String price, String currencyCode, String title, String description, int image) {
        this(sku, type, price, currencyCode, title, description, 0, false, "",image);
    }

    @Override
    public int getQty() {
        return mQty;
    }

    public String getProductType() {
        return mProductType;
    }

    public boolean isConsumable() {
        return mConsumable;
    }

    public int getIconResource() {return mImage;}

    public double getPriceAmount() {
        // Converts micros to units, for example 990000 micros gives 0.99.
        return mPriceMicros/1e6;
    }

    public void setQty(int val) {
        mQty = val;
    }

    public void setProductType(String val) {
        mProductType = val;
    }

    public void setConsumable(boolean val) {
        mConsumable = val;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
