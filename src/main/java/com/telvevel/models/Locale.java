/*
 * Holds the fixed list of selectable interface languages, each with an ISO code, a display name
 * and a drawable, along with static strings for the current locale and the device locale.
 * getLocale and getUserLocale return those static strings. hasLocale and getLocaleIndex search
 * localesList by ISO code in list order.
 */
package com.telvevel.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevel.icongame.R;

import java.util.ArrayList;

public class Locale {
  public static final String TAG = Locale.class.getSimpleName();
  private static final String USER_LOCALE_KEY = "UserLocale";
  private static final String LOCALE_KEY = "Locale";
  private static String locale = "en";
  private static String deviceLocale = "en_US";
  /**
   * An anonymous ArrayList subclass filled by an instance initializer; the order of the add calls
   * sets the indices that getLocaleIndex returns, so reordering them shifts those indices.
   */
  public static final ArrayList<Locale> localesList = new ArrayList<Locale>() {
    private static final long serialVersionUID = 1L;

    {
      add(new Locale("en", "English", R.drawable.ic_lang_en));
      add(new Locale("de", "Deutsch", R.drawable.ic_lang_de));
      add(new Locale("fr", "Français", R.drawable.ic_lang_fr));
      add(new Locale("es", "Español", R.drawable.ic_lang_es));
      add(new Locale("it", "Italiano", R.drawable.ic_lang_it));
      add(new Locale("pl", "Polski", R.drawable.ic_lang_pl));
      add(new Locale("ru", "Русия", R.drawable.ic_lang_ru));
      add(new Locale("ar", "العربية", R.drawable.ic_lang_ar));
    }
  };
  private String iso_code;
  private String name;
  private int icon_res;

  public Locale(String iso_code, String name, int icon_res) {
    this.iso_code = iso_code;
    this.name = name;
    this.icon_res = icon_res;
  }

  public String getISOCode() {
    return iso_code;
  }

  public String getName() {
    return name;
  }

  public int getIcon() {
    return icon_res;
  }

  public static void loadLocale(Context context,
                                SharedPreferences pref) {
  }

  public static void changeLocale(Context context,
                                  SharedPreferences pref, String new_locale) {
  }

  public static String getLocale() {
    return locale;
  }

  public static String getUserLocale() {
    return deviceLocale;
  }

  /**
   * This is an exact, case-sensitive match on the ISO code, so "EN" or "en_US" returns false.
   */
  public static boolean hasLocale(String locale) {
    boolean hasLocale = false;
    for (Locale temp : localesList) {
      if (temp.getISOCode().equals(locale)) {
        hasLocale = true;
        break;
      }
    }
    return hasLocale;
  }

  /**
   * Returns the position of the current locale in localesList, or 0 (the English entry) when it is
   * absent; for example, locale "fr" gives 2.
   */
  public static int getLocaleIndex() {
    int index = 0;
    for (Locale temp : localesList) {
      if (temp.getISOCode().equals(locale)) {
        return index;
      }
      index += 1;
    }
    return 0;
  }
}
