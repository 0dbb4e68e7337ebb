package com.telvevel.logocore.helpers;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.utils.AppUtils;
import com.telvevel.logocore.utils.CrashReporter;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;
import com.telvevel.logocore.views.LogoPagerFragment;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.ViewAnimator;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.TourGuide;

/**
 * Helper for displaying of the tutorial overlays
 */
public class TutorialHelper {

    private FragmentActivity mActivity;
    private Handler mHandler;

    /**
     * Overlay library object
     */
    private TourGuide mOverlay = null;

    /**
     * Position in a list of the item with highlighted tutorial overlay
     */
    private int mListPosition = 0;

    /**
     * Target View of tutorial
     */
    private View mTargetView;

    /**
     * ListView (also used for Gridview) where is destination of tutorial
     */
    private AbsListView mListView;

    /**
     * Delay in milliseconds, which will be used before tutorial is displayed
     */
    private int delay = 0;

    /**
     * Handlers like communication between helper and the client
     */
    private TutorialCallback mTutorialHandler;

    /**
     * Style holder
     */
    private TutorialStyle mTutorialStyle = null;

    /**
     * Tag of preference for saving
     */
    private String mTag;

    private boolean mIsEnabled = true;
    private boolean mIsScreenLocked = false;

    private Fragment mFragment;

    /**
     * Total steps in helper / one step is showed with show()
     */
    private int mTotalSteps = 1;

    /**
     * Current step in process
     */
    private int mCurrentStep = 1;

    /**
     * Reads the enabled flag from preferences and subscribes to GameEvent; destroy() must be
     * called to unsubscribe. With no activity the helper stays enabled.
     */
    public TutorialHelper(Fragment fragment, String tag) {
        this(fragment, tag, null);
    }

    public TutorialHelper(Fragment fragment, String tag, TutorialCallback tutorialCallBack) {
        this.mTag = tag;
        this.mFragment = fragment;
        this.mActivity = fragment.getActivity();
        mTutorialHandler = tutorialCallBack;

        if (getActivity() != null) {
            this.mIsEnabled = TutorialHelper.shouldShow(getActivity(), mTag);
        }

        EventBus.subscribe(this, GameEvent.class, this::onEvent);
        mHandler = new Handler();
    }

    /**
     * Marks the tutorial as shown in preferences
     * @param activity caller
     * @param tag tag string
     */
    public static void markShown(Activity activity, String tag) {
        // A stored false means already shown; shouldShow defaults to true for an absent key, so an
        // unseen tutorial is shown.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(tag, false).apply();
    }

    /**
     * Checks if tutorial should be shown again - if not, function does not return true
     * @param activity caller
     * @param tag tag string
     * @return true if the Tutorial should be called/shown / no otherwise
     */
    public static boolean shouldShow(Activity activity, String tag) {
        boolean shouldShow = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(tag, true);
        return shouldShow;
    }

    /**
     * Sets list position for current helper
     */
    public TutorialHelper setListPosition(int listPosition) {
        mListPosition = listPosition;
        return this;
    }

    /**
     * Only a LogoPagerFragment tutorial is recorded as shown; others are just removed and may
     * appear again.
     */
    private void dismissPermanently() {
        dismiss();
        if (mFragment instanceof LogoPagerFragment) {
            disable();
        }
    }

    /**
     * Shows tutorial view (only if enabled)
     */
    public TutorialHelper show() {
        // The overlay is created lazily and reused until dismiss clears it. A disabled helper
        // draws nothing.
        if (mIsEnabled) {
            if (mOverlay == null && getActivity() != null) {
                mOverlay = TourGuide.init(getActivity());
            }
            if (mListView != null) {
                drawListTutorial();
            } else {
                drawTutorial();
            }
        }

        return this;
    }

    /**
     * Re-enables touch events on device
     */
    public TutorialHelper enableScreenInteractions() {
        log("enableScreenInteractions() called");
        // Clears only a lock this helper set itself, so a window locked elsewhere stays locked.
        if (mIsScreenLocked && getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mIsScreenLocked = false;
        }
        return this;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }

    /**
     * Draws tutorial highlight on screen once the target view is attached
     */
    private void drawTutorial() {
        log("drawTutorialCustom() called");

        // If target view wasnt explicitly set, try to get it from TutorialHandler
        if (mTargetView == null || (mTutorialHandler != null && mCurrentStep > 1)) {
            if (mTutorialHandler != null) {
                mTargetView = mTutorialHandler.provideTargetView(this);
            }
            // No target: without a callback this throws; with one, the callback gets
            // onDismiss(completed = false) and nothing is drawn.
            if (mTargetView == null) {
                if (mTutorialHandler == null) {
                    throw new NullPointerException("Target view not set! use withTargetView() or implement getTutorialView()");
                }
                mTutorialHandler.onDismiss(this, false);
                return;
            }
        }

        // Waits for attachment so the target has a position on screen. A delay postpones the draw
        // on mHandler, whose pending posts destroy() removes.
        AppUtils.runWhenAttached(mTargetView, () -> {
            if (delay > 0) {
                mHandler.postDelayed(() -> {
                    performDrawTutorial();
                }, delay);
            } else {
                performDrawTutorial();
            }
        });
    }

    /**
     * Returns activity associated with helper
     * @return FragmentActivity (if not null), return null and log breadcrumb otherwise
     */
    @Nullable
    public FragmentActivity getActivity() {
        if (mActivity != null) {
            return mActivity;
        } else {
            CrashReporter.logBreadcrumb("TutorialHelper", "Activity is null");
            return null;
        }
    }

    /**
     * Draws tutorial inside ListView or GridView
     *
     */
    private void drawListTutorial() {

        // Trim the top padding of the list when the style asks for it
        if (mListPosition == 0) {
            if (mTutorialStyle != null) {
                if (mTutorialStyle.isTrimPadding()) {
                    mListView.setPadding(mListView.getPaddingLeft(), 0, mListView.getPaddingRight(), mListView.getPaddingBottom());
                }
            }
        }

        AppUtils.runWhenAttached(mListView, () -> {
            if (mListView == null) {
                return;
            }

            // Obtain view at required position
            mTargetView = mListView.getChildAt(mListPosition);

            if (mTargetView == null) {
                Log.e("TutorialHelper", "Cannot draw tutorial, list/grid item not found!");
                // Unlocks the screen in case disableScreenInteractions was called before show.
                enableScreenInteractions();
                return;
            }

            // Disable scrolling no matter what
            disableListViewScroll();

            // If the adapter doesn't load images, just draw the tutorial
            if (!(mListView.getAdapter() instanceof AnimationAdapter)) {
                performDrawTutorial();
                return;
            }

            // A pending image load is looked up by the target view's hashCode.
            ViewAnimator imageService = ((AnimationAdapter) mListView.getAdapter()).getViewAnimator();

            // If there is no image service or nothing pending for the item, just draw the tutorial
            if (imageService == null || findPendingAnimator(imageService, mTargetView.hashCode()) == null) {
                performDrawTutorial();
                return;
            }

            // Wait with drawing until image is loaded
            findPendingAnimator(imageService, mTargetView.hashCode()).addListener(new TutorialScrollCallback(this));
        });

    }

    /**
     * Set's Tutorial style mode
     * @param styleName valid style for tutorial
     */
    public TutorialHelper withStyle(String styleName) {
        mTutorialStyle = new TutorialStyle(styleName);
        return this;
    }

    /**
     * Target View where tutorial will point/highlight
     */
    public TutorialHelper setTargetView(View view) {
        mTargetView = view;
        return this;
    }

    public TutorialHelper setTotalSteps(int totalSteps) {
        // Values of 1 or less are ignored, keeping the default of 1.
        if (totalSteps > 1) {
            mTotalSteps = totalSteps;
        }
        return this;
    }

    /**
     * Performing the drawing of the tutorial
     */
    final boolean performDrawTutorial() {
        boolean success = true;
        if (mOverlay != null && mFragment.isVisible()) {

            // Style pointer and overlay are added before onShow, so the callback sees a configured
            // overlay.
            if (mTutorialStyle != null) {
                mOverlay.setPointer(mTutorialStyle.createPointer(mTargetView));
                mOverlay.setOverlay(mTutorialStyle.createOverlay(mTargetView));
            }

            if (mTutorialHandler != null) {
                mTutorialHandler.onShow(this);
            }
            // Predefined options
            else {
                // Without a callback a style is mandatory.
                if (mTutorialStyle != null) {
                    mOverlay.playOn(mTargetView);
                } else {
                    throw new RuntimeException("Cannot draw tutorial! Missing mTutorialHandler and mTutorialStyle—at least one must be supplied.");
                }
            }

            log("performDrawTutorial() succeeded");
        } else {
            log("performDrawTutorial() failed! dismiss() has already been called.");
            success = false;
        }

        enableScreenInteractions();
        return success;
    }

    /**
     * Blocks scrolling of the list while the tutorial is shown
     */
    private void disableListViewScroll() {
        log("disableListViewScroll() called");
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private Rect touchedBounds;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // MOVE is always consumed so the list cannot scroll. DOWN is consumed and records
                // the target's bounds; UP is let through only when it lands inside them. Other
                // actions pass.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    return touchedBounds == null || !touchedBounds.contains((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = mListView.getChildAt(mListPosition);
                    if (view != null) {
                        touchedBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Makes list scrolling available again
     */
    final void enableListViewScroll() {
        log("enableListViewScroll() called");
        if (mListView != null) {
            mListView.setOnTouchListener(null);
        }
    }

    public TourGuide getOverlay() {
        return mOverlay;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Draws next tutorial step
     */
    public void nextStep() {
        // On the last step this only dismisses. E.g. with 3 total steps, calls go 1→2, 2→3, then
        // the third call just dismisses.
        dismiss();
        if (mCurrentStep < mTotalSteps) {
            mCurrentStep++;
            show();
        }
    }

    /**
     * Disables the tutorial and marks it as shown
     */
    public TutorialHelper disable() {
        mIsEnabled = false;
        if (getActivity() != null) {
            markShown(getActivity(), mTag);
        }
        return this;
    }

    /**
     * References are dropped only while the activity is still set. Pending delayed draws are
     * cancelled and the event subscription is removed.
     */
    public void destroy() {
        if (getActivity() != null) {
            mActivity = null;
            mListView = null;
            mTargetView = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.unsubscribe(this);
    }

    /**
     * Dismisses the overlay without marking the tutorial as shown
     */
    public void dismiss()	{
        // Does not record the tutorial as shown. Afterwards performDrawTutorial returns false
        // until show creates a new overlay.
        log("dismiss() called");

        enableScreenInteractions();

        if (mListView != null) {
            enableListViewScroll();
        }

        if (mOverlay != null) {
            mOverlay.cleanUp();
            mOverlay = null;
        }
    }

    /**
     * Set's listview to be highlighted in tutorial
     * @param listView listview where the tutorial will be applied
     */
    public TutorialHelper setListView(AbsListView listView) {
        this.mListView = listView;
        return this;
    }

    public TutorialHelper setDelay(int delay) {
        if (delay > 0) {
            this.delay = delay;
        }
        return this;
    }

    /**
     * Disables touch events on device
     */
    public TutorialHelper disableScreenInteractions() {
        log("disableScreenInteractions() called");

        // FLAG_NOT_TOUCHABLE blocks every touch to the activity window until
        // enableScreenInteractions. Locks once, and only for an enabled helper.
        if (mIsEnabled && !mIsScreenLocked && getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mIsScreenLocked = true;
        }
        return this;
    }

    /**
     * Refresh isEnabled flag using shared prefs
     */
    public boolean refreshEnabled() {
        if (getActivity() != null) {
            mIsEnabled = TutorialHelper.shouldShow(getActivity(), mTag);
        }
        return mIsEnabled;
    }

    /**
     * Dismisses the tutorial when the user or the logos change
     */
    private void onEvent(GameEvent event) {
        // A user or logo sync makes the target stale, so the tutorial is dismissed.
        if (event == GameEvent.USER_SYNC_COMPLETED || event == GameEvent.USER_CHANGED || event == GameEvent.LOGOS_SYNC_COMPLETED) {
            dismissPermanently();
            LogHelper.logDebug(EventBus.TAG, "Event: " + event + " -- TutorialHelper");
        }
    }


    /**
     * Interface which is handled by helper for communication with client
     */
    public interface TutorialCallback {

        /**
         * Where on screen should the tutorial appear
         * @param helper instance of calling helper
         * @return target view on which the tutorial will be positioned
         */
        View provideTargetView(TutorialHelper helper);
        /**
         * Hook upon overlay being drawn
         * @param helper instance of calling helper
         */
        void onShow(TutorialHelper helper);
        /**
         * Hooks upon overlay being dismissed
         * @param helper instance of calling helper
         */
        void onDismiss(TutorialHelper helper, boolean completed);
    }

    /**
     * Style holder, which is used for easy override with XML/resource file
     */
    private static class TutorialStyle {
        private String mResourceName;

        /**
         * Resource names are the style name plus a fixed suffix, e.g. style "logo" reads
         * "logo_tutorial_pointer_target".
         */
        public TutorialStyle(String styleResource) {
            mResourceName = styleResource;
        }

        public boolean isTrimPadding() {
            return ResourcesHelper.getBoolean(ResourcesHelper.getIdentifier(mResourceName + "_tutorial_trim_list_padding", "bool"));
        }

        public Pointer createPointer(View view) {
            int pointerTarget = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_pointer_target", "string");
            int pointerPosition = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_pointer_position", "array");
            int pointerPositionType = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_pointer_position_type", "integer");
            int pointerWidth = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_pointer_width", "dimen");
            int pointerHeight = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_pointer_height", "dimen");

            // The target string holds the name of an id resource, looked up inside the given view.
            View sourcePointerTargetView = view.findViewById(ResourcesHelper.getIdentifier(ResourcesHelper.getString(pointerTarget), "id"));
            // Two floats: index 0 is x, index 1 is y.
            TypedArray positionArray = ResourcesHelper.obtainTypedArray(pointerPosition);
            TypedValue floatValue = new TypedValue();
            positionArray.getValue(0, floatValue);
            float positionX = floatValue.getFloat();
            positionArray.getValue(1, floatValue);
            float positionY = floatValue.getFloat();
            positionArray.recycle();
            int positionTypeInt = (int) ResourcesHelper.getIntegerValue(pointerPositionType);
            int width = (int) ResourcesHelper.getDimension(pointerWidth);
            int height = (int) ResourcesHelper.getDimension(pointerHeight);

            Pointer pointerConfig = new Pointer();

            // Types 0 and 1 pass the position truncated to int, 2 and 3 as floats; any other value
            // leaves the position unset.
            switch (positionTypeInt) {
                case 0: {
                    pointerConfig.setCenterPosition((int) positionX, (int) positionY);
                    break;
                }
                case 1: {
                    pointerConfig.setPosition((int) positionX, (int) positionY);
                    break;
                }
                case 2: {
                    pointerConfig.setPosition(positionX, positionY);
                    break;
                }
                case 3: {
                    pointerConfig.setCenterPosition(positionX, positionY);
                    break;
                }
            }

            pointerConfig.setSize(width, height);
            pointerConfig.setTarget(sourcePointerTargetView);

            return pointerConfig;
        }

        public Overlay createOverlay(View view) {
            int overlayTarget = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_overlay_target", "string");
            int overlayHoleRadius = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_overlay_radius", "dimen");
            int overlayHoleType = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_overlay_type", "integer");
            int overlayHoleCircleOffset = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_overlay_padding", "array");
            int overlayBackgroundColor = ResourcesHelper.getIdentifier(mResourceName + "_tutorial_overlay_background", "color");

            View overlayTargetView = view.findViewById(ResourcesHelper.getIdentifier(ResourcesHelper.getString(overlayTarget), "id"));
            int holeRadius = (int) ResourcesHelper.getDimension(overlayHoleRadius);
            int overlayType = (int) ResourcesHelper.getIntegerValue(overlayHoleType);
            TypedArray overlayPaddingArray = ResourcesHelper.obtainTypedArray(overlayHoleCircleOffset);
            // Order is left, top, right, bottom; a missing entry becomes 0.
            int overlayPaddingLeft = (int) overlayPaddingArray.getDimension(0, 0);
            int overlayPaddingTop = (int) overlayPaddingArray.getDimension(1, 0);
            int overlayPaddingRight = (int) overlayPaddingArray.getDimension(2, 0);
            int overlayPaddingBottom = (int) overlayPaddingArray.getDimension(3, 0);
            overlayPaddingArray.recycle();


            Overlay ovalConfig = new Overlay();
            ovalConfig.setHoleType(overlayType);
            ovalConfig.setHoleRadius(holeRadius);
            ovalConfig.setHolePadding(overlayPaddingLeft, overlayPaddingTop, overlayPaddingRight, overlayPaddingBottom);
            ovalConfig.setTarget(overlayTargetView);
            // Zero is treated as no colour, leaving the overlay's own background.
            if (overlayBackgroundColor != 0) {
                ovalConfig.setBackgroundColorResource(overlayBackgroundColor);
            }

            return ovalConfig;
        }
    }

    /**
     * The appearance animation ListViewAnimations is still running for a view, looked up by the
     * view's hashCode in its ViewAnimator; null when none is running.
     */
    @SuppressWarnings("unchecked")
    private static com.nineoldandroids.animation.Animator findPendingAnimator(ViewAnimator viewAnimator, int viewHashCode) {
        try {
            java.lang.reflect.Field animators = ViewAnimator.class.getDeclaredField("mAnimators");
            animators.setAccessible(true);
            com.nineoldandroids.animation.Animator animator = ((android.util.SparseArray<com.nineoldandroids.animation.Animator>) animators.get(viewAnimator)).get(viewHashCode);
            return animator != null && animator.isStarted() ? animator : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void log(String text) {
    }
}
