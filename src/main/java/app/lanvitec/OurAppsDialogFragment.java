/*
 * Shows the full list of promoted apps in a full-screen dialog built from an OurAppsConfig passed
 * through the fragment arguments. newInstance stores the config, onCreate reads it back, and
 * onCreateView binds it to an AppListAdapter. A row tap launches an installed app or passes its
 * package and a referrer to the helper's store. An optional EventLogger records the dialog opening
 * and each tap.
 */
package app.lanvitec;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.lanvitec.model.AppInfo;
import app.lanvitec.model.OurAppsConfig;
import app.utils.AppUtils;
import app.utils.event.EventLogger;
import lib.crosspromote.R;

public class OurAppsDialogFragment extends DialogFragment {

	private OurAppsConfig appList;
	private EventLogger listener;

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.OurAppsDialogTheme);
		// Expects the arguments set by newInstance; if the fragment is created any other way,
		// getArguments is null and this throws.
		appList = (OurAppsConfig) getArguments().getSerializable("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.our_apps_dialog, container, false);
        final Button close = root.findViewById(R.id.close_button);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Allowing state loss lets the close button work even after the activity has saved
				// its state.
				dismissAllowingStateLoss();
			}
		});
		final Context context = getActivity();
		// The open event is logged only if setListener was called before the view is created.
		if (listener != null) {
			listener.logEvent(
				"cp_our_apps_dialog_open"
			);
		}
		// Needs an enabled config, since getApps is null otherwise.
		AppListAdapter adapter = new AppListAdapter(context, appList.getApps());
        final ListView listView = root.findViewById(R.id.app_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The adapter holds this same list, so position i is the row that was tapped.
				AppInfo app = appList.getApps().get(i);
				app.checkInstalled(context);
				if (app.isInstalled()) {
					AppUtils.launchApp(context, app.getPackageName());
				} else {
					// utm_content is dialog here, which tells these taps apart from the widget's.
					String referrerUrl = "referrer=utm_source%3Dcp_our_apps%26utm_medium%3D" + context.getPackageName()
							+ "%26utm_content%3Ddialog";
					CrossPromoteHelper.store.matches(context, app.getPackageName(), referrerUrl);
				}
				// Read through the outer instance at click time, so a listener set after the view
				// was built still logs taps.
				if (OurAppsDialogFragment.this.listener != null) {
					OurAppsDialogFragment.this.listener.logEvent(
						"cp_our_apps_dialog_click",
						"app",
						app.getPackageName()
					);
				}
			}
		});
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Runs after super.onStart, which shows the dialog, so the full-screen size and the
			// animation apply to the live window.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setWindowAnimations(R.style.OurAppsDialogAnimation);
		}
	}

	public void setListener(EventLogger listener) {
		this.listener = listener;
	}

	public static OurAppsDialogFragment newInstance(OurAppsConfig appList) {
		OurAppsDialogFragment f = new OurAppsDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", appList);
		f.setArguments(args);
		return f;
	}
}
