package app.resources.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its purchase data (JSON) names the product, the
 * token that consuming it needs and the payload the store sent with the purchase.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }

    @Override
    public String toString() {
        return "Purchase:" + mSku;
    }
}
