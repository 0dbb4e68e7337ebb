/*
 * Base dialog fragment for enter ads. It carries an EnterAdConfig in its arguments, restores it in
 * onCreate under the enter_theme style, and holds the tracker and callback that subclasses use
 * when they build their views.
 */
package app.lanvitec;

import android.graphics.Point;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.lanvitec.model.EnterAdConfig;
import app.utils.event.EventLogger;
import com.telvevel.logocore.R;

public class BaseEnterDialog extends DialogFragment
{
    protected Point screenSize;
    protected EnterAdConfig config;
    protected EventLogger tracker;
    protected Callback callback;

    public static BaseEnterDialog newInstance(EnterAdConfig config)
    {
        BaseEnterDialog dialog = new BaseEnterDialog();
        dialog.setData(config);

        return dialog;
    }
    
    /**
     * The config goes into the arguments bundle under the data key, so it is restored when the
     * framework recreates the fragment; the tracker and callback live only in fields.
     */
    public void setData(EnterAdConfig config)
    {
        Bundle args = new Bundle();
        args.putSerializable("data", config);
        setArguments(args);
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped while the fragment has no fragment manager, for example before it
        // has been added.
        if (getFragmentManager() != null)
            super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null)
           super.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        int themeId = R.style.enter_theme;
        setStyle(DialogFragment.STYLE_NORMAL, themeId);
        
        Bundle args = getArguments();
        config = (EnterAdConfig) args.getSerializable("data");
        config.getFormat();

        // screenSize is the config's size, which subclasses use as the creative's aspect ratio.
        screenSize = config.getSize();
    }
    
    public void setTracker(EventLogger tracker)
    {
        this.tracker = tracker;
    }
    
    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public interface Callback
    {
        void onAdSelected(EnterAdConfig data);
        void onError(String packagename);
    }
}
