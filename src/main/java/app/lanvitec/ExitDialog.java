/*
 * Asks the user to confirm leaving the app while showing a grid of promoted apps. The
 * ExitDialogConfig travels in the arguments and is restored in onCreate. onCreateDialog builds a
 * transparent, undimmed, non-cancelable window whose back key finishes the activity, and
 * onCreateView fills in the title, ad marks and grid. Tapping a grid app launches it if installed
 * or sends it to the store checker with an exit-dialog referrer, and the dialog stays open; yes
 * finishes the activity and dismisses, while no only dismisses.
 */
package app.lanvitec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.lanvitec.model.AppInfo;
import app.lanvitec.model.ExitDialogConfig;
import app.utils.AppUtils;
import app.utils.event.EventLogger;
import com.telvevel.logocore.R;

public class ExitDialog extends DialogFragment
{
    private ExitDialogConfig config;
    private EventLogger tracker;
    
    /**
     * 0 selects R.layout.exit_dialog.
     */
    private int layoutRes = 0;
    public int getLayoutId()
    {
        return layoutRes == 0 ? R.layout.exit_dialog : layoutRes;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        config = (ExitDialogConfig) args.getSerializable("data");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // setStyle runs before super.onCreateDialog so the dialog is built with exit_theme and no
        // frame.
        setStyle(STYLE_NO_FRAME, R.style.exit_theme);
        
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        final Window window = dialog.getWindow();
        
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Because cancelable is off, this listener decides what the back key does: it finishes the
        // activity instead of only closing the dialog.
        dialog.setOnKeyListener(createKeyListener(getActivity()));

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final Activity activity = getActivity();

        // If container is null, the attach flag has no effect and the inflated root is returned.
        View view = inflater.inflate(getLayoutId(), container, true);

        TextView title = (TextView) view.findViewById(R.id.title);
        GridView grid = (GridView) view.findViewById(R.id.grid);

        // A null title hides the title view. An unparsable color string is logged, and the title
        // keeps its current text color.
        if (config.getTitle() != null)
        {
            title.setVisibility(View.VISIBLE);
            title.setText(config.getTitle());
            
            String color = config.getTitleColor();
            if (color != null)
            {
                try
                {
                    int c = Color.parseColor(color);
                    title.setTextColor(c);
                }
                catch(Exception e)
                {
                    CrossPromoteHelper.logError("Cannot parse text color: " + color);
                }
            }
        }
        else title.setVisibility(View.GONE);
        
        ImageView adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        if (adIcon != null)
        {
            adIcon.setVisibility(config.isShowAdIcon() ? View.VISIBLE : View.GONE);
        }
        
        TextView adLabel = (TextView) view.findViewById(R.id.ad_label);
        if (adLabel != null)
        {
            String text = config.getAdLabelText();

            if (config.isShowAdLabel() && !TextUtils.isEmpty(text))
            {
                adLabel.setText(text);
                adLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                adLabel.setVisibility(View.GONE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // The column count from the config is applied only on Honeycomb and later.
            grid.setNumColumns(config.getNumColumns());
        }

        grid.setAdapter(new GridAdapter(getContext(), config.getApps(), config.getTextColor()));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int position, long id)
            {
                // The position indexes config.getApps(), the same list given to the adapter.
                AppInfo appInfo = config.getApps().get(position);

                Context context = getContext();

                // Installed state is checked again on every tap, so an app installed while the
                // dialog is open gets launched instead of sent to the store.
                appInfo.checkInstalled(context);


                if (appInfo.isInstalled())
                {
                    AppUtils.launchApp(context, appInfo.getPackageName());
                }
                else
                {
                    // This percent-encoded referrer decodes to
                    // utm_source=cp_exit_dialog&utm_medium=<host package>, with no utm_content.
                    String referrer = "referrer=utm_source%3Dcp_exit_dialog%26utm_medium%3D" + context.getPackageName();
                    CrossPromoteHelper.store.matches(context, appInfo.getPackageName(), referrer);
                }


                if (tracker != null)
                {
                    // The tap is logged under the same event name as the dialog's open event, with
                    // the package as an extra parameter.
                    tracker.logEvent("cp_exit_dialog_open", "app", appInfo.getPackageName());
                }
            }
        });
        
        

        Button no = (Button) view.findViewById(R.id.no_button);
        Button yes = (Button) view.findViewById(R.id.yes_button);

        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissAllowingStateLoss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (activity != null)
                {
                    // The activity was captured when the view was built and may be null if the
                    // fragment was detached then; the dialog is dismissed either way.
                    activity.finish();
                }

                dismissAllowingStateLoss();
            }
        });

        if (tracker != null)
            tracker.logEvent("cp_exit_dialog_open");
        
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        Dialog dialog = getDialog();
        // Stretches the window to full width at content height once the dialog starts.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTracker(EventLogger tracker)
    {
        this.tracker = tracker;
    }

    private DialogInterface.OnKeyListener createKeyListener(final FragmentActivity activity)
    {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back is consumed on both key down and key up so the dialog never handles it
                // itself, but the listener acts only on up, finishing the activity once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        if (activity != null)
                        {
                            activity.finish();
                        }
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        };

        return keyListener;
    }
    
    public static ExitDialog newInstance(ExitDialogConfig config)
    {
        ExitDialog instance = new ExitDialog();
        
        Bundle args = new Bundle();
        // The config must be Serializable; onCreate restores it under the same data key.
        args.putSerializable("data", config);
        instance.setArguments(args);
        
        return instance;
    }
}
