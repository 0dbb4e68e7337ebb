package app.resources.store;

import android.content.res.Resources;

import com.telvevel.logocore.R;
import com.telvevel.logocore.utils.ResourcesHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The products of the in-app store, read once from res/values/store.xml in the order listed there.
 * The same StoreProduct instances are handed out every time, so callers may compare them by
 * reference.
 */
public class StoreCatalog {
    private static Map<String, StoreProduct> products;

    private static Map<String, StoreProduct> load() {
        if (products == null) {
            Resources res = ResourcesHelper.getResources();
            String[] skus = res.getStringArray(R.array.store_product_skus);
            String[] titles = res.getStringArray(R.array.store_product_titles);
            int[] amounts = res.getIntArray(R.array.store_product_amounts);
            String[] prices = res.getStringArray(R.array.store_product_prices);
            String[] icons = res.getStringArray(R.array.store_product_icons);
            String currencyCode = res.getString(R.string.store_currency_code);

            Map<String, StoreProduct> map = new LinkedHashMap<>();
            for (int i = 0; i < skus.length; i++) {
                map.put(skus[i], new StoreProduct(skus[i], "inapp", prices[i], currencyCode, titles[i], "",
                        amounts[i], amounts[i] > 0, ResourcesHelper.getIdentifier(icons[i], "drawable")));
            }
            products = map;
        }
        return products;
    }

    /**
     * Returns a Product given a supplied SKU, or null when the catalog has none.
     *
     * @param sku Product Identification
     * @return StoreProduct
     */
    public static StoreProduct getProduct(String sku) {
        return load().get(sku);
    }

    /**
     * Returns a new list of all products in catalog order; callers may change the list.
     */
    public static ArrayList<StoreProduct> getProducts() {
        return new ArrayList<>(load().values());
    }
}
