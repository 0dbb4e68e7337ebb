/*
 * A full-screen DialogFragment that lists the apps in an OurAppsData in a ListView, with a close
 * button. newInstance stores the data in the fragment's arguments and onCreate reads it back, so
 * the fragment must be built through newInstance. onCreateView sends a show event and wires up the
 * close button and the list. A row click launches an installed app or opens its market page with a
 * referrer, then records a click event if a helper was set.
 */
package ca.lanrator.crosspromote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import ca.lanrator.crosspromote.data.AppItem;
import ca.lanrator.crosspromote.data.OurAppsData;
import ca.lanrator.utils.IAnalyticsHelper;
import ca.lanrator.utils.Utils;

import com.telvevel.utils.R;

public class OurAppsDialog extends DialogFragment {
	/**
	 * This is restored from the arguments in onCreate, so the framework can rebuild it when the
	 * fragment is recreated. The analytics helper lives only in its field and is not kept in the
	 * arguments.
	 */
	private OurAppsData ourAppsData;
	private IAnalyticsHelper analyticsHelper;
	
	public void setAnalyticsHelper(IAnalyticsHelper analytics) {
		analyticsHelper = analytics;
	}
	
	public IAnalyticsHelper getAnalyticsHelper() {
		return analyticsHelper;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.OurAppsDialog);
        // getArguments() is null unless the fragment was built through newInstance or given
        // arguments some other way. The "data" key must match the one newInstance writes.
        ourAppsData = (OurAppsData) getArguments().getSerializable("data");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is embedded as a view instead of being shown as a
        // dialog, and window sizing is skipped in that case.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // This is done in onStart because the dialog's window exists by then. MATCH_PARENT in
            // both directions makes the dialog fill the screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.OurAppsAnimation);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.our_apps_fragment, container, false);
        final Context context = getActivity();

        // The show event fires each time the view is created, so a rebuilt view counts again.
        if (analyticsHelper != null) {
        	analyticsHelper.sendEvent("CP Our Apps", "Show");
        }

        Button closeBtn = (Button) root.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        OurAppsListAdapter appsListAdapter = new OurAppsListAdapter(context, ourAppsData.getAppsList());
        ListView listView = (ListView) root.findViewById(R.id.list);
        listView.setAdapter(appsListAdapter);
        
        AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Positions match the adapter because both read ourAppsData.getAppsList().
        		AppItem app = ourAppsData.getAppsList().get(position);
        		app.checkInstalled(context);
                if (app.isInstalled()) {
                    Utils.launchApp(context, app.getPackageName());
                } else {
                    // This matches the exit dialog's referrer except that the source is
                    // cp_our_apps. The separators are percent-encoded so the pair stays one value.
                    String extra = "referrer=utm_source%3Dcp_our_apps%26utm_medium%3D" + context.getPackageName();
                    CrossPromoteHelper.market.open(context, app.getPackageName(), extra);
                }
                if (analyticsHelper != null) {
                    analyticsHelper.sendEvent("CP Our Apps", "Click", app.getPackageName());
                }
        	}
        };
        listView.setOnItemClickListener(clickHandler);

        return root;
    }
    
    public static OurAppsDialog newInstance(OurAppsData data) {
        OurAppsDialog dialog = new OurAppsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        dialog.setArguments(bundle);
        return dialog;
    }

}
