/*
 * Backs a ListView of pack types with three row kinds: an optional header at position 0, locked
 * types, and unlocked types that show progress. getItemViewType picks the kind, getView inflates
 * or reuses the matching layout and holder, and bindItem fills whichever views that layout
 * contains from Game.packs, Game.answers and GamePrefs. With the header on, each list position is
 * one more than its pack type's index, and both getItemViewType and bindItem subtract one.
 * Progress rings are updated through a shared Handler; clearViews cancels those pending updates
 * and drops the record of views returned.
 */
package com.telvevel.logocore.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.telvevel.logocore.helpers.image.ImageDisplayHelper;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackTypeListAdapter extends ArrayAdapter<PackType> {

    /**
     * count is taken from the list size at construction, so getCount does not follow later changes
     * to that list.
     */
    private int layoutResId, count;

    /**
     * Every distinct row view getView has returned, kept so clearViews can release them.
     */
    private ArrayList<View> views = new ArrayList<>();
    Handler handler;

    /**
     * ListView needs every view type to be at least 0 and below getViewTypeCount, so types 0, 1
     * and 2 need a count of 3.
     */
    private final static int NUM_VIEW_TYPES = 3;
    private final static int HEADER_VIEW_TYPE = 1;
    private final static int LOCKED_VIEW_TYPE = 2;

    /**
     * Starts from Config; changing it moves every item position by one and changes getCount.
     */
    private boolean scrollableHeader;

    /**
     * Holds the header text view, which bindHeader fills from a string template.
     */
    public static class HeaderViewHolder {
        private TextView textView;

        public HeaderViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.header_text);
        }
    }

    public PackTypeListAdapter(Context context, int layoutResId, ArrayList<PackType> packTypes) {
        super(context, layoutResId, packTypes);
        this.layoutResId = layoutResId;
        this.count = packTypes.size();
        handler = new Handler();
        scrollableHeader = Config.scrollable_subheader;
    }

    /**
     * The tag is set first so getView takes its reuse branch and binds into mView without
     * inflating. That branch casts the tag to CompletedViewHolder, which matches the default row
     * type.
     */
    public void prepareView(int position, View mView) {
        mView.setTag(new CompletedViewHolder(mView));
        this.getView(position, mView, null);
    }

    /**
     * Empties and nulls the view list and removes all pending handler runnables, including ring
     * and donut updates posted by bindItem.
     */
    public void clearViews() {
        if (views != null) {
            views.clear();
            views = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getCount() {
        // Example: 6 pack types with the header on gives 7 rows.
        return count + (scrollableHeader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (scrollableHeader && position == 0) {
            return HEADER_VIEW_TYPE;
        } else {
            // Locked types get their own view type, so a convertView passed back always has the
            // holder class its branch casts to.
            PackType type = getItem(scrollableHeader ? position - 1 : position);

            if (type.isLocked()) {
                return LOCKED_VIEW_TYPE;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return NUM_VIEW_TYPES;
    }

    //Use ViewHolder pattern to improve performance
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackViewHolder holder;
        View view;
        Context context = getContext();
        int type = this.getItemViewType(position);

        switch (type) {
            case HEADER_VIEW_TYPE:
                HeaderViewHolder headerViewHolder;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.pack_type_list_header, parent, false);
                    headerViewHolder = new HeaderViewHolder(convertView);
                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }
                view = convertView;
                bindHeader(headerViewHolder);
                break;
            case LOCKED_VIEW_TYPE:
                LockedViewHolder lockedViewHolder;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.pack_type_locked_item, parent, false);
                    lockedViewHolder = new LockedViewHolder(convertView);
                    convertView.setTag(lockedViewHolder);
                } else {
                    lockedViewHolder = (LockedViewHolder) convertView.getTag();
                }
                view = convertView;
                // The locked holder is passed as a PackViewHolder; bindItem's instanceof check
                // sends it to the unlock-score branch.
                bindItem(position, lockedViewHolder);
                break;
            default:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResId, parent, false);
                    holder = new CompletedViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (CompletedViewHolder) convertView.getTag();
                }
                view = convertView;
                bindItem(position, holder);
                break;
        }

        //save for lifecycle cleanup
        if (!views.contains(view)) {
            views.add(view);
        }

        return view;
    }

    /**
     * Fills the header by putting the pack-type object string into its [pack_type_object]
     * placeholder.
     */
    private void bindHeader(HeaderViewHolder holder) {
        holder.textView.setText(ResourcesHelper.getString(R.string.pack_types_header)
                .replace("[pack_type_object]", ResourcesHelper.getString(R.string.pack_type_object)));
    }

    /**
     * Takes the list position, turns it into an item index, and fills each view the row's layout
     * has; views its layout lacks stay null and are skipped.
     */
    private void bindItem(int position, PackViewHolder holder) {
        if (scrollableHeader) {
            --position;
        }

        Context context = getContext();
        PackType type = getItem(position);

        if (holder.root != null && !type.getColor().isEmpty()) {
            // getIdentifier returns 0 when no drawable has that name, e.g. a color "red" that has
            // no bg_pack_types_list_item_red, and then the default background is used.
            int resId = context.getResources().getIdentifier("bg_pack_types_list_item_" + type.getColor(), "drawable", context.getPackageName());
            if (resId <= 0) {
                resId = R.drawable.pack_type_list_item_bg;
            }

            // Padding is saved and put back because setting a background resource can replace the
            // view's padding with the drawable's.
            int paddingTop = holder.root.getPaddingTop();
            int paddingRight = holder.root.getPaddingRight();
            int paddingBottom = holder.root.getPaddingBottom();
            int paddingLeft = holder.root.getPaddingLeft();
            holder.root.setBackgroundResource(resId);
            holder.root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else if (holder.root != null) {
            // A recycled row drops the previous type's card and shows the layout's plain root.
            holder.root.setBackground(null);
        }

        // The icon is hidden for types without an image, so a recycled row does not keep the
        // previous type's icon.
        if (holder.iconView != null && type.hasImage()) {
            ImageDisplayHelper.displayImage(type.getImageUrl(), holder.iconView, null);
            holder.iconView.setVisibility(View.VISIBLE);
        } else if (holder.iconView != null) {
            holder.iconView.setVisibility(View.GONE);
        }

        if (holder.nameView != null) {
            holder.nameView.setText(type.getName());
        }

        // The notification count drives both the badge number and the "new packs" text; at 0 both
        // are hidden.
        int numNotifications = GamePrefs.getNotifCount(type.getTid());
        if (holder.completedCountView != null) {
            if (numNotifications > 0) {
                holder.completedCountView.setVisibility(View.VISIBLE);
                holder.completedCountView.setText("" + numNotifications);
            } else {
                holder.completedCountView.setVisibility(View.GONE);
            }
        }

        if (holder.progressText != null) {
            if (numNotifications > 0) {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText(ResourcesHelper.getString(R.string.new_packs_notification)
                        .replace("[num]", "" + numNotifications)
                        .replace("[pack_object_plural]", ResourcesHelper.getString(R.string.pack_object_plural)));
            } else {
                holder.progressText.setVisibility(View.GONE);
            }
        }
        int tid = type.getTid();
        List<Pack> allPacks = Game.packs.getPacksListByType(tid);

        // Old thumbnails are removed first because recycled rows keep the children they had.
        if (holder.thumbnailRow != null){
            holder.thumbnailRow.removeAllViews();
            // Holds the pack list's lock while reading it, so code that locks the same list cannot
            // change it during the loop.
            synchronized (allPacks) {
                for (int i = 0; i < 5 && i < allPacks.size(); i++) {
                    // Up to the first five packs are shown as 35 dp squares, each with a 7 dp
                    // right margin, converted to pixels for this context.
                    int imageEdge = (int) AppUtils.dpToPx(35, context);
                    int margin = (int) AppUtils.dpToPx(7, context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageEdge, imageEdge);
                    params.setMargins(0, 0, margin, 0);
                    ImageView thumb = new ImageView(context);
                    thumb.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(allPacks.get(i).getImageUrl(), thumb);
                    holder.thumbnailRow.addView(thumb);
                }
            }
        }

        if (holder instanceof CompletedViewHolder) {
            final CompletedViewHolder completed = (CompletedViewHolder) holder;

            // Logo counts drive the percent, the solved text and the bar; pack counts drive the
            // badge and the pack-count text.
            final int logosSolvedCount = Game.answers.getTypeAnswersCount(tid);
            int logosTotalCount = Game.packs.getTypeLogoCount(tid);
            int packsTotalCount = allPacks.size();
            int packsSolvedCount = Game.packs.getCompletedPacksCountByType(tid);
            // Float division, then truncation: 7 of 20 gives 35, and 1 of 3 gives 33. With no
            // logos and none solved, 0/0 is NaN, which casts to 0.
            final int percent = (int) (((float) logosSolvedCount / logosTotalCount) * 100);

            if (completed.percentText != null) {
                completed.percentText.setText(percent + "%");
            }

            if (completed.solvedText != null) {
                String solved = ResourcesHelper.getString(R.string.solved_count)
                        .replace("[total_count]", "" + logosTotalCount)
                        .replace("[solved_count]", "" + logosSolvedCount);
                completed.solvedText.setText(solved);
            }

            // The badge row shows only when the type has packs; otherwise it is hidden, not left
            // empty.
            if (holder.badgeRow != null) {
                holder.badgeRow.setVisibility(View.VISIBLE);
                if (packsTotalCount > 0) {
                    holder.badgeCountText.setText(packsSolvedCount + "/" + packsTotalCount);
                } else {
                    holder.badgeRow.setVisibility(View.GONE);
                }
            }

            if (completed.packCountText != null) {
                // Locale.US keeps the number in ASCII digits on any device locale.
                completed.packCountText.setText(String.format(Locale.US, ResourcesHelper.getString(R.string.packs_count), packsTotalCount));
            }

            if (completed.barView != null) {
                // Zero width with a weight of percent lets the LinearLayout size the bar by weight
                // relative to its siblings' weights or its weight sum.
                LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percent);
                completed.barView.setLayoutParams(barParams);
                // The complete background is used once solved logos reach or pass the total.
                if (logosSolvedCount >= logosTotalCount) {
                    completed.barView.setBackgroundResource(R.drawable.progress_bar_complete_bg);
                } else {
                    completed.barView.setBackgroundResource(R.drawable.progress_bar_bg);
                }
            }

            // Ring and donut progress is set in a runnable 10 ms later. Runnables run in the order
            // they were posted, so when a row is rebound quickly the last bind's percent is
            // applied last.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (completed.ringView != null) {
                        completed.ringView.setProgress(percent);
                        // At 0 percent the finished arc is fully transparent, so no finished color
                        // shows.
                        if (percent == 0) {
                            completed.ringView.setFinishedColor(Color.argb(0, 0, 0, 0));
                        } else {
                            completed.ringView.setFinishedColor(ResourcesHelper.getColor(R.color.progress_finished));
                        }
                    }

                    if (completed.donutView != null) {
                        completed.donutView.setProgress(percent);
                        if (percent == 0) {
                            completed.donutView.setFinishedStrokeColor(Color.argb(0, 0, 0, 0));
                        } else {
                            completed.donutView.setFinishedStrokeColor(ResourcesHelper.getColor(R.color.progress_finished));
                        }
                    }
                }
            }, 10);
        } else if (holder instanceof LockedViewHolder) {
            LockedViewHolder locked = (LockedViewHolder) holder;

            if (locked.unlockScoreView != null) {
                // Locale.US keeps the unlock score's digits in ASCII on any device locale.
                locked.unlockScoreView.setText(String.format(Locale.US, ResourcesHelper.getString(R.string.unlock_score), type.getUnlockScore()));
            }
        }
    }

    /* View objects for layout reuse */

    public static class PackViewHolder {
        /**
         * findViewById returns null for ids the inflated layout lacks, so any of these may be
         * null; bindItem checks each before use.
         */
        public View root;
        public ImageView iconView;
        public TextView nameView, completedCountView, progressText;
        public TextView solvedText, packCountText;
        public TextView badgeCountText;
        public LinearLayout badgeRow;
        public LinearLayout thumbnailRow;

        public PackViewHolder(View view) {
            root = view.findViewById(R.id.pack_type_root);
            iconView = (ImageView) view.findViewById(R.id.pack_type_icon);
            nameView = (TextView) view.findViewById(R.id.pack_type_name);
            completedCountView = (TextView) view.findViewById(R.id.notification_count);
            progressText = (TextView) view.findViewById(R.id.notification_text);
            solvedText = (TextView) view.findViewById(R.id.solved_text);
            packCountText = (TextView) view.findViewById(R.id.pack_count_text);
            badgeRow = (LinearLayout) view.findViewById(R.id.badge_row);
            badgeCountText = (TextView) view.findViewById(R.id.badge_count_text);
            thumbnailRow = (LinearLayout) view.findViewById(R.id.thumbnail_row);
        }
    }

    // Pack ViewHolders
    public static class CompletedViewHolder extends PackViewHolder {
        /**
         * Adds the progress views used only by unlocked rows; each may also be null when the
         * layout does not contain it.
         */
        public CircleProgress ringView;
        public DonutProgress donutView;
        public TextView percentText;
        public View barView;

        public CompletedViewHolder(View view) {
            super(view);
            percentText = (TextView) view.findViewById(R.id.percent_text);
            donutView = (DonutProgress) view.findViewById(R.id.donut_progress);
            ringView = (CircleProgress) view.findViewById(R.id.circle_progress);
            barView = view.findViewById(R.id.progress_bar);
        }
    }

    public static class LockedViewHolder extends PackViewHolder {
        /**
         * Null when the locked layout has no unlock-score text, and the unlock text is then
         * skipped.
         */
        public TextView unlockScoreView;

        public LockedViewHolder(View view) {
            super(view);
            unlockScoreView = (TextView) view.findViewById(R.id.unlock_score_text);
        }
    }

    public boolean getScrollableHeader() {
        return scrollableHeader;
    }

    /**
     * Changes getCount and position offsets at once; the ListView only sees the change after it is
     * told the data changed.
     */
    public void setScrollableHeader(boolean scrollableHeader) {
        this.scrollableHeader = scrollableHeader;
    }
}
