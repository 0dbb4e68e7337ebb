/*
 * Tracks which hints and clues a player has used on one logo and charges the user for each. The
 * constructor uppercases the logo's name and hints in the logo's language and merges the
 * free-letter masks. In typed mode it then builds a list of partial-name hint strings; in
 * multiple-choice mode it keeps a counter capped at two. It also reads up to two clues. current is
 * the index of the last hint given (-1 for none) and available_count is how many remain. getNext,
 * useClue1, useClue2 and revealAnswer move this state forward, then call deductHints, which takes
 * hints from the user and saves progress to MCGameData or KBGameData depending on the mode.
 */
package com.telvevel.logocore.models;

import android.util.Log;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.adapters.LogoViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class LogoHints {

 public static final String TAG = "LogoHints";

 public static final String HINT_FIRST = "hint_first";
 public static final String HINT_REVEAL = "reveal";
 public static final String HINT_SECOND = "hint_second";
 public static final String HINT_SOLVING = "solving";
 public static final String HINT_CLUE_ONE = "clue_one";

 /**
  * Bits of current_clues: 1 marks clue one as used and 2 marks clue two, so a value of 3 means
  * both are used.
  */
 protected static final int clue_1_mask = 1;
 protected static final int clue_2_mask = 2;
 /**
  * Hints still obtainable, always recomputed from current; hasMore is true while this is above
  * zero.
  */
 protected int available_count;
 protected String clue_1;
 protected String clue_2;
 /**
  * Zero-based index of the last hint given, or -1 before any; getHintsValue stores current + 1.
  */
 protected int current;
 protected int current_clues;
 protected CurrentAttempt currentAttempt;
 /**
  * The logo name with unrevealed positions as underscores, or null when calcFreebieHint finds
  * nothing to show.
  */
 protected String freebie_hint;
 protected boolean has_freebie;
 protected ArrayList<String> hints_list;
 protected String logo_clues;
 protected Logo logo;
 protected String logo_lang;
 protected String logo_name;
 protected String logo_hints;
 /**
  * Bitmask of letters given for free, read by calcFreebieHint and, in the subclass, by initHints.
  */
 protected int filled_letters;

 public LogoHints(Logo logo, int hint_index, int clues) {
  this.logo = logo;
  logo_lang = logo.getLang();
  // Uppercasing uses the logo's own language, so case rules match the alphabet used by
  // isAlphaNumeric.
  Locale locale = new Locale(logo_lang);
  logo_name = this.logo.getName().toUpperCase(locale);
  logo_hints = this.logo.getHints().toUpperCase(locale);

  filled_letters = this.logo.getFreeHintLetters();
  if (Config.fill_shown_letters) {
   filled_letters |= this.logo.getShownLetters();
  }

  // Runs after logo_name, logo_hints and filled_letters are set, because loadHintsList reads them;
  // a subclass override of initHints also runs here, before the subclass constructor body.
  initHints(hint_index);
  initClues(clues);
 }

 public LogoHints(Logo logo, CurrentAttempt currentAttempt) {
  // Starts from the hint count stored in the attempt and zero clues. currentAttempt is assigned
  // only after this(...) returns, so it is still null while the hints are initialized.
  this(logo, currentAttempt.getHints(logo.getLid()), 0);
  this.currentAttempt = currentAttempt;
 }

 protected static boolean isDash(char ch) {
  return (ch == '-');
 }

 protected static boolean isSpace(char ch) {
  return (ch == ' ');
 }

 /*
  Fills the blanks of the actual hint with the characters revealed by the freebie hint
 */
 protected static String applyFreebieHint(String freebieHint, String actualHint) {
  // Both strings are expected to share a length: hints pass isValid against the name, and the
  // freebie is built from the same name. Example: freebie "A__" and hint "_B_" give "AB_".
  char[] freebieCharArray = freebieHint.toCharArray();
  char[] actualHintCharArray = actualHint.toCharArray();

  String newFreebieHint = "";

  //Make sure the two hints match
  for (int i = 0; i < freebieCharArray.length; i++) {
   if (freebieCharArray[i] != '_' && actualHintCharArray[i] == '_') {
    //The freebieHint character should be displayed as the actual hint
    if (freebieCharArray[i] != actualHintCharArray[i]) {
     actualHintCharArray[i] = freebieCharArray[i];
    }
   }

   newFreebieHint += actualHintCharArray[i];
  }

  return newFreebieHint;
 }

 /**
  * Charges the user first, then persists. In multiple-choice mode the save needs currentAttempt,
  * which only the two-argument constructor sets. Typed mode also stores the clue mask.
  */
 private void deductHints(int hint_cost, String hint_type, LogoHints hint) {
  User.getInstance().deductHints(hint_cost, hint_type);
  if (ConfigManager.getInstance().isMultipleChoiceMode()) {
   if (currentAttempt != null) {
    currentAttempt.saveHints(hint.getLogo().getLid(), hint.getHintsValue());
    MCGameData.saveCurrentAttempt(hint.getLogo().getPid(), currentAttempt);
   }
  } else {
   KBGameData.setLogoHints(hint.getLogo(), hint.getHintsValue(), hint.getCurrentClues());
  }
 }

 /**
  * Expands a mask with one bit per alphanumeric character into string positions: at each other
  * character, at index i, the bits from i upward shift left one place. Example: "A B" with mask 0b11
  * becomes 0b101 after the space and yields "A B". Only 32 positions fit the int.
  */
 private String hintBitmaskToString(String _str, int _hint) {
  int visible_mask = _hint;
  char[] str_array = _str.toCharArray();
  String hint = "";

  for (int i = 0; i < str_array.length; ++i) {
   if (isAlphaNumeric(str_array[i])) {
    int char_mask = 1 << i;
    if ((visible_mask & char_mask) == char_mask) {
     hint += str_array[i];
    } else {
     hint += "_";
    }
   } else {
    hint += str_array[i];
    // Bits 0..i-1: 2^i minus one.
    int right_mask = (1 << i) - 1;
    // By precedence the shift is by length minus one, and the next step makes 2^length - 2^i,
    // which sets bits i through the top. For length 3 and i = 1 this is 0b110.
    int left_mask = (1 << str_array.length - 1);
    left_mask += left_mask - (1 << i);

    visible_mask = ((visible_mask & right_mask) | ((visible_mask & left_mask) << 1));
   }
  }

  return hint;
 }

 // -*** Load and store logo data ***- //
 private void loadClues() {
  logo_clues = logo.getClues();
  // Clues are separated by "|" and trimmed. A missing second part (or an empty clues string)
  // leaves an empty clue, which hasClue1 and hasClue2 treat as absent.
  String[] clues = logo_clues.split("\\|");
  if (clues.length > 0) {
   clue_1 = clues[0].trim();
  } else {
   clue_1 = "";
  }
  if (clues.length > 1) {
   clue_2 = clues[1].trim();
  } else {
   clue_2 = "";
  }
 }

 private void loadHintsList() {
  hints_list = new ArrayList<>();

  // The freebie is computed before the loop so that each accepted hint can be merged with it.
  freebie_hint = calcFreebieHint(logo_name, filled_letters);
  has_freebie = freebie_hint != null;

  // Hints are comma-separated. Entries that fail isValid are logged and dropped, so hints_list can
  // be shorter than the stored list.
  String[] temp_list = logo_hints.split(",");
  for (String hint : temp_list) {
   hint = hint.trim();
   if (isValid(hint, logo_name)) {
    if (has_freebie) {
     hint = applyFreebieHint(freebie_hint, hint);
    }
    hints_list.add(hint);
   }
  }
 }

 private void useReveal(LogoHints hint) {
  deductHints(Config.reveal_cost, LogoHints.HINT_REVEAL, hint);
 }

 // -*** Actual usage of hint methods ***- //

 protected String calcFreebieHint(String name, int fill) {
  // A position keeps the name's character when its fill bit shows it, or when it is
  // punctuation-like. Spaces and dashes are also kept, because hintBitmaskToString copies them.
  // Example: "AB C" with fill 0b1 gives "A_ _". With fill 0 it gives "__ _", which is still not
  // null because of the space.
  String hint = hintBitmaskToString(name, fill);
  char[] array = name.toCharArray();
  String freebie_hint = "";
  boolean use_hint = false;

  for (int i = 0; i < array.length; ++i) {
   if (!isFreebieHintChar(array[i]) && hint.charAt(i) != array[i]) {
    freebie_hint += "_";
   } else {
    freebie_hint += array[i];
    use_hint = true;
   }
  }

  return use_hint ? freebie_hint : null;
 }

 public boolean canGetClue() {
  int user_hints = User.getInstance().getHints();

  return user_hints >= Config.clue_hint_cost;
 }

 public boolean canGetNext() {
  // In multiple-choice mode, before any hint the usual check applies. After the first hint only
  // the second hint's cost is checked. Any other index falls through to the general check.
  if(ConfigManager.getInstance().isMultipleChoiceMode()) {
   if(current==-1)
    return !(!hasMore() || User.getInstance().getHints() < Config.first_hint_cost);
   else if(current==0)
    return User.getInstance().getHints() >= Config.second_hint_cost;
  }
  return !(!hasMore() || User.getInstance().getHints() < Config.first_hint_cost);
 }

 public boolean canReveal() {
  int user_hints = User.getInstance().getHints();

  // Revealing is allowed only once every hint has been used.
  return !hasMore() && user_hints >= Config.reveal_cost;
 }

 public int getAvailableCount() {
  return available_count;
 }

 public String getClue1() {
  return clue_1;
 }

 public String getClue2() {
  return clue_2;
 }

 public String getCurrent() {
  if(ConfigManager.getInstance().isMultipleChoiceMode()) {
   // In multiple-choice mode this returns the hint index as text ("0" or "1"), not hint text.
   // Typed mode falls back to freebie_hint, which may be null, when no hint has been used.
   return current >= 0 && current < MULTIPLE_QUIZ_MAX_HINTS ? String.valueOf(current) : null;
  } else {
   return current >= 0 && current < hints_list.size() ? hints_list.get(current) : freebie_hint != null ? freebie_hint : null;
  }
 }

 public CurrentAttempt getCurrentAttempt() {
  return currentAttempt;
 }

 public int getCurrentClues() {
  return current_clues;
 }

 public int getHintsCount() {
  return current + 1;
 }

 public int getHintsValue() {
  return current + 1;
 }

 public Logo getLogo() {
  return logo;
 }

 public String getNext() {
  if (canGetNext()) {
   // current is advanced before charging. In multiple-choice mode index 0 costs first_hint_cost
   // and index 1 costs second_hint_cost; typed mode charges first_hint_cost for every hint.
   incrementCurrent();
   if(ConfigManager.getInstance().isMultipleChoiceMode()) {
    int hint_cost = 0;
    String hint_type = "";
    if(current==0) {
     hint_cost = Config.first_hint_cost;
     hint_type = HINT_FIRST;
    } else if(current==1) {
     hint_cost = Config.second_hint_cost;
     hint_type = HINT_SECOND;
    }
    useHint(this, hint_cost, hint_type);
   } else {
    useHint(this, Config.first_hint_cost, HINT_SOLVING);
   }
  }
  return getCurrent();
 }

 public boolean hasClue1() {
  return !clue_1.isEmpty();
 }

 public boolean hasClue2() {
  return !clue_2.isEmpty();
 }

 public boolean hasMore() {
  return available_count > 0;
 }

 public void incrementCurrent() {
  current++;
  if (ConfigManager.getInstance().isMultipleChoiceMode()) {
   available_count = MULTIPLE_QUIZ_MAX_HINTS - (current + 1);
  } else {
   available_count = hints_list.size() - (current + 1);
  }
 }

 // -*** Initialization ***- //

 protected void initClues(int clue_state) {

  loadClues();

  current_clues = clue_state;
 }

 protected void initHints(int hint_mask) {
  if(ConfigManager.getInstance().isMultipleChoiceMode()) {
   // hint_mask is a count of hints used, matching getHintsValue, so n maps back to index n - 1. In
   // typed mode, a count above the list size resets to -1. Example: count 2 with three valid hints
   // gives current 1 and available_count 1.
   if(hint_mask > 0)
    current = hint_mask - 1;
   else
    current = -1;

   available_count = MULTIPLE_QUIZ_MAX_HINTS - (current + 1);
  } else {
   loadHintsList();
   if(hint_mask > 0 && hint_mask <= hints_list.size())
    current = hint_mask - 1;
   else
    current = -1;

   available_count = hints_list.size() - (current + 1);
  }
 }

 //A character counts if it is in the logo language's alphabet or is a digit
 protected boolean isAlphaNumeric(char ch) {
  // Looks up the language's alphabet on every call; only characters in it, plus ASCII digits,
  // count as letters.
  return (Game.languages.getLanguageById(logo_lang).getAlphbet().contains("" + ch)) || (ch >= '0' && ch <= '9');
 }

 public boolean isClue1Used() {
  return (clue_1_mask & current_clues) == clue_1_mask;
 }

 public boolean isClue2Used() {
  return (clue_2_mask & current_clues) == clue_2_mask;
 }

 protected boolean isFreebieHintChar(char ch) {
  return (!isAlphaNumeric(ch) && !isSpace(ch) && !isDash(ch));
 }

 /**
  * The hint must have the name's length, and every alphabet or digit character must match the name
  * at the same position; underscores and other characters are not checked. Example: for "ABC",
  * "A_C" passes and "AXC" fails.
  */
 protected boolean isValid(String hint, String name) {
  char[] hint_char_array = hint.toCharArray();
  char[] name_char_array = name.toCharArray();

  if (hint_char_array.length != name_char_array.length) {
   return false;
  }

  for (int i = 0; i < hint_char_array.length; ++i) {
   if (isAlphaNumeric(hint_char_array[i]) && hint_char_array[i] != name_char_array[i]) {
    Log.e("LogoHints", "Invalid hint '" + hint + "' in Logo '" + name + "'");
    return false;
   }
  }

  return true;
 }

 public void revealAnswer(LogoViewHolder holder, Logo logo) {
  if (canReveal()) {
   // Multiple-choice mode clears the choices and selects the correct name; typed mode fills the
   // answer in.
   logo.setRevealUsed(true);
   if (ConfigManager.getInstance().isMultipleChoiceMode()) {
    holder.clearAnswers();
    holder.onAnswerSelected(logo.getName());
   } else {
    holder.onAnswerFilled(logo.getName());
   }
   current += Config.reveal_cost;
   useReveal(this);
  }
 }

 // -*** User controlled usage of hints ***- //

 public int useClue1() {
  if (!isClue1Used()) {
   // The bit is set before charging, so the mask saved by deductHints already includes this clue.
   current_clues |= clue_1_mask;
   useHint(this, Config.clue_hint_cost, HINT_CLUE_ONE);
  }
  return current_clues;
 }

 public int useClue2() {
  if (!isClue2Used()) {
   current_clues |= clue_2_mask;
   useHint(this, Config.clue_hint_cost, LogoHints.CLUE_TWO);
  }
  return current_clues;
 }

 protected void useHint(LogoHints hint, int used_hint_cost, String hint_type) {
  deductHints(used_hint_cost, hint_type, hint);
 }

 /**
  * Multiple-choice mode offers at most two hints.
  */
 private static final int MULTIPLE_QUIZ_MAX_HINTS = 2;

 private static final String CLUE_TWO = "clue_two";

}
