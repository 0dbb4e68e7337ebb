/*
 * Reveals single letters of the logo name one at a time instead of using a list of prepared hints.
 * hints_used_mask has one bit per alphabet or digit character of the name, with spaces and
 * punctuation skipped. It starts as the stored mask merged with the free letters. Each getNext
 * picks a random unrevealed letter, preferring letters not among the logo's shown letters, sets
 * its bit, and rebuilds the displayed hint with underscores. That mask is what getHintsValue hands
 * to storage.
 */
package com.telvevel.logocore.models;

import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Random;

public class LogoSingleHints extends LogoHints {

 public static final String TAG = "LogoSingleHints";

 private String hint;
 private int hints_used_mask;
 private ArrayList<Integer> primary_options;
 private String sanitized_logo_name;
 private ArrayList<Integer> secondary_options;

 public LogoSingleHints(Logo logo, int hint_index, int clues) {
  super(logo, hint_index, clues);
 }

 /**
  * Computed once and cached. Position j in this string is bit j of hints_used_mask.
  */
 private String getSanitizedLogoName() {
  if (sanitized_logo_name != null)
   return sanitized_logo_name;

  sanitized_logo_name = "";
  for (int i = 0; i < logo_name.length(); ++i) {
   char ch = logo_name.charAt(i);
   if (isAlphaNumeric(ch)) {
    sanitized_logo_name += ch;
   }
  }
  return sanitized_logo_name;
 }

 private String maskToString() {
  String result = "";
  // j advances only on alphabet or digit characters, so bit j lines up with the sanitized name.
  // Example: "A B" with mask 0b10 gives "_ B".
  for (int i = 0, j = 0; i < logo_name.length(); ++i) {
   char ch = logo_name.charAt(i);
   if (isAlphaNumeric(ch)) {
    if(isLetterFilled(j, hints_used_mask)) {
     result += ch;
    } else {
     result += "_";
    }
    ++j;
   } else {
    result += ch;
   }
  }

  return result;
 }

 private void populateOptions() {
  String sanitized_logo_name = getSanitizedLogoName();
  primary_options = new ArrayList<>(); // Letters not among the logo's shown letters
  secondary_options = new ArrayList<>(); // Letters among the logo's shown letters

  // Letters already revealed are skipped. Shown letters go to the secondary list so they are
  // picked last.
  for (int i = 0; i < sanitized_logo_name.length(); ++i) {
   if (isLetterFilled(i, hints_used_mask)) {
    continue;
   }
   if (isLetterFilled(i, logo.getShownLetters())) {
    secondary_options.add(i);
   } else {
    primary_options.add(i);
   }
  }
 }

 @Override
 public boolean canGetNext() {
  return hasMore() && User.getInstance().getHints() >= Config.first_hint_cost;
 }

 @Override
 public boolean canReveal() {
  int user_hints = User.getInstance().getHints();
  return !hasMore() && user_hints >= Config.reveal_cost;
 }

 @Override
 public String getCurrent() {
  return hint;
 }

 @Override
 public int getHintsCount() {
  // Counts revealed letters; the int is widened to long first.
  return Long.bitCount(hints_used_mask);
 }

 @Override
 public int getHintsValue() {
  return hints_used_mask;
 }

 @Override
 public String getNext() {
  if (canGetNext()) {
   incrementCurrent();
   useHint(this, Config.first_hint_cost, LogoHints.HINT_SOLVING);
  }
  return getCurrent();
 }

 // -*** Actual usage of hints ***- //

 @Override
 public boolean hasMore() {
  // True only while more than two letters are unrevealed, so getNext never gives the last two.
  // Example: five letters with three revealed leaves two, so hasMore is false and canReveal can
  // apply.
  return primary_options.size() + secondary_options.size() > 2;
 }

 @Override
 public void incrementCurrent() {
  Random randomizer = new Random();
  int primary_size = primary_options.size();
  int secondary_size = secondary_options.size();
  int option;
  if (primary_size > 0) {
   option = primary_options.remove(randomizer.nextInt(primary_size));
  } else if (secondary_size > 0) {
   option = secondary_options.remove(randomizer.nextInt(secondary_size));
  } else {
   return;
  }

  // option is always unrevealed, since populateOptions excludes set bits, so adding 2^option sets
  // one new bit just as OR would.
  hints_used_mask = (int) Math.pow(2, option) + hints_used_mask;
  hint = maskToString();
  ++current;
  available_count = getSanitizedLogoName().length() - Long.bitCount(hints_used_mask);
 }

 // -*** Initialization ***- //

 @Override
 protected void initHints(int hint_mask) {
  // Runs from the parent constructor, after logo_name and filled_letters are set. current becomes
  // the number of revealed letters rather than an index.
  hints_used_mask = hint_mask | filled_letters;
  hint = maskToString();
  current = Long.bitCount(hints_used_mask);
  available_count = getSanitizedLogoName().length() - current;
  populateOptions();
 }

 protected boolean isLetterFilled(int index, int mask) {
  int letter_mask = 1 << index;
  return ((mask & letter_mask) == letter_mask);
 }


}
