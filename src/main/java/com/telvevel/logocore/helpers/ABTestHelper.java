/*
 * Assigns the user a weighted A/B variant of the experiment in Config and overwrites Config's
 * static fields with that variant's values. init must run first: it sets the context, decides
 * whether the test is active, and either reloads the stored variant or clears the "ab_test"
 * preferences. When the test id has changed, selectVariant must run before applyVariants, because
 * init leaves variant unset in that case.
 */
package com.telvevel.logocore.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.analytics.AnalyticsTracker;
import com.telvevel.logocore.models.Config;

import app.resources.CrashSafeApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ABTestHelper {
    private boolean enabled;
    private boolean changed;
    private String variant;
    private Context context;
    public ABTestHelper init() {
        this.context = CrashSafeApplication.getAppContext();
        // The test is active only while the Unix time in seconds is below Config.ab_test_end_time;
        // e.g. with an end time of 1000 it is active at 999 s and off at 1000 s.
        enabled = ((int) (System.currentTimeMillis() / 1000)) < Config.ab_test_end_time && Config.ab_test_enabled;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ab_test", Context.MODE_PRIVATE);
        changed = !sharedPreferences.getString("ab_test_id","").equals(Config.ab_test_id);
        if (!changed) {
            variant = sharedPreferences.getString("ab_test_variant", "a");
        }
        // Clearing drops the stored id and variant, so nothing from a disabled or replaced test is
        // reused.
        if (!enabled || changed) {
            sharedPreferences.edit().clear().apply();
        }
        Log.d("ABTest", variant + " ");
        return this;
    }

    public ABTestHelper applyVariants() {
        if (!enabled) {
            return this;
        }
        if (Config.ab_test_variants == null) {
            return this;
        }
        JSONObject selected_variant = null;
        try {
            // A missing variant key throws here; the exception is reported, selected_variant stays
            // null and no Config field changes.
            selected_variant = Config.ab_test_variants.getJSONObject(variant);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (selected_variant == null) {
            return this;
        }
        Iterator<String> keys = selected_variant.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object o = selected_variant.get(key);
                Log.d("ABTest", key + ":" + o.toString());
                // Each value goes by reflection into the Config static field of the same name,
                // where the Config.class argument is ignored. Only Integer, Double and Boolean
                // values are applied, and a missing or inaccessible field is reported before the
                // loop moves on.
                if (o instanceof Integer) {
                    Config.class.getField(key).setInt(Config.class, (Integer) o);
                } else if (o instanceof Double) {
                    Config.class.getField(key).setDouble(Config.class, (Double) o);
                } else if (o instanceof Boolean) {
                    Config.class.getField(key).setBoolean(Config.class, (Boolean) o);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }


        }
        return this;
    }

    public ABTestHelper selectVariant(AnalyticsTracker analyticsTracker) {
        if (!enabled || !changed) {
            return this;
        }
        if (Config.ab_test_ratios == null) {
            return this;
        }
        // Builds a pool with each key repeated as often as its ratio: {"a":1,"b":3} gives
        // [a,b,b,b], so nextInt(4) picks b three times in four. At least one positive ratio is
        // needed, because nextInt needs a positive bound.
        Iterator<String> keys = Config.ab_test_ratios.keys();
        ArrayList<String> items = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                int value = Config.ab_test_ratios.getInt(key);

                for (int i = 0; i < value; i++) {
                    items.add(key);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Random random = new Random();
        variant = items.get(random.nextInt(items.size()));
        Log.d("ABTest", variant);
        SharedPreferences sharedPreferences = context.getSharedPreferences("ab_test", Context.MODE_PRIVATE);
        // Storing the id next to the variant lets the next init see an unchanged test and reload
        // this variant.
        sharedPreferences.edit().putString("ab_test_variant", variant).apply();
        sharedPreferences.edit().putString("ab_test_id", Config.ab_test_id).apply();

        analyticsTracker.setExperiment(Config.ab_test_id, variant);
        return this;
    }
}
