/*
 * A RelativeLayout that inflates the exit dialog layout into itself and fills it from an
 * ExitDialogData through load. load sets up the optional title, the grid's column count and an
 * ExitDialogGridAdapter, then installs a click handler. A click refreshes the chosen app's install
 * state, then either launches the app if it is installed or opens its market page with a referrer
 * naming this host package. It then sends an analytics event if a helper was set.
 */
package ca.lanrator.crosspromote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.lanrator.crosspromote.data.AppItem;
import ca.lanrator.crosspromote.data.ExitDialogData;
import ca.lanrator.utils.IAnalyticsHelper;
import ca.lanrator.utils.Utils;

import com.telvevel.utils.R;

public class ExitDialogView extends RelativeLayout {
	public static final String TAG = "ConfirmExitAppsView";
	protected IAnalyticsHelper analyticsHelper;

    public ExitDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ExitDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExitDialogView(Context context) {
        super(context);
        init(null);
    }
    
    /**
     * The context is cast to Activity, so this view can only be built with an Activity context.
     * Every constructor routes here, and attrs is not used.
     */
    private void init(AttributeSet attrs) {
        ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.exit_dialog_view, this, true);
    }
    
    /**
     * This is optional, and it is read only when a cell is clicked, so it can be set before or
     * after load.
     */
    public void setAnalyticsHelper(IAnalyticsHelper analytics) {
    	analyticsHelper = analytics;
    }
    
    public void load(final ExitDialogData exitDialogData) {
        TextView title = (TextView) findViewById(R.id.title);
        GridView appsGrid = (GridView) findViewById(R.id.grid);

        // A null title hides the title view entirely. A colour string that Color.parseColor
        // rejects is logged, and the layout's colour stays.
        if (exitDialogData.getTitle() != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(exitDialogData.getTitle());
            String txt_color = exitDialogData.getTitleColor();
            if (txt_color != null) {
                try {
                    title.setTextColor(Color.parseColor(txt_color));
                } catch (Exception e) {
                    CrossPromoteHelper.logE("Cannot parse text color: " + txt_color);
                }
            }
        } else {
            title.setVisibility(View.GONE);
        }

        // On devices older than API 11 the grid keeps the column count from the layout.
        if (Build.VERSION.SDK_INT >= 11) {
        	appsGrid.setNumColumns(exitDialogData.getNumColumns());
        }
        
        ExitDialogGridAdapter adapter = new ExitDialogGridAdapter(getContext(), exitDialogData.getAppsList(),
                exitDialogData.getTextColor());
        appsGrid.setAdapter(adapter);

        AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The item is looked up by position in the same list the adapter shows, so click
        		// positions match the cells.
        		AppItem app = exitDialogData.getAppsList().get(position);
                Context context = getContext();
                // Installation is checked again on every click, because the app may have been
                // installed or removed since the list was built.
                app.checkInstalled(context);
                if (app.isInstalled()) {
                    Utils.launchApp(context, app.getPackageName());
                } else {
                    // The referrer's inner separators are percent-encoded so that source and
                    // medium travel together as a single value. The medium is this host app's
                    // package name.
                    String extra = "referrer=utm_source%3Dcp_exit_dialog%26utm_medium%3D" + context.getPackageName();
                    CrossPromoteHelper.market.open(context, app.getPackageName(), extra);
                }
                if (analyticsHelper != null) {
                    analyticsHelper.sendEvent("CP Exit Dialog", "Click", app.getPackageName());
                }   
        	}
        };
        appsGrid.setOnItemClickListener(clickHandler);
    }
 }
