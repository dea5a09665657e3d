/*
 * These tests exercise the toast manager's queue, in which each toast or runnable takes one slot
 * and slots run in turn on the paused main looper. The tests move time forward with idleFor. A
 * plain showToast puts an overlay holding toast_message into the activity's view tree, pop and
 * full toasts are system Toasts, and on a NativeActivity a queued toast goes into a UEToastDialog.
 * The NativeActivity shadow from the frame view manager's test lets that activity be created.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.graphics.Point;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.teltatra.sdk.allin.R;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManagerTest;
import com.teltatra.sdk.allin.base.allinbase.views.view.UEToastDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KwaiFrameViewManagerTest.ShadowGameActivity.class)
public class ToastManagerTest {

    @After
    public void tearDown() {
        // Clears overlays and idles 6 s, so nothing queued by one test shows up in the next.
        KwaiFrameViewManager.getInstance().removeAllViews();
        idleFor(6000);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text of the overlay toast in the activity's view tree, null when none. */
    private static String overlayText(Activity activity) {
        // Looks the overlay up by id in the decor view.
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.toast_message);
        return text == null ? null : text.getText().toString();
    }

    private static TextView latestToastText(int id) {
        return ShadowToast.getLatestToast().getView().findViewById(id);
    }

    @Test
    public void showToastQueuesOnePerSlotAndRemovesAfter2s() {
        // Registering gives the lifecycle manager a last activity, which showToast needs when it
        // is called with the application instead of an activity.
        ActivityLifeCycleManager.ins().register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastManager.showToast(activity, "first");
        // Not an activity: the last activity shows it.
        ToastManager.showToast(RuntimeEnvironment.getApplication(), "second");
        // Idling for 0 ms runs only the tasks due now, so the first toast shows at once.
        idleFor(0);
        assertEquals("first", overlayText(activity));
        // After 2 s the overlay is removed, but the next slot has not begun yet.
        idleFor(2000);
        assertNull(overlayText(activity));
        idleFor(900);
        assertNull(overlayText(activity));
        // The second toast appears exactly 3 s after the first: it is still absent at 2900 ms and
        // present at 3000 ms.
        idleFor(100);
        assertEquals("second", overlayText(activity));
    }

    @Test
    public void popFullAndRunnableTakeASlotEach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the lambda can change the count.
        int[] ran = {0};
        String longText = "a message of more than twenty characters";
        ToastManager.showToastPop(activity, "pop");
        ToastManager.showFullToast(activity, "full");
        ToastManager.showToast(() -> ran[0]++);
        ToastManager.showToastPop(activity, longText);

        idleFor(0);
        // Only the first of the four queued items shows at once.
        assertEquals(1, ShadowToast.shownToastCount());
        TextView pop = latestToastText(R.id.toast_message);
        assertEquals("pop", pop.getText().toString());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // After 3 s the next slot begins and shows the full toast.
        idleFor(3000);
        TextView full = latestToastText(R.id.toast_text);
        assertEquals("full", full.getText().toString());
        // The full toast's text is 80% of the screen width, truncated to int.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8),
                full.getLayoutParams().width);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        idleFor(3000);
        // The runnable ran in the third slot without showing a toast, so the count stays at 2.
        assertEquals(1, ran[0]);
        assertEquals(2, ShadowToast.shownToastCount());

        idleFor(3000);
        TextView capped = latestToastText(R.id.toast_message);
        assertEquals(longText, capped.getText().toString());
        // The long text keeps all its characters, but its width is capped at the text size, as an
        // int, times NUM.
        assertEquals((int) capped.getTextSize() * ToastManager.NUM, capped.getLayoutParams().width);
    }

    @Test
    public void customizeToastIsCentredAndIntervalToastNotRepeatedWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // No idle follows, so the custom toast is shown synchronously, not through the queue.
        ToastManager.showCustomizeToast(activity, view, Toast.LENGTH_LONG);
        Toast toast = ShadowToast.getLatestToast();
        assertSame(view, toast.getView());
        // The offsets centre the view on the real display size from the top-left, and y also
        // subtracts the status bar height.
        assertEquals(Gravity.TOP | Gravity.START, toast.getGravity());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x / 2 - view.getMeasuredWidth() / 2, toast.getXOffset());
        assertEquals(size.y / 2 - view.getMeasuredHeight() / 2 - ScreenUtils.getStatusBarHeight(activity),
                toast.getYOffset());

        ToastManager.showToastInterval(activity, "once");
        idleFor(0);
        ToastManager.showToastInterval(activity, "once");
        idleFor(0);
        // The count includes the custom toast, so the second interval call, made while "once" was
        // showing, added nothing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("once", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onNativeActivityWelcomeGoesInTheViewTreeAndToastInADialog() {
        Activity game = Robolectric.buildActivity(NativeActivity.class).setup().get();
        ToastManager.showWelComeToast(game, "welcome");
        idleFor(0);
        // The welcome toast goes straight into the view tree and opens no dialog.
        assertEquals("welcome", overlayText(game));
        assertNull(ShadowDialog.getLatestDialog());

        ToastManager.showToast(game, "queued");
        idleFor(0);
        // A queued toast on a NativeActivity is shown in a UEToastDialog, not in the view tree.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UEToastDialog);
        assertTrue(dialog.isShowing());

        // After 2 s both the welcome overlay and the dialog are gone.
        idleFor(2000);
        assertNull(overlayText(game));
        assertFalse(dialog.isShowing());
    }
}
