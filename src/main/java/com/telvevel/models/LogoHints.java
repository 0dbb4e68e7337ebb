/*
 * Tracks how far a player has got through the letter hints and the two clues of one logo, and
 * spends hints through Game.hints and Game.user. The constructor upper-cases the answer and the
 * hint patterns with the logo's language, keeps only the patterns that match the answer, and sets
 * current from the saved used count. getNext, useClue1, useClue2 and revealAnswer each change that
 * state and then save it through Game.hints. The instance observes Game.user and passes hint-count
 * changes on to its own observers, so each instance must be released with destroy.
 */
package com.telvevel.models;

import android.util.Log;

import com.telvevel.game.LogoFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LogoHints extends Observable implements Observer {
  public static final String TAG = LogoHints.class.getSimpleName();
  private static final int clue_1_mask = 0x01;
  private static final int clue_2_mask = 0x02;
  private Logo logo;
  private String logo_name;
  private String logo_hints;
  private String logo_clues;
  private String logo_lang;
  private java.util.ArrayList<String> hints_list;
  private int current, current_clues;
  private int available_count;
  private String clue_1, clue_2;
  private String freebie_hint;
  private boolean has_freebie;

  public LogoHints(Logo logo, int hints_used_count, int clues_used) {

    this.logo = logo;

    logo_lang = this.logo.getLang();

    // Fully qualified to avoid com.telvevel.models.Locale; hints and name are upper-cased with the same
    // locale so they compare char by char.
    java.util.Locale locale = new java.util.Locale(logo_lang);

    logo_name = this.logo.getName().toUpperCase(locale);
    logo_hints = this.logo.getHints().toUpperCase(locale);
    logo_clues = this.logo.getClues();

    loadHintsList();
    loadClues();

    // current is the index of the last revealed hint, or -1 for none; a saved count of 2 with 3
    // valid hints gives current 1 and available_count 1, while 0, a negative count or one above
    // the list size gives -1.
    if (hints_used_count > 0 && hints_used_count <= hints_list.size()) {
      current = hints_used_count - 1;
    } else {
      current = -1;
    }
    // Bit 0 marks clue 1 as used and bit 1 marks clue 2, and the value is saved unchanged in the
    // CLUES column.
    current_clues = clues_used;

    available_count = hints_list.size() - (current + 1);

    Game.user.addObserver(this);
  }

  public void destroy() {
    Game.user.deleteObserver(this);
    deleteObservers();
  }

  private void loadHintsList() {
    hints_list = new ArrayList<String>();

    freebie_hint = calcFreebieHint(logo_name);
    has_freebie = freebie_hint != null;

    // Hints are comma-separated patterns as long as the answer; invalid ones are skipped, and each
    // kept one gets the answer's freebie characters copied into its blanks.
    String[] hints_parts = logo_hints.split(",");
    for (String hint : hints_parts) {
      hint = hint.trim();

      if (isValid(hint, logo_name)) {
        if (has_freebie) {
          hint = applyFreebieHint(freebie_hint, hint);
        }

        hints_list.add(hint);
      }
    }
  }

  private void loadClues() {
    String[] clues_parts = logo_clues.split("\\|");
    if (clues_parts.length > 0) {
      clue_1 = clues_parts[0].trim();
    } else {
      clue_1 = "";
    }
    if (clues_parts.length > 1) {
      clue_2 = clues_parts[1].trim();
    } else {
      clue_2 = "";
    }
  }

  public String getClue1() {
    return clue_1;
  }

  public String getClue2() {
    return clue_2;
  }

  public boolean hasClue1() {
    return !clue_1.isEmpty();
  }

  public boolean hasClue2() {
    return !clue_2.isEmpty();
  }

  public boolean isClue1Used() {
    return (current_clues & clue_1_mask) == clue_1_mask;
  }

  public boolean isClue2Used() {
    return (current_clues & clue_2_mask) == clue_2_mask;
  }

  public int getCurrentClues() {
    return current_clues;
  }

  /**
   * Sets the bit and spends a hint only the first time; a repeat call just returns the mask, so 0
   * becomes 1 here and then 3 after useClue2.
   */
  public int useClue1() {
    if (!isClue1Used()) {
      current_clues |= clue_1_mask;

      Game.hints.useHint(this);
    }

    return current_clues;
  }

  public int useClue2() {
    if (!isClue2Used()) {
      current_clues |= clue_2_mask;

      Game.hints.useHint(this);
    }

    return current_clues;
  }

  /**
   * Before any hint is used (current -1), this returns the freebie pattern, or null when the
   * answer has no freebie characters.
   */
  public String getCurrent() {
    if (current >= 0 && current < hints_list.size()) {
      return hints_list.get(current);
    } else if (freebie_hint != null) {
      return freebie_hint;
    }

    return null;
  }

  public ArrayList<String> getAll() {
    return hints_list;
  }

  public boolean hasMore() {
    return available_count > 0;
  }

  public boolean canGetNext() {
    return hasMore() && Game.user.getHintsCount() > 0;
  }

  public boolean canGetClue() {
    return Game.user.getHintsCount() > 0;
  }

  /**
   * A reveal needs every hint already used and at least 3 in the user's balance, matching the 3
   * that revealAnswer deducts.
   */
  public boolean canReveal() {
    return !hasMore() && Game.user.getHintsCount() >= 3;
  }

  public void revealAnswer(LogoFragment logo_fr, Logo logo) {
    if (canReveal()) {
      logo_fr.onAnswerFull(logo.getName());
      Game.user.deductHints(3);
      // Adding 3 to current raises getUsedCount, and with it the saved HINTS count, by 3 without
      // recomputing available_count.
      current += 3;

      Game.hints.useReveal(this);
    }
  }

  public String getNext() {
    if (canGetNext()) {
      incrementCurrent();

      Game.hints.useHint(this);
    }

    return getCurrent();
  }

  public void incrementCurrent() {
    current++;
    available_count = hints_list.size() - (current + 1);
  }

  public int getCount() {
    return hints_list.size();
  }

  public int getUsedCount() {
    return current + 1;
  }

  public int getAvailableCount() {
    return available_count;
  }

  public Logo getLogo() {
    return logo;
  }

  @Override
  public void update(Observable observable, Object data) {
    // Only "hints" or "hint_user" notifications from UserModel are passed on, so observers can
    // re-check canGetNext, canGetClue and canReveal, which depend on the user's hint count.
    if (observable instanceof UserModel) {
      if (data instanceof String
          && (data.equals("hints") || data.equals("hint_user"))) {
        setChanged();
        notifyObservers();
      }
    }
  }

  // hints
  // **********************************************************************************************

  /**
   * Copies the freebie characters into the blanks of the hint
   */
  private static String applyFreebieHint(String free_hint, String hint) {
    // Both strings are as long as the answer, as isValid and calcFreebieHint ensure, so the loop
    // stays in range; for example, freebie "__&_" and hint "A__B" give "A_&B".
    char[] hchars_1 = free_hint.toCharArray();
    char[] hchars_2 = hint.toCharArray();
    String res = "";
    for (int i = 0; i < hchars_1.length; i++) {
      if (hchars_1[i] != '_' && hchars_2[i] == '_'
          && hchars_1[i] != hchars_2[i]) {
        hchars_2[i] = hchars_1[i];
      }
      res += hchars_2[i];
    }
    return res;
  }

  /**
   * Reveals each non-alphanumeric, non-space and non-dash char of the answer;
   * returns null if there is none
   */
  private String calcFreebieHint(String answer) {
    // For example, answer "AT&T" gives "__&_", while "COCA-COLA" has only a dash and gives null;
    // letters missing from the language's alphabet also count as freebies.
    String freebie_hint = "";
    boolean has_freebie = false;

    char[] char_arr = answer.toCharArray();
    for (char ch : char_arr) {
      if (isFreebieHintChar(ch)) {
        freebie_hint += ch;
        has_freebie = true;
      } else {
        freebie_hint += "_";
      }
    }
    if (!has_freebie) {
      freebie_hint = null;
    }
    return freebie_hint;
  }

  private boolean isFreebieHintChar(char ch) {
    return !isAlphaNumeric(ch) && !isSpace(ch) && !isDash(ch);
  }

  /**
   * Only positions holding an alphabet letter or a digit must equal the answer, and any other
   * character, such as '_', acts as a blank; for example, "A_&_" is valid for "AT&T".
   */
  private boolean isValid(String hint, String logo_name) {
    char[] hint_chars = hint.toCharArray();
    char[] name_chars = logo_name.toCharArray();

    if (hint_chars.length != name_chars.length) {
      return false;
    }

    for (int p = 0; p < hint_chars.length; p++) {
      if (isAlphaNumeric(hint_chars[p]) && hint_chars[p] != name_chars[p]) {
        Log.e(TAG,
            "Invalid hint '" + hint + "' in Logo '" + logo_name + "'");
        return false;
      }
    }
    return true;
  }

  private boolean isAlphaNumeric(char ch) {
    // Alphabet membership uses the logo's language, falling back to "en" through getLanguageById,
    // and the language is looked up again on every call.
    return Game.languages.getLanguageById(logo_lang).getAlphbet()
        .contains("" + ch) || (ch >= '0' && ch <= '9');
  }

  private static boolean isSpace(char c) {
    return c == ' ';
  }

  private static boolean isDash(char c) {
    return c == '-';
  }
}
