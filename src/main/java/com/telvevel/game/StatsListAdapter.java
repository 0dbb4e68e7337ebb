/*
 * Turns a list of per-region stats rows into list item views. Recycled rows are reused through a
 * ViewHolder kept in each view's tag, and each row fills six text fields with counts, fractions
 * and a rounded solve percentage.
 */
package com.telvevel.game;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.utils.Dialogs;

import java.util.ArrayList;

public class StatsListAdapter extends ArrayAdapter<Dialogs.StatsDialog.TypesStats> {
    /**
     * The fragment's activity at construction time, so the fragment must be attached when the
     * adapter is built; it is used only to get the layout inflater.
     */
    private Context context;
    /**
     * The same list passed to the superclass; getView reads rows from it by position.
     */
    private ArrayList<Dialogs.StatsDialog.TypesStats> statsList;

    public StatsListAdapter(Fragment fr, ArrayList<Dialogs.StatsDialog.TypesStats> s_list) {
        super(fr.getActivity(), R.layout.stats_item, s_list);
        this.context = fr.getActivity();
        statsList = s_list;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        ViewHolder view_holder;
        // A recycled view without a holder tag is treated like a missing one and inflated anew.
        if (v == null || v.getTag() == null) {
            // create view
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.stats_item, parent, false);

            // create view holder
            view_holder = new ViewHolder();
            view_holder.name = ((TextView) v.findViewById(R.id.stats_region));
            view_holder.packs_unlocked = ((TextView) v.findViewById(R.id.stats_packs_unlocked));
            view_holder.packs_complete = ((TextView) v.findViewById(R.id.stats_packs_complete));
            view_holder.solved = ((TextView) v.findViewById(R.id.stats_solved));
            view_holder.solved_percent = ((TextView) v.findViewById(R.id.stats_solved_percent));
            view_holder.hints_used = ((TextView) v.findViewById(R.id.stats_hints_used));

            // set it in the view
            v.setTag(view_holder);
        }
        else {
            // recover view holder
            view_holder = (ViewHolder) v.getTag();
        }

        // get the stats item
        Dialogs.StatsDialog.TypesStats stats_item = statsList.get(pos);

        // render the stats item
        renderItem(stats_item, view_holder);

        return v;
    }

    /**
     * The percentage is solved divided by items, times 10000, rounded, then divided by 100. So 7
     * of 9 gives 7777.78, which rounds to 7778 and shows as "77.78%", while 1 of 2 shows "50.0%".
     * With zero items and zero solved the division gives NaN, which Math.round turns into 0, shown
     * as "0.0%".
     */
    private void renderItem(Dialogs.StatsDialog.TypesStats stats_item, ViewHolder view_holder) {
        view_holder.name.setText(stats_item.region);
        view_holder.packs_unlocked.setText(stats_item.packs_unlocked_count + "/" + stats_item.packs_count);
        view_holder.packs_complete.setText(stats_item.packs_completed_count + "/" + stats_item.packs_count);
        view_holder.solved.setText(stats_item.solved+"/"+stats_item.items_count);
        // percentage rounded to two decimals
        view_holder.solved_percent.setText(Math.round((float)stats_item.solved/(float) stats_item.items_count*10000)/100.0F +"%");
        view_holder.hints_used.setText(""+stats_item.hints_used);
    }

    /**
     * Caches the six TextViews of one row so getView looks them up only once per inflated view.
     */
    static public class ViewHolder {
        public TextView name, packs_unlocked, packs_complete, solved, solved_percent, hints_used;
    }
}
