/*
 * Lists pack types as badge cells in a RecyclerView, ordered once at construction: complete types
 * first, then by completed pack count, highest first. Each bind reads the pack totals, completed
 * counts and the badge URL for that type's current completion, so the text and images follow game
 * state at bind time while the order stays fixed.
 */
package com.telvevel.logocore.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;

import com.telvevel.logocore.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackTypeAdapter extends RecyclerView.Adapter<PackTypeAdapter.PackTypeViewHolder> {

    private ArrayList<PackType> packTypes;

    /**
     * The given list is sorted in place, so the caller's list is reordered too.
     */
    public PackTypeAdapter(@NonNull Context context, ArrayList<PackType> packTypes) {
        super();
        this.packTypes = packTypes;
        sortByCompletion();
    }

    /**
     * Example: A complete with 3 packs done, B incomplete with 5, C incomplete with 2 sorts to A,
     * B, C. Types equal on both keys keep their order, since Collections.sort is stable.
     */
    private void sortByCompletion() {
        //Sort by: complete first, then by completed packs count desc
        Collections.sort(packTypes, new Comparator<PackType>() {
            @Override
            public int compare(PackType t0, PackType t1) {
                boolean t0Comp = t0.isComplete();
                boolean t1Comp = t1.isComplete();
                if (t0Comp && !t1Comp) {
                    return -1;
                } else if (!t0Comp && t1Comp) {
                    return 1;
                } else {
                    Integer count1 = Game.packs.getCompletedPacksCountByType(t0.getTid());
                    Integer count2 = Game.packs.getCompletedPacksCountByType(t1.getTid());
                    // Comparing count2 to count1 reverses the natural order, which makes the order
                    // descending.
                    return count2.compareTo(count1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return packTypes.size();
    }

    @Override
    public void onBindViewHolder(final PackTypeViewHolder holder, int position) {
        PackType type = packTypes.get(position);

        holder.nameView.setText(type.getName());

        // Total and completed counts are read fresh on each bind; "3/10" means 3 of 10 packs in
        // this type are complete.
        List<Pack> allPacks = Game.packs.getPacksListByType(type.getTid());
        int totalCount = allPacks.size();
        int completedCount = Game.packs.getCompletedPacksCountByType(type.getTid());

        // With no packs, the count text is cleared during this bind.
        if (totalCount > 0) {
            holder.countView.setText(completedCount + "/" + totalCount);
        } else {
            holder.countView.setText("");
        }

        // The badge URL depends on the type's completion, so a rebind after progress can load a
        // different image into the same view.
        ImageLoader.getInstance().displayImage(type.getBadgeImageUrlByCompletion(), holder.badgeView);
    }

    @Override
    public PackTypeAdapter.PackTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pack_type_badge_item, parent, false);
        return new PackTypeViewHolder(view);
    }

    /**
     * Caches the three child views once, so binds skip repeated findViewById calls.
     */
    public class PackTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, countView;
        public ImageView badgeView;

        public PackTypeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.pack_type_name);
            countView = (TextView) itemView.findViewById(R.id.pack_type_count);
            badgeView = (ImageView) itemView.findViewById(R.id.pack_type_badge);
        }
    }
}
