package app.resources.store;

import android.app.AlertDialog;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.hints.HintManager;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.dialogs.DialogHelper;

import org.json.JSONException;

import java.util.List;

import play.billing.BillingService;

/**
 * The in-app store of the activity: buys catalog products (StoreCatalog) through the billing
 * service, restores what is owned on start and refresh, consumes bought hint packs and awards
 * their hints. The ad removal stays owned: Config records it (enableRemoveAds), and
 * Config.hasRemoveAds follows it.
 */
public class StoreHost {
    private BillingService mHelper;
    public static final String TAG = "StoreHost";
    private FragmentActivity mContext;

    public interface StoreHostProvider {
        StoreHost getStoreHost();
    }

    public StoreHost(FragmentActivity ctx) {
        mContext = ctx;
    }

    public void start() {
        mHelper = BillingService.getInstance();
        Log.d(TAG, "Setup finished.");

        // Billing is set up. Now, let's get an inventory of stuff we own.
        Log.d(TAG, "Setup successful. Querying inventory.");
        refresh();
    }

    public void refresh() {
        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        onQueryInventoryFinished(new IabResult(BillingService.RESULT_OK, null), mHelper.getPurchases());
    }

    public void destroy() {
        mHelper = null;
    }

    public void processPurchase(Purchase p) {
        String sku = p.getSku();
        StoreProduct product = StoreCatalog.getProduct(sku);
        if (product != null) {
            String uid = p.getDeveloperPayload();
            String sUid = "1";
            String currentUid = "" + User.getInstance().getId();
            if (product.isConsumable() && (uid.equals(sUid) || uid.equals(currentUid))) {
                Log.d(TAG, "Consuming Purchase: " + product);
                onConsumeFinished(p, new IabResult(mHelper.consume(p.getToken()), null));
            } else if (sku.equals("remove_ads")) {
                if (!Config.hasRemoveAds()) {
                    Log.d(TAG, "Applying Purchase: Remove Ads");
                    Config.enableRemoveAds(mContext);
                    ((HintManager.HintHost) mContext).getManager().refreshIapHints();
                }
            }
        }
    }

    // Called when we finish querying the items we own
    public void onQueryInventoryFinished(IabResult result, List<String> purchases) {
        Log.d(TAG, "Query inventory finished.");

        // Is it a failure?
        if (result.isFailure()) {
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        try {
            for(String p : purchases) {
                processPurchase(new Purchase(p));
            }
        } catch (JSONException e) {
            complain("Bad purchase data: " + e.getMessage());
        }
    }

    // Callback for when a purchase is finished
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            return;
        }

        Log.d(TAG, "Purchase successful.");

        processPurchase(purchase);
    }

    // Called when consumption is complete
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess()) {
            // successfully consumed, so award the purchased hints
            Log.d(TAG, "Consumption successful.");
            String sku = purchase.getSku();
            StoreProduct product = StoreCatalog.getProduct(sku);
            if (product != null) {
                // During a sale the store shows every pack scaled by the sales multiplier, and
                // that is what is awarded.
                int qty = product.getAmount();
                if (Config.salesEnabled()) {
                    qty = (int) Math.round(qty * Config.sales_multiplier);
                }
                User.getInstance().awardHints(qty);
                DialogHelper.showHintsPurchasedDialog(mContext.getSupportFragmentManager(), qty);
            }
        } else {
            complain("Error while consuming: " + result);
        }
    }

    // Purchase Item; source names the screen the purchase was started from
    public void purchase(StoreProduct product, String source) {
        Log.d(TAG, "Purchase of " + product + " from " + source);
        try {
            mHelper.purchase(product.getSku(), "" + User.getInstance().getId(), mPurchaseFinishedListener);
        } catch (Exception e) {
            complain("An unknown error occurred!");
        }
    }

    void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    // Callback for when a purchase is finished
    BillingService.PurchaseCallback mPurchaseFinishedListener = new BillingService.PurchaseCallback() {
        @Override
        public void onPurchaseFinished(int response, String purchaseData) {
            try {
                StoreHost.this.onIabPurchaseFinished(new IabResult(response, null),
                        purchaseData == null ? null : new Purchase(purchaseData));
            } catch (JSONException e) {
                complain("Bad purchase data: " + e.getMessage());
            }
        }
    };
}
