/*
 * Shows a frameless star-rating dialog as a fragment, set up from the RateUsConfig and source
 * string that newInstance places in its arguments. onCreateView wires five star images and a close
 * button. Tapping a star fills the stars up to it, logs the rating and hides the stars, then
 * compares the count with config.minRating to open either the confirm step or the feedback step.
 * Outcomes go to the hosting activity's RateUsHelper: rateListener receives 24 on the confirm path
 * and 25 on the feedback path, and the close button sends 0 to notReallyListener.
 */
package app.ratedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.utils.AppUtils;
import app.utils.event.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class RateDialogFragment extends DialogFragment {

    /**
     * 0 selects the bundled rate_us_dialog layout; any other value is used as the layout resource.
     */
    private int layoutOverride = 0;
    public int getLayoutId() {
        return layoutOverride == 0 ? R.layout.rate_us_dialog : layoutOverride;
    }
    /**
     * Milliseconds, shared by every instance: each fade runs for animDuration after a start delay
     * of fadeInDelay or fadeOutDelay.
     */
    public static int animDuration = 500;
    public static int fadeInDelay = 200;
    public static int fadeOutDelay = 100;

    private RateUsConfig config = null;
    private RateDialog.ResultListener resultListener;
    private RateDialog.ResultListener closeListener;
    private Handler handler;
    private String modeName = "";

    TextView titleView;
    TextView messageView;
    TextView feedbackView;
    TextView actionButton;
    LinearLayout starsContainer;

    /**
     * Sends "rate_us_dialog_rate" with stars as a string (for example "4"), mode and source.
     * Nothing is logged when the activity is not a HelperProvider, its helper is null, or no
     * logger is set.
     */
    private void logRateEvent() {
        if(getActivity() instanceof RateUsHelper.HelperProvider) {
            RateUsHelper helper = ((RateUsHelper.HelperProvider) getActivity()).getRateUsHelper();
            if(helper == null) {
                return;
            }
            EventLogger analytics = helper.getAnalytics();
            if(analytics != null) {
                analytics.logEvent("rate_us_dialog_rate", new HashMap<String, Object>() {
                    {
                        put("stars", "" + selectedStars);
                        put("mode", modeName);
                        put("source", source);
                    }
                });
            }
        }
    }

    /**
     * Set by the first star tap and cleared nowhere in this class, so only one rating per dialog
     * is accepted.
     */
    private boolean ratingInProgress;

    /**
     * Used when selectedStars is below minRating. With the step enabled, the message fades out in
     * favour of the feedback text and the button becomes a mail action. rateListener gets 25 as
     * soon as the step appears, before any tap, and RateUsHelper then marks the app rated without
     * opening the store.
     */
    void showFeedbackStep() {
        if(config.feedbackStepEnabled) {
            feedbackView.setText(config.feedbackStepMessage);
            fadeOut(messageView);
            fadeIn(feedbackView);

            // Background 0 is fully transparent, so the button reads as accent-colored text.
            actionButton.setBackgroundColor(0);
            actionButton.setTextColor(getResources().getColor(R.color.rate_us_accent));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(config.feedbackButton);
            if (resultListener != null) {
                resultListener.onResult(25);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("rate_us_dialog_feedback");
                    // ACTION_SENDTO with a mailto URI addresses the message to
                    // config.supportEmail, with "Contact: " plus the app name as the subject.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setType("message/rfc822");
                    i.setData(Uri.parse("mailto:" + config.supportEmail));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Contact: " + AppUtils.getAppName(getActivity()));

                    // startActivity throws when no app handles the intent, and the error alert is
                    // shown instead; the fragment is dismissed either way.
                    try {
                        getActivity().startActivity(i);
                    } catch (Exception ex) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Mail Error")
                                .setMessage("Cannot send email, please contact us through Google Play!")
                                .setPositiveButton("Close", null)
                                .show();
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else {
            // Without the step, a default resource text stays for 3200 ms before 25 is reported
            // and the dialog closes.
            feedbackView.setText(getResources().getString(R.string.rate_us_feedback_message));
            fadeOut(messageView);
            fadeIn(feedbackView);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        resultListener.onResult(25);
                    }
                    dismissAllowingStateLoss();
                }
            }, 3200);
        }
    }

    /**
     * Used when selectedStars reaches minRating. Result 24 makes RateUsHelper open the store page
     * and mark the app rated; with the step enabled this waits for the button tap, otherwise it
     * happens at once.
     */
    void showConfirmStep() {
        if(config.confirmStepEnabled) {
            messageView.setText(config.confirmStepMessage);
            actionButton.setText(config.confirmButton);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("rate_us_dialog_confirm");
                    if (resultListener != null) {
                        resultListener.onResult(24);
                    }
                    dismissAllowingStateLoss();
                }
            });
        } else {
            if (resultListener != null) {
                resultListener.onResult(24);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must come before super.onCreateDialog so that the no-frame style and theme
        // apply to the dialog it builds.
        setStyle(STYLE_NO_FRAME, R.style.RateUsDialogTheme);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            // Removes the dimmed backdrop and the window background, so only the inflated layout
            // is visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // Outside touches and the back button do not close it; the user leaves through a star flow
        // or the close button.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    int selectedStars = 0;

    private String source = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        handler = new Handler();

        if(getArguments() != null) {
            // Config and source come from the Bundle that newInstance fills; they stay at their
            // defaults when there are no arguments.
            config = (RateUsConfig) getArguments().getSerializable("data");
            source = getArguments().getString("source");
        }

        View view = inflater.inflate(getLayoutId(), container, true);

        starsContainer = view.findViewById(R.id.starsContainer);

        titleView = view.findViewById(R.id.RateUs_Title);
        messageView = view.findViewById(R.id.RateUs_MessageTextView);
        feedbackView = view.findViewById(R.id.feedbackView);
        actionButton = view.findViewById(R.id.actionButton);
        actionButton.setVisibility(View.GONE);

        if(getActivity() != null) {
            // The hosting activity must implement HelperProvider here; both listeners are read
            // once, at view creation.
            resultListener = ((RateUsHelper.HelperProvider)getActivity()).getRateUsHelper().rateListener;
            closeListener = ((RateUsHelper.HelperProvider)getActivity()).getRateUsHelper().notReallyListener;
        }

        String appName = getContext() != null ? AppUtils.getAppName(getContext()) : "";

        titleView.setText(getResources().getString(R.string.rate_us_stars_title).replace("[app_name]", appName));
        messageView.setText(config.starsMessage);

        // The order matters: highlightStars takes the rating from the list index, so rate1 is one
        // star and rate5 is five.
        final ArrayList<ImageView> starViews = new ArrayList<>();
        starViews.add((ImageView)view.findViewById(R.id.rate1));
        starViews.add((ImageView)view.findViewById(R.id.rate2));
        starViews.add((ImageView)view.findViewById(R.id.rate3));
        starViews.add((ImageView)view.findViewById(R.id.rate4));
        starViews.add((ImageView)view.findViewById(R.id.rate5));

        // RateUsHelper creates this fragment only for mode 3, which maps to the "stars" label sent
        // with analytics.
        if(config != null) {
            if(config.mode == 1) {
                modeName = "step_1";
            } else if(config.mode == 2) {
                modeName = "step_2";
            } else {
                modeName = "stars";
            }
        }

        // With minRating 4, tapping rate3 gives 3 stars and the feedback step, while rate4 or
        // rate5 gives the confirm step.
        View.OnClickListener starClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ratingInProgress) {
                    return;
                }
                ratingInProgress = true;
                highlightStars(v, starViews);
                logRateEvent();
                fadeOut(starsContainer);
                starsContainer.setVisibility(View.GONE);
                if(selectedStars >= config.minRating) {
                    showConfirmStep();
                } else {
                    showFeedbackStep();
                }
            }
        };

        for(ImageView star: starViews) {
            star.setOnClickListener(starClickHandler);
        }

        // Sends 0, which RateUsHelper's notReallyListener turns into only an onNotNow callback.
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null) {
                    closeListener.onResult(0);
                }
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void logEvent(String event) {
        if(getActivity() instanceof RateUsHelper.HelperProvider) {
            RateUsHelper helper = ((RateUsHelper.HelperProvider) getActivity()).getRateUsHelper();
            if(helper == null) {
                return;
            }
            EventLogger analytics = helper.getAnalytics();
            if(analytics != null) {
                analytics.logEvent(event);
            }
        }
    }

    /**
     * Resets selectedStars, fills every star up to and including the tapped one, and fades all of
     * them out. Tapping rate3 (index 2) fills stars 1 to 3 and sets 3, while the later stars keep
     * their image. A view not in the list fills every star and leaves the count at 0.
     */
    private void highlightStars(View view, ArrayList<ImageView> starViews) {
        selectedStars = 0;
        boolean gotSelected = false;
        for(int i = 0; i < starViews.size(); i++) {
            ImageView star = starViews.get(i);
            if(!gotSelected) {
                star.setImageDrawable(getResources().getDrawable(R.drawable.rate_us_star_filled));
                if(view == star) {
                    gotSelected = true;
                    selectedStars = i + 1;
                }
            }
            fadeOut(star);
        }
    }

    /**
     * Animates alpha only; visibility and clickability stay as they are.
     */
    void fadeOut(View view) {
        view.animate().alpha(0.f).setDuration(animDuration).setStartDelay(fadeOutDelay).start();
    }

    void fadeIn(View view) {
        view.animate().alpha(1.f).setDuration(animDuration).setStartDelay(fadeInDelay).start();
    }

    /**
     * Stores the config under "data" and the source under "source", the keys onCreateView reads;
     * RateUsConfig is Serializable so it fits in the Bundle.
     */
    public static RateDialogFragment newInstance(RateUsConfig config, String source) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", config);
        bundle.putSerializable("source", source);

        RateDialogFragment fragment = new RateDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
