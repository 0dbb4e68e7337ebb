/*
 * Common base for every earn-hints entry. It holds the id, reward amount and title template, and
 * it keeps two flags per id in the manager's preferences, stored under keys such as "25_clm" and
 * "25_comp". Tapping the card plays a sound and claims the hint. The action button plays a sound,
 * runs the subclass action and notifies change listeners. markClaimed calls the manager's
 * onRewardEarned, which awards the amount. markCompleted calls onHintClaimed, which recounts and
 * notifies claim listeners.
 */
package com.telvevel.logocore.helpers.hints;

import android.view.View;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.utils.ResourcesHelper;

public abstract class Hint2
{
	protected HintManager host;
	protected View.OnClickListener clickListener;
	protected View.OnClickListener actionListener;
	protected int hintId;
	protected int amount;
	protected int category;
	protected String key;
	protected String titleTemplate;
	
	public Hint2(HintManager host, int hintId, int status, int category, String keySuffix, int amount){
		this(host, hintId, status, category, keySuffix, amount, 
			ResourcesHelper.getString(R.string.defaultTitleTemplate));
	}

	public Hint2(HintManager host, int hintId, int status, int category, String keySuffix, int amount, String titleTemplate){
		this.host = host;
		this.hintId = hintId;
		this.category = category;
		this.key = keySuffix;
		this.amount = amount;
		this.titleTemplate = titleTemplate;
	}

	public int getAmount(){
		return amount;
	}
	
	public String getTitle(){
		// An amount of -99 selects the variable text. Otherwise 1 selects the singular text and
		// any other count the plural. For example, amount 5 replaces [amount] with "5", and that
		// text then fills [hints_amount] in the template.
		String hintsText = amount == -99 ? ResourcesHelper.getString(R.string.variableHintsText) :
			ResourcesHelper.getString(amount == 1 ? R.string.singleHintText : R.string.multipleHintsText)
			.replace("[amount]", amount + "");

		return titleTemplate.replace("[hints_amount]", hintsText);
	}
	
	public abstract void onAction();

	public View.OnClickListener getClickListener(){
		// The listener is built once and cached, so repeated calls give views the same instance.
		if(clickListener == null){
			clickListener = view -> {

				SoundManager.getInstance().playSound(R.raw.clickSound);

				claim();
			};
		}

		return clickListener;
	}
	
	public int getCategory(){
		return category;
	}

	public int getHintId(){ return hintId; }
	public String getKey(){
		return key;
	}

	public View.OnClickListener getActionListener(){
		if(actionListener == null){
			actionListener = view -> {

				SoundManager.getInstance().playSound(R.raw.clickSound);

				onAction();
				host.notifyChangeListeners(this);
			};
		}

		return actionListener;
	}
	
	public boolean isClaimed(){
		return host.prefs.getBoolean(hintId + "_clm", false);
	}
	
	public boolean isCompleted(){
		return host.prefs.getBoolean(hintId + "_comp", false);
	}
	
	public boolean isAvailable(){
		// A hint stays listed unless it is both claimed and completed.
		return !isClaimed() || !isCompleted();
	}

	public void claim(){
		// The flag check keeps a repeated claim from awarding the hints again.
		if(!isClaimed()) {
			markClaimed();
		}
	}

	public void markClaimed() {
		host.editor.putBoolean(hintId + "_clm", true);
		host.editor.apply();
		host.onRewardEarned(this, host.getRewardSession());
	}

	public void complete() {
		// The flag check keeps a repeated complete from running the manager's recount and
		// listeners again.
		if(!isCompleted()) {
			markCompleted();
		}
	}

	public void markCompleted() {
		host.editor.putBoolean(hintId + "_comp", true);
		host.editor.apply();
		host.onHintClaimed(this);
	}
}
