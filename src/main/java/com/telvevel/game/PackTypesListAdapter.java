/*
 * Builds the pack type item views and picks one of two item layouts by Config.types_layout: value
 * 2 gives the drawer row, value 3 the fuller types row. Both paths reuse a passed convertView
 * through a holder kept in its tag and look up the PackType by position in the list given to the
 * constructor. They fill in the name, the image through Universal Image Loader, a notification
 * badge, and a progress value from Game.answers and Game.packs. Only the types row also picks a
 * colored background drawable by name and sizes a progress bar by layout weight.
 */
package com.telvevel.game;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.models.Config;
import com.telvevel.models.Game;
import com.telvevel.models.PackType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PackTypesListAdapter extends ArrayAdapter<PackType> {
    private Context context;
    private ArrayList<PackType> typesList;


    /**
     * The activity context serves for inflating rows and for resource lookups. The list is kept so
     * that a position can be resolved to its PackType.
     */
    public PackTypesListAdapter(Fragment fragment, ArrayList<PackType> typesList) {
        super(fragment.getActivity(), R.layout.pack_types_list_item, typesList);
        this.context = fragment.getActivity();
        this.typesList = typesList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (Config.types_layout == 2) {
            return this.getDrawerView(position, convertView, parent);
        }
        else if (Config.types_layout == 3) {
            return this.getTypesView(position, convertView, parent);
        }

        return null;
    }

    public View getDrawerView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        final  ViewDHolder holder;

        // The holder keeps findViewById to once per inflated row. A recycled row carries its
        // holder in the tag, and that holder's type must match the layout of this path.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.pack_types_drawer_list_item, parent, false);

            // well set up the ViewHolder
            holder = new ViewDHolder();
            holder.item = (RelativeLayout) convertView.findViewById(R.id.type_item_view);
            holder.name = (TextView) convertView.findViewById(R.id.type_name);
            holder.notif_count = (TextView) convertView.findViewById(R.id.type_notif_count);
            holder.count = (TextView) convertView.findViewById(R.id.type_count);
            holder.image = (ImageView) convertView.findViewById(R.id.type_image_view);

            convertView.setTag(holder);
        } else {
            // just use the viewHolder
            holder = (ViewDHolder) convertView.getTag();
        }

        PackType type = this.typesList.get(position);

        // The ImageLoader call binds the URL to the ImageView and loads the image asynchronously.
        ImageLoader.getInstance().displayImage(type.getImageUrl(), holder.image);

        holder.name.setText(type.getName());
        // The drawer row keeps the count hidden even though its text is set below.
        holder.count.setVisibility(View.GONE);
        int notifCount = type.getNotificationsCount();
        // The badge shows only for a positive count. A zero count hides it, so a recycled row
        // doesn't keep an old badge.
        if (notifCount > 0) {
            holder.notif_count.setVisibility(View.VISIBLE);
            holder.notif_count.setText("" + notifCount);
        }
        else {
            holder.notif_count.setVisibility(View.GONE);
        }

        int answersCount = Game.answers.getTypeAnswersCount(type.getTid());
        int logosCount = Game.packs.getTypeLogoCount(type.getTid());
        // The float division avoids integer truncation before the scaling: 3 answers of 8 logos
        // gives 37.5, which the cast turns into 37.
        int progress = (int) ((float)answersCount/(float)logosCount * 100);
        holder.count.setText("" + progress + "%");

        return convertView;
    }




    public View getTypesView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        final  ViewTHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.pack_types_list_item, parent, false);

            // well set up the ViewHolder
            holder = new ViewTHolder();
            holder.item = (RelativeLayout) convertView.findViewById(R.id.type_item_view);
            holder.wrapper = (RelativeLayout) convertView.findViewById(R.id.type_item_wrapper);
            holder.image = (ImageView) convertView.findViewById(R.id.type_image_view);
            holder.name = (TextView) convertView.findViewById(R.id.type_name);
            holder.notif_count = (TextView) convertView.findViewById(R.id.type_notif_count);
            holder.progress = (TextView) convertView.findViewById(R.id.type_progress_value);
            holder.count = (TextView) convertView.findViewById(R.id.type_count);
            holder.progress_indicater = (View) convertView.findViewById(R.id.type_progress_indicator);
            holder.button = (TextView) convertView.findViewById(R.id.type_play);

            convertView.setTag(holder);
        } else {
            // just use the viewHolder
            holder = (ViewTHolder) convertView.getTag();
        }

        PackType type = this.typesList.get(position);

        if (!type.getColor().isEmpty()) {
            // The drawable name is built from the type's color, so a color "red" looks for
            // bg_pack_types_list_item_red. getIdentifier returns 0 when there is no such drawable,
            // and then the default background is used.
            int resId = context.getResources().getIdentifier("bg_pack_types_list_item_" + type.getColor(), "drawable", context.getPackageName());
            if (resId <= 0) {
                resId = R.drawable.bg_pack_types_list_item;
            }
            // The padding is read before the background is set because a background drawable can
            // replace the view's padding. The top value is then applied to all four sides.
            int padding = holder.wrapper.getPaddingTop();
            holder.wrapper.setBackgroundResource(resId);
            holder.wrapper.setPadding(padding, padding, padding, padding);
        }
        else {
            int padding = holder.wrapper.getPaddingTop();
            holder.wrapper.setBackgroundResource(R.drawable.bg_pack_types_list_item);
            holder.wrapper.setPadding(padding, padding, padding, padding);
        }



        // Without an image the view is hidden, so a recycled row doesn't show the previous type's
        // picture.
        if (type.hasImage())  {
            ImageLoader.getInstance().displayImage(type.getImageUrl(), holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }
        else {
            holder.image.setVisibility(View.GONE);
        }

        holder.name.setText(type.getName());


        int notifCount = type.getNotificationsCount();
        if (notifCount > 0) {
            holder.notif_count.setVisibility(View.VISIBLE);
            holder.notif_count.setText("" + notifCount);
        }
        else {
            holder.notif_count.setVisibility(View.GONE);
        }

        int answersCount = Game.answers.getTypeAnswersCount(type.getTid());
        int logosCount = Game.packs.getTypeLogoCount(type.getTid());
        int progress = (int) ((float)answersCount/(float)logosCount * 100);
        holder.progress.setText("" + progress + "%");
        holder.count.setText("" + answersCount + "/" + logosCount);

        // Zero width plus a weight equal to the percentage makes the indicator's width come from
        // its weight within the parent LinearLayout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, progress);
        holder.progress_indicater.setLayoutParams(param);

        // The full-style background applies once answers reach or exceed the logo count.
        if (answersCount >= logosCount) {
            holder.progress_indicater.setBackgroundResource(R.drawable.bg_type_progress_indicator_full);
        }
        else {
            holder.progress_indicater.setBackgroundResource(R.drawable.bg_type_progress_indicator);
        }


        return convertView;
    }

    /**
     * Holder for the types row layout; its fields are filled once when the row is inflated.
     */
    public static class ViewTHolder {

        public RelativeLayout item;
        public ImageView image;
        public RelativeLayout wrapper;
        public TextView name;
        public TextView notif_count;
        public TextView count;
        public TextView progress;
        public View progress_indicater;
        public TextView button;

    }

    /**
     * Holder for the drawer row layout, with only the views that row uses.
     */
    public static class ViewDHolder {

        public RelativeLayout item;
        public ImageView image;
        public TextView name;
        public TextView notif_count;
        public TextView count;


    }


}
