/*
 * Feeds a RecyclerView from a list of hints in which null entries stand for subheading rows.
 * getItemViewType turns a null entry into type 1, and onCreateViewHolder and onBindViewHolder
 * choose the subheading or hint holder from that type. When not highlighted, addSubheadings
 * inserts the nulls and records each heading's text by position, both in the constructor and in
 * setItems. Binding a TimedReward row that has countdown text registers its timer view and starts
 * a one-second CountDownTimer. When that timer finishes it calls updateSalesText, which refreshes
 * the registered views and restarts or cancels the timer. Data changes go through
 * notifyDataSetChangedSafely, which waits until the attached RecyclerView is not computing layout.
 */
package com.telvevel.logocore.views.adapters;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.hints.HintOffer;
import com.telvevel.logocore.helpers.hints.Hint2;
import com.telvevel.logocore.helpers.hints.PeriodicHint;
import com.telvevel.logocore.helpers.hints.RewardedVideoHint;
import com.telvevel.logocore.helpers.hints.StoreItem;
import com.telvevel.logocore.helpers.hints.TimedReward;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EarnHintsAdapter extends
    RecyclerView.Adapter<EarnHintsAdapter.BaseViewHolder> {

  private static final String logTag = "e0";
  /**
   * Set only in onAttachedToRecyclerView; while it is null, notifyDataSetChangedSafely drops the
   * update.
   */
  protected RecyclerView mRecyclerView;
  /**
   * Held by reference, so the caller's list is changed in place by addSubheadings and setItems.
   */
  private ArrayList<Hint2> items;
  /**
   * Heading text keyed by adapter position; it exists only when the adapter is not highlighted.
   */
  private SparseArray<String> subheadingTexts;
  /**
   * A single shared timer, created on first use by startHintTimer and reused after that.
   */
  private CountDownTimer hintTimer;
  /**
   * When true, every hint row gets the highlighted background and no subheadings are inserted.
   */
  private boolean highlighted;
  /**
   * Maps an adapter position, as recorded at bind time, to the timer text bound there. A rebound
   * row drops its old entry in bindHintViewHolder, and setItems clears them all.
   */
  private HashMap<Integer, TextView> saleTextViews = new HashMap<>();

  /**
   * The given list is kept, not copied, so inserting subheadings here also adds null entries to
   * the caller's list.
   */
  public EarnHintsAdapter(ArrayList<Hint2> items, boolean highlighted) {
    this.items = items;
    this.highlighted = highlighted;

    if (!highlighted) {
      subheadingTexts = new SparseArray<String>();
      addSubheadings();
    }
    CrashReporter.logBreadcrumb("EarnHintsAdapter", "Constructor");
  }

  /**
   * Turns the sales multiplier into a badge: 1.5 gives "+50%", 2 gives "2X Bonus", and any other
   * value gives its whole-percent gain, so 1.25 gives (int)(125 - 100) = "+25%".
   */
  public static String salesLabel() {
    String label;
    if (Config.sales_multiplier == 1.50) {
      label = "+50%";
    } else if (Config.sales_multiplier == 2) {
      label = "2X Bonus";
    } else {
      label = "+" + (int) (Config.sales_multiplier * 100 - 100) + "%";
    }
    return label;
  }

  /**
   * Type 1 marks a null item, which is a subheading; every other type is bound as a hint.
   */
  @Override public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    LogHelper.logDebug(logTag, "onBindViewHolder called: Position: " + position);
    CrashReporter.logBreadcrumb("EarnHintsAdapter", "OnBindViewHolder");
    if (holder.getItemViewType() != 1) {
      bindHintViewHolder((HintViewHolder) holder, position);
    } else {
      bindSubheadingViewHolder((SubheadingViewHolder) holder, position);
    }
  }

  protected void notifyDataSetChangedSafely() {

    // A Handler built with no argument uses the calling thread's Looper, so this has to be called
    // from a thread that has one, normally the main thread.
    Handler handler = new Handler();

    handler.post(new Runnable() {
      public void run() {
        if (mRecyclerView != null) {

          // While a layout pass is running, the notify is posted again to the next loop pass
          // instead of running now.
          if (!mRecyclerView.isComputingLayout()) {
            EarnHintsAdapter.this.notifyDataSetChanged();
          } else {
            EarnHintsAdapter.this.notifyDataSetChangedSafely();
          }
        }
      }
    });
  }

  /**
   * Only cancels; the timer object is kept, so a later bind or startHintTimer resumes the refresh.
   */
  public void pauseHintTimer() {
    cancelHintTimer();
  }

  public void refreshAdapter() {

    notifyDataSetChangedSafely();
  }

  /**
   * Keys are the positions recorded at bind time and are looked up in items. An entry with text
   * restarts the shared timer, and an entry without text is hidden, cancels the timer and redraws
   * the whole list. Whichever entry the HashMap visits last therefore decides whether another tick
   * gets scheduled.
   */
  public void updateSalesText() {

    for (Map.Entry<Integer, TextView> entry : saleTextViews.entrySet()) {
      TextView salesText = entry.getValue();
      Hint2 hint = items.get(entry.getKey());
      if (salesText != null) {
        if (hint != null) {
          if (hint instanceof TimedReward) {
            TimedReward saleHint = (TimedReward) hint;
            String countdownText = saleHint.getCountdownText();
            if (!TextUtils.isEmpty(countdownText)) {
              salesText.setText(countdownText);
              startHintTimer();
            } else {
              salesText.setVisibility(View.GONE);
              cancelHintTimer();
              notifyDataSetChanged();
            }
          }
        }
      }
    }
  }

  public void startHintTimer() {

    if (hintTimer == null) {

      // A 1000 ms total with a 1000 ms interval makes this a one-shot delay: onTick does nothing
      // and onFinish runs about once a second while it keeps being restarted.
      hintTimer = new CountDownTimer(1000, 1000) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
          updateSalesText();
        }
      };
    }

    // Calls start on the one shared timer, so repeated calls restart it and do not create more
    // timers.
    hintTimer.start();
  }

  public void cancelHintTimer() {

    if (hintTimer != null) {
      hintTimer.cancel();
    }
  }

  @Override public int getItemCount() {
    return this.items.size();
  }

  @Override public int getItemViewType(int position) {
    Hint2 item = this.items.get(position);

    // Null entries are the placeholders that addSubheading inserts.
    if (item == null) {
      return 1;
    }

    return 0;
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {

    super.onAttachedToRecyclerView(recyclerView);

    this.mRecyclerView = recyclerView;
  }

  @NonNull @Override public BaseViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    CrashReporter.logBreadcrumb("EarnHintsAdapter", "OnCreateViewHolder");

    // Every type other than 1 gets the hint row layout.
    if (viewType != 1) {
      View itemView = inflater.inflate(R.layout.earnHintsItem, parent, false);
      return new HintViewHolder(itemView);
    }
    View itemView = inflater.inflate(R.layout.earnHintsSubheading, parent, false);
    return new SubheadingViewHolder(itemView);
  }

  /**
   * Rows are recycled, so each property that some branch changes is reset above or set on every
   * path below. The store block at the end runs last and overrides the title, subtitle, action
   * label and background chosen earlier.
   */
  private void bindHintViewHolder(final HintViewHolder viewHolder, int position) {
    CrashReporter.logBreadcrumb("EarnHintsAdapter", "bindItemViewHolder");

    Hint2 hint = items.get(position);

    // Collection.remove on the values view drops one mapping to this TextView. That removes the
    // holder's old position, so updateSalesText won't write another row's countdown into it.
    saleTextViews.values().remove(viewHolder.timerText);

    // Undoes the strike-through and fade that the store-sale branch may have left on this recycled
    // title.
    viewHolder.title.getPaint().setStrikeThruText(false);
    viewHolder.title.setAlpha(1.0f);

    if (highlighted) {
      viewHolder.root.setBackground(ResourcesHelper.getDrawable(R.drawable.highlightedItemBackground));
    }

    // originalPrice and discountText may be absent from the layout, hence the null checks here and
    // in the sale branch.
    if (viewHolder.originalPrice != null) {
      viewHolder.originalPrice.setVisibility(View.GONE);
    }

    if (viewHolder.discountText != null) {
      viewHolder.discountText.setVisibility(View.INVISIBLE);
    }

    if (hint instanceof StoreItem) {

      StoreItem store = (StoreItem) hint;
      viewHolder.icon.setImageResource(store.getItem().getIconResource());
      viewHolder.subtitle.setVisibility(View.GONE);
    } else {

      viewHolder.icon.setImageResource(hint.getCategory());

      viewHolder.subtitle.setVisibility(View.VISIBLE);
      viewHolder.subtitle.setText(hint.getKey());
    }

    // An amount of -100 hides the title.
    if (hint.getAmount() == -100) {
      viewHolder.title.setVisibility(View.GONE);
    } else {
      viewHolder.title.setText(hint.getTitle());
      viewHolder.title.setVisibility(View.VISIBLE);
    }

    // Hint id 1 hides the action button.
    if (hint.getHintId() == 1) {
      viewHolder.actionContainer.setVisibility(View.GONE);
    } else {
      viewHolder.actionContainer.setVisibility(View.VISIBLE);
    }

    if (hint instanceof RewardedVideoHint || hint instanceof PeriodicHint) {

      viewHolder.lockIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.lockIcon.setVisibility(View.GONE);
    }

    // Only rows with a non-empty countdown are registered for the one-second refresh.
    if (hint instanceof TimedReward) {

      TimedReward saleHint = (TimedReward) hint;

      String countdownText = saleHint.getCountdownText();

      if (countdownText.isEmpty()) {
        viewHolder.timerText.setVisibility(View.GONE);
      } else {
        viewHolder.timerText.setVisibility(View.VISIBLE);
        viewHolder.timerText.setText(saleHint.getCountdownText());
        saleTextViews.put(position, viewHolder.timerText);
        startHintTimer();
      }
    } else {
      viewHolder.timerText.setVisibility(View.GONE);
    }

    // There are three states. A completed hint that is not yet claimed shows a claim button wired
    // to getClickListener. A completed and claimed hint is greyed out with no click. Anything else
    // shows the normal action.
    if (hint.isCompleted() && !hint.isClaimed()) {

      viewHolder.actionLabel.setText(ResourcesHelper.getString(R.string.claimText));
      viewHolder.actionLabel.setTextColor(Color.WHITE);
      viewHolder.actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          ResourcesHelper.getDimension(R.dimen.claimTextSize));

      viewHolder.actionContainer.setBackgroundResource(R.drawable.claimButtonBackground);

      viewHolder.lockOverlay.setVisibility(View.GONE);
      viewHolder.root.setOnClickListener(hint.getClickListener());
    } else if (hint.isCompleted() && hint.isClaimed()) {

      viewHolder.actionLabel.setText(ResourcesHelper.getString(R.string.claimedText));
      viewHolder.actionLabel.setTextColor(Color.WHITE);
      viewHolder.actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          ResourcesHelper.getDimension(R.dimen.claimedTextSize));

      viewHolder.actionContainer.setBackgroundResource(R.drawable.disabledButtonBackground);

      viewHolder.lockOverlay.setVisibility(View.VISIBLE);
      viewHolder.root.setOnClickListener(null);
    } else {

      viewHolder.actionLabel.setText(ResourcesHelper.getString(R.string.actionText));
      viewHolder.actionLabel.setTextColor(Color.WHITE);
      viewHolder.actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          ResourcesHelper.getDimension(R.dimen.actionTextSize));

      // An offer that is not ready is drawn disabled with the lock overlay and takes no clicks.
      if (hint instanceof HintOffer && !((HintOffer) hint).isReady()) {

        viewHolder.actionContainer.setBackgroundResource(R.drawable.disabledButtonBackground);
        viewHolder.lockOverlay.setVisibility(View.VISIBLE);
        viewHolder.root.setOnClickListener(null);
      } else {
        viewHolder.actionContainer.setBackgroundResource(R.drawable.actionButtonBackground);

        viewHolder.lockOverlay.setVisibility(View.GONE);
        viewHolder.root.setOnClickListener(hint.getActionListener());
      }
    }

    // Id 100 marks a store entry; the cast below requires the hint to be a StoreItem.
    if (hint.getHintId() == 100) {

      viewHolder.title.setText(hint.getKey());

      // Remove Ads never shows the boost. For other items the boosted count is round(amount ×
      // multiplier); for example, 100 hints at 1.5 shows "150Hints".
      if (Config.salesEnabled() && !hint.getKey().equals("Remove Ads")) {

        // With an originalPrice view, the key stays as a faded, struck-through title and the
        // boosted count goes beside it; without one, the title is replaced.
        if (viewHolder.originalPrice != null) {

          viewHolder.title.setAlpha(0.3f);
          viewHolder.title.getPaint().setStrikeThruText(true);
          viewHolder.originalPrice.setVisibility(View.VISIBLE);
          viewHolder.originalPrice.setText((int) Math.round(hint.getAmount() * Config.sales_multiplier) + "Hints");
        } else {

          viewHolder.title.setText((int) Math.round(hint.getAmount() * Config.sales_multiplier) + "Hints");
        }

        if (viewHolder.discountText != null) {
          String salesText;
          // Produces the same labels as salesLabel.
          if (Config.sales_multiplier == 1.50) {
            salesText = "+50%";
          } else if (Config.sales_multiplier == 2) {
            salesText = "2X Bonus";
          } else {
            salesText = "+" + (int) ((Config.sales_multiplier * 100) - 100) + "%";
          }

          viewHolder.discountText.setText(salesText);
          viewHolder.discountText.setAlpha(1f);
          viewHolder.discountText.setVisibility(View.VISIBLE);
        }
      }

      viewHolder.subtitle.setText("");

      StoreItem storeItem = (StoreItem) hint;

      viewHolder.actionLabel.setText(storeItem.getItem().getPrice());

      viewHolder.actionContainer.setBackgroundResource(R.drawable.purchaseButtonBackground);
      viewHolder.actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          ResourcesHelper.getDimension(R.dimen.priceTextSize));
    }
  }

  /**
   * A position with no entry in subheadingTexts sets null text.
   */
  private void bindSubheadingViewHolder(SubheadingViewHolder viewHolder, int position) {

    viewHolder.title.setText(subheadingTexts.get(position));
  }

  /**
   * Copies into the existing list rather than replacing it. The recorded timer positions are
   * cleared because they no longer match, then headings are reinserted.
   */
  public void setItems(ArrayList<Hint2> items) {

    this.items.clear();
    this.items.addAll(items);
    saleTextViews.clear();

    if (!highlighted) {
      addSubheadings();
    }
    notifyDataSetChangedSafely();
  }

  /**
   * Shifts every later item down by one. It needs subheadingTexts, which exists only when the
   * adapter is not highlighted.
   */
  public void addSubheading(int index, String text) {

    this.subheadingTexts.put(index, text);
    this.items.add(index, null);
  }

  /**
   * With 3 StoreItems followed by 5 free hints, the store heading goes to 0, shifting all items
   * down one. The free heading then goes to 1 + 3 = 4, ahead of the free hints. These positions
   * are right only when every StoreItem comes before all other hints.
   */
  public void addSubheadings() {

    // Subheadings are only added when enabled in the config
    if (!Config.earn_hints_subheadings_enabled) {
      return;
    }

    int paidHints = 0;
    int freeHints = 0;

    for (Hint2 item : items) {
      if (item instanceof StoreItem) {
        paidHints++;
      } else {
        // Any entry that is not a StoreItem counts as free, including a null.
        freeHints++;
      }
    }

    int paidIndex = 0;

    if (paidHints > 0) {
      addSubheading(paidIndex, ResourcesHelper.getString(R.string.storeHeading));
      paidIndex = 1;
    }

    if (freeHints > 0) {
      addSubheading(paidIndex + paidHints, ResourcesHelper.getString(R.string.freeHintsHeading));
    }
  }

  /**
   * Holds the title view, which both row layouts provide under the same id.
   */
  public static class BaseViewHolder extends RecyclerView.ViewHolder {

    public TextView title;

    public BaseViewHolder(@NonNull View itemView) {
      super(itemView);

      this.title = (TextView) itemView.findViewById(R.id.title);
    }
  }

  public static class HintViewHolder extends BaseViewHolder {

    public RelativeLayout root;
    public RelativeLayout lockOverlay;
    public ImageView icon;
    public LTextView originalPrice;
    public LTextView discountText;
    public LTextView subtitle;
    public LTextView timerText;
    public LinearLayout actionContainer;
    public LImageView lockIcon;
    public LTextView actionLabel;

    public HintViewHolder(@NonNull View itemView) {
      super(itemView);

      // The inflated row itself must be a RelativeLayout; it becomes the click target.
      this.root = (RelativeLayout) itemView;

      this.lockOverlay = (RelativeLayout) itemView.findViewById(R.id.lockOverlay);
      this.icon = (ImageView) itemView.findViewById(R.id.icon);
      this.originalPrice = (LTextView) itemView.findViewById(R.id.originalPrice);
      this.discountText = (LTextView) itemView.findViewById(R.id.saleLabel);
      this.subtitle = (LTextView) itemView.findViewById(R.id.subtitle);
      this.timerText = (LTextView) itemView.findViewById(R.id.timerText);
      this.actionContainer = (LinearLayout) itemView.findViewById(R.id.actionContainer);
      this.lockIcon = (LImageView) itemView.findViewById(R.id.lockIcon);
      this.actionLabel = (LTextView) itemView.findViewById(R.id.actionLabel);
    }
  }

  public static class SubheadingViewHolder extends BaseViewHolder {

    public SubheadingViewHolder(@NonNull View itemView) {
      super(itemView);
    }
  }
}
