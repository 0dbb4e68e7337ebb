/*
 * Shows a logo's answer choices as rows in a RecyclerView, records the one tap that picks an
 * answer, and later restyles, removes or pads those rows as the round ends. The constructor builds
 * the shown list from the logo's wrong options plus its name, in random order. It also keeps a
 * second copy of the wrong options, in an order seeded by the pack's retake count. A tap locks the
 * adapter and reports the text to the listener. showResult, revealAnswer and lockAnswer set the
 * revealed, highlight and chosen-index state that onBindViewHolder reads. removeExtraOptions and
 * startCountdown shrink the list, and release cancels pending handler work and drops both
 * listeners.
 */
package com.telvevel.logocore.views.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class AnswerOptionsAdapter extends RecyclerView.Adapter<AnswerOptionsAdapter.AnswerViewHolder> {

    private Context context;
    private OnAnswerSelectedListener selectionListener;
    private OnRefreshListener refreshListener;
    private Logo logo;
    /**
     * Rows are bound from this list, so chosenIndex and correctIndex are positions in it and shift
     * whenever an entry is removed.
     */
    private ArrayList<String> options = new ArrayList<>();
    /**
     * Queue of wrong options that pickRandomIndex takes from the front; the logo's name is never
     * added to it.
     */
    private ArrayList<String> shuffledOptions = new ArrayList<>();
    private boolean answerLocked;
    /**
     * Chooses the correct or the wrong background for the locked, chosen row; revealAnswer and
     * lockAnswer set it, showResult clears it.
     */
    private boolean revealed;
    /**
     * Stays 0 until a tap or lockAnswer sets it; removeExtraOptions moves it down when a row above
     * it is removed.
     */
    private int chosenIndex;
    private int cellWidth, cellHeight;
    /**
     * Row count the list is padded back to with dummy entries after removals: the wrong options
     * plus the correct one.
     */
    private int totalSlots;
    private boolean highlightCorrect;
    private Handler handler;
    /**
     * Static, so the value set by the latest constructor holds for every instance; it is both the
     * change-animation length and the extra wait after removals.
     */
    private static int animationDelay = 1000;
    private RecyclerView recyclerView;

    public interface OnAnswerSelectedListener {
        void onAnswerSelected(String answer);
    }

    public interface OnRefreshListener {
        void onRefresh(boolean animate);
    }

    /**
     * vh is both the selection listener and the refresh listener, and its activity becomes the
     * context used for colors.
     */
    public AnswerOptionsAdapter(LogoViewHolder vh, Logo logo, int cellHeight) {
        this.context = vh.activity;
        this.selectionListener = vh;
        this.refreshListener = vh;
        this.logo = logo;
        this.handler = new Handler();
        boolean adsForTesting = GamePrefs.shouldShowAdsForTesting();
        animationDelay = (Config.is_debug || adsForTesting) ? 0 : 1000;
        // Rows are three quarters of the screen width, e.g. 1080 px gives 810 px.
        cellWidth = (int) (AppInfo.getInstance().getScreenWidth() * 0.75f);
        this.cellHeight = cellHeight;
        totalSlots = 1 + logo.getAnswerOptions().size();
        int retakes = MCGameData.getPackRetakes(logo.getPid());

        // Both lists are copies, so the shuffles and removals below never reorder or shrink the
        // logo's own option list.
        this.shuffledOptions = copyList(logo.getAnswerOptions());
        this.options = copyList(logo.getAnswerOptions());
        options.add(logo.getName());
        // Unseeded shuffle, so the correct name can land in any row each time the adapter is
        // built.
        Collections.shuffle(options);
        // A Random seeded with the retake count gives the same order for the same options and
        // count, so wrong options drop out in a repeatable order per retake.
        Collections.shuffle(shuffledOptions, new Random(retakes));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Added and removed rows appear and vanish at once, while restyled rows cross-fade over
        // animationDelay.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(animationDelay);
    }

    /**
     * Returns the index in options of the next queued wrong option, or -1 when options has one row
     * or fewer, or when the queue is empty.
     */
    private int pickRandomIndex() {
        if (options.size() <= 1) {
            return -1;
        }
        if (shuffledOptions.size() > 0) {
            String optionToRemove = shuffledOptions.remove(0);
            // Returns -1 when the option has already left options, and removeRandomOption then
            // removes nothing for this call.
            int itemIdx = options.indexOf(optionToRemove);
            return itemIdx;
        }
        return -1;
    }

    /**
     * Removes the next queued wrong option. An index of -1 or one beyond the list is ignored, so
     * no row is removed for that call.
     */
    private void removeRandomOption() {
        int idx = pickRandomIndex();
        if (idx >= 0 && idx < options.size()) {
            String removedOptionText = options.get(idx);
            options.remove(idx);

            //notify with animation
            notifyItemRemoved(idx);
            // Rebinds every row from idx onward, so the click listeners there capture their new
            // positions.
            notifyItemRangeChanged(idx, options.size());
        }
    }

    /**
     * First row that is neither the chosen row nor the correct name; dummy rows match too.
     * Example: [A, Name, B] with chosenIndex 0 returns 2.
     */
    public int findIncorrectIndex() {
        for (int i = 0; i < options.size(); i++) {
            if (i != chosenIndex && !options.get(i).equals(logo.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the answer revealed and rebinds every row. When like/dislike is on and no
     * correct-answer dialog is shown, it also starts trimming the wrong rows with animation.
     */
    public void revealAnswer() {
        revealed = true;
        notifyDataSetChanged();

        if (Config.like_and_dislike_enabled && !Config.show_correct_answer_dialog) {
            removeExtraOptions(true);
        }
    }

    /**
     * Cancels all pending delayed runnables and drops the listeners, so neither taps nor delayed
     * work reach the holder after this call.
     */
    public void release() {
        selectionListener = null;
        refreshListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Forces the correct row to show as chosen and revealed, and blocks later taps.
     */
    public void lockAnswer() {
        answerLocked = true;
        revealed = true;
        chosenIndex = correctIndex();
        notifyDataSetChanged();
    }

    @Override
    public AnswerOptionsAdapter.AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.answer_option_item, parent, false);
        return new AnswerViewHolder(view, this);
    }

    /**
     * Shallow copy: the new list holds the same String objects in the same order.
     */
    public static ArrayList<String> copyList(ArrayList<String> options) {
        ArrayList<String> copy = new ArrayList<>(options.size());
        for (String option : options) {
            copy.add(option);
        }
        return copy;
    }

    @Override
    public void onBindViewHolder(final AnswerOptionsAdapter.AnswerViewHolder holder, final int position) {
        holder.itemView.setVisibility(View.VISIBLE);
        holder.text.setVisibility(View.VISIBLE);
        // The click listener reports the TextView's text, so the listener receives this trimmed
        // string, not the raw option.
        holder.text.setText(options.get(position).trim());

        if (context != null) {
            // Three styles: the locked, chosen row (correct or wrong background, depending on
            // revealed); the correct row once highlightCorrect is set; and the plain style for all
            // others.
            if (answerLocked && chosenIndex == position) {
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.answer_text_highlighted));
                if (revealed) {
                    AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.answer_option_correct_bg);
                } else {
                    AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.answer_option_wrong_bg);
                }
                if (holder.text instanceof LTextView) {
                    ((LTextView) holder.text).setAdjustPadding(false);
                }
            } else if (highlightCorrect && correctIndex() == position) {
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.answer_text_highlighted));
                AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.answer_option_correct_bg);
                if (holder.text instanceof LTextView) {
                    ((LTextView) holder.text).setAdjustPadding(false);
                }
            } else {
                // Dummy rows become invisible, not gone, so they still fill their slot and the
                // list keeps totalSlots rows of height.
                if (answerLocked && Config.like_and_dislike_enabled && options.get(position).equals("Dummy Answer Option")) {
                    holder.itemView.setVisibility(View.INVISIBLE);
                }
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.answer_text));
                AppUtils.setBackgroundKeepPadding(holder.text, R.drawable.answer_option_bg);
            }
        }

        // position is captured at bind time; the notifyItemRangeChanged calls after removals
        // rebind rows so this stays current.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerLocked) {
                    return;
                }
                // The lock is set before the callback, so further taps on any row return at once.
                answerLocked = true;
                chosenIndex = position;
                if (selectionListener != null) {
                    selectionListener.onAnswerSelected(((TextView) view).getText().toString());
                }
            }
        });
    }

    /**
     * Position of the logo's name, or -1 if it is not in the list; neither removal path removes
     * it.
     */
    public int correctIndex() {
        return options.indexOf(logo.getName());
    }

    /**
     * Clears revealed so the locked, chosen row shows the wrong background. Once retakes reach the
     * configured minimum, the correct row is highlighted as well.
     */
    public void showResult(String answer) {
        revealed = false;

        int retakes = MCGameData.getPackRetakes(logo.getPid());
        if (retakes >= Config.highlight_correct_answer_min_retakes) {
            highlightCorrect = true;
        }

        notifyDataSetChanged();

        if (Config.like_and_dislike_enabled) {
            removeExtraOptions(false);
        }
    }

    /**
     * After 200 ms it removes every row except the chosen and correct ones and pads back to
     * totalSlots. It then waits animationDelay + 200 ms (200 ms if nothing was removed), relayouts
     * and calls onRefresh(animate).
     */
    private void removeExtraOptions(final boolean animate) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean anyOptionRemoved = false;

                // findIncorrectIndex is called again after each removal because later indices
                // shift; the loop ends when it returns -1.
                for (int i = findIncorrectIndex(); i >= 0; i = findIncorrectIndex()) {
                    if (i < options.size()){
                        options.remove(i);
                        notifyItemRemoved(i);
                        notifyItemRangeChanged(0, options.size());

                        // update chosen index if after removed option
                        if (chosenIndex > i) {
                            --chosenIndex;
                        }

                        anyOptionRemoved = true;
                    }
                }

                // Example: 5 slots with chosen and correct as two different rows leaves 2 rows, so
                // 3 dummies are added at the end.
                while (options.size() < totalSlots) {
                    int pos = options.size();
                    options.add("Dummy Answer Option");
                    notifyItemInserted(pos);
                }

                // Wait for the removal animations to finish, then relayout and notify
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Run after the second delay, so the removal animations have had time to
                        // end before the list is measured again.
                        recyclerView.requestLayout();

                        if (refreshListener != null) {
                            refreshListener.onRefresh(animate);
                        }
                    }
                },
                (anyOptionRemoved ? animationDelay : 0) + 200);
            }
        },
        200);
    }

    /**
     * Removes enough queued wrong options that count rows have been removed in total. Example: 4
     * wrong options, 4 rows left, count 3 gives 3 - (5 - 4) = 2 removals and a 2000 ms timer.
     */
    public void startCountdown(int count) {
        int numToRemove = count - (logo.getAnswerOptions().size() + 1 - options.size());
        int millis = numToRemove * 1000;
        for (int i = 0; i < numToRemove; i++) {
            removeRandomOption();
        }
        // The tick interval equals the duration, so onFinish is the only callback that matters; it
        // relayouts once the timer runs out.
        new CountDownTimer(millis, millis) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                recyclerView.requestLayout();
            }
        }.start();
    }

    /**
     * Sizes each inflated row from the adapter's cellWidth and cellHeight once, at creation, so
     * recycled rows keep those sizes.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        private LinearLayout container;

        public AnswerViewHolder(View view, AnswerOptionsAdapter adapter) {
            super(view);
            container = view.findViewById(R.id.answer_container);
            text = view.findViewById(R.id.answer_text);

            // These are the parameter objects the inflated views already hold, so changing their
            // fields resizes the row without calling setLayoutParams.
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) container.getLayoutParams());
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();

            textLayoutParams.width = adapter.cellWidth;
            textLayoutParams.height = adapter.cellHeight;

            layoutParams.height = adapter.cellHeight;
        }
    }
}
