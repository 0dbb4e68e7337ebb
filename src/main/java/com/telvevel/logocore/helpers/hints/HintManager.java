/*
 * Owns the earn-hints list for one activity. It builds each hint in a fixed insertion order,
 * stores their flags in the private "ehopts" preferences, and caches how many hints are completed
 * but unclaimed and their total amount. Hints report back through onRewardEarned, onHintCompleted
 * and onHintClaimed. These award hints to the user, recount, post an EventBus update and call the
 * registered listeners. As an enter-dialog callback, onError sets an _adclick flag on matching
 * install hints, and onAdSelected turns that flag into a grant.
 */
package com.telvevel.logocore.helpers.hints;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import app.lanvitec.BaseEnterDialog;
import app.lanvitec.model.EnterAd;
import app.lanvitec.model.EnterAdConfig;
import app.resources.store.StoreProduct;
import app.resources.store.StoreCatalog;
import io.reactivex.disposables.CompositeDisposable;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.SessionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class HintManager implements BaseEnterDialog.Callback {
	/**
	 * Process-wide dismissal flags for the two periodic prompts; the prompt checks clear them
	 * whenever the periodic timer is running again.
	 */
	public static boolean periodicPromptDismissed = false;
	public static boolean periodicSecondPromptDismissed = false;

	static {
		boolean is_debug = Config.is_debug;
	}

	private FragmentActivity activity;

	/**
	 * Cached by recountAvailable: the number of hints completed but not claimed, and the sum of
	 * their amounts.
	 */
	private int availableCount = 0;
	private int availableAmount = 0;

	/**
	 * Serializes only the removal and reload of store items in refreshIapHints.
	 */
	private final Object lock = new Object();

	/**
	 * The editor is created once and reused, and each write path calls apply itself.
	 */
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor editor;

	// should be ordered collection
	protected LinkedHashMap<Integer, Hint2> hints;
	private ArrayList<ChangeListener> changeListeners;
	private ArrayList<ClaimListener> claimListeners;
	private ArrayList<CompleteListener> completeListeners;
	private ArrayList<AdListener> adListeners;

	public interface ChangeListener {
		void onHintChanged(Hint2 hint);
	}
	
	public interface ClaimListener {
	    void onHintClaimed(Hint2 hint);
	}

	public interface CompleteListener {
		void onHintCompleted(Hint2 hint);
	}

	public interface AdListener {
	}

	public interface HintHost {
		HintManager getManager();
	}

	/**
	 * The claimed, completed, timestamp and _adclick keys written in this code all live in this
	 * one file, so clearing it resets every hint.
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences prefs = context.
				getSharedPreferences("ehopts", Context.MODE_PRIVATE);
		prefs.edit().clear().apply();
	}
	
	public HintManager(FragmentActivity context) {
		this.activity = context;
		this.prefs = context.getSharedPreferences("ehopts", Context.MODE_PRIVATE);
		this.editor = prefs.edit();
		this.hints = new LinkedHashMap<>();
		this.changeListeners = new ArrayList<>();
		this.claimListeners = new ArrayList<>();
		this.completeListeners = new ArrayList<>();
		this.adListeners = new ArrayList<>();

		// Store items are added first. After refreshIapHints they sit at the end of the map, but
		// getVisibleHints sorts them first in either case.
		loadIapHints();

		hints.put(25, new PeriodicHint(this));

		// Switched-off hints are left out of the map, so getHint returns null for ids 20 or 10 in
		// that case.
		if(Config.rewarded_video_ad_enabled) {
			hints.put(20, new RewardedVideoHint(this));
		}

		hints.put(31, new DailyPuzzleHint(this));

		hints.put(50, new LoginBonusHint(this));
		hints.put(51, new SignupBonusHint(this));

		hints.put(40, new RateUsItem(this));

		if(Config.offerwall_enabled) {
			hints.put(10, new OfferwallHint(this));
		}

		hints.put(80, new ShopHint(this));

		hints.put(45, new RateAppHint(this));

		hints.put(71, new LogoQuizMHint(this));
		hints.put(72, new FoodQuizMHint(this));
		hints.put(73, new IconQuizMHint(this));
		hints.put(67, new EmojisQuizHint(this));
		hints.put(61, new LogoGameHint(this));
		hints.put(65, new FoodQuizHint(this));
		hints.put(68, new FourPicsHint(this));
		hints.put(69, new TwoPicsHint(this));
		hints.put(70, new TwoPicsOneSongHint(this));

		// Counts are taken once here and afterwards change only through onHintCompleted or
		// onHintClaimed.
		recountAvailable();
	}

	private void notifyHintsUpdated() {
		EventBus.post(GameEvent.EARN_HINTS_UPDATED);
	}

	public ArrayList<Hint2> getVisibleHints() {
		// Iterates over a snapshot of the values.
		ArrayList<Hint2> hintsCopy = new ArrayList<Hint2>(hints.values());
		ArrayList<Hint2> visibleHints = new ArrayList<Hint2>();
		for(Hint2 hint : hintsCopy) {
			if(hint.isAvailable())
				visibleHints.add(hint);
		}
		// Store items sort before all other hints. Among the rest, hints that are both completed
		// and claimed go last. The sort is stable, so ties keep insertion order.
		Collections.sort(visibleHints, (a, b) -> {
			// Inapps always first
			if(a instanceof StoreItem && b instanceof StoreItem) {
				return 0;
			} else if(a instanceof StoreItem) {
				return -1;
			} else if(b instanceof StoreItem) {
				return 1;
			}
			// Available first
			boolean comp_a = a.isCompleted() && a.isClaimed();
			boolean comp_b = b.isCompleted() && b.isClaimed();
			return comp_a == comp_b ? 0 : (comp_a ? 1 : -1);
		});
		return visibleHints;
	}

	public FragmentActivity getActivity() {
		return this.activity;
	}

	public CompositeDisposable getRewardSession() {
		// Returns null when the activity is not a SessionProvider.
		if(activity instanceof SessionProvider) {
			return ((SessionProvider)activity).getSession();
		} else {
			return null;
		}
	}

	public int getAvailableCount() {
		return this.availableCount;
	}

	public int getAvailableAmount() {
		return this.availableAmount;
	}

	public boolean isPeriodicPromptDue() {
		// True only while the periodic timer has run out and the prompt was not dismissed. A
		// running timer clears the dismissal, so the next expiry prompts again.
		if(hints.get(25).isCompleted()) {
			return !periodicPromptDismissed;
		} else {
			periodicPromptDismissed = false; // reset
		}
		return false;
	}

	public boolean isPeriodicPromptPending() {
		// Same rule as isPeriodicPromptDue, with its own dismissal flag.
		if(hints.get(25).isCompleted()) {
			return !periodicSecondPromptDismissed;
		} else {
			periodicSecondPromptDismissed = false; // reset
		}
		return false;
	}

	public void refreshIapHints() {
		if(hints != null) {
			synchronized (lock) {
				// removing iaps
				Iterator<Hint2> iterator = hints.values().iterator();
				while(iterator.hasNext()) {
					if (iterator.next() instanceof StoreItem) {
						iterator.remove();
					}
				}
				// Reloaded store items are appended after the remaining hints in insertion order.
				loadIapHints();
			}

			EventBus.post(GameEvent.IN_APP_PURCHASE_ITEMS_UPDATED);
		}
	}

	protected void notifyChangeListeners(Hint2 hint){
	    if(this.changeListeners != null){
		    for(ChangeListener listener : changeListeners){
		        listener.onHintChanged(hint);
		    }
	    }
	}

	public Hint2 getHint(int hintId){
		return this.hints.get(hintId);
	}

	private void loadIapHints() {
		// Store items take id 100 plus their catalog index, so the third product gets 102, and
		// each carries its product's amount.
		if (Config.iap_enabled &&
			LayoutConfig.iap_view == 2) {

			ArrayList<StoreProduct> items = StoreCatalog.getProducts();
			for(int is = 0; is < items.size(); is++) {
				hints.put(100+is, new StoreItem(this, items.get(is), items.get(is).getAmount()));
			}

		}
	}

	protected void recountAvailable(){
		int availCount = 0;
		int availAmount = 0;
	    for(Hint2 hint : hints.values()){
	        // A hint is ready when it is completed but not claimed. For example, two such hints
	        // worth 5 and 3 give a count of 2 and an amount of 8.
	        if(hint.isAvailable() && hint.isCompleted() && !hint.isClaimed()){
	            ++availCount;
				availAmount += hint.getAmount();
	        }
	    }
		this.availableCount = availCount;
		this.availableAmount = availAmount;
	}

	public void completeHint(int hintId) {
		// Unknown ids are ignored, including hints left out by config switches.
		if(hints.containsKey(hintId)) {
			hints.get(hintId).complete();
		}
	}

	public void onHintCompleted(Hint2 hint){
		recountAvailable();
		notifyHintsUpdated();
		if(completeListeners != null){
			for(CompleteListener listener : completeListeners)
				listener.onHintCompleted(hint);
		}
	}

	protected void onHintClaimed(Hint2 hint){
		recountAvailable();
		notifyHintsUpdated();
		if(claimListeners != null){
			for(ClaimListener listener : claimListeners)
				listener.onHintClaimed(hint);
		}
	}

	public void removeChangeListener(ChangeListener listener){
		changeListeners.remove(listener);
	}
	
	public void removeClaimListener(ClaimListener listener){
		claimListeners.remove(listener);
	}

	protected void onRewardEarned(Hint2 hint, CompositeDisposable session) {
		// Awards the hint's amount, then runs the completion path, so one claim pays out, recounts
		// and notifies listeners.
		User.getInstance().awardHints(hint.getAmount());
		onHintCompleted(hint);
	}

	public void removeCompleteListener(CompleteListener listener){
		completeListeners.remove(listener);
	}

	public void removeAdListener(AdListener listener){
		adListeners.remove(listener);
	}

	public void addChangeListener(ChangeListener listener){
		changeListeners.add(listener);
	}
	
	public void addClaimListener(ClaimListener listener){
		claimListeners.add(listener);
	}

	public void addCompleteListener(CompleteListener listener){
		completeListeners.add(listener);
	}

	public void addAdListener(AdListener listener){
		adListeners.add(listener);
	}

	@Override public void onError(String appPackage) {
		// Sets the _adclick flag on each install hint whose package matches; onAdSelected later
		// consumes it.
		for(int item_id : hints.keySet()) {
			if(hints.get(item_id) instanceof AppInstallHint) {
				AppInstallHint ih = (AppInstallHint)hints.get(item_id);
				if (ih.getPackageName().equals(appPackage)) {
					this.editor.putBoolean(item_id + "_adclick", true).apply();
				}
			}
		}
	}

	@Override public void onAdSelected(EnterAdConfig config) {
		for(EnterAd ad : config.getAds()) {
			if(ad.isReward()) {
				for(int item_id : hints.keySet()) {
					if(hints.get(item_id) instanceof AppInstallHint) {
						AppInstallHint ih = (AppInstallHint)hints.get(item_id);
						// A grant requires a rewarded ad for this package, the app to be installed,
						// and the _adclick flag to be set. The flag is cleared first, so one click
						// grants once.
						if (ih.getPackageName().equals(ad.getApp().getPackageName()) &&
								this.prefs.getBoolean(item_id + "_adclick", false) &&
								ad.getApp().isInstalled()) {
							this.editor.putBoolean(item_id + "_adclick", false).apply();
							// markClaimed awards the amount and markCompleted stores completion;
							// each one recounts and notifies.
							hints.get(item_id).markClaimed();
							hints.get(item_id).markCompleted();
						}
					}
				}
			}
		}
	}
}
