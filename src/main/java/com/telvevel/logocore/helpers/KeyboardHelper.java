package com.telvevel.logocore.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.helpers.render.KeyRenderer;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.keyboard.AnswerKey;
import com.telvevel.logocore.models.keyboard.KeyDimensions;
import com.telvevel.logocore.models.keyboard.KeyboardKey;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.ResourcesHelper;

import app.resources.ResourceIdPair;
import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Builds the answer slots and the letter keyboard for one logo, sizing both from the screen width
 * and the answer length.
 */
public class KeyboardHelper {

  public static int BASE_ID = 10001;

  private int answerLength;
  private String answerText;
  /**
   * Answer characters that belong to the language's alphabet or are digits
   *
   * @see #filterAlphabet
   */
  private String filteredAnswer;
  private int filteredLength;
  private String language;
  public KeyRenderer keyboardRenderer;
  private int keyCount;
  private ArrayList<KeyboardKey> keyboardKeys;
  private KeyDimensions keyboardDimensions;
  private int keysPerRow;
  private int rowCount;
  private int longestWordLength;
  public ArrayList<KeyboardListener> listeners;
  public ArrayList<AnswerKey> answerKeys;
  public KeyDimensions answerDimensions;
  private KeyDimensions punctuationDimensions;
  private ArrayList<KeyRow> answerRows;
  public boolean animated;
  private int extraKeyCount;
  private int rowMargin;
  private int rowPaddingBottom;
  private Activity activity;
  private String hint;
  private boolean keepKeyOrder = false;
  private View rootView;
  private LinearLayout answerView;
  private LinearLayout keyboardView;

  public KeyboardHelper(Activity act, Logo logo) {
    activity = act;
    language = logo.getLang();

    keyboardRenderer = Config.keyboard_renderer;

    // Reverse emoji answers are neither uppercased nor filtered, and the whole name counts as one
    // word for sizing.
    if (Config.reverse_emoji) {
      answerText = logo.getName();
      answerLength = answerText.length();
      filteredAnswer = answerText;
      filteredLength = filteredAnswer.length();
      longestWordLength = answerText.length();
    } else {
      // Uppercased with the answer language's locale before filtering; the alphabet lookup in
      // isInAlphabet is case-sensitive.
      answerText = logo.getName().toUpperCase(new Locale(language));
      answerLength = answerText.length();
      filteredAnswer = filterAlphabet(answerText, language);
      filteredLength = filteredAnswer.length();
      longestWordLength = longestWordLength(answerText);
    }

    listeners = new ArrayList<>();
  }

  /**
   * Returns the length of the longest space-separated word; an empty string gives 0.
   */
  private static int longestWordLength(String str) {
    int len = 0;
    for (String segment : str.split(" ")) {
      if (len < segment.length()) {
        len = segment.length();
      }
    }
    return len;
  }

  private int getAnswerViewCount() {
    int count = 0;
    // A missing answer view is reported and counted as having 0 children.
    try {
      count = getAnswerView().getChildCount();
    } catch (NullPointerException e) {
      FirebaseCrashlytics.getInstance().recordException(new NullPointerException("answer_view is null"));
    }
    return count;
  }

  private int getKeyboardViewCount() {
    int count = 0;
    try {
      count = getKeyboardView().getChildCount();
    } catch (NullPointerException e) {
      FirebaseCrashlytics.getInstance().recordException(new NullPointerException("keyboard_view is null"));
    }
    return count;
  }

  private void createAnswerViews() {
    LinearLayout view = getAnswerView();
    clearAnswerView(view);

    char[] characters = answerText.toCharArray();

    answerKeys = new ArrayList<>(characters.length);
    for (int i = 0; i < characters.length; i++) {
      AnswerKey key = new AnswerKey(view.getContext(), i, characters[i], this);
      answerKeys.add(key);
    }

    groupAnswerRows();
    addAnswerRows(view, answerRows);
  }

  /**
   * Groups answer keys into runs that are separated by space characters. The space keys themselves are not
   * part of any group.
   */
  private void groupAnswerRows() {
    answerRows = new ArrayList<>();
    KeyRow row = new KeyRow();

    for (AnswerKey key : answerKeys) {
      if (!key.isSpace) {
        row.add(key);
        continue;
      }

      // Leading, trailing or repeated spaces never create empty rows; " A  B " gives two rows.
      // Space keys belong to no row, so they are never added to the view.
      if (row.size() > 0) {
        answerRows.add(row);
        row = new KeyRow();
      }
    }

    if (row.size() > 0) answerRows.add(row);
  }

  /**
   * Creates a key for every answer letter plus random extra letters.
   * <p>
   * If the #keepKeyOrder option is set then the keys keep the order in which they were created.
   * <p>
   * Otherwise they are shuffled. The keys are finally grouped into rows so they can be added to the parent.
   */
  private void createKeyboardViews() {
    LinearLayout view = keyboardView;

    char[] characters = filteredAnswer.toCharArray();
    keyboardKeys = new ArrayList<>(keyCount);
    for (char character : characters) {
      KeyboardKey key = new KeyboardKey(view.getContext(), character, this);
      keyboardKeys.add(key);
    }

    // Seeded from the answer text, so the same answer always gets the same extra letters. The
    // shuffle below is unseeded, so key order still differs between setups. Extra letters may
    // repeat answer letters.
    Random randomizer = new Random(answerText.hashCode());
    for (int i = 0; i < extraKeyCount; i++) {
      char character = randomLetter(randomizer);
      KeyboardKey key = new KeyboardKey(view.getContext(), character, this);
      keyboardKeys.add(key);
    }

    if (!keepKeyOrder) {
      Collections.shuffle(keyboardKeys);
    }

    addKeyboardRows(view, keyboardKeys);
  }

  public void setup(View rootView, boolean keepKeyOrder) {
    this.rootView = rootView;
    this.keepKeyOrder = keepKeyOrder;
    animated = false;

    answerView = rootView.findViewById(R.id.answer_view);
    keyboardView = this.rootView.findViewById(R.id.keyboard_view);

    // Must run before the views are built, since it sets keyCount, extraKeyCount, keysPerRow and
    // the key dimensions they use.
    setupDimensions(answerLength, filteredLength, longestWordLength);

    // Emptying the answer view here makes clearAnswerView return early on the first setup, before
    // it reads answerKeys, which is still null then.
    clearViews();

    createKeyboardViews();
    createAnswerViews();
  }

  public LinearLayout getAnswerView() {
    return answerView;
  }

  public LinearLayout getKeyboardView() {
    return keyboardView;
  }

  public int getKeyCount() {
    return keyCount;
  }

  public int getFilteredLength() {
    return filteredLength;
  }

  /**
   * Drops listeners, views, key lists and the activity; afterwards row building returns early
   * because the activity is gone.
   */
  public void reset() {
    listeners.clear();

    clearViews();

    if (activity != null) activity = null;

    if (keyboardKeys != null) {
      keyboardKeys.clear();
      keyboardKeys = null;
    }
    if (answerKeys != null) {
      answerKeys.clear();
      answerKeys = null;
    }
    if (answerRows != null) {
      answerRows.clear();
      answerRows = null;
    }
  }

  public void clearViews() {
    if (answerView == null) return;
    if (keyboardView == null) return;
    answerView.removeAllViews();
    keyboardView.removeAllViews();
  }

  /**
   * Flags the first keyboard key with the given character that is not a hint yet as hint.
   *
   * @return the flagged key, or null if there is none
   */
  public KeyboardKey claimHint(char ch) {
    // Keys are searched in keyboard order, which may be shuffled. Repeated calls for the same
    // character claim its successive keys until none is left.
    for (KeyboardKey key : this.keyboardKeys) {
      if (!key.isHint && key.ch == ch) {
        key.isHint = true;
        return key;
      }
    }
    // not found
    return null;
  }

  private void setupDimensions(int answerLength, int keyCount, int longestWordLength) {
    int screenWidth = AppInfo.getInstance().getScreenWidth();
    int percent = 12;
    float scale = 1.0f;
    // The answer key width, as a percent of screen width, shrinks as the answer grows. Up to 20
    // characters keys are 10% taller than wide; longer answers keep scale 1.0.
    if (answerLength <= 7) {
      percent = 12;
      scale = 1.1f;
    } else if (answerLength <= 9) {
      percent = 10;
      scale = 1.1f;
    } else if (answerLength <= 20) {
      percent = 9;
      scale = 1.1f;
    } else {
      if (answerLength <= 25) {
        percent = 8;
      } else {
        percent = 7;
      }
    }

    // keys must be narrow enough for the longest word to fit on one line
    int maxAnswerWidth = 100 / (longestWordLength + 1);
    // A 9-letter longest word caps percent at 100 / 10 = 10.
    if (percent >= maxAnswerWidth) {
      percent = maxAnswerWidth;
    }

    this.answerDimensions = new KeyDimensions();
    // With a 1080 px screen and 10 percent, the key is 108 px wide and 118 px high (108 * 1.1,
    // truncated).
    this.answerDimensions.width = (int) (screenWidth * ((double) percent / 100));
    this.answerDimensions.height = (int) (this.answerDimensions.width * scale);

    ResourcesHelper.getDimension(ResourceIdPair.stringIdFirst);
    // Text size grows linearly with percent; at 11 percent it equals the dimension value, rounded
    // up.
    this.answerDimensions.text_size = (int) Math.ceil((float) percent / 11 * ResourcesHelper.getDimension(ResourceIdPair.stringIdFirst));
    // Chained assignment: spacing_h becomes 5% of the width and is subtracted from it, so 108 px
    // becomes 103 px with spacing 5. The height was already taken from the unreduced width.
    this.answerDimensions.width -= this.answerDimensions.spacing_h = (int) ((double) this.answerDimensions.width * 0.05);

    // punctuation is half the size of the letters.
    this.punctuationDimensions = new KeyDimensions();
    this.punctuationDimensions.width = this.answerDimensions.width / 2;
    this.punctuationDimensions.height = this.answerDimensions.height;
    // Spacing, row margin and row padding are fractions of the key size.
    this.punctuationDimensions.spacing_h = (int) ((double) this.answerDimensions.width * 0.10);
    this.rowMargin = (int) ((double) this.answerDimensions.width * 0.67);
    this.rowPaddingBottom = (int) ((double) this.answerDimensions.height * 0.15);

    // up to 16 letters use 2 rows, longer answers use 3 rows
    int paddedLength = keyCount;
    // With at most 16 filtered letters the key count is padded by 4 or 5 to an even number, then
    // kept between 8 and 18, so two rows always split evenly. For example, 5 letters give 10 keys
    // (5 per row), 12 give 16 (8 per row), and 16 give 20, cut to 18.
    if (keyCount <= 16) {
      this.rowCount = 2;
      paddedLength += keyCount % 2 == 0 ? 4 : 5;
      this.keyCount = Math.max(8, paddedLength);
      this.keyCount = Math.min(18, this.keyCount);
      // scale is reused here for the keyboard key height: 5% taller than wide for two rows, 10%
      // shorter for three.
      scale = 1.05f;
    } else {
      // Three-row padding adds 1 to 3 keys to reach a multiple of 3, so 17 letters give 18 keys
      // and 18 give 21. The cap of 27 is also a multiple of 3, so keysPerRow divides exactly.
      this.rowCount = 3;
      paddedLength += 3 - (keyCount % 3);
      this.keyCount = Math.min(27, paddedLength);
      scale = 0.9f;
    }
    this.keysPerRow = this.keyCount / this.rowCount;

    // The keyboard key width percent is picked from keys per row. Counts other than 7, 8 and 9,
    // such as 4 to 6, get the widest keys.
    switch (this.keysPerRow) {
      case 7:
        percent = rowCount == 2 ? 13 : 12;
        break;
      case 8:
        percent = 12;
        break;
      case 9:
        percent = 11;
        break;
      default:
        percent = rowCount == 2 ? 14 : 13;
        break;
    }


    this.keyboardDimensions = new KeyDimensions();
    this.keyboardDimensions.width = (int) (screenWidth * ((double) percent / 100));
    this.keyboardDimensions.height = (int) (this.keyboardDimensions.width * scale);
    this.keyboardDimensions.text_size = (int) Math.ceil((float) percent / 11 * ResourcesHelper.getDimension(ResourceIdPair.stringIdSecond));
    this.keyboardDimensions.margin_h = 0;
    this.keyboardDimensions.margin_v = 0;

    // Calculate how many keys need to be added to the keyboard.
    this.extraKeyCount = this.keyCount - filteredLength;
  }

  /**
   * Keeps only the characters that are in the given language's alphabet or are digits
   */
  private static String filterAlphabet(String str, String language) {
    char[] characters = str.toCharArray();

    String filtered = "";
    for (char character : characters) {
      if (isInAlphabet(character, language)) {
        filtered += character;
      }
    }

    return filtered;
  }

  private static boolean isInAlphabet(char character, String language) {
    // digits are accepted in every language
    return Game.languages.getLanguageById(language).getAlphbet().indexOf(character) != -1 || (character >= '0' && character <= '9');
  }

  public void animateKeysIn(int duration, int startDelay, int delayStep) {
    animated = true;
    for (int i = 0; i < answerKeys.size(); ++i) {
      answerKeys.get(i).animateIn(duration, startDelay + (delayStep * i));
    }
    // Hint keys are not animated, but the delay still uses their index, so the other keys keep
    // their place in the sequence.
    for (int i = 0; i < keyboardKeys.size(); ++i) {
      if (!keyboardKeys.get(i).isHint) keyboardKeys.get(i).animateIn(duration, startDelay + (delayStep * i));
    }
  }

  private void clearAnswerView(LinearLayout view) {
    if (view == null) return;
    if (view.getChildCount() <= 0) return;
    // Old answer keys are cleared before their views are removed; any exception here is only
    // printed.
    try {
      for (AnswerKey answerKey : answerKeys) {
        answerKey.clearVal();
      }
      view.removeViews(0, view.getChildCount());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void addAnswerRows(LinearLayout view, ArrayList<KeyRow> rows) {
    // After reset the activity is null, so no rows are added.
    if (getActivity() == null) return;

    int screenWidth = AppInfo.getInstance().getScreenWidth();
    // add the first row
    LinearLayout wrapper = new LinearLayout(view.getContext());
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    wrapper.setLayoutParams(params);
    wrapper.setOrientation(LinearLayout.HORIZONTAL);
    wrapper.setGravity(Gravity.CENTER_HORIZONTAL);

    // Leave some space at the bottom of each row.
    wrapper.setPadding(0, 0, 0, rowPaddingBottom);

    int runningWidth = 0;

    int sideMargin = this.rowMargin / 2;
    // word wrappers waiting to be added to the current line
    ArrayList<RelativeLayout> wrappers = new ArrayList<>();
    for (KeyRow keys : rows) {
      RelativeLayout _wrapper = new RelativeLayout(view.getContext());
      LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      // pad each word on both sides
      _wrapper.setPadding(sideMargin, 0, sideMargin, 0);
      _wrapper.setLayoutParams(_params);

      if (Game.languages.getLanguageById(language).isRTL()) {
        // keys are placed left to right, so reverse them for RTL languages
        Collections.reverse(keys);
      }
      AnswerKey prevKey = null;
      for (AnswerKey answerKey : keys) {
        KeyDimensions _dimensions = null;
        RelativeLayout.LayoutParams answerParams;
        if (answerKey.isPunc) {
          answerParams = this.punctuationDimensions.toLayoutParams();
          _dimensions = this.punctuationDimensions;
        } else {
          answerParams = this.answerDimensions.toLayoutParams();
          _dimensions = this.answerDimensions;
        }

        if (prevKey == null) // the first key aligns to the parent's left edge
          answerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
          answerParams.addRule(RelativeLayout.RIGHT_OF, prevKey.view.getId());
        answerParams.setMargins(_dimensions.spacing_h / 2, 0, _dimensions.spacing_h / 2, 0);
        answerKey.view.setLayoutParams(answerParams);
        _wrapper.addView(answerKey.view);
        prevKey = answerKey;
      }

      // Measured with unspecified constraints, so the width is the word's natural width, not
      // clipped to the parent.
      _wrapper.measure(0, 0);
      int _width = _wrapper.getMeasuredWidth();
      runningWidth += _width;
      // A word that pushes the line past the screen width closes the line with the words collected
      // before it and starts the next line itself. A first word wider than the screen leaves the
      // line empty, so that line is not added and the word gets a line of its own.
      if (runningWidth > screenWidth) {
        // append existing wrappers onto wrapper and add wrapper to view
        // reverse the wrapper order for RTL languages
        if (Game.languages.getLanguageById(language).isRTL()) {
          Collections.reverse(wrappers);
        }
        // append each wrapper to the line
        for (RelativeLayout wrap : wrappers) {
          wrapper.addView(wrap);
        }
        wrappers.clear();
        // add it to view if we have subviews
        if (wrapper.getChildCount() > 0) view.addView(wrapper);
        // create a new wrapper
        wrapper = new LinearLayout(view.getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        wrapper.setLayoutParams(params);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        wrapper.setGravity(Gravity.CENTER_HORIZONTAL);

        // Leave some space at the bottom of each row.
        wrapper.setPadding(0, 0, 0, rowPaddingBottom);
        // reset the running width to the current
        runningWidth = _width;
      }
      wrappers.add(_wrapper);
    }

    if (wrappers.size() > 0) {
      // reverse the wrapper order for RTL languages
      if (Game.languages.getLanguageById(language).isRTL()) {
        Collections.reverse(wrappers);
      }
      // append each wrapper to the line
      for (RelativeLayout wrap : wrappers) {
        wrapper.addView(wrap);
      }
    }
    // add it to view if we have subviews
    if (wrapper.getChildCount() > 0) {
      view.addView(wrapper);
    }
  }

  private void addKeyboardRows(LinearLayout view, ArrayList<KeyboardKey> keys) {
    if (getActivity() == null) return;

    if (keyboardKeys.size() > 0) {
      // add the first row
      int rowCount = 0;
      LinearLayout wrapper = new LinearLayout(view.getContext());
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      wrapper.setLayoutParams(params);
      wrapper.setOrientation(LinearLayout.HORIZONTAL);
      wrapper.setGravity(Gravity.CENTER_HORIZONTAL);

      for (int i = 0; i < keyboardKeys.size(); ++i) {
        KeyboardKey key = keyboardKeys.get(i);

        key.view.setLayoutParams(keyboardDimensions.toLayoutParams());

        wrapper.addView(key.view);
        ++rowCount;
        // Rows hold exactly keysPerRow keys; a shorter last row only occurs when the keys
        // outnumber keyCount.
        if (rowCount >= keysPerRow) {
          // add it to view
          view.addView(wrapper);

          rowCount = 0;
          wrapper = new LinearLayout(view.getContext());
          params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

          wrapper.setLayoutParams(params);
          wrapper.setOrientation(LinearLayout.HORIZONTAL);
          wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        }
      }

      if (rowCount > 0) {
        // add it to view
        view.addView(wrapper);
      }
    }
  }

  @Nullable
  public Activity getActivity() {
    if (activity != null) return activity;
    CrashReporter.logBreadcrumb("KeyboardHelper", "Activity is null");
    return null;
  }

  /**
   * An empty list counts as all filled.
   */
  public boolean allFilled(ArrayList<AnswerKey> answerKeys) {
    boolean og = true;
    for (AnswerKey answerKey : answerKeys) {
      og &= answerKey.isFilled;
    }
    return og;
  }

  /**
   * @return the total number of child views of the answer view and the keyboard view
   */
  public int getViewCount() {
    return getAnswerViewCount() + getKeyboardViewCount();
  }

  private char randomLetter(Random random) {
    String alphabet = Game.languages.getLanguageById(language).getAlphbet();

    return alphabet.charAt(random.nextInt(alphabet.length()));
  }

  public KeyboardKey getKey(int id) {
    return this.keyboardKeys.get(id);
  }

  /**
   * Returns false when every key is already filled.
   */
  public boolean fillFirstEmpty(char ch, KeyboardKey sender, ArrayList<AnswerKey> answerKeys) {
    for (AnswerKey key : answerKeys) {
      if (key.isFilled) continue;
      key.setVal(ch, sender);
      return true;
    }
    return false;
  }

  public String joinValues(ArrayList<AnswerKey> answerKeys) {
    String str = "";
    for (AnswerKey key : answerKeys) {
      str += key.val;
    }
    return str;
  }

  public void addListener(KeyboardListener listener) {
    listeners.add(listener);
  }

  /**
   * Each listener gets onAnswerChanged before onAnswerFilled; the filled call follows only when no
   * answer key is empty.
   */
  public void notifyListeners(ArrayList<AnswerKey> answerKeys, ArrayList<KeyboardListener> listeners) {
    String str = joinValues(answerKeys);
    boolean allFilled = allFilled(answerKeys);

    for (KeyboardListener listener : listeners) {
      listener.onAnswerChanged(str);
      if (allFilled) listener.onAnswerFilled(str);
    }
  }

  public void setHintText(String hint) {
    // Setting the same hint again returns early, so the answer views are not rebuilt.
    if (this.hint != null && this.hint.equals(hint)) return;

    this.hint = hint;

    for (AnswerKey answerKey : answerKeys) {
      answerKey.checkHint(activity);
    }
    // Rebuilds the answer keys from scratch. When they come out all filled, listeners get
    // onAnswerFilled without an onAnswerChanged.
    createAnswerViews();
    if (allFilled(answerKeys)) {
      String str = joinValues(answerKeys);
      for (KeyboardListener listener : listeners) {
        listener.onAnswerFilled(str);
      }
    }
  }

  public boolean isHintAt(int index, char answerKey) {
    if (hint == null) return false;
    // Positions past the end of the hint, or any position while no hint is set, are never hints.
    if (index < 0 || index >= hint.length()) return false;
    return hint.charAt(index) == answerKey;
  }

  public boolean isDash(char answerKey) {
    return answerKey == '-';
  }

  public boolean isPunctuation(char answerKey) {
    switch (answerKey) {
      case '`':
        // grave accent
      case '!':
        // exclamation mark
      case '\"':
        // double quote
      case '#':
        // hash
      case '$':
        // dollar
      case '&':
        // ampersand
      case '\'':
        // single quote
      case '(':
        // left bracket
      case ')':
        // right bracket
      case '*':
        // aesterisk
      case '+':
        // plus
      case ',':
        // comma
      case '-':
        // hyphen
      case '.':
        // period
      case '/':
        // forward slash
      case ':':
        // colon
      case ';':
        // semi-colon
      case '<':
        // less than
      case '=':
        // equals
      case '>':
        // greater than
      case '?':
        // question mark
      case '@':
        // at
      case '[':
        // left square bracket
      case '\\':
        // backward slash
      case ']':
        // right square bracket
      case '^':
        // caret
      case '{':
        // left curly bracket
      case '|':
        // pipe
      case '}':
        // right curly bracket
      case '~':
        // tilde
        return true;
      default:
        return false;
    }
  }

  public boolean isSpace(char answerKey) {
    return answerKey == ' ';
  }

  public static class KeyRow extends ArrayList<AnswerKey> {
    /**
     * ArrayList is Serializable, so the subclass declares its own version id.
     */
    private static final long serialVersionUID = 1L;
  }

  public interface KeyboardListener {
    void onAnswerChanged(String answer);

    void onAnswerFilled(String answer);
  }
}
