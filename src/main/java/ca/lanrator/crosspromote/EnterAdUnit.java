/*
 * Base dialog fragment for enter ads: setData stores the ad data as a serializable argument under
 * "data", and onCreate reads it back and caches its format and size for subclasses to lay out the
 * creative.
 */
package ca.lanrator.crosspromote;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ca.lanrator.crosspromote.data.EnterAdData;
import ca.lanrator.utils.IAnalyticsHelper;

import com.telvevel.utils.R;

public class EnterAdUnit extends DialogFragment {

	protected String displayFormat;
	protected EnterAdData enterAdData;
	/**
	 * Size reported by the ad data; the banner subclass uses its y/x ratio to size the creative.
	 */
	protected Point displaySize;
	protected IAnalyticsHelper analyticsHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, R.style.EnterAdDialog);
		
		// Requires setData or newInstance to have supplied arguments before the fragment is
		// created.
		enterAdData = (EnterAdData)getArguments().getSerializable("data");
		displayFormat = enterAdData.getFormat();
		displaySize = enterAdData.getSize();
	}

	public void setData(EnterAdData data) {
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		setArguments(args);
	}
	
	public void setAnalyticsHelper(IAnalyticsHelper analyticsHelper) {
		this.analyticsHelper = analyticsHelper;
	}

	/**
	 * Static factory method to create new instance of the dialog.
	 * @return New ad unit
	 */
	public static EnterAdUnit newInstance(EnterAdData data) {
		EnterAdUnit frag = new EnterAdUnit();
		frag.setData(data);
		return frag;
	}
	
}
