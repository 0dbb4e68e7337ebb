/*
 * Feeds the exit dialog's grid with one cell per AppItem, showing an icon loaded by URL through
 * the shared ImageLoader and the app's name. The adapter reads the list it was given by position,
 * so the list must not change without the grid being told. Cells are inflated once and then
 * recycled; a ViewHolder kept as each view's tag holds the icon and name views, so later binds
 * skip the lookups. The icon size is worked out again on every bind from the grid's current width
 * and column count.
 */
package ca.lanrator.crosspromote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import ca.lanrator.crosspromote.data.AppItem;

import com.telvevel.utils.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExitDialogGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppItem> appsList;
    private String textColor;

    public ExitDialogGridAdapter(Context ctx, ArrayList<AppItem> apps, String txtColor) {
        context = ctx;
        appsList = apps;
        textColor = txtColor;
    }

    @Override
    public int getCount() {
        return appsList.size();
    }

    @Override
    public Object getItem(int idx) {
        return appsList.get(idx);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;

        // Only a fresh inflation creates a holder. A recycled convertView already carries the
        // holder set as its tag, which is why the tag is read back after both branches.
        if (convertView == null) {
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.exit_dialog_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) gridView.findViewById(R.id.icon);
            holder.name = (TextView) gridView.findViewById(R.id.name);
            gridView.setTag(holder);

        } else {
            gridView = (View) convertView;
        }

        ViewHolder holder = (ViewHolder) gridView.getTag();
        AppItem app = appsList.get(position);
        
        // size the icon to the column width
        int numColumns = 4;  // default for older devices
        if (Build.VERSION.SDK_INT >= 11) {
        	// The parent is cast to GridView, so this adapter only works inside a GridView.
        	numColumns = ((GridView) parent).getNumColumns();
        }
        int gridWidth = ((GridView) parent).getWidth();
        // gridWidth / numColumns is integer division, so the floor acts on a number that is
        // already whole. For example, width 410 with 4 columns gives 102, and 0.9 × 102 = 91.8 is
        // cast to 91 pixels for both sides, which leaves a margin in each cell.
        int iconSize = (int) (0.9 * (int) Math.floor(gridWidth / numColumns));
        ViewGroup.LayoutParams lparams = holder.icon.getLayoutParams();
        lparams.width = iconSize;
        lparams.height = iconSize;
        holder.icon.setLayoutParams(lparams);
        
        // use image loader to display icon
        ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.icon);

        holder.name.setText(app.getName());
        // A null colour keeps the layout's colour. A string that Color.parseColor rejects is
        // logged and also leaves the current colour in place.
        if (textColor != null) {
            try {
                holder.name.setTextColor(Color.parseColor(textColor));
            } catch (Exception e) {
                CrossPromoteHelper.logE("Exit Dialog Item: Cannot parse text color: " + textColor);
            }
        }

        return gridView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
