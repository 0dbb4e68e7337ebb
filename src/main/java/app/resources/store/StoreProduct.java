/*
 * Holds one store product's fields, filled in one of two ways: by parsing a SKU-details JSON
 * string, or directly from values, which is how StoreCatalog builds its products. The two paths
 * fill different fields. The JSON constructors leave quantity at 0, consumable false and image 0.
 * The value constructor leaves the item type, price micros and raw JSON unset. After construction,
 * the setters can replace the price, price micros, currency and description.
 */
package app.resources.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the in-app store: a hint pack or the ad removal. The catalog (StoreCatalog) makes
 * them from res/values/store.xml; the amount is the number of hints a pack grants.
 */
public class StoreProduct {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    double mPriceMicros;
    String mCurrencyCode;
    String mTitle;
    String mDescription;
    /**
     * Stays 0 for products parsed from JSON, since only the value constructor sets it.
     */
    int mQty = 0;
    boolean mConsumable;
    int mImage;
    String mJson;

    /**
     * optString gives "" for a missing key and optDouble gives NaN for a missing
     * price_amount_micros, so only malformed JSON throws JSONException.
     */
    public StoreProduct(String itemType, String jsonSkuDetails) throws JSONException {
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

    public StoreProduct(String sku, String type, String price, String currencyCode, String title, String description, int qty, boolean consumable, int image) {
        mSku = sku;
        mType = type;
        mPrice = price;
        mCurrencyCode = currencyCode;
        mTitle = title;
        mDescription = description;
        mQty = qty;
        mConsumable = consumable;
        mImage = image;
    }

    /**
     * Parses as an "inapp" item type.
     */
    public StoreProduct(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public double getPriceMicros() { return mPriceMicros; }
    public String getCurrencyCode() { return mCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public int getQty() {return mQty;}
    /**
     * Returns the same field as getQty; StoreHost uses this one when it awards hints after a
     * consume.
     */
    public int getAmount() {return mQty;}
    public boolean isConsumable() {return mConsumable;}
    public int getIconResource() {return mImage;}

    public void setPrice(String val) {mPrice = val; }
    public void setPriceMicros(double val) {mPriceMicros = val; }
    public void setCurrencyCode(String val) { mCurrencyCode = val; }
    public void setDescription(String val) { mDescription = val; }

    @Override
    public String toString() {
        return "StoreProduct:" + mSku;
    }
}
