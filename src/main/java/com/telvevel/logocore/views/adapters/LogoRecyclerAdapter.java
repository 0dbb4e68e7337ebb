/*
 * Backs a logo pager RecyclerView. When ConfigManager enables infinite scroll, getItemCount
 * reports a thousand copies of the list, and wrapPosition maps each adapter position back onto a
 * logo by modulo. onBindViewHolder, getItemId and the previous/next checks use that same config.
 * The constructor's infiniteScroll flag only chooses which holder class onCreateViewHolder builds.
 * Every created holder is kept so unbindAllViewHolders can release them all, while onViewRecycled
 * releases each one as it is recycled.
 */
package com.telvevel.logocore.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.views.LogoDailyViewHolder;
import com.telvevel.logocore.views.LogoPagerFragment;

import com.telvevel.logocore.R;

import java.util.ArrayList;

public class LogoRecyclerAdapter extends RecyclerView.Adapter<LogoViewHolder> {

  private ArrayList<Logo> logos;
  /**
   * Every holder ever created is added here, and none is removed.
   */
  private ArrayList<LogoViewHolder> holders;

  public FragmentActivity activity;
  /**
   * Separate from the ConfigManager setting; it only picks LogoDailyViewHolder over
   * LogoViewHolder.
   */
  private boolean infiniteScroll;
  public LogoPagerFragment listener;

  public LogoRecyclerAdapter(FragmentActivity activity, ArrayList<Logo> items, LogoPagerFragment listener, boolean infiniteScroll) {
    this.activity = activity;
    this.logos = items;
    this.listener = listener;
    this.holders = new ArrayList<>();
    this.infiniteScroll = infiniteScroll;
  }

  /**
   * With infinite scroll, 20 logos and position 1045 give 1045 % 20 = 5. An empty list yields a
   * count of 0, so no position reaches the modulo.
   */
  private int wrapPosition(int position) {

    int wrappedPosition = position;

    if (ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
      wrappedPosition = position % logos.size();
    }

    return wrappedPosition;
  }

  @Override public void onBindViewHolder(@NonNull LogoViewHolder holder, int position) {

    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "onBindViewHolder called");
    int wrappedPos = wrapPosition(position);
    LogHelper.logDebug("LogoRecyclerAdapter", "onBindViewHolder ----- " + logos.get(wrappedPos).getName() + " -----");
    // The holder gets the wrapped index, not the raw adapter position.
    holder.onBindView(logos.get(wrappedPos), wrappedPos);
  }

  /**
   * With infinite scroll there is always a previous item; otherwise only positions 1 and up have
   * one.
   */
  public boolean hasPrevItem(int position) {

    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "hasPrevItem");

    return (position - 1) >= 0 || ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled();
  }

  @Override
  public int getItemCount() {

    if (ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
      // With infinite scroll the list is repeated many times; positions are wrapped back onto the logos
      return logos.size() * 1000;
    } else {
      return logos.size();
    }
  }

  @Override
  public long getItemId(int position) {
    // Repeated copies of a logo share the same id, its index in logos.
    return wrapPosition(position);
  }

  @NonNull @Override public LogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    LogHelper.logDebug("LogoRecyclerAdapter", "onCreateViewHolder ---- ");

    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "onCreateViewHolder called before");
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.logoPagerItem, parent, false);

    LogoViewHolder holder;

    if (infiniteScroll) {
      holder = new LogoDailyViewHolder(activity, itemView, listener);
    } else {
      holder = new LogoViewHolder(activity, itemView, listener);
    }

    // Kept so unbindAllViewHolders can reach holders that are not currently bound.
    holders.add(holder);
    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "onCreateViewHolder called after");
    return holder;
  }

  /**
   * With 5 logos and no infinite scroll, position 3 has a next item and position 4 does not.
   */
  public boolean hasNextItem(int position) {
    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "hasNextItem");

    return (logos.size() > position + 1) || ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled();
  }

  @Override
  public void onViewRecycled(@NonNull LogoViewHolder holder) {
    super.onViewRecycled(holder);

    // Lets the holder release what it bound before the view is reused.
    holder.onViewUnbound();
  }

  /**
   * Unbinds every holder created so far, including ones already unbound by recycling.
   */
  public void unbindAllViewHolders() {

    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "unbindAllViewHolders called before");

    for (LogoViewHolder holder : holders) {

      if (holder != null) {
        holder.onViewUnbound();
      }
    }
    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "unbindAllViewHolders called after");
  }

  /**
   * Replaces the list reference and redraws every position.
   */
  public void setLogos(ArrayList<Logo> items) {

    CrashReporter.logBreadcrumb("LogoRecyclerAdapter", "updateData");
    this.logos = items;
    notifyDataSetChanged();
  }
}
