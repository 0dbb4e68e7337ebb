/*
 * Drives the screen where the player earns or buys hints. It binds a hint counter, a list of earn
 * options and a grid of purchasable products, and keeps them current. The host calls init() after
 * construction: it subscribes to the shared Game.earn_options and Game.user observables, builds
 * all three views, asks preparable options to prepare and starts a one-second refresh loop.
 * deinit() removes the subscriptions and stops the loop. Observer callbacks rebuild the earn list
 * or refresh the counter, while the two nested adapters draw rows and route row taps to option
 * handlers or to the billing helper.
 */
package com.telvevel.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.billing.BillingHelper;
import com.telvevel.billing.ProductDetails;
import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.UserModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class EarnOptionsViewManager implements Observer
{
	public static final String TAG = "EarnOptionsViewManager";
	
	/**
	 * Used to read resources and is passed to both adapters for inflating rows; the purchase
	 * adapter also casts it to BillingHelper.BillingActivity when a product is tapped.
	 */
	private Context context;

	private TextView hints_amount;
	private GridView purchase_options_list;
	private ListView options_list;
	private TextView instructions;

	private EarnOptionsListAdapter list_adapter;
	private PurchaseOptionsListAdapter purchase_list_adapter;

	/**
	 * Created by init() and set to null by deinit(), so deinit() must only follow a matching
	 * init().
	 */
	private CountDownTimer update_timer;

	/**
	 * Only looks up views here; nothing is drawn or subscribed until init() runs.
	 */
	public EarnOptionsViewManager(Context context, View layout)
	{
		this.context = context;
		hints_amount = (TextView)layout.findViewById(R.id.hints_amount);
		purchase_options_list = (GridView)layout.findViewById(R.id.purchase_options);
		options_list = (ListView) layout.findViewById(R.id.earn_options);
	}

	public void init()
	{
		// Both subscriptions are removed in deinit(); while they stay registered, the shared
		// models keep this manager and its views reachable.
		Game.earn_options.addObserver(this);
		Game.user.addObserver(this);

		// The earn adapter must exist before the timer starts, because the timer's onFinish()
		// calls list_adapter.notifyDataSetChanged().
		setHintsView();
		setEarnOptionsView();
		setPurchaseOptionsView();

		// Each init() prepares every option that implements Prepareable; while isReady() is false,
		// the adapter draws that row's button gray.
		ArrayList<EarnOptions.EarnOption> list = Game.earn_options.getEarnOptionsList();
    	for (EarnOptions.EarnOption item : list)
    	{
    		if (item instanceof EarnOptions.Prepareable)
    		{
    			((EarnOptions.Prepareable) item).prepare();
    		}
    	}

		// With in-app purchases off, the whole grid is hidden; setPurchaseOptionsView() has
		// already dropped the remove_ads product in that case.
		if (Config.iap_enabled == false)
		{
			purchase_options_list.setVisibility(GridView.GONE);
		}

		initPeriodicUpdate();
	}

	public void deinit()
	{
		Game.earn_options.deleteObserver(this);
		Game.user.deleteObserver(this);

		deinitPeriodicUpdate();
	}
	
	private void initPeriodicUpdate()
	{
		// A single one-second countdown that calls start() again from onFinish(), so it ticks
		// every second until cancel() runs in deinitPeriodicUpdate().
		update_timer = new CountDownTimer(1000, 1000)
		{
			@Override public void onTick(long millisUntilFinished)
			{
			}

			@Override public void onFinish()
			{
				// Redrawing every second lets rows show state that changes without an Observable
				// notification, such as isReady() of a preparable option.
				list_adapter.notifyDataSetChanged();
				start();
			}
		};
		update_timer.start();
	}

	private void deinitPeriodicUpdate()
	{
		update_timer.cancel();
		update_timer = null;
	}

	/**
	 * Fills [hints_amount] with num and the hint word, and [hints_every] with
	 * Config.award_hint_every and the object word; both words are picked singular or plural by
	 * num, which is 1 here.
	 */
	public void setInstructions()
	{
    	String instructions_text = context.getResources().getString(R.string.earn_hints_instruc);
    	int num = 1;
    	int every = Config.award_hint_every;
    	String hint = context.getResources().getString(num == 1 ? R.string.hint : R.string.hint_plural);
    	String object = context.getResources().getString(num == 1 ? R.string.object : R.string.object_plural);
    	instructions_text = instructions_text.replace("[hints_amount]", "" + num + " " + hint);
    	instructions_text = instructions_text.replace("[hints_every]", "" + every + " " + object);
    	instructions.setText(instructions_text);
	}

	/**
	 * Called from init() and whenever Game.user notifies.
	 */
	public void setHintsView()
	{
		hints_amount.setText("" + Game.user.getHintsCount());
	}

	/**
	 * Builds a new adapter over the current option list instead of notifying the old one, so
	 * list_adapter is replaced on every EarnOptions change and the timer always refreshes the
	 * newest one.
	 */
	public void setEarnOptionsView()
	{
		ArrayList<EarnOptions.EarnOption> opts_list = Game.earn_options.getEarnOptionsList();
		list_adapter = new EarnOptionsListAdapter(context, opts_list);
		options_list.setAdapter(list_adapter);
	}

	public void setPurchaseOptionsView()
	{
		// The remove_ads product is taken out of the list when ads are already removed or
		// purchases are disabled, so it is not offered in either case.
		ArrayList<ProductDetails> products = BillingHelper.getProductsList();
		if (Config.hasRemoveAds() || Config.iap_enabled == false)
		{
			products.remove(BillingHelper.getProduct("remove_ads"));
		}
		purchase_list_adapter = new PurchaseOptionsListAdapter(context, products);
		purchase_options_list.setAdapter(purchase_list_adapter);
	}

	/**
	 * EarnOptions changes rebuild the option list and UserModel changes only refresh the hint
	 * counter; the data argument is ignored, and other observables do nothing.
	 */
	@Override public void update(Observable observable, Object data)
	{
    	if (observable instanceof EarnOptions)
    	{
    		setEarnOptionsView();
    		return;
    	}

    	if (observable instanceof UserModel)
    	{
    		setHintsView();
    		return;
    	}
	}

///////////////////////////////////////////////////////////////////////////////
	public static class EarnOptionsListAdapter extends ArrayAdapter<EarnOptions.EarnOption>
	{
		private Context context;
		private ArrayList<EarnOptions.EarnOption> optionsList;

		public EarnOptionsListAdapter(Context context, ArrayList<EarnOptions.EarnOption> optionsList)
		{
			super(context, R.layout.earn_hints_item, optionsList);
			this.context = context;
			this.optionsList = optionsList;
		}

		/**
		 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		public static class ViewHolder
		{
			public RelativeLayout self;
			public RelativeLayout mask;
			public ImageView icon;
			public TextView title;
			public TextView amount;
			public TextView action_btn;
		}

		@Override public View getView(int pos, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			// convertView is null only for a new row; a recycled row brings the holder from its
			// tag, still carrying the previous option's state.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.earn_hints_item, parent, false);

				holder = new ViewHolder();
				holder.self = (RelativeLayout)convertView;
				holder.mask = (RelativeLayout)convertView.findViewById(R.id.mask);
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.amount = (TextView)convertView.findViewById(R.id.hints_amount);
				holder.action_btn = (TextView)convertView.findViewById(R.id.btn_action);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag(); 
			}

			EarnOptions.EarnOption optionItem = optionsList.get(pos);
			renderItem(optionItem, holder);

			return convertView;
		}

		/**
		 * Every call sets each label, visibility and click listener, because a recycled holder
		 * would otherwise show values left over from another option.
		 */
		private void renderItem(final EarnOptions.EarnOption item, final ViewHolder holder)
		{
			holder.icon.setBackgroundResource(item.getIconResource());
			holder.title.setText(item.getName());

			// An amount of -100 hides the amount label; any other value shows getAmountText().
			if (item.getAmount() == -100)
			{
				holder.amount.setVisibility(TextView.GONE);
			}
			else
			{
				holder.amount.setText(item.getAmountText());
				holder.amount.setVisibility(TextView.VISIBLE);
			}

			// The option with id 1 gets no action button, though its row still receives a click
			// listener below.
			if (item.getId() == 1)
			{
				holder.action_btn.setVisibility(TextView.GONE);
			}
			else
			{
				holder.action_btn.setVisibility(TextView.VISIBLE);
			}

			// Three states: complete but unclaimed shows a green claim button and claims on tap;
			// complete and claimed shows the mask and clears the listener; anything else shows the
			// go button and performs the option on tap.
			if (item.isComplete() && item.isClaimed() == false)
			{
				holder.action_btn.setText(Res.getString(R.string.earn_hints_claim));
				holder.action_btn.setTextColor(Color.WHITE);
				holder.action_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Res.getDimension(R.dimen.earn_hints_claim_action_btn));
	    		holder.action_btn.setBackgroundResource(R.drawable.btn_green3);
	    		holder.mask.setVisibility(RelativeLayout.GONE);

	    		holder.self.setOnClickListener(item.getClaimHandler());
			}
			else if (item.isComplete() && item.isClaimed())
			{
				holder.action_btn.setText(Res.getString(R.string.earn_hints_claimed));
				holder.action_btn.setTextColor(Color.DKGRAY);
				holder.action_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Res.getDimension(R.dimen.earn_hints_claimed_action_btn));
	    		holder.action_btn.setBackgroundResource(0);
	    		holder.mask.setVisibility(RelativeLayout.VISIBLE);

	    		// Setting the listener to null is needed because the row may have been recycled
	    		// from a clickable row.
	    		holder.self.setOnClickListener(null);
			}
			else
			{
				holder.action_btn.setText(Res.getString(R.string.earn_hints_go));
				holder.action_btn.setTextColor(Color.WHITE);
				holder.action_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Res.getDimension(R.dimen.earn_hints_go_action_btn));
				// A preparable option that is not ready gets a gray button, but its perform
				// handler is still attached below.
				if (item instanceof EarnOptions.Prepareable && ((EarnOptions.Prepareable)item).isReady() == false)
				{
					holder.action_btn.setBackgroundResource(R.drawable.btn_gray3);
				}
				else
				{
					holder.action_btn.setBackgroundResource(R.drawable.btn_orange);
				}
	    		holder.mask.setVisibility(RelativeLayout.GONE);

	    		holder.self.setOnClickListener(item.getPerformHandler());
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
	public static class PurchaseOptionsListAdapter extends ArrayAdapter<ProductDetails>
	{
		private Context context;
		private ArrayList<ProductDetails> optionsList;

		public PurchaseOptionsListAdapter(Context context, ArrayList<ProductDetails> optionsList)
		{
			super(context, R.layout.purchase_item, optionsList);
			this.context = context;
			this.optionsList = optionsList;
		}

		public static class ViewHolder
		{
			public RelativeLayout self;
			public RelativeLayout mask;
			public ImageView icon;
			public TextView title;
			public TextView savings;
			public TextView buy_btn;
		}

		@Override public View getView(int pos, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.purchase_item, parent, false);

				holder = new ViewHolder();
				holder.self = (RelativeLayout)convertView;
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.savings = (TextView)convertView.findViewById(R.id.savings);
				holder.buy_btn = (TextView)convertView.findViewById(R.id.btn_buy);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag(); 
			}

			final ProductDetails optionItem = optionsList.get(pos);
			renderItem(optionItem, holder);

			return convertView;
		}

		private void renderItem(final ProductDetails item, final ViewHolder holder)
		{
			holder.icon.setImageResource(item.getIconResource());
			holder.title.setText(item.getTitle());

			// A positive saving shows the label; zero hides it, which happens for every product
			// that is not a hints pack.
			double savings = calcHintsSavingAmount(item);
			if (savings > 0.0)
			{
				// The symbol comes from the product's own currency, while separators and layout
				// follow the device locale.
				Currency currency = Currency.getInstance(item.getCurrencyCode());
		        Locale currentLocale = context.getResources().getConfiguration().locale;
		        NumberFormat format = NumberFormat.getCurrencyInstance(currentLocale);
		        format.setCurrency(currency);
		        String savings_fmt = format.format(savings);

				holder.savings.setText(Res.getString(R.string.purchase_savings).replace("[amount]", savings_fmt));
				holder.savings.setVisibility(TextView.VISIBLE);
			}
			else
			{
				holder.savings.setVisibility(TextView.GONE);
			}

			holder.buy_btn.setText(item.getPrice());

    		// A tap plays a click sound and starts the purchase through the hosting activity,
    		// which must implement BillingHelper.BillingActivity for the cast to succeed.
    		holder.self.setOnClickListener(new View.OnClickListener()
    		{
				@Override public void onClick(View v)
				{
					Utils.playSound(v.getContext(), R.raw.clickbtn);
		    		((BillingHelper.BillingActivity)context).getBillingHelper().purchase(item);
				}
			});
		}

		/**
		 * Compares the item with the price per hint of the hints_tier_1 product. Example: a base
		 * of 10 hints for 1.00 gives 0.10 per hint, and 50 hints for 4.00 would cost 5.00 at that
		 * rate, so the saving is 1.00. Zero quantities, non-positive prices and items no cheaper
		 * than the base all return 0.0.
		 */
		private double calcHintsSavingAmount(ProductDetails item)
		{
			if ("hints".equals(item.getProductType()))
			{
				ProductDetails base = BillingHelper.getProduct("hints_tier_1");
				// The base quantity check keeps the division below from dividing by zero.
				if (base.getQty() != 0 && item.getQty() != 0 &&
					base.getPriceAmount() > 0.0 && item.getPriceAmount() > 0.0)
				{
					double base_unit_price = base.getPriceAmount() / base.getQty();
					double d = base_unit_price * item.getQty() - item.getPriceAmount();

					if (d > 0.0)
					{
						return d;
					}
				}
			}

			return 0.0;
		}
	}
	
}
