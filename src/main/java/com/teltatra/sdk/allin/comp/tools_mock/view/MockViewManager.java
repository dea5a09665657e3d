/*
 * Shows a draggable floating button in its own window over the most recently tracked activity. A
 * tap opens or toggles a full-screen function panel inside that activity's decor view. init builds
 * both views and the window layout parameters from the last live activity. show and hide add and
 * remove the button through the window manager, and show rebuilds first if needed. onTouch moves
 * the window by editing the shared layout parameters, while onClick reaches showFuncPanel through
 * the UI thread. showLog forwards text to the panel, so it needs init to have found a live
 * activity.
 */
package com.teltatra.sdk.allin.comp.tools_mock.view;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.DimensionUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;

public class MockViewManager implements View.OnTouchListener,
        View.OnClickListener {

    private static final String TAG = "MockViewManager";

    private FloatBallView mFloatView;

    private FuncPanelView mFuncPanelView;

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public MockViewManager() {
        init();
    }

    /**
     * When no live activity exists nothing is built and the fields stay null, so show tries again
     * later. The window is 60dp square (5dp padding plus 55dp) and starts 20 pixels from the
     * top-left, because gravity is start and top.
     */
    private void init() {
        Flog.d(TAG,"悬浮球初始化");
        try {
            Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
            if (activity != null && !activity.isFinishing()) {
                mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                mWindowManager =
                        (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                mFloatView = new FloatBallView(activity);
                mFuncPanelView = new FuncPanelView(activity);
                mLayoutParams = new WindowManager.LayoutParams();
                int padding = DimensionUtil.dp2px(5);
                mLayoutParams.width = padding + DimensionUtil.dp2px(55);
                mLayoutParams.height = padding + DimensionUtil.dp2px(55);
                // Not-touch-modal lets touches outside the button reach the windows behind it;
                // not-focusable keeps keyboard focus with the app.
                mLayoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mLayoutParams.format = PixelFormat.TRANSLUCENT;
                mLayoutParams.gravity = Gravity.START | Gravity.TOP;
                mLayoutParams.x = 20;
                mLayoutParams.y = 20;
                mFloatView.setLayoutParams(mLayoutParams);
                mFloatView.setText(getMockFloatText());
                mFloatView.setOnClickListener(this);
                mFloatView.setOnTouchListener(this);
            }
        } catch (Exception e) {
            Flog.d(TAG, "悬浮球初始化异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void show() {
        // The views are built anew over the next live activity once the one they were built from
        // has finished, since its window can no longer take them.
        if (mWindowManager == null || mFloatView == null
                || !NoneUtil.isValidActivity((Activity) mFloatView.getContext())) {
            init();
        }
        // If init found no live activity, or the button is already in the window manager, addView
        // throws; the exception is only logged.
        try {
            mWindowManager.addView(mFloatView, mLayoutParams);
        } catch (Exception e) {
            Flog.d(TAG, "show error:" + e.getMessage());
        }
    }

    public void hide() {
        try {
            if (mWindowManager != null && mFloatView != null) {
                // removeView throws when the button is not attached, for example hide before show;
                // that is caught and logged.
                mWindowManager.removeView(mFloatView);
            }
        } catch (Exception e) {
            Flog.d(TAG, "hide error:" + e.getMessage());
        }
    }

    public void showLog(String message) {
        mFuncPanelView.showLog(message);
    }

    @Override
    public void onClick(View v) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                showFuncPanel();
            }
        });
    }

    /**
     * The first tap attaches the panel at full size to the current activity's decor, with a
     * LayoutTransition so later visibility changes animate. Every later tap only flips it between
     * VISIBLE and GONE and never detaches it. Taps while no live activity exists do nothing.
     */
    private void showFuncPanel() {
        Flog.d(TAG,"showFuncPanel");
        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
        if (activity != null && !activity.isFinishing()) {
            if (mFuncPanelView.getParent() == null) {
                FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                decor.setLayoutTransition(new LayoutTransition());
                decor.addView(mFuncPanelView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                Flog.d(TAG, "mFuncPanelView.getVisibility() is View.VISIBLE == " + (mFuncPanelView.getVisibility() == View.VISIBLE));
                mFuncPanelView.setVisibility(mFuncPanelView.getVisibility() ==
                        View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE return false so the button's own click handling still sees the whole
        // gesture; only an UP after a drag returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the window moves under the finger, so
                // positions relative to the view would shift with each update.
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                mDownX = mLastX;
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = event.getRawX();
                float nowY = event.getRawY();
                float movedX = nowX - mLastX;
                float movedY = nowY - mLastY;
                // Only whole pixels are moved: x of 20 plus 3.7 becomes 23. The last position
                // advances by the same whole pixels, so the fraction carries into the next move.
                mLayoutParams.x += (int) movedX;
                mLayoutParams.y += (int) movedY;
                if (mWindowManager != null && mFloatView != null) {
                    mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
                }
                mLastX += (int) movedX;
                mLastY += (int) movedY;
                break;
            case MotionEvent.ACTION_UP:
                // With a slop of 24 pixels, lifting 30 pixels to the right of the down point
                // returns true; lifting 10 away falls through to false and the click fires.
                float ux = event.getRawX();
                float uy = event.getRawY();
                // a drag beyond the touch slop consumes the event so no click fires
                if (Math.abs(ux - mDownX) > mTouchSlop || Math.abs(uy - mDownY) > mTouchSlop) {
                    return true;
                }
                break;
        }
        return false;
    }


    /**
     * Fixed label drawn on the floating button.
     */
    private String getMockFloatText() {
        return  "Mock调试";
    }

}
