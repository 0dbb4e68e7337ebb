/*
 * Builds a player statistics screen. getPackTypeStats walks the prioritized pack types for the
 * system language and sums pack and answer counts per type into PackTypeStats entries. As a side
 * effect it stores hintsSpent and totalLogos, which onCreateView reads afterwards. With a single
 * pack type the first entry fills fixed table rows; with several, PackTypeAdapter shows one list
 * row per entry. In multiple-choice mode hints count as zero, the score shows logos solved and the
 * streak rows appear.
 */
package com.telvevel.logocore.views.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.helpers.LocaleHelper;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.utils.views.LTextView;

import com.telvevel.logocore.R;

import java.util.ArrayList;
import java.util.List;

public class StatsDialog extends BaseDialog {

    /**
     * Public fields that each getPackTypeStats call refreshes; both hold 0 before the first call.
     */
    public int hintsSpent = 0;
    public int totalLogos = 0;

    private ArrayList<PackTypeStats> getPackTypeStats() {
        ArrayList<PackTypeStats> packTypes = new ArrayList<>();
        ArrayList<PackType> pts = Game.packTypesViewModel.getPrioritizedTypesList(LocaleHelper.getSystemLanguage());
        hintsSpent = User.getInstance().getHintsSpent();
        // Reset so a repeated call does not add onto the previous total.
        totalLogos = 0;
        for (PackType packType : pts) {
            int ptId = packType.getTid();
            List<Pack> packs = Game.packs.getPacksListByType(ptId);
            PackTypeStats packTypeStats = new PackTypeStats();
            // The answer count is fetched here so the emptiness check below can use it.
            packTypeStats.answersCount = Game.answers.getTypeAnswersCount(ptId);
            // Hint usage is computed only outside multiple-choice mode; in that mode it is always
            // 0.
            if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
                packTypeStats.hintsUsed = KBGameData.calcPackTypeHintsUsedCount(Game.packs.getPacksListByType(ptId));
            } else {
                packTypeStats.hintsUsed = 0;
            }
            // The first, highest-priority type is always kept. Any other type is skipped when it
            // has no answers and no hints, so its logos do not count toward totalLogos either.
            if (ptId != pts.get(0).getTid() && packTypeStats.answersCount == 0 && packTypeStats.hintsUsed == 0) {
                continue; // ignore empty pack types
            }
            packTypeStats.name = packType.getName();
            // Iterates while holding the list's monitor, so other code that synchronizes on the
            // same list cannot change it during the loop.
            synchronized (packs) {
                for (Pack pack : packs) {
                    // Example: three packs of 20 logos each, two unlocked and one completed, give
                    // packCount 3, logosCount 60, unlockedCount 2 and completedCount 1.
                    packTypeStats.packCount++;
                    packTypeStats.logosCount += pack.getLogosCount();
                    if (!pack.isLocked()) {
                        packTypeStats.unlockedCount++;
                    }
                    if (pack.isCompleted()) {
                        packTypeStats.completedCount++;
                    }
                }
            }
            totalLogos += packTypeStats.logosCount;
            packTypeStats.answersCount = Game.answers.getTypeAnswersCount(ptId);
            packTypes.add(packTypeStats);
        }
        return packTypes;
    }

    /**
     * Per-type totals that getPackTypeStats collects, shown either in the fixed rows or by
     * PackTypeAdapter.
     */
    public class PackTypeStats {
        public String name;
        public int packCount;
        public int unlockedCount;
        public int completedCount;
        public int hintsUsed;
        public int answersCount;
        public int logosCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        View contentView = inflater.inflate(R.layout.dialog_stats, container, false);

        TextView logosSolvedTV = (TextView) contentView.findViewById(R.id.logos_solved);
        TextView logosPercentTV = (TextView) contentView.findViewById(R.id.logos_percent);
        TextView levelTV = (TextView) contentView.findViewById(R.id.player_level);
        TextView scoreTV = (TextView) contentView.findViewById(R.id.player_score);
        TextView hintsSpentTV = (TextView) contentView.findViewById(R.id.hints_spent);

        TextView packTypeTV = (TextView) contentView.findViewById(R.id.pack_type_label);
        TableRow correctStreakRow = (TableRow) contentView.findViewById(R.id.correct_streak_row);
        TextView correctStreakTV = (TextView) contentView.findViewById(R.id
                .correct_streak);
        TableRow longestStreakRow = (TableRow) contentView.findViewById(R.id.longest_streak_row);
        TextView longestStreakTV = (TextView) contentView.findViewById(R.id
                .longest_streak);

        ListView typesList = (ListView) contentView.findViewById(R.id.pack_types_list);

        // This must run before the totals below are displayed, since it sets totalLogos and
        // hintsSpent.
        ArrayList<PackTypeStats> packTypes = getPackTypeStats();

        // With one pack type the list is hidden, and only the first entry's pack counts are shown,
        // as unlocked/total and completed/total.
        if (!Game.packTypesViewModel.hasMultiple()) {
            packTypeTV.setVisibility(View.GONE);
            typesList.setVisibility(View.GONE);
            // The list is empty when no pack types are returned, and then the pack rows stay as
            // the layout defines them.
            if (!packTypes.isEmpty()) {
                PackTypeStats pt = packTypes.get(0);
                TableRow packsRow = (TableRow) contentView.findViewById(R.id.unlocked_packs_row);
                packsRow.setVisibility(View.VISIBLE);
                TableRow unlockedRow = (TableRow) contentView.findViewById(R.id.completed_packs_row);
                unlockedRow.setVisibility(View.VISIBLE);
                ((LTextView) contentView.findViewById(R.id.unlocked_packs_label)).setText(getResources().getString(R.string.stats_unlocked_packs).replace("[pack_object_plural]", getResources().getString(R.string.pack_object_plural)));
                ((LTextView) contentView.findViewById(R.id.completed_packs_label)).setText(getResources().getString(R.string.stats_completed_packs).replace("[pack_object_plural]", getResources().getString(R.string.pack_object_plural)));
                ((TextView) contentView.findViewById(R.id.unlocked_packs)).setText(pt.unlockedCount + "/" + pt.packCount);
                ((TextView) contentView.findViewById(R.id.completed_packs)).setText(pt.completedCount + "/" + pt.packCount);
            }
        } else {
            // The "[pack_type_object]" placeholder in the section label is replaced by the
            // localized pack type word.
            packTypeTV.setText(ResourcesHelper.getString(R.string.stats_pack_type).replace("[pack_type_object]", ResourcesHelper.getString(R.string.pack_type_object)));
            PackTypeAdapter packTypeAdapter = new PackTypeAdapter(this, packTypes);
            typesList.setAdapter(packTypeAdapter);
        }

        logosSolvedTV.setText(User.getInstance().getSpStats().getLogosSolved() + "/" + totalLogos);
        // The percent is rounded to two decimals. 37 solved of 120 gives 0.30833 × 10000 = 3083.3,
        // which rounds to 3083 and divides by 100 to show "30.83%". With no logos and none solved,
        // 0/0 is NaN, Math.round returns 0 and "0.0%" appears.
        logosPercentTV.setText(Math.round((float) User.getInstance().getSpStats().getLogosSolved() /
                totalLogos * 10000f) / 100f + "%");
        levelTV.setText(User.getInstance().getSpStats().getLevel() + "");
        hintsSpentTV.setText(hintsSpent + "");

        // In multiple-choice mode the score is the number of logos solved and both streak rows are
        // made visible. Otherwise the stored score is shown and the streak rows keep their layout
        // visibility.
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            scoreTV.setText(User.getInstance().getSpStats().getLogosSolved() + "");
            longestStreakTV.setText(String.valueOf(User.getInstance().getSpStats().getMcLongestCorrectStreak()));
            longestStreakRow.setVisibility(View.VISIBLE);
            correctStreakTV.setText(String.valueOf(User.getInstance().getSpStats().getMcCorrectStreak()));
            correctStreakRow.setVisibility(View.VISIBLE);
        } else {
            scoreTV.setText(User.getInstance().getSpStats().getScore() + "");
        }

        View closeButton = contentView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return contentView;
    }

    /**
     * Adapter for the multi-type list. Each row shows one PackTypeStats entry, and rows are
     * recycled through a ViewHolder kept in the view's tag.
     */
    public static class PackTypeAdapter extends ArrayAdapter<PackTypeStats> {

        private Context context;
        private ArrayList<PackTypeStats> items;

        public PackTypeAdapter(Fragment fragment, ArrayList<PackTypeStats> data) {
            // The context comes from the fragment's activity, so the adapter must be built while
            // the fragment is attached.
            super(fragment.getActivity(), R.layout.item_pack_type_stats, data);
            context = fragment.getActivity();
            items = data;
        }

        public static class ViewHolder {
            public TextView nameView;
            public TextView unlockedView;
            public TextView completedView;
            public TextView answersView;
            public TextView percentView;
            public TextView answersLabelView;
            public TextView packsLabelView;
            public TextView unlockedLabelView;
            public TextView hintsView;
        }

        private void bindRow(PackTypeStats item, ViewHolder holder) {
            holder.nameView.setText(item.name);
            holder.unlockedView.setText(item.unlockedCount + "/" + item.packCount);
            holder.completedView.setText(item.completedCount + "/" + item.packCount);
            holder.answersView.setText(item.answersCount + "/" + item.logosCount);
            // Same two-decimal rounding as the overall percent: 15 answers of 40 logos gives 3750
            // / 100 = "37.5%".
            holder.percentView.setText(Math.round((float) item.answersCount /
                    item.logosCount * 10000f) / 100f + "%");
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                // The hints value and its label share one row of the layout, hidden together.
                ((View) holder.hintsView.getParent()).setVisibility(View.GONE);
            } else {
                holder.hintsView.setText(item.hintsUsed + "");
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view is inflated when none is offered for reuse or the offered one has no
            // holder; otherwise its holder is reused.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_pack_type_stats, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.pack_type_name);
                holder.unlockedView = (TextView) convertView.findViewById(R.id.unlocked_packs);
                holder.completedView = (TextView) convertView.findViewById(R.id
                        .completed_packs);
                holder.hintsView = (TextView) convertView.findViewById(R.id.type_hints);
                holder.answersLabelView = convertView.findViewById(R.id.answers_label);
                holder.packsLabelView = convertView.findViewById(R.id.type_unlocked_packs_label);
                holder.unlockedLabelView = convertView.findViewById(R.id.type_completed_packs_label);
                holder.answersView = convertView.findViewById(R.id.type_answers);
                holder.percentView = convertView.findViewById(R.id.type_percent);
                // Labels are filled only on inflation, since they do not depend on the row's item.
                // Each one replaces a placeholder with the localized plural word.
                holder.answersLabelView.setText(ResourcesHelper.getString(R.string.stats_answers).replace("[object_plural]", ResourcesHelper.getString(R.string.object_plural)));
                holder.packsLabelView.setText(ResourcesHelper.getString(R.string.stats_unlocked_packs).replace("[pack_object_plural]", ResourcesHelper.getString(R.string.pack_object_plural)));
                holder.unlockedLabelView.setText(ResourcesHelper.getString(R.string.stats_completed_packs).replace("[pack_object_plural]", ResourcesHelper.getString(R.string.pack_object_plural)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Values are bound on every call because a recycled view still shows a previous row's
            // item.
            PackTypeStats item = items.get(position);
            bindRow(item, holder);
            return convertView;
        }
    }
}
