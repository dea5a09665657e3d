/*
 * Base class for an overlay screen hosted inside an activity's window. The manager calls
 * attachActivity, which builds the root view from the subclass's onCreateRootView, wraps it in a
 * full-screen coloured frame unless backgroundColor() is -1, and then calls initView. show, hide,
 * remove and the loading overlay post their work to the UI thread through ThreadUtil. Subclasses
 * supply the group and view ids the manager uses to find them, plus back-key handling.
 */
package com.teltatra.sdk.allin.base.allinbase.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;

import java.lang.ref.WeakReference;

public abstract class KwaiFrameView {
    private static final String TAG = "KwaiFrameView";

    private final Bundle mParams;

    private View mRootView;

    private boolean mIsAttach;

    /**
     * A weak reference, so a held view does not keep a finished activity in memory; getActivity
     * can then return null.
     */
    private WeakReference<Activity> mAttachedActivity;

    private LoadingView mLoadingView;

    public KwaiFrameView(Bundle params) {
        mParams = params;
    }

    protected Bundle getParams() {
        return mParams;
    }

    public String getGroupId() {
        return groupId();
    }

    public String getViewId() {
        return viewId();
    }

    /**
     * Must run before getActivity or getRootView; the manager calls it on the UI thread before it
     * places the root view.
     */
    protected void attachActivity(Activity activity) {
        mAttachedActivity = new WeakReference<>(activity);
        mIsAttach = true;
        LanguageUtil.changAppLanguage(activity);
        // The activity reference is stored first because wrapFrameView builds its FrameLayout from
        // getActivity(); initView comes last so subclasses can use getRootView().
        int backColor = backgroundColor();
        // a background color of -1 means the root view is used without a wrapping frame
        if (backColor == -1) {
            mRootView = onCreateRootView();
        } else {
            mRootView = wrapFrameView(backColor);
        }
        initView();
    }

    /**
     * Walks the tree depth first and sets the typeface on every TextView leaf; Button subclasses
     * TextView, so buttons are covered too.
     */
    private void setTypefaceForTextViewsAndButtons(View view, Typeface boldTypeface) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setTypefaceForTextViewsAndButtons(viewGroup.getChildAt(i),boldTypeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(boldTypeface);
        }
    }

    protected void detachedActivity() {
        mIsAttach = false;
    }

    protected void onDetached() {

    }

    /**
     * Throws NullPointerException if called before attachActivity, and returns null once the
     * activity has been collected.
     */
    public Activity getActivity() {
        return mAttachedActivity.get();
    }

    protected View getRootView() {
        return mRootView;
    }

    public boolean isAttachActivity() {
        return mIsAttach;
    }

    protected void show() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                mRootView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Marks the view detached and schedules the loading dismissal before taking the root out of
     * its parent; onDetached runs only when a parent existed.
     */
    protected void remove() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                detachedActivity();
                dismissLoading();
                ViewGroup parent = (ViewGroup) mRootView.getParent();
                if (parent == null) {
                    Flog.d(TAG, "This view no parent, view id = " + mRootView.getId());
                    return;
                }
                parent.removeView(mRootView);
                onDetached();
            }
        });
    }

    public void finish(){
        KwaiFrameViewManager.getInstance().remove(getGroupId(),getViewId());
    }

    //can not hide loading view
    protected void hide() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                mRootView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The default is translucent black with alpha 0x88; because -1 is also the int of opaque white
     * (0xFFFFFFFF), returning white takes the unwrapped path.
     */
    protected int backgroundColor() {
        return Color.parseColor("#88000000");
    }

    protected abstract String groupId();

    protected abstract String viewId();

    protected abstract void onBackPressed();

    public void onActivityResult(int requestCode, int resultCode, final Intent data){

    }

    protected abstract void initView();

    protected abstract View onCreateRootView();

    /**
     * Full-screen backdrop holding the subclass root; subclass layout params win, otherwise the
     * root wraps its content and uses gravity() and getMarginTop().
     */
    private View wrapFrameView(int color) {
        FrameLayout base = new FrameLayout(getActivity());
        base.setBackgroundColor(color);
        base.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = gravity();
            params.topMargin = getMarginTop();
        }
        base.addView(onCreateRootView(), params);
        // A click listener makes the backdrop consume touches, so taps outside the content do not
        // reach views underneath.
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });
        return base;
    }

    protected int gravity() {
        return Gravity.CENTER;
    }

    protected int getMarginTop() {
        return 0;
    }

    protected FrameLayout.LayoutParams getLayoutParams() {
        return null;
    }

    /**
     * Runs 200 ms later on the UI thread; it does nothing if the view was detached by then, and
     * creates at most one LoadingView at a time.
     */
    public void showLoading(final boolean canCanceledOnTouchOutside) {
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                if (!isAttachActivity()) {
                    return;
                }
                if (mLoadingView == null) {
                    mLoadingView = LoadingView.show(getActivity(), canCanceledOnTouchOutside);
                }
            }
        },200);
    }

    /**
     * Also delayed 200 ms; clearing the field lets a later showLoading create a fresh overlay.
     */
    public void dismissLoading() {
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        },200);
    }
}
