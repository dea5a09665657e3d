/*
 * Shows short messages on the main thread, one at a time, spaced SHORT_DURATION_TIMEOUT apart.
 * Every public entry point posts to sMainHandler, so sToasts and mIntervalToasts only gain entries
 * on the main looper. Queued toasts go through a two-step handshake: MESSAGE_CHECK_TOAST starts a
 * MESSAGE_DELAY_SHOW_TOAST chain unless one is already pending. Each DELAY message runs the head
 * of the queue and schedules the next DELAY message. Interval toasts skip the queue and are
 * de-duplicated by their text until the toast hides. Overlay toasts go through
 * KwaiFrameViewManager and system toasts through showCustomizeToast.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.ToastView;
import com.teltatra.sdk.allin.base.allinbase.views.view.WelToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToastManager {

    /**
     * FIFO queue of pending toast tasks; index 0 runs next, and each task is removed just before
     * it runs.
     */
    private static List<Runnable> sToasts = new ArrayList<>();

    /**
     * Maps each interval toast's text to its task; an entry lives from the request until the toast
     * hides, and a request for a text already present is ignored.
     */
    private static Map<String, Runnable> mIntervalToasts = new HashMap<>();

    /**
     * Minimum gap in milliseconds between two queued toasts, whatever each toast's own display
     * length.
     */
    private static final int SHORT_DURATION_TIMEOUT = 3000;

    private static final int MESSAGE_CHECK_TOAST = 1;

    private static final int MESSAGE_DELAY_SHOW_TOAST = 2;

    private static final int MESSAGE_INTERVAL_SHOW_TOAST = 3;

    private static final String NAVIGATION = "navigationBarBackground";

    private static Handler sMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Dropping other pending CHECK messages collapses a burst of requests into one
                // check; a pending DELAY message means a chain is already running and will reach
                // the new entry in turn.
                case MESSAGE_CHECK_TOAST: {
                    sMainHandler.removeMessages(MESSAGE_CHECK_TOAST);
                    if (sMainHandler.hasMessages(MESSAGE_DELAY_SHOW_TOAST)) {
                        break;
                    }
                    sMainHandler.sendEmptyMessage(MESSAGE_DELAY_SHOW_TOAST);
                    break;
                }
                // Example: three toasts queued at once run at about 0, 3000 and 6000 ms; the DELAY
                // at 9000 ms finds the queue empty, schedules nothing, and the chain stops until
                // the next CHECK.
                case MESSAGE_DELAY_SHOW_TOAST: {
                    if (sToasts.size() > 0) {
                        // Scheduling the next slot before running the task keeps the 3000 ms
                        // spacing even if the task throws; it is also why a DELAY message stays
                        // pending while toasts remain.
                        sMainHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_TOAST, SHORT_DURATION_TIMEOUT);
                        Runnable task = sToasts.remove(0);
                        task.run();
                    }
                    // falls through to the interval toast check
                }
                // DELAY messages are sent empty, so on fall-through msg.obj is null and this block
                // does nothing; only MESSAGE_INTERVAL_SHOW_TOAST messages carry the text key.
                case MESSAGE_INTERVAL_SHOW_TOAST: {
                    if (mIntervalToasts.size() > 0 && msg.obj != null) {
                        String text = String.valueOf(msg.obj);
                        Runnable task = mIntervalToasts.get(text);
                        if (task != null) {
                            task.run();
                        }
                    }
                    break;
                }

            }

        }
    };

    /**
     * Character count above which the global toast's text gets a fixed width instead of
     * wrap-content.
     */
    public static final int NUM = 20;

    public static void showToast( final Context context, final String message) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                showToastView(context,message);
            }
        };
        // Enqueueing inside a post keeps the list and the CHECK message on the main thread,
        // whatever thread the caller is on.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sToasts.add(run);
                sMainHandler.sendEmptyMessage(MESSAGE_CHECK_TOAST);
            }
        });
    }

    private static void showToastView(Context context,String message) {
        Bundle params = new Bundle();
        params.putString("message", message);
        ToastView toastView = new ToastView(params);
        // A non-Activity context falls back to the last tracked activity; if there is none,
        // nothing is shown and the queue slot is still used.
        Activity activity = context instanceof Activity ? (Activity) context : ActivityLifeCycleManager.ins().getLastActivity();
        if (activity != null) {
            KwaiFrameViewManager.getInstance().addToast(activity, toastView,false);
           // The overlay is removed 2000 ms after it is added, by its group and view ids, before
           // the next 3000 ms slot comes.
           sMainHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  KwaiFrameViewManager.getInstance().remove(toastView.getGroupId(),toastView.getViewId());
              }
           },2000);
        }
    }


    public static void showToastPop( final Context context, final String message) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                showGlobalToast(context, message);
            }
        };
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sToasts.add(run);
                sMainHandler.sendEmptyMessage(MESSAGE_CHECK_TOAST);
            }
        });
    }

    /**
     * Runs at once on the caller's thread and is not queued; isWelcome true makes the manager
     * attach it as a plain view even on a NativeActivity.
     */
    public static void showWelComeToast(Context context,String message){
        Bundle params = new Bundle();
        params.putString("message", message);
        WelToastView toastView = new WelToastView(params);
        Activity activity = context instanceof Activity ? (Activity) context : ActivityLifeCycleManager.ins().getLastActivity();

        if (activity != null) {
            KwaiFrameViewManager.getInstance().addToast(activity, toastView, true);
            sMainHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   KwaiFrameViewManager.getInstance().remove(toastView.getGroupId(), toastView.getViewId());
               }
            },2000);
        }
    }

    /**
     * Empty or null messages return here without showing anything.
     */
    private static void showGlobalToast(Context context,String message) {
        if(TextUtils.isEmpty(message)){
            return;
        }
        int layoutId = ResUtil.getLayout(context, "allin_teltatra_global_toast_layout");
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView messageView = view.findViewById(ResUtil.getId(context, "toast_message"));
        ViewGroup.LayoutParams params = messageView.getLayoutParams();
        // The cast binds to getTextSize first: text size 42.5 px becomes 42, times 20 gives 840 px
        // for a 25-character message; at 20 characters or fewer the width wraps.
        if(message.length()> NUM){
            params.width= (int) messageView.getTextSize()*NUM;
        }else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        messageView.setLayoutParams(params);
        messageView.setText(message);
        showCustomizeToast(context, view,Toast.LENGTH_SHORT);
    }


    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, truncated to 28.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A null task is dropped; any other task is queued like the built-in toasts and later runs on
     * the main thread.
     */
    public static void showToast(final Runnable run) {
        if (run == null) {
            return;
        }

        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sToasts.add(run);
                sMainHandler.sendEmptyMessage(MESSAGE_CHECK_TOAST);
            }
        });
    }

    /**
     * The toast is built and shown when the handler runs the task, not at call time; both hide
     * hooks remove the text from mIntervalToasts so the same text can be shown again.
     */
    public static void showToastInterval( final Context context,final String text){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                if (toast.getView() == null) {
                    // A text toast of an app that targets API 30+ has no view: its callback tells when it goes.
                    toast.addCallback(new Toast.Callback() {
                        @Override
                        public void onToastHidden() {
                            mIntervalToasts.remove(text);
                        }
                    });
                    toast.show();
                    return;
                }
                toast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        mIntervalToasts.remove(text);
                    }
                });
                toast.show();
            }
        };
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The key check and the put happen together on the main thread, so a repeat
                // request for the same text made while one is pending or visible adds nothing.
                if(!mIntervalToasts.containsKey(text)){
                    mIntervalToasts.put(text, run);
                    Message message = sMainHandler.obtainMessage();
                    message.obj = text;
                    message.what = MESSAGE_INTERVAL_SHOW_TOAST;
                    sMainHandler.sendMessage(message);
                }
            }
        });
    }

    public static void showFullToast(final Context context,final String message){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                int layoutId =  ResUtil.getLayout(context, "allin_teltatra_custom_width_toast_layout");

                View view = LayoutInflater.from(context).inflate(layoutId, null);
                // The text is 80 percent of the screen width: 1080 px gives 864 px.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
                TextView textView = view.findViewById(ResUtil.getId(context, "toast_text"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText(message);
                showCustomizeToast(context, view, Toast.LENGTH_LONG);
            }
        };
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sToasts.add(run);
                sMainHandler.sendEmptyMessage(MESSAGE_CHECK_TOAST);
            }
        });
    }

    /**
     * A null context returns without showing; the toast is built on the application context.
     */
    public static void showCustomizeToast(Context context,View view,int length){
        if (null == context) {
            return;
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);

        toast.setDuration(length);
        // UNSPECIFIED specs give the view's natural size, which the offsets below need before the
        // view is laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getRealSize(size);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);

        int xOffset = 0;
        // Offsets count from the top-left corner, so half the real screen width minus half the
        // view width centres it: 1080 wide with an 864 px view gives 108; in ROTATION_90 the
        // status bar height is also subtracted.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                xOffset = size.x / 2 - width / 2;
                break;
            case Surface.ROTATION_90:
                xOffset = size.x / 2 - width / 2 - statusBarHeight;
                break;
            default:
                break;
        }

        // Example: real height 2400, view height 200, status bar 80 gives 1200 - 100 - 80 = 1020.
        int yOffset = size.y / 2 - height / 2 - statusBarHeight;
        toast.setGravity(Gravity.TOP | Gravity.START, xOffset, yOffset);

        toast.show();
    }
}
