/*
 * Lists logos as recycled rows. getView reuses a LogoItemHolder kept in the row's tag, loads a
 * thumbnail whose URL depends on solved state, and sets the solved badge, background and star
 * rating. It also shares a minimum row height through the static
 * LayoutConfig.logos_item_min_height. Until some row's image has been laid out with a positive
 * height, each bind adds a one-shot layout listener to record that height; after that, each bind
 * applies the stored value.
 */
package com.telvevel.logocore.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvevel.logocore.helpers.image.ImageDisplayHelper;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.LogoImageSizes;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class LogoListAdapter extends ArrayAdapter<Logo> {

   private static final String logTag = LogoListAdapter.class.getSimpleName();

   public LogoListAdapter(Context context, ArrayList<Logo> items) {
      super(context, R.layout.logoListItem, items);
   }

   @Override public View getView(int position, View convertView, ViewGroup parent) {
      Context context = getContext();

      View v = convertView;
      LogoItemHolder viewHolder;

      // Taken from the list given to the superclass.
      Logo item = getItem(position);

      if (v == null) {
         LayoutInflater inflater =
             (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         v = inflater.inflate(R.layout.logoListItem, parent, false);

         viewHolder = new LogoItemHolder(v);
         v.setTag(viewHolder);
      } else {
         viewHolder = (LogoItemHolder) v.getTag();
      }

      // Thumbnail size is fixed; the URL differs between solved and unsolved logos.
      ImageDisplayHelper.displayImage(item.getImageUrlBySolved(), viewHolder.logoImage, LogoImageSizes.thumbSize);

      // Solved rows show the badge and the solved background; the container may be absent from the
      // layout.
      if (item.isSolved()) {

         viewHolder.solvedBadge.setVisibility(View.VISIBLE);

         if (viewHolder.container != null) {
            viewHolder.container.setBackgroundResource(R.drawable.solvedItemBackground);
         }

      } else {
         viewHolder.solvedBadge.setVisibility(View.GONE);

         if (viewHolder.container != null) {
            viewHolder.container.setBackgroundResource(R.drawable.unsolvedItemBackground);
         }
      }

      // A rating of 0 clears the icon. Values outside 0 to 3 leave whatever icon the recycled row
      // already showed.
      if (viewHolder.ratingIcon != null) {
        switch (item.getRating()) {
          case 0:
            viewHolder.ratingIcon.setImageDrawable(null);
            break;
          case 1:
            viewHolder.ratingIcon.setImageResource(R.drawable.ratingOneStar);
            break;
          case 2:
            viewHolder.ratingIcon.setImageResource(R.drawable.ratingTwoStars);
            break;
          case 3:
            viewHolder.ratingIcon.setImageResource(R.drawable.ratingThreeStars);
            break;
        }
      }

     // Measure the logo image once and reuse its height as the minimum height of later items
      int minHeight = LayoutConfig.logos_item_min_height;

      // Zero or less means no height has been recorded yet.
      if (minHeight <= 0) {

        viewHolder.logoImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            // Removes itself so each registration runs only once.
            viewHolder.logoImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int imageHeight = viewHolder.logoImage.getHeight();
            // A zero height leaves the shared value unset, so the next bind registers another
            // listener.
            if (imageHeight > 0) {
              LayoutConfig.logos_item_min_height = imageHeight;
            }
            LogHelper.logDebug(logTag, "Logo Image height: " + viewHolder.logoImage.getHeight());
          }
        });
      } else {
        viewHolder.logoImage.setMinimumHeight(minHeight);
      }

      return v;
   }

  /**
   * Caches the row's views; container and ratingIcon may be null when the layout lacks them.
   */
  public static class LogoItemHolder {

    public LinearLayout container;
    public ImageView ratingIcon;
    public ImageView logoImage;
    public ImageView solvedBadge;

    public LogoItemHolder(View view) {

      container = (LinearLayout) view.findViewById(R.id.logoContainer);
      ratingIcon = (ImageView) view.findViewById(R.id.ratingIcon);
      logoImage = (ImageView) view.findViewById(R.id.logoImage);
      solvedBadge = (ImageView) view.findViewById(R.id.solvedBadge);
    }
  }
}
