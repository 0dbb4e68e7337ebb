package com.telvevel.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    double mPriceMicros;
    String mCurrencyCode;
    String mTitle;
    String mDescription;
    int mQty = 0;
    String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceMicros = o.optDouble("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public SkuDetails(String sku, String type, String price, String currencyCode, String title, String description, int qty) {
        mSku = sku;
        mType = type;
        mPrice = price;
        mCurrencyCode = currencyCode;
        mTitle = title;
        mDescription = description;
        mQty = qty;
    }

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String sku, String type, String price, String currencyCode, String title, String description) {
        this(sku, type, price, currencyCode, title, description, 0);
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public double getPriceMicros() { return mPriceMicros; }
    public String getCurrencyCode() { return mCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public int getQty() {return mQty;}

    public void setPrice(String val) {mPrice = val; }
    public void setPriceMicros(double val) {mPriceMicros = val; }
    public void setCurrencyCode(String val) { mCurrencyCode = val; }
    public void setDescription(String val) { mDescription = val; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
