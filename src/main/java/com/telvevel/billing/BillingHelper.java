/*
 * Wraps an IabHelper to run in-app billing for a fixed catalogue of hint packs and an ad-removal
 * item, held in a static map keyed by SKU. onCreate starts setup, and on success queries inventory
 * for every catalogue SKU. The inventory callback copies store prices into the shared
 * ProductDetails objects and passes each owned purchase to processPurchase, which consumes
 * consumables or applies remove_ads directly. Hints are awarded only after a consume succeeds. The
 * host activity must forward onActivityResult and call onDestroy; callbacks that find mHelper null
 * stop early.
 */
package com.telvevel.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.utils.Dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {
    /**
     * The same code comes back through onActivityResult, where handleActivityResult matches it to
     * the pending purchase flow.
     */
    private final static int REQUEST_CODE = 8349321;

    private IabHelper mHelper;
    public static final String TAG = "BillingHelper";
    private Context mContext;
    /**
     * Static, so it is shared by every instance. The inventory callback mutates these entries in
     * place, so refreshed prices become visible through getProduct and both list methods; until
     * then each price reads "Buy".
     */
    private static Map<String, ProductDetails> products =
            new HashMap<String, ProductDetails>() {
                {
                    put("hints_tier_1", new ProductDetails("hints_tier_1", "inapp", "Buy",
                            "USD", "60 Hints", "", 60, true, "hints", R.drawable.hints_tier_1));
                    put("hints_tier_2", new ProductDetails("hints_tier_2", "inapp", "Buy",
                            "USD", "150 Hints", "", 150, true, "hints", R.drawable.hints_tier_2));
                    put("hints_tier_3", new ProductDetails("hints_tier_3", "inapp", "Buy",
                            "USD", "400 Hints", "", 400, true, "hints", R.drawable.hints_tier_3));
                    put("hints_tier_4", new ProductDetails("hints_tier_4", "inapp", "Buy",
                            "USD", "1000 Hints", "", 1000, true, "hints", R.drawable.hints_tier_4));
                    put("hints_tier_5", new ProductDetails("hints_tier_5", "inapp", "Buy",
                            "USD", "2200 Hints", "", 2200, true, "hints", R.drawable.hints_tier_5));
                    // Uses the short constructor, so quantity is 0, it is not consumable and its
                    // product type is empty. That sorts it after every hints tier and keeps it out
                    // of getHintsProductsList.
                    put("remove_ads", new ProductDetails("remove_ads", "inapp", "Buy",
                            "USD", "Remove Ads", "", R.drawable.no_ads_icon_96_tr));
                }
            };

    public interface BillingActivity {
        public BillingHelper getBillingHelper();
    }

    public BillingHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * Until this runs, mHelper is null: onActivityResult returns false, and purchase throws inside
     * its try and shows the generic error dialog.
     */
    public void onCreate() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure nothing is queried, so catalogue prices keep their defaults.
                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Every catalogue key is requested, so the callback can refresh prices as well as
                // list what the user owns.
                mHelper.queryInventoryAsync(true, new ArrayList<String>(products.keySet()), mGotInventoryListener);
            }
        });
    }

    /**
     * Nulling mHelper is what the pending callbacks and onActivityResult test to return early
     * after disposal.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * False means the helper is gone or did not claim the result, so the activity can treat it as
     * its own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null)
            return false;

        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a Product given a supplied SKU.
     *
     * @param sku Product Identification
     * @return ProductDetails
     */
    public static ProductDetails getProduct(String sku) {
        // Returns null for a SKU that is not in the catalogue.
        return products.get(sku);
    }

    /**
     * Returns an ArrayList of Product Details from the products collection.  Hints products come first, sorted by
     * quantity; the other products follow.
     *
     * @return sorted list of products
     */
    public static ArrayList<ProductDetails> getProductsList() {
        // Sorts a copy, so the map itself is untouched.
        ArrayList<ProductDetails> list = new ArrayList<>(products.values());
        Collections.sort(list, new Comparator<ProductDetails>() {
            @Override
            public int compare(ProductDetails o1, ProductDetails o2) {
                // Example: hints_tier_1 (60) and hints_tier_2 (150) compare as 60 against 150,
                // giving -1, so tier 1 comes first.
                if (o1.getProductType().equals("hints") && o2.getProductType().equals("hints")) {
                    return Integer.valueOf(o1.getQty()).compareTo(Integer.valueOf(o2.getQty()));
                }
                // Any hints item against remove_ads gives -1, so remove_ads lands last. Two
                // non-hints items compare equal and keep their relative order, because the sort is
                // stable.
                if (o1.getProductType().equals("hints") && !o2.getProductType().equals("hints")) return -1;
                if (!o1.getProductType().equals("hints") && o2.getProductType().equals("hints")) return 1;
                return 0;
            }
        });
        return list;
    }

    public static ArrayList<ProductDetails> getHintsProductsList() {
        ArrayList<ProductDetails> hintsItems = new ArrayList<>();
        // Follows HashMap iteration order, so unlike getProductsList the result is not sorted by
        // quantity.
        ArrayList<ProductDetails> list = new ArrayList<>(products.values());
        for (ProductDetails sku : list) {
            if (sku.getProductType().equals("hints"))
                hintsItems.add(sku);
        }
        return hintsItems;
    }

    public void processPurchase(Purchase p) {
        String sku = p.getSku();
        // SKUs outside the catalogue are ignored.
        if (products.containsKey(sku)) {
            String uid = p.getDeveloperPayload();
            String sUid = "1";
            String currentUid = "" + Game.user.getUid();
            // A consumable is consumed only when its payload is "1" or the current uid, which
            // purchase() sets as the payload. Example: for uid 42, payload "42" is consumed, while
            // payload "17" matches neither branch and is left as it is.
            if (products.get(sku).isConsumable() && (uid.equals(sUid) || uid.equals(currentUid))) {
                Log.d(TAG, "Consuming Purchase: " + products.get(sku));
                mHelper.consumeAsync(p, mConsumeFinishedListener);
            } else if (sku.equals("remove_ads")) {
                // Inventory reports remove_ads on every startup, so this check stops the flag
                // being set again and the dialog being shown again.
                if (!Config.hasRemoveAds()) {
                    Log.d(TAG, "Applying Purchase: Remove Ads");
                    Config.enableRemoveAds(mContext);
                    Dialogs.adsRemovedDialog(Game.earn_options.getFragmentActivity().getSupportFragmentManager());
                }
            }
        }
    }

    // Called when we finish querying the items and subscriptions we own
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (mHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the ProductDetails item list with inventory data
        List<SkuDetails> tempProducts = inventory.getAllSkuDetails();
        // Only SKUs already in the catalogue are updated. Any other SKU the store returns is just
        // logged.
        if (tempProducts != null) {
            for (SkuDetails item : tempProducts) {
                Log.d(TAG, item.toString());
                if (products.containsKey(item.getSku())) {
                    ProductDetails product = products.get(item.getSku());
                    product.setPrice(item.getPrice());
                    product.setPriceMicros(item.getPriceMicros());
                    product.setCurrencyCode(item.getCurrencyCode());
                    product.setDescription(item.getDescription());
                }
            }
        }

        // This includes hint packs bought earlier whose consumption never finished, so
        // processPurchase retries them here.
        List<Purchase> purchases = inventory.getAllPurchases();
        if (purchases != null) {
            for(Purchase p : purchases) {
                processPurchase(p);
            }
        }
    }

    // Callback for when a purchase is finished
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        // A failed or cancelled purchase returns quietly, without a dialog.
        if (result.isFailure()) {
            return;
        }

        Log.d(TAG, "Purchase successful.");

        processPurchase(purchase);
    }

    // Called when consumption is complete
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // Hints are credited only here, after a successful consume. A failed consume credits
        // nothing, and the purchase stays owned for the next inventory query to retry.
        if (result.isSuccess()) {
            // successfully consumed, so award the purchased hints
            Log.d(TAG, "Consumption successful.");
            String sku = purchase.getSku();
            if (products.containsKey(sku)){
                ProductDetails product = products.get(sku);
                if (product.getProductType().equals("hints")) {
                    // Example: consuming hints_tier_2 awards 150 hints.
                    int qty = products.get(sku).getQty();
                    Game.user.awardHints(qty);
                    Dialogs.hintsPurchasedDialog(Game.earn_options.getFragmentActivity().getSupportFragmentManager(),qty);
                }
            }
        } else {
            complain("Error while consuming: " + result);
        }
    }

    public void purchase(String sku) {
        // An unknown SKU passes null on, which fails inside purchase's try and shows the generic
        // error.
        purchase(products.get(sku));
    }

    // Purchase Item
    public void purchase(ProductDetails product) {
        try {
            // mContext must be an Activity. A failed cast, a null helper or a null product all
            // reach the catch and give the same message. The uid payload is what processPurchase
            // later checks.
            mHelper.launchPurchaseFlow((Activity) mContext, product.getSku(), product.getType(),
                    REQUEST_CODE, mPurchaseFinishedListener, "" + Game.user.getUid());
        } catch (Exception e) {
            complain("An unknown error occurred!");
        }
    }

    void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
        // Each error both logs and shows a dialog built on mContext.
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The listener fields are initialised with each instance before the constructor body
            // runs, so they already exist when onCreate passes mGotInventoryListener to the query.
            BillingHelper.this.onQueryInventoryFinished(result, inventory);
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            BillingHelper.this.onIabPurchaseFinished(result, purchase);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            BillingHelper.this.onConsumeFinished(purchase, result);
        }
    };
}
