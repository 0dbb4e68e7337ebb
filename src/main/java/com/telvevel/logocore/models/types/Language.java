/*
 * Holds a language's id, locale, name, alphabet and writing direction, which are set once by the
 * constructor, read through getters and never reassigned by this class.
 */
package com.telvevel.logocore.models.types;

public class Language {
  private String id;
  private String locale;
  private String name;
  private String alphabet;
  private String direction;

  /**
   * Stores each argument unchanged, with no null or format checks, so any value given, null
   * included, is what the getters return.
   */
  public Language(String id, String locale, String name, String alphabet,
                  String direction) {
    this.id = id;
    this.locale = locale;
    this.name = name;
    this.alphabet = alphabet;
    this.direction = direction;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getLocale() {
    return locale;
  }

  public String getAlphbet() {
    return alphabet;
  }

  public String getDirection() {
    return direction;
  }

  /**
   * Only the exact, case-sensitive value "rtl" counts as right-to-left; a null direction throws.
   */
  public Boolean isRTL() {
    return direction.equals("rtl");
  }

}
