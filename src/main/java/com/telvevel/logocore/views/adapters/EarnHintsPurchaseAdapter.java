/*
 * Shows store products in a list adapter. getView inflates each row once, caches its views in a
 * PurchaseViewHolder stored as the row's tag, and bindPurchaseItem fills them from the product.
 * When sales are on, a row shows EarnHintsAdapter.salesLabel and a boosted hint count. Tapping a
 * row plays a click sound, logs the product's SKU and starts a purchase through the store host.
 */
package com.telvevel.logocore.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.helpers.SoundManager;
import com.telvevel.logocore.helpers.analytics.EventLogger;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.CrashReporter;

import com.telvevel.logocore.R;
import app.resources.store.StoreHost;
import app.resources.store.StoreProduct;

import java.util.ArrayList;

/**
 * List adapter for store products. The context must be a FragmentActivity that also implements
 * StoreHost.StoreHostProvider, because the click handler casts it to both.
 */
public class EarnHintsPurchaseAdapter extends ArrayAdapter<StoreProduct> {

  private Context context;
  /**
   * Read by getView for each position; setItems swaps this reference.
   */
  private ArrayList<StoreProduct> items;

  public EarnHintsPurchaseAdapter(Context context, ArrayList<StoreProduct> items) {
    super(context, R.layout.earnHintsPurchaseItem, items);

    this.context = context;
    this.items = items;
    CrashReporter.logBreadcrumb("EarnHintsPurchaseAdapter", "Constructor");
  }

  /**
   * Sets every view on each bind because the row may be recycled from another product.
   */
  private void bindPurchaseItem(final StoreProduct item, final PurchaseViewHolder viewHolder) {

    viewHolder.icon.setImageResource(item.getIconResource());
    viewHolder.title.setText(item.getTitle());

    // The sale label view may be absent from the layout.
    if (viewHolder.salePrice != null) {

      if (Config.salesEnabled()) {
        String salesText = EarnHintsAdapter.salesLabel();

        viewHolder.salePrice.setText(salesText);
        viewHolder.salePrice.setVisibility(View.VISIBLE);
      } else {

        viewHolder.salePrice.setVisibility(View.GONE);
      }
    }

    if (Config.salesEnabled()) {

      // Remove Ads keeps its title. Other products show round(amount × multiplier) hints; for
      // example, 50 at a multiplier of 2 gives "100Hints".
      if (!item.getTitle().equals("Remove Ads")) {
        viewHolder.title.setText((int) Math.round(item.getAmount() * Config.sales_multiplier) + "Hints");
      } else {
        viewHolder.title.setText(item.getTitle());
      }
    }

    viewHolder.price.setText(item.getPrice());
    // The lambda captures this row's product, so a recycled row gets a new listener on each bind.
    viewHolder.root.setOnClickListener(v -> {
      SoundManager.getInstance().playSound(R.raw.clickSound);
      EventLogger.logEventParam((FragmentActivity) context, "store_item_click", "item", item.getSku());
      ((StoreHost.StoreHostProvider) context).getStoreHost().purchase(item, "store");
    });
  }

  @Override public View getView(int position, View convertView, final ViewGroup parent) {

    PurchaseViewHolder viewHolder;

    // A null convertView means no row to reuse, so the views are looked up once and kept in the
    // tag.
    if (convertView == null) {
      LayoutInflater inflater =
          (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      convertView = inflater.inflate(R.layout.earnHintsPurchaseItem, parent, false);

      viewHolder = new PurchaseViewHolder();
      viewHolder.root = (RelativeLayout) convertView;

      viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
      viewHolder.title = (TextView) convertView.findViewById(R.id.title);
      viewHolder.salePrice = (TextView) convertView.findViewById(R.id.saleLabel);
      viewHolder.price = (TextView) convertView.findViewById(R.id.price);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (PurchaseViewHolder) convertView.getTag();
    }

    final StoreProduct item = items.get(position);

    bindPurchaseItem(item, viewHolder);

    return convertView;
  }

  /**
   * Replaces the list reference instead of copying into it, then redraws.
   */
  public void setItems(ArrayList<StoreProduct> items) {
    this.items = items;

    notifyDataSetChanged();
  }

  /**
   * Plain view cache; salePrice is null when the layout has no sale label.
   */
  public static class PurchaseViewHolder {

    public RelativeLayout root;
    public ImageView icon;
    public TextView title;
    public TextView salePrice;
    public TextView price;
  }
}
