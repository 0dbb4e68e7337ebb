package com.telvevel.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.Logo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * AnswerKeyboard represents the complex structure of a game interface holding:
 * 1.  Answer Keys
 * 2.	Answer Keys are those keys found at the top of the game screen which are filled to construct the answer as a game user plays.
 * 3.	Answer Punctuation Keys are those keys found at the top of the game screen which are NOT filled as a game user plays but instead auto populate themselves if appropriate to construct the answer.
 * 4.	Keyboard Keys are those keys found at the bottom of the game screen.  These keys are pressed to fill answers.
 * 
 * @package com.telvevel.utils
 * @file AnswerKeyboard.java
 **/
public class AnswerKeyboard {
	
	public static final String TAG = "AnswerKeyboard";
	/**
	 * Static start value for view ids, shared by all keyboards.
	 */
	public static int idCntr = 10001;
	private Activity activity;
	private View view;
	private String logo_lang;
	private String answer;
	private int answer_length;
	private String answer_raw;
	private int answer_raw_length;
	private int answer_max_word_length;
	private LinearLayout answer_view;
	private LinearLayout keyboard_view;
	private ArrayList<KeyboardListener> keyboardListeners; 
	private ArrayList<AnswerKey> answer_keys;
	private ArrayList<AnswerWord> answer_words;
	private ArrayList<KeyboardKey> keyboard_keys;
	private KeyDimensions answer_key_dims;
	private KeyDimensions answer_punc_key_dims;
	private KeyDimensions keyboard_key_dims;
    private int answer_word_spacing;
    private int answer_line_spacing;
    private int keyboard_num_keys;
    private int keyboard_num_rand;
    private int keyboard_num_rows;
    private int keyboard_row_size;
    private String hint;
	
	public AnswerKeyboard(Activity act, View v, Logo logo) {
		this.activity = act;
		this.view = v;
		this.logo_lang = logo.getLang();
		// Uppercasing uses the logo language's locale so that language's case rules apply.
		this.answer = logo.getName().toUpperCase(new Locale(this.logo_lang));
		this.answer_length = this.answer.length(); 
		this.answer_raw = getRawAnswer(this.answer, this.logo_lang);
		this.answer_raw_length = this.answer_raw.length();
		this.answer_max_word_length = longestWordLength(this.answer);
		this.answer_view = (LinearLayout) view.findViewById(R.id.answer_wrapper);
    	this.keyboard_view = (LinearLayout) view.findViewById(R.id.keyboard_wrapper);
    	this.keyboardListeners = new ArrayList<AnswerKeyboard.KeyboardListener>();
		
    	// setup the views
    	this.calcSizeMetrics(this.answer_length, this.answer_raw_length, this.answer_max_word_length);
    	this.setKeyboardView();
    	this.setAnswerView();
		
	}
	
	public LinearLayout getAnswerView()
	{
		return this.answer_view;
	}
	
	/**
	 * Get the raw answer which is just the answer alphabets and numbers with punctuation and spaces filtered out.
	 * @param ans
	 * @param answer_language
	 * @return
	 */
	private static String getRawAnswer(String ans, String answer_language)
	{
		char[] ans_chars = ans.toCharArray();
		String raw_ans = "";
		for (char ch: ans_chars) {
			// Only chars in the language alphabet or ASCII digits survive. Since the answer is
			// uppercased first, the alphabet must hold uppercase forms for letters to reach the
			// keyboard.
			if (AnswerKeyboard.isAlphaNumeric(ch, answer_language)) {
				raw_ans += ch;
			}
		}
		return raw_ans;
	}
    
	/**
	 * Calculate the various height and widths of all the different Keys.
	 * Calculates are based on the length of the logo name raw answer as well as the max length word.
	 * 
	 * @param ans_length
	 * @param ans_raw_length
	 * @param ans_max_word_len
	 */
    private void calcSizeMetrics(int ans_length, int ans_raw_length, int ans_max_word_len)
    {
    	// TODO: Re-think choosing percent numbers

    	int answer_key_width_p = 0;
    	int keyboard_key_width_p = 0;
    	int avail_width = Config.getScreenWidth();
    	float answer_key_ratio = 1.1f;
    	float keyboard_key_ratio = 1.05f;
    	
    	// get the percentage width for the answer keys
    	if (ans_length <= 7){
    		answer_key_width_p = 12;
    	} else if (ans_length <= 9) {
    		answer_key_width_p = 10;
    	} else if (ans_length <= 20) {
    		answer_key_width_p = 9;
    	} else if (ans_length <= 25) {
    		answer_key_width_p = 8;
    		answer_key_ratio = 1.f;
    	} else {
    		answer_key_width_p = 7;
    		answer_key_ratio = 1.f;
    	}
    	
    	// check the answer_key fits longest word
    	int max_answer_key_width_p = 100 / (ans_max_word_len + 1);
    	if (answer_key_width_p >= max_answer_key_width_p) {
    		answer_key_width_p = max_answer_key_width_p;
    	}
    	
    	// calc answer key specifics preparing for drawing
    	this.answer_key_dims = new KeyDimensions();
    	// Example on a 720 px wide screen at 9%: width 64, height 70, text size ceil(9 / 11 * 26)
    	// = 22, spacing 3, final width 61. The punctuation key below is then 30 wide.
    	this.answer_key_dims.width = (int)(avail_width * (answer_key_width_p/100.0));  // e.g. 0.10 for 10%
    	this.answer_key_dims.height = (int)(this.answer_key_dims.width * answer_key_ratio);
    	this.answer_key_dims.text_size = (int) Math.ceil(answer_key_width_p / 11.f * 26.f);
    	this.answer_key_dims.spacing_h = (int)(this.answer_key_dims.width * 0.05); // e.g. 0.05 for 5%
    	this.answer_key_dims.width = this.answer_key_dims.width - this.answer_key_dims.spacing_h;
    	
    	// calculate punc answer key specifics preparing for drawing
    	this.answer_punc_key_dims = new KeyDimensions();
    	this.answer_punc_key_dims.width = this.answer_key_dims.width / 2;
    	this.answer_punc_key_dims.height = this.answer_key_dims.height;
    	this.answer_punc_key_dims.spacing_h = (int)(this.answer_key_dims.width * 0.1); // e.g. 0.1 for 10%
    	
    	// spacing between two words on the answer view
    	this.answer_word_spacing = (int)(this.answer_key_dims.width * 0.67);  // e.g. two thirds of answer_key_dims.width
    	// With the 61 by 70 key above, words sit 40 px apart and each line gets 10 px of bottom
    	// padding.
    	this.answer_line_spacing = (int)(this.answer_punc_key_dims.height * 0.15);  // spacing between two lines on the answer view
    	
    	// set number of keyboard keys to show
    	if (ans_raw_length <= 16) {
    		// 8-18 keys
    		this.keyboard_num_rows = 2;
    		// Keeps the count even so both rows are equal. 7 or 8 letters give 12 keys, 3 letters
    		// give the floor of 8, and 14 or more give the cap of 18.
    		this.keyboard_num_keys = Math.max(8, 
    				 ans_raw_length + (ans_raw_length % 2 == 0 ? 4 : 5));
    		this.keyboard_num_keys = Math.min(this.keyboard_num_keys, 18);
    	} else {
    		// 18-27 keys 
    		this.keyboard_num_rows = 3;
    		// Always rounds up to the next multiple of 3, adding a full 3 when already divisible,
    		// so at least one filler letter shows. 17 gives 18 keys, 18 gives 21, 25 gives 27, and
    		// anything that would exceed 27 is capped at 27.
    		this.keyboard_num_keys = Math.min(27, ans_raw_length + (3 - ans_raw_length % 3));  // longer names have more keys
    		keyboard_key_ratio = 0.9f;
    	}
    	
    	// sets the number of keys each row
    	this.keyboard_row_size = this.keyboard_num_keys / this.keyboard_num_rows;
    	
    	// calculate keyboard keys responsive sizes
    	switch (this.keyboard_row_size) {
    	// Row size 7 comes from 14 keys in two rows or 21 in three. Rows of 4 to 6 fall to the
    	// default, and 9 keys per row fit at 11%.
    	case 7:
    		if (this.keyboard_num_rows == 2) {
    			keyboard_key_width_p = 13;
    		} else {
    			keyboard_key_width_p = 12;
    		}
    		break;
    	case 8:
    		keyboard_key_width_p = 12;
    		break;
    	case 9:
    		keyboard_key_width_p = 11;
    		break;
    	default:
    		if (this.keyboard_num_rows == 2) {
    			keyboard_key_width_p = 14;
    		} else {
    			keyboard_key_width_p = 13;
    		}
    		break;
    	}
    	
    	// calculate keyboard key specifics preparing for drawing
    	this.keyboard_key_dims = new KeyDimensions();
    	this.keyboard_key_dims.width = (int)(avail_width * (keyboard_key_width_p/100.0));  // e.g. 0.10 for 10%
    	this.keyboard_key_dims.height = (int)(this.keyboard_key_dims.width * keyboard_key_ratio); 
    	this.keyboard_key_dims.margin_h = 0;
    	this.keyboard_key_dims.margin_v = 0;
    	
    	// calculate the number of random letters to fill
    	this.keyboard_num_rand = this.keyboard_num_keys - ans_raw_length;

    	
	}
    
	public static int longestWordLength (String sentence){
        // Splits on single spaces only, so punctuation and dashes count toward a word's length.
        // Repeated spaces give empty parts that do not change the result, and an empty answer
        // gives 0.
        String[] words = sentence.split(" ");

        int longestSize = 0;
        for (String word:words) {
            int size = word.length();
            if (longestSize < size) {
                longestSize = size;
            }
        }
        return longestSize;
    }
    
    /**
     * Sets up and draws the Answer Keys.
     * 
     */
    private void setAnswerView() {
    	LinearLayout container = this.answer_view;
    	
		// clear anything that came before
		clearAnswerView(container);

		// add ans_key for every char to the answer view
		char[] answer_chars = this.answer.toCharArray();
		this.answer_keys = new ArrayList<AnswerKeyboard.AnswerKey>(answer_chars.length);
		for (int i=0; i < answer_chars.length; i++) {
			AnswerKey akey = new AnswerKey(i, answer_chars[i], container.getContext());
			this.answer_keys.add(akey);
		}
		
		// arrange the views into words
		this.setAnswerWords();
		
		// populate the answer view
		this.populateAnswerView(container, this.answer_words);
    	
	}
    
    private void clearAnswerView(LinearLayout container)
    {
		if (container != null && container.getChildCount() > 0) {
			try {
				// TODO: iterate over children instead of answer_keys

				// clear the values of the current answer keys
				for (AnswerKey ans_key: this.answer_keys) {
					ans_key.clearVal();
				}
				// remove remaining container children (e.g. lines)
				container.removeViews(0, container.getChildCount());
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
	/**
	 * Keys of one space-separated word in answer order, reversed in place for RTL layout.
	 */
	public static class AnswerWord extends ArrayList<AnswerKey> {
		private static final long serialVersionUID = 1L;
    }
    
    private void setAnswerWords()
    {
    	this.answer_words = new ArrayList<AnswerKeyboard.AnswerWord>();
    	
		// arrange the keys into words
    	AnswerWord word = new AnswerWord();
		for (AnswerKey key: this.answer_keys) {
			if (key.isSpace == false) {
				word.add(key);
			} else {
				// Leading or repeated spaces create no empty words. Space keys are left out of
				// every word, since their view is null.
				if (word.size() > 0) {
					this.answer_words.add(word);
					word = new AnswerWord();
				}
			}
		}
		if (word.size() > 0) {
			this.answer_words.add(word);
		}
    	
    }
    
    private void populateAnswerView(LinearLayout container, ArrayList<AnswerWord> ans_words)
    {
		// get available width
		int avail_width = Config.getScreenWidth();
		int lineWidth = 0;
		
    	// setup the first line
		LinearLayout line = new LinearLayout(activity);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				));
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		line.setPadding(0, 0, 0, this.answer_line_spacing);  // line spacing
		
		// dynamically fill it with content
		int space_side = this.answer_word_spacing / 2;
		
		ArrayList<RelativeLayout> words = new ArrayList<RelativeLayout>();
		
		// for each word in the answer
		for (AnswerWord ans_word: ans_words) {
			
			RelativeLayout word = new RelativeLayout(activity);
			LinearLayout.LayoutParams word_layout_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			word.setPadding(space_side, 0, space_side, 0);
			word.setLayoutParams(word_layout_params);
			
			// if language is RTL then reverse the answer word
			AnswerKey lastKey = null;
	    	if (Game.languages.getLanguageById(this.logo_lang).isRTL()) {
	    		// The reversal works in place on the AnswerWord, which setAnswerWords rebuilds on
	    		// every redraw. A word is therefore never reversed twice, and answer_keys keeps
	    		// logical order for extractAnswer.
	    		Collections.reverse(ans_word);
	    	}
			
			// for each key in this word
			for (AnswerKey key: ans_word) {
				
				// layout depending on key type
				KeyDimensions keyDims;
				if (key.isPunc) {
					keyDims = this.answer_punc_key_dims;
				} else {
					keyDims = this.answer_key_dims;
				}
				RelativeLayout.LayoutParams key_layout_params = keyDims.toLayoutParams();
				if (lastKey == null) {
					key_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					// RIGHT_OF chains each key to the previous one by view id, which is why
					// setView gives every key view a unique id.
					key_layout_params.addRule(RelativeLayout.RIGHT_OF, lastKey.view.getId());
				}
				key_layout_params.setMargins(keyDims.spacing_h / 2, 0, keyDims.spacing_h / 2, 0);
				lastKey = key;
				
				// add key to the word
				key.view.setLayoutParams(key_layout_params);
				word.addView(key.view);
			}
			
			// find out the size of word
			word.measure(0, 0);
			// Measuring with 0 for both specs (UNSPECIFIED) yields the word's natural width,
			// including its side padding and key margins.
			int wordWidth = word.getMeasuredWidth();
			
			// A word wider than the screen still gets a line to itself. The flush finds no words,
			// the empty line is skipped, and the word starts the next line.
			if (lineWidth + wordWidth > avail_width) {
				
				// line is full now...
				
				// reverse list of add all words in the RTL language
		    	if (Game.languages.getLanguageById(this.logo_lang).isRTL()) {
		    		// Words of a full line are reversed for RTL so the first word ends up
		    		// rightmost.
		    		Collections.reverse(words);
		    	}
		    	// add all words to the line
		    	for (RelativeLayout word_temp: words) {
		    		line.addView(word_temp);
		    	}
		    	words.clear();
				
				// add the current line to the container
				if (line.getChildCount() > 0) {
					container.addView(line);
				}
				
				// start a new line
				line = new LinearLayout(activity);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						));
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setGravity(Gravity.CENTER_HORIZONTAL);
				line.setPadding(0, 0, 0, this.answer_line_spacing);

				words.add(word);

				lineWidth = wordWidth;
				
			} else {
								
				words.add(word);
				
				lineWidth += wordWidth;
				
			}
		}

		if (words.size() > 0) {
			
	    	if (Game.languages.getLanguageById(this.logo_lang).isRTL()) {
	    		Collections.reverse(words);
	    	}
			
	    	for (RelativeLayout word_temp: words) {
	    		line.addView(word_temp);
	    	}
			
		}
		
		if (line.getChildCount() > 0) {
			container.addView(line);
		}
    	
    }
    
    public int countTotalLines()
    {
    	// Both containers hold only line layouts, so this counts answer lines plus keyboard rows.
    	return this.answer_view.getChildCount() + this.keyboard_view.getChildCount();
    }
    
    private void setKeyboardView() {
    	LinearLayout container = this.keyboard_view;	
		
		// add keys for every char to the keyboard view
		char[] answer_raw_chars = this.answer_raw.toCharArray();
		this.keyboard_keys = new ArrayList<AnswerKeyboard.KeyboardKey>(this.keyboard_num_keys);
		for (char ch: answer_raw_chars) {
			KeyboardKey key = new KeyboardKey(ch, container.getContext());
			this.keyboard_keys.add(key);
		}
		
		// add random keys
		Random rand = new Random(answer.hashCode());
		// When the raw answer is longer than 27 letters, keyboard_num_rand is negative, no filler
		// letters are added and the keyboard holds every answer letter in extra rows.
		for (int i=0; i < this.keyboard_num_rand; i++) {
			char rand_c = this.getRandomChar(rand);
			KeyboardKey key = new KeyboardKey(rand_c, container.getContext());
			this.keyboard_keys.add(key);
		}
		
		// TODO: for RTL languages we might like to add some specific control over position of chars?
		
		Collections.shuffle(keyboard_keys);
		this.populateKeyboardView(container, this.keyboard_keys);
		
    }
    
    private char getRandomChar(Random rand) {
    	String alphabet = Game.languages.getLanguageById(this.logo_lang).getAlphbet();
    	return alphabet.charAt(rand.nextInt(alphabet.length()));
    }

    private void populateKeyboardView(LinearLayout container, ArrayList<KeyboardKey> keys) {
    	
    	if (this.keyboard_keys.size() > 0) {
    	
	    	// setup the first line
    		LinearLayout line = new LinearLayout(activity);
			line.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					));
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// dynamically fill it with content
			int row_num_keys = 0;
	    	for (int i=0; i<this.keyboard_keys.size(); i++) {
	    		KeyboardKey key = this.keyboard_keys.get(i);
				// add key to the line
	    		key.view.setLayoutParams(this.keyboard_key_dims.toLayoutParams());  // TODO: add some nice spacing
				line.addView(key.view);
	    		row_num_keys += 1;
	    		
	    		// Rows break every keyboard_row_size keys. For raw answers up to 27 letters the
	    		// key count is a multiple of the rows, so the trailing partial row below only
	    		// appears for longer ones.
	    		if (row_num_keys >= this.keyboard_row_size) {
	    	    	// add the current line to the container
	    			container.addView(line);
	    			// start a new line
	    			line = new LinearLayout(activity);
					line.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
							));
					line.setOrientation(LinearLayout.HORIZONTAL);
					line.setGravity(Gravity.CENTER_HORIZONTAL);
					row_num_keys = 0;
	    		}
	    		
	    	}
	    	
	    	if (row_num_keys > 0) {
    	    	// add the current line to the container
    			container.addView(line);
    		}

    	}
    		
    }
    
    /**
     * Returns true if the user has filled all the Answer Keys.
     * 
     * @return
     */
    private boolean isAnswerFull() {
    	boolean res = true;
    	for (AnswerKey key: this.answer_keys) {
    		// Every key must be filled. Non-editable keys always are, so in effect this checks the
    		// letter slots.
    		res &= key.isFilled;
    	}
    	return res;
    }
    
    /**
     * Takes a letter and assigns it to the first empty answer slot from left to right.
     * 
     * @param letter
     * @param kkey
     * @return
     */
    private boolean enterAnswerCharInPosition(char letter, KeyboardKey kkey)
    {
    	for (AnswerKey key: this.answer_keys) {
    		// Punctuation, spaces, dashes and hints count as filled from the start, so typed
    		// letters skip them and fill editable slots left to right.
    		if (key.isFilled == false) {
    			key.setVal(letter, kkey);
    			return true;
    		}
    	}
    	return false;
    	// TODO: Option1: Auto fill next position to the right if further position is filled 
    	// TODO: Option2: Recursively clear position with existing character until a free one is available
    	// i.e. trying to enter d into AP does AP becomes DP or AD
    }
    
    /**
     * Returns the answer entered by the user in its entirety - ie. letters + punctuation.
     * 
     * @return
     */
    private String extractAnswer()
    {
    	String answer = "";
    	for (AnswerKey key: this.answer_keys) {
    		// Empty slots and spaces both contribute ' ', so the result always has the answer's
    		// full length.
    		answer += key.val;
    	}
		return answer;
    }
    
	/**
	 * Add a new keyboard listener
	 * 
	 * @param listener
	 */
	public void addKeyboardListener(KeyboardListener listener) {
		this.keyboardListeners.add(listener);
	}

	/**
	 * Go through all listeners and announce that: There was some change made to the answer.
	 * Additionally: If the answer is full, then announce as such.
	 */
	private void answerChanged()
	{
		String ans = extractAnswer();
		boolean answer_full = isAnswerFull();
		for (KeyboardListener kl: this.keyboardListeners) {
			// Each listener gets onAnswerChange before onAnswerFull, one listener at a time.
			kl.onAnswerChange(ans);
			if (answer_full) {
				kl.onAnswerFull(ans);
			}
		}
	}
	
	public void setHint(String hintText) {
		this.hint = hintText;
		// update all the answer Keys to reflect the hint
		for (AnswerKey akey: this.answer_keys) {
			// Hint checks run on the current keys first, so newly hinted positions take and hide a
			// keyboard key. The redraw then builds fresh keys that read this.hint in their
			// constructor. It also clears any letters the user entered and makes their keyboard
			// keys visible again.
			akey.checkHint();
		}
			
		// re-draw the whole answer view (to reflect changes made)
    	setAnswerView();
    	
		if (isAnswerFull()) {
			String ans = extractAnswer();
			for (KeyboardListener kl: this.keyboardListeners) {
				kl.onAnswerFull(ans);
			}
		}
	}
	
	public KeyboardKey lookupHintKeyboardKey(char ch)
	{
		// find a key with that letter to show as a hint
		for (KeyboardKey key: this.keyboard_keys) {
			if (key.isHint == false && key.ch == ch) {
				// Marking the key stops two hinted positions with the same letter from taking one
				// keyboard key. Returns null once every key with that letter is taken.
				key.isHint = true;  // mark it as hint used
				return key;
			}
		}
		return null;
	}
	
	public boolean isCharHint(int pos, char ch)
	{
		// Positions index the full uppercased answer, including spaces and punctuation, not the
		// raw answer. A null hint or an out-of-range position matches nothing.
		if (this.hint != null && pos >= 0 && pos < this.hint.length() && this.hint.charAt(pos) == ch) {
			return true;
		}
		return false;
	}

	/**
	 * An Answer Keyboard listener gets notified of events that may occur on the Answer Keys of the Keyboard.
	 *
	 */
	public interface KeyboardListener {

		void onAnswerChange(String ans);
		void onAnswerFull(String ans);
		
	}
	
	public class KeyDimensions {
		public int width;
		public int height;
		public int text_size;
		public int spacing_h;
		public int margin_h;
		public int margin_v;
		
		public RelativeLayout.LayoutParams toLayoutParams()
		{
	    	RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(this.width, this.height);
	    	// Margins are set only when positive. Answer keys get their spacing through setMargins
	    	// in populateAnswerView instead.
	    	if (margin_h > 0 || margin_v > 0) {
	    		lparams.setMargins(margin_h, margin_v, margin_h, margin_v);
	    	}
			return lparams;
		}
	}
	
	/**
	 * One keyboard button. It is hidden while its letter sits in an answer slot or is taken by a
	 * hint.
	 */
	public class KeyboardKey implements View.OnClickListener {
		
		public Context context;
		public View view;
		public char ch;
		public boolean isHint;
		
		public KeyboardKey(char letter, Context ctx) {
			this.ch = letter;
			this.isHint = false;
			this.context = ctx;
			this.setView();
		}
		
		public void setView()
		{
			Button btn = (Button) Button.inflate(this.context, R.layout.answer_keyboard_key, null);
            btn.setOnClickListener(this); 
            btn.setClickable(true);
            btn.setText(""+this.ch);
            this.view = btn;
		}
        
        @Override
        public void onClick(View v) {
        	// Once every slot is filled, key presses are ignored and no change is announced.
        	if (isAnswerFull() == false) {
	        	enterAnswerCharInPosition(this.ch, this);
	        	answerChanged();
        	}
        }
		
	}

	private static boolean isPunctuation(char c)
	{
		switch (c) {

		case '!':
		case '"':
		case '#':
		case '$':
		case '&': 
		case '\'':  // x27
		case '(':
		case ')':
		case '*':
		case '+':
		case ',':
		case '-':
		case '.':
		case '/':
		case ':':  // x3A
		case ';':
		case '<':
		case '=':
		case '>':
		case '?':
		case '@':
		case '[':  // x5B
		case '\\':
		case ']':
		case '^':
		case '`':
		case '{':
		case '|':
		case '}':
		case '~':  // x7E
			return true;
		default:
			return false;
		}
	}
	
	private static boolean isSpace(char c)
	{
		return (c == ' ');
	}
	
	private static boolean isDash(char c)
	{
		return (c == '-');
	}
	
	private static boolean isAlphaNumeric(char ch, String answer_language)
	{
		return (Game.languages.getLanguageById(answer_language).getAlphbet().indexOf(ch) != -1) || (ch >= '0' && ch <= '9');
	}
	
	public class AnswerKey implements View.OnClickListener {
		
		public Context context;
		public View view;
		public char ch;  // the correct char
		public char val; // the char currently shown
		public int pos; // position starting lowest
		public boolean isEditable;  // can be changed
		public boolean isFilled;  // shows a char (not space)
		public boolean isFilledHint;  // shows hint, therefore not editable
		public boolean isPunc;
		public boolean isSpace;
		public boolean isDash;
		public KeyboardKey keyboardKey;
		
		public AnswerKey(int position, char letter, Context ctx) { 
			this.ch = letter;
			this.pos = position;
			this.val = ' ';
			this.context = ctx;
			this.isPunc = AnswerKeyboard.isPunctuation(letter);
			this.isSpace = AnswerKeyboard.isSpace(letter);  // TODO: be able to handle space char better
			this.isDash = AnswerKeyboard.isDash(letter);
			// A key built while this.hint is set comes up hint-filled when its position matches,
			// but no keyboard key is looked up for it here.
			this.isFilledHint = AnswerKeyboard.this.isCharHint(this.pos, this.ch);
			if (this.isFilledHint) {}
			this.isEditable = !this.isPunc && !this.isSpace && !this.isDash && !this.isFilledHint;
			// At construction val is still ' ', so isFilled equals !isEditable. Punctuation,
			// spaces, dashes and hint positions start filled with their correct char, while
			// letters start empty.
			this.isFilled =  (!this.isEditable || this.val != ' ');
			if (this.isFilled) {
				this.val = this.ch;
			}
			setView();			
		}
		
		public boolean checkHint()
		{
			boolean isFilledHintOld = this.isFilledHint;
			this.isFilledHint = AnswerKeyboard.this.isCharHint(this.pos, this.ch);
			// Acts only when a position turns into a hint, so positions already hinted do not
			// claim a second keyboard key on later calls.
			if (this.isFilledHint && this.isFilledHint != isFilledHintOld) {
				this.isEditable = false;
				this.val = this.ch;  // override to the correct char
				this.isFilled = true;
				if (this.isFilledHint) {
					setHintKeyboardKey();
				}
				setView(); // re-draw it
			}
			return this.isFilledHint;
		}
		
		private void setHintKeyboardKey() {
			// if there was one show it before getting a new one
			if (this.keyboardKey != null) {
				// A letter the user already typed into this position gets its keyboard key back
				// before the hint's key is hidden.
				this.keyboardKey.view.setVisibility(View.VISIBLE);
			}
			// get the new one and hide it
			this.keyboardKey = AnswerKeyboard.this.lookupHintKeyboardKey(this.ch);
			if (this.keyboardKey != null) {
				this.keyboardKey.view.setVisibility(View.INVISIBLE);
			}
		}

		public void setVal(char letter, KeyboardKey kkey) { 
			if (this.isEditable && !this.isFilled) {
				// override the char TODO: (here do shifting instead?)
				this.val = letter;
				this.isFilled = true;
				kkey.view.setVisibility(View.INVISIBLE);
				this.keyboardKey = kkey;
				// update the view
				Button btn = (Button) this.view;
				btn.setText(""+this.val);
				// Filled letters are clickable so a tap clears them; clearVal makes empty slots
				// unclickable again.
				this.view.setClickable(true);
			}
		}
		
		public void clearVal() { 
			if (this.isEditable && this.isFilled) {
				// remove the char TODO: (here do shifting instead?)
				this.val = ' ';
				this.isFilled = false;
				this.keyboardKey.view.setVisibility(View.VISIBLE);
				// update the view
				Button btn = (Button) this.view;
				btn.setText("");
				this.view.setClickable(false);
			}
		}
		
		public void setView() 
		{ 
			if (this.isPunc) {  // answer key is answer punctuation

				// inflate the punc key view
				Button btn = (Button) Button.inflate(this.context, R.layout.answer_letter_punc, null);
				btn.setClickable(false);  // not clickable
				btn.setText(""+this.val);
				// Punctuation keys take their text size from the letter key dimensions, because
				// answer_punc_key_dims never gets a text_size.
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, answer_key_dims.text_size);
				this.view = btn;
				
			} else if (this.isFilledHint) { 
				
				// inflate the hint filled key view
				Button btn = (Button) Button.inflate(this.context, R.layout.answer_letter_hint, null);
				btn.setClickable(false);  // not clickable
				btn.setText(""+this.val);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, answer_key_dims.text_size);
				this.view = btn;
				
			} else if (this.isSpace) {
				
				this.view = null;
				
			} else {  // answer key is an answer letter
				
				// inflate the key into a button view and specify a OnClickListener
				Button btn = 
						(Button) Button.inflate(this.context, R.layout.answer_letter, null);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, answer_key_dims.text_size);
				btn.setOnClickListener(this);  
				// set text and clickable properties
				if (this.isFilled) {
					btn.setClickable(true);
					btn.setText(""+this.val);
				} else {
					btn.setClickable(false);
					btn.setText("");
				}
				this.view = btn;
				
			}
			if (this.view != null) {
				// Ids come from a static counter shared by all instances and all redraws, so each
				// new view gets a higher id than the last.
				this.view.setId(idCntr++);
			}
			
		}
        
        @Override
        public void onClick(View v) {
        	// clear the entered char
        	clearVal();
        	answerChanged();
        }
        
        @Override
        public String toString()
        {
        	String str = "Pos: "+ this.pos +
        			" | Char: "+ this.ch +
        			" | Val: "+ this.val +
        			" | isPunc: "+ this.isPunc +
        			" | isSpace: "+ this.isSpace +
        			" | isDash: "+ this.isDash +
        			" | isEditable: "+ this.isEditable +
        			" | isFilled: "+ this.isFilled +
        			" | isFilledHint: "+ this.isFilledHint;
        	return str;
        }
		
	}
		
}
