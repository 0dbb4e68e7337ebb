// Stands in for the Play billing service (the in-app billing service of the Play Store app on the
// device), which cannot be had here.
package play.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * It takes no payment: every purchase answers RESULT_NOT_PAID and grants nothing, so restoring
 * finds no purchases and there is nothing to consume. Only a test can make it answer paid (the
 * package-private field {@link #paid}); then a purchase is recorded as owned until it is consumed.
 * Nothing goes over the network.
 */
public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_PAID = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final BillingService instance = new BillingService();

    /** Set by tests only; the service answers unpaid otherwise. */
    boolean paid;

    /** Purchase data (JSON) of the owned purchases, by purchase token. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int orders;

    public interface PurchaseCallback {
        void onPurchaseFinished(int response, String purchaseData);
    }

    public static BillingService getInstance() {
        return instance;
    }

    /**
     * Buys one unit of sku. The callback gets RESULT_OK and the purchase data, or
     * RESULT_NOT_PAID and null.
     */
    public void purchase(String sku, String developerPayload, PurchaseCallback callback) throws JSONException {
        if (!paid) {
            callback.onPurchaseFinished(RESULT_NOT_PAID, null);
            return;
        }
        String token = sku + "." + (++orders);
        String data = new JSONObject()
                .put("productId", sku)
                .put("purchaseToken", token)
                .put("developerPayload", developerPayload)
                .toString();
        owned.put(token, data);
        callback.onPurchaseFinished(RESULT_OK, data);
    }

    /** Purchase data of everything owned and not consumed. */
    public List<String> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    public int consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    public static String getResponseDesc(int response) {
        switch (response) {
            case RESULT_OK: return "OK";
            case RESULT_NOT_PAID: return "Not paid";
            case RESULT_ITEM_NOT_OWNED: return "Item not owned";
            default: return "Unknown response " + response;
        }
    }
}
