/*
 * These tests check the frame view manager, a singleton that stacks overlay views keyed by group
 * and view id. On a plain activity each overlay's root view goes into the decor view, and on a
 * NativeActivity each overlay gets its own FullScreenDialog. Add, show, hide and remove are posted
 * to the main looper, so each step is followed by an idle before anything is checked. The top
 * visible view receives back presses. ShadowGameActivity lets a NativeActivity start in tests, and
 * the toast manager's test uses it too.
 */
package com.teltatra.sdk.allin.base.allinbase.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.views.view.FullScreenDialog;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KwaiFrameViewManagerTest.ShadowGameActivity.class)
public class KwaiFrameViewManagerTest {

    /** A NativeActivity without its native library. */
    @Implements(NativeActivity.class)
    public static class ShadowGameActivity extends ShadowActivity {
        /**
         * Calls Activity's onCreate directly, so NativeActivity's own onCreate does not run.
         */
        @Implementation
        protected void onCreate(Bundle state) {
            reflector(ActivityReflector.class, realActivity).onCreate(state);
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle state);
    }

    /**
     * Counts back presses and detaches. Every instance belongs to group "g", so the tests address
     * it by ("g", id).
     */
    static class Overlay extends KwaiFrameView {
        final String id;
        int backs;
        int detached;

        Overlay(String id) {
            super(new Bundle());
            this.id = id;
        }

        @Override protected String groupId() { return "g"; }
        @Override protected String viewId() { return id; }
        @Override protected void onBackPressed() { backs++; }
        @Override protected void initView() { }
        @Override protected View onCreateRootView() { return new View(getActivity()); }
        @Override protected void onDetached() { detached++; }
    }

    /**
     * The singleton outlives each test, so tearDown removes all views and idles.
     */
    private final KwaiFrameViewManager manager = KwaiFrameViewManager.getInstance();

    @After
    public void tearDown() {
        manager.removeAllViews();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Overlay add(Activity activity, String id) {
        Overlay view = new Overlay(id);
        manager.add(activity, view);
        idle();
        return view;
    }

    @Test
    public void decorViewStackShowHideRemoveAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Overlay a = add(activity, "a");
        Overlay b = add(activity, "b");
        // On a plain activity the overlay's root view is a direct child of the decor view.
        assertSame(decor, a.getRootView().getParent());
        assertSame(b, manager.getTopVisibleView());
        // the overlay's language is the game's already: its region stays
        assertEquals(Locale.US, activity.getResources().getConfiguration().locale);

        manager.hide("g", "b");
        idle();
        assertEquals(View.GONE, b.getRootView().getVisibility());
        assertSame(a, manager.getTopVisibleView());
        // The back press goes to the top visible view, a, and returns true. The hidden view b gets
        // nothing.
        assertTrue(manager.handleBackPressed());
        assertEquals(1, a.backs);
        assertEquals(0, b.backs);

        manager.show("g", "b");
        idle();
        assertSame(b, manager.getTopVisibleView());
        manager.add(activity, a); // adding again brings it to the front
        idle();
        assertSame(a, manager.getTopVisibleView());

        // The top view closes and the hidden one under it comes back.
        manager.hide("g", "b");
        // Closes the top visible view a: it is removed and detached once, and the hidden b is made
        // visible again.
        manager.callBackUpperView();
        idle();
        assertFalse(manager.contains(a));
        assertNull(a.getRootView().getParent());
        assertEquals(1, a.detached);
        assertEquals(View.VISIBLE, b.getRootView().getVisibility());

        Overlay c = add(activity, "c");
        manager.hideAllViews();
        idle();
        assertNull(manager.getTopVisibleView());
        // With every view hidden there is no top view, so the back press is not handled.
        assertFalse(manager.handleBackPressed());
        manager.removeAllViews();
        idle();
        assertFalse(manager.contains(b) || manager.contains(c));
        assertNull(c.getRootView().getParent());
    }

    @Test
    public void nativeActivityHostsEachOverlayInADialog() {
        // On a NativeActivity every overlay gets its own dialog, so two dialogs are shown.
        Activity game = Robolectric.buildActivity(NativeActivity.class).setup().get();
        Overlay a = add(game, "a");
        Overlay b = add(game, "b");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FullScreenDialog);
        assertTrue(dialog.isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // One press: down then up reaches the top view once, and its dialog goes.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both key events were dispatched, but only the top view b got a back press, and only one.
        assertEquals(1, b.backs);
        assertEquals(0, a.backs);
        assertFalse(dialog.isShowing());

        manager.remove("g", "b");
        // The first dialog shown belongs to a.
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        manager.hide("g", "a");
        idle();
        // Hiding a dismisses its dialog, and showing a shows the same dialog again.
        assertFalse(first.isShowing());
        assertNull(manager.getTopVisibleView());
        manager.show("g", "a");
        idle();
        assertTrue(first.isShowing());
        manager.removeAllViews();
        idle();
        assertFalse(first.isShowing());
        assertFalse(manager.contains(a));

        // removed, its dialog is forgotten: shown again over a plain activity, it goes into the view tree and out
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.add(activity, a);
        idle();
        manager.remove("g", "a");
        idle();
        // Removed from the plain activity, a's root view has no parent, so no old dialog was
        // reused.
        assertNull(a.getRootView().getParent());
    }

    @Test
    public void loadingShowsAndGoesAfter200ms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Overlay a = add(activity, "a");
        int children = decor.getChildCount();

        // The spinner is added to the decor view only 200 ms after the call, not after 100 ms.
        a.showLoading(false);
        idleFor(100);
        assertEquals(children, decor.getChildCount());
        idleFor(100);
        assertTrue(decor.getChildAt(children) instanceof LoadingView);

        a.dismissLoading();
        idleFor(100);
        // Dismissing takes the same 200 ms before the spinner leaves.
        assertEquals(children + 1, decor.getChildCount());
        idleFor(100);
        assertEquals(children, decor.getChildCount());

        // A view removed within the delay shows no spinner.
        a.showLoading(true);
        // Finishing within the delay removes the overlay before its spinner appears, which leaves
        // one child fewer than before.
        a.finish();
        idleFor(400);
        assertEquals(children - 1, decor.getChildCount());
    }
}
