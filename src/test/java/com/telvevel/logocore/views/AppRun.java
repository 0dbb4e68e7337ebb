package com.telvevel.logocore.views;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inspector.WindowInspector;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.utils.ApiEndpoints;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.gameserver.GameServer;

/** Starts the app in Robolectric as Android would: the application, the launcher, then each activity it starts. */
public final class AppRun {

    /** The application of the test that last waited here. */
    private static Context lastApplication;

    private AppRun() {
    }

    /**
     * Starts the game-server stand-in on loopback (once per test run) and points the app's
     * setting at it; call before the app starts.
     */
    public static String useGameServer() throws IOException {
        String baseUrl = GameServer.start();
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(ConfigManager.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString("api_base_url", baseUrl).commit();
        ApiEndpoints.initUrls();
        return baseUrl;
    }

    /**
     * Lets time pass, for the main looper and for background threads and the server stand-in
     * alike, until the condition holds; thirty seconds of real time at most, as a loaded machine
     * may need. True when the condition holds.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits for the app's background work (its requests included) of an earlier start to end, so
     * that it cannot build the singletons a new start drops again. A delayed game-data save of an
     * earlier test is dropped, as it would write that test's progress into this test's settings.
     */
    public static boolean awaitBackgroundWork() throws InterruptedException {
        GameData earlier = ReflectionHelpers.getStaticField(GameData.class, "instance");
        if (earlier != null && lastApplication != RuntimeEnvironment.getApplication()) {
            for (Object data : new Object[]{earlier.getKBGameData(), earlier.getMCGameData()}) {
                if (data != null) ReflectionHelpers.callInstanceMethod(data, "cancelPendingSave");
            }
        }
        lastApplication = RuntimeEnvironment.getApplication();
        return waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread ->
                thread.getName().startsWith("RxCachedThreadScheduler") && thread.getState() == Thread.State.RUNNABLE));
    }

    /** Runs the manifest's launcher activity and follows the activities it starts; returns the last one. */
    public static Activity startFromLauncher() throws ClassNotFoundException {
        // Frames run only as the clock moves, so the menu's endless idle animations can't hold
        // the main looper for ever.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // half a second of frames: the layout pass and the screen's first animations
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    /** The texts of the visible text views and buttons under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "[button] " : "";
            texts.add(kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The windows on the activity's screen, bottom to top: its own, then each dialog shown over it. */
    public static List<View> windows(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        IBinder token = activity.getWindow().getAttributes().token;
        List<View> windows = new ArrayList<>();
        windows.add(screen);
        // in the order they were added, which for a dialog shown as the activity starts is before its own
        for (View root : WindowInspector.getGlobalWindowViews()) {
            if (root != screen && root.getVisibility() == View.VISIBLE && params(root).token == token) windows.add(root);
        }
        return windows;
    }

    /**
     * Draws the activity's screen into a PNG file as the player sees it: its window, then each
     * dialog over it where its gravity puts it, each as {@link #screenshot(View, String)} draws it.
     */
    public static File screenshot(Activity activity, String path) throws IOException {
        List<View> windows = windows(activity);
        for (View root : windows) settle(root);
        Bitmap bitmap = Bitmap.createBitmap(windows.get(0).getWidth(), windows.get(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the screen is dimmed once, under the topmost window that asks for it
        int dimmed = -1;
        for (int i = 0; i < windows.size(); i++) {
            if ((params(windows.get(i)).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) dimmed = i;
        }
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            WindowManager.LayoutParams params = params(root);
            if (i == dimmed) canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            Rect frame = new Rect();
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    params.x, params.y, frame, root.getLayoutDirection());
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        return write(bitmap, path);
    }

    /**
     * Draws a window's root view (a dialog's: {@code dialog.getWindow().getDecorView()}) into a PNG
     * file, laid out and with each view as it stands once its animation has ended.
     */
    public static File screenshot(View root, String path) throws IOException {
        settle(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return write(bitmap, path);
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    /** Brings the window's animations to their end and lays it out. */
    private static void settle(View root) {
        // an animation's end may change the layout or start another: a few rounds
        for (int round = 0; round < 5 && endAnimations(root); round++) {
            ShadowLooper.idleMainLooper();
        }
        layOut(root);
    }

    private static File write(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the window's pending layout pass, as its next frame would. */
    private static void layOut(View root) {
        // a window's root view has its ViewRootImpl as parent from the moment it is shown
        if (root.getParent() instanceof ViewRootImpl) ReflectionHelpers.callInstanceMethod(root.getParent(), "doTraversal");
    }

    /**
     * Lays the window out and brings its animations to their end, their listeners told; endless
     * ones are left running. True when any was ended.
     */
    private static boolean endAnimations(View root) {
        layOut(root);
        boolean ended = false;
        // property animations (ViewPropertyAnimator, ObjectAnimator) wait for frames in the thread's handler
        Object handler = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(View.class.getClassLoader(), "android.animation.AnimationHandler"), "getInstance");
        List<Object> callbacks = ReflectionHelpers.getField(handler, "mAnimationCallbacks");
        for (Object callback : new ArrayList<>(callbacks)) {
            if (callback instanceof ValueAnimator && ((ValueAnimator) callback).getRepeatCount() != ValueAnimator.INFINITE) {
                ((ValueAnimator) callback).end();
                ended = true;
            }
        }
        // the same for the animators of nineoldandroids (ListViewAnimations' rows), started, waiting or delayed
        for (String list : new String[] {"sAnimations", "sPendingAnimations", "sDelayedAnims"}) {
            ThreadLocal<List<com.nineoldandroids.animation.ValueAnimator>> animators =
                    ReflectionHelpers.getStaticField(com.nineoldandroids.animation.ValueAnimator.class, list);
            for (com.nineoldandroids.animation.ValueAnimator animator : new ArrayList<>(animators.get())) {
                if (animator.getRepeatCount() != com.nineoldandroids.animation.ValueAnimator.INFINITE) {
                    animator.end();
                    ended = true;
                }
            }
        }
        // view animations run as the view is drawn: started long ago, the next draw ends them
        List<Animation> animations = new ArrayList<>();
        collectAnimations(root, animations);
        for (Animation animation : animations) {
            if (animation.hasEnded()) {
                // one that has ended and fills after is drawn at its end only from a drawing time
                // past it; moved back too, without its listeners told again
                startLongAgo(animation);
            } else {
                animation.setStartTime(Long.MIN_VALUE / 4);
                ended = true;
            }
        }
        if (!animations.isEmpty() && root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return ended;
    }

    private static void startLongAgo(Animation animation) {
        ReflectionHelpers.setField(Animation.class, animation, "mStartTime", Long.MIN_VALUE / 4);
        if (animation instanceof AnimationSet) {
            for (Animation part : ((AnimationSet) animation).getAnimations()) startLongAgo(part);
        }
    }

    private static void collectAnimations(View view, List<Animation> animations) {
        Animation animation = view.getAnimation();
        if (animation != null && animation.getRepeatCount() != Animation.INFINITE) animations.add(animation);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectAnimations(group.getChildAt(i), animations);
            // views on their way out (a replaced fragment's) are drawn until their animation ends
            List<View> leaving = ReflectionHelpers.getField(group, "mDisappearingChildren");
            if (leaving != null) for (View child : new ArrayList<>(leaving)) collectAnimations(child, animations);
        }
    }
}
