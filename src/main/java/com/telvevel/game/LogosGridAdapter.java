/*
 * Binds a list of Logo objects to grid cells. Each cell shows a thumbnail loaded asynchronously
 * through the shared ImageLoader, a solved marker with a matching background, and a rating badge
 * for ratings 1 to 3. Views are reused through a ViewHolder kept in each cell's tag.
 */
package com.telvevel.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvevel.icongame.R;
import com.telvevel.models.Logo;
import com.telvevel.utils.LogoImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LogosGridAdapter extends BaseAdapter {

    private Activity activity;

    private ArrayList<Logo> logosList;

    public LogosGridAdapter(Activity activity, ArrayList<Logo> logosList) {
        this.activity = activity;
        this.logosList = logosList;
    }

    @Override
    public int getCount() {
        return logosList.size();
    }

    /**
     * The item for a position is the logo's name, not the Logo object.
     */
    @Override
    public String getItem(int position) {
        return logosList.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // No stable ids are provided; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new cell is inflated only when there is no recycled view. A recycled cell gets its
        // child views back from the tag instead of calling findViewById again.
        if (convertView == null) {

            convertView = activity.getLayoutInflater().inflate(R.layout.logos_grid_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.rating_background = (LinearLayout) convertView.findViewById(R.id.logo_item_background);

            viewHolder.rating = (ImageView) convertView.findViewById(R.id.grid_item_rating);
            viewHolder.logo_image = (ImageView) convertView.findViewById(R.id.grid_logo_image);
            viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.griditemviewcheckbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Logo logo = logosList.get(position);

        // Loading Image
        ImageLoader.getInstance().displayImage(logo.getImageUrlBySolved(), viewHolder.logo_image, LogoImageSize.THUMB);

        // Both branches set the marker and background, because a recycled cell still carries the
        // previous logo's state.
        if (logo.isSolved()) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.rating_background.setBackgroundResource(R.drawable.bg_pack_logos_grid_item_solved);
        } else {
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.rating_background.setBackgroundResource(R.drawable.bg_pack_logos_grid_item);
        }

        // Setting rating
        switch (logo.getRating()) {
            case 0:
                    viewHolder.rating.setImageDrawable(null);
                break;
            case 1:
                    viewHolder.rating.setImageResource(R.drawable.rating_1);
                break;
            case 2:
                    viewHolder.rating.setImageResource(R.drawable.rating_2);
                break;
            case 3:
                    viewHolder.rating.setImageResource(R.drawable.rating_3);
                break;

        }

        return convertView;
    }

    /***** Holds the Views ****/
    public static class ViewHolder
    {
        public LinearLayout rating_background;

        public ImageView rating;
        public ImageView logo_image;
        public ImageView checkbox;
    }
}
