/*
 * Holds layout switches as static fields that views read. init fills them once from integer and
 * boolean app resources looked up by name through ResourcesHelper, so their values come from the
 * resource set in use, not from code.
 */
package com.telvevel.logocore.models;

import android.content.Context;

import com.telvevel.logocore.utils.ResourcesHelper;

public class LayoutConfig {
    private static final String TAG = "LayoutConfig";

    /**
     * This governs the in-app purchases view layout.
     */
    public static int iap_view = 0;

    public static boolean smart_image_background_fill;
    public static boolean player_image_rounded;
    public static boolean earn_hints_item_divider_enabled;

    /**
     * Whether the dashboard fragment uses the header layout.
     */
    public static boolean layout_dashboard_fragment_header;
    public static boolean has_pack_color;
    public static boolean has_logo_ribbon;
    /**
     * init does not assign this, so it keeps 0 unless something else sets it.
     */
    public static int logos_item_min_height = 0;
    public static boolean scoreboard_scrim_enabled;

    /**
     * Called from Game.init. Until then, each field holds its Java default of false or 0, or its
     * initializer.
     */
    public static void init(Context context) {
        iap_view = ResourcesHelper.getResources().getInteger(ResourcesHelper.getIdentifier("in_app_purchases_view", "integer"));

        layout_dashboard_fragment_header = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("dashboard_fragment_header", "bool"));
        has_pack_color = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("has_pack_color", "bool"));
        has_logo_ribbon = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("has_logo_ribbon", "bool"));
        scoreboard_scrim_enabled = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("scoreboard_scrim_enabled", "bool"));
        smart_image_background_fill = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("smart_image_background_fill", "bool"));
        player_image_rounded = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("player_image_rounded", "bool"));
        earn_hints_item_divider_enabled = ResourcesHelper.getResources().getBoolean(ResourcesHelper.getIdentifier("earn_hints_item_divider_enabled", "bool"));
    }

}
