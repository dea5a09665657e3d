/*
 * Keeps a singleton stack of KwaiFrameView overlays in mFrameViewList, where the last element is
 * the top. add and addToast attach a view and place its root either in the activity's decor view
 * or, for a NativeActivity, in a dialog recorded in mDialogMap. Views are found by group and view
 * id, searching from the top. show moves a view to the top; getTopVisibleView picks which view
 * receives the back key. removeFrameView tears a view down by dismissing its dialog or by
 * detaching its root.
 */
package com.teltatra.sdk.allin.base.allinbase.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.NativeActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.FullScreenDialog;
import com.teltatra.sdk.allin.base.allinbase.views.view.UEToastDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class KwaiFrameViewManager {

    private static final String TAG ="KwaiFrameViewManager";

    /**
     * Copy-on-write, so removeAllViews can remove entries while iterating over a snapshot of the
     * list.
     */
    private final CopyOnWriteArrayList<KwaiFrameView> mFrameViewList = new CopyOnWriteArrayList<>();

    /**
     * Views hosted in a dialog. For these, show, hide and remove act on the dialog; show and hide
     * also set the view's visibility, which getTopVisibleView() reads.
     */
    private final Map<KwaiFrameView,Dialog> mDialogMap = new HashMap<>();

    private KwaiFrameViewManager() {}

    private static class ViewGroupManagerHolder {
        public static final KwaiFrameViewManager INSTANCE = new KwaiFrameViewManager();
    }

    public static KwaiFrameViewManager getInstance() {
        return ViewGroupManagerHolder.INSTANCE;
    }

    /**
     * Null activity or view is logged and ignored; a view already in the list is re-shown and
     * moved to the top rather than attached twice.
     */
    public void add(Activity activity, final KwaiFrameView frameView) {
        if (activity == null) {
            Flog.d(TAG, "[add] this activity can not null");
            return;
        }

        if (frameView == null) {
            Flog.d(TAG, "[add] this frameView cannot null");
            return;
        }
        if (mFrameViewList.contains(frameView)) {
            show(frameView.getGroupId(), frameView.getViewId());
            return;
        }
        // The NativeActivity check decides the hosting: those get a FullScreenDialog, other
        // activities get the root added to their decor view.
        boolean isNativeActivity = activity instanceof NativeActivity;

        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                frameView.attachActivity(activity);
                if (isNativeActivity) {
                    addDialogStyle(activity,frameView);
                }else {
                    addViewStyle(activity,frameView);
                }
                // The view enters the list only after it is attached and placed, inside the posted
                // task, so lookups see it only once that task has run.
                mFrameViewList.add(frameView);
            }
        });
    }

    /**
     * Same flow as add; on a NativeActivity a non-welcome toast is hosted in a UEToastDialog,
     * while a welcome toast always goes into the decor view.
     */
    public void addToast(Activity activity, final KwaiFrameView frameView,final boolean isWelcome) {
        if (activity == null) {
            Flog.d(TAG, "[addToast] this activity can not null");
            return;
        }

        if (frameView == null) {
            Flog.d(TAG, "[addToast] this frameView cannot null");
            return;
        }
        if (mFrameViewList.contains(frameView)) {
            show(frameView.getGroupId(), frameView.getViewId());
            return;
        }
        boolean isNativeActivity = activity instanceof NativeActivity;


        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                frameView.attachActivity(activity);
                if (isNativeActivity && !isWelcome) {
                    addUEDialogStyle(activity,frameView);
                }else {
                    addViewStyle(activity,frameView);
                }
                mFrameViewList.add(frameView);
            }
        });
    }

    /**
     * Prefers the decor view, so the overlay covers the whole window; android.R.id.content is the
     * fallback when the decor is not a ViewGroup.
     */
    private void addViewStyle(Activity activity,KwaiFrameView frameView){

        ViewGroup viewGroup;

        View decorView = activity.getWindow().getDecorView();

        if (decorView instanceof ViewGroup) {
            viewGroup = (ViewGroup) decorView;
        } else {
            viewGroup = activity.findViewById(android.R.id.content);
        }

        // An unwrapped root is placed with its own params, or wrap-content with the view's gravity
        // and top margin; a wrapped root is the backdrop frame and fills the parent.
        if (frameView.backgroundColor() == -1) {
            FrameLayout.LayoutParams params = frameView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = frameView.gravity();
                params.topMargin = frameView.getMarginTop();
            }
            viewGroup.addView(frameView.getRootView(), params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            viewGroup.addView(frameView.getRootView(), params);
        }
    }

    private void addDialogStyle(Activity activity,KwaiFrameView frameView){
        FullScreenDialog dialog = new FullScreenDialog(activity);
        // Back on key-up goes to the top visible view; the dialog is dismissed when a view took
        // it, and returning false leaves the event to the dialog's own key handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (handleBackPressed()) {
                    dialogInterface.dismiss();
                }

            }

            return false;
        });
        dialog.setContentView(frameView.getRootView());
        dialog.show();
        mDialogMap.put(frameView,dialog);
    }

    private void addUEDialogStyle(Activity activity,KwaiFrameView frameView){
        UEToastDialog dialog = new UEToastDialog(activity);
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (handleBackPressed()) {
                    dialogInterface.dismiss();
                }

            }

            return false;
        });
        dialog.setContentView(frameView.getRootView());
        dialog.show();
        mDialogMap.put(frameView,dialog);
    }

    /**
     * Dialog-hosted views show both the dialog and the root so the visibility check in
     * getTopVisibleView finds them.
     */
    public void show(String groupId, String viewId) {
        KwaiFrameView frameView = getView(groupId, viewId);
        if (frameView == null) {
            Flog.d(TAG, "[show] not found groupId = " + groupId + " and viewId = " + viewId + " in the frameViewList");
            return;
        }

        Dialog dialog = mDialogMap.get(frameView);
        if(dialog!=null){
            dialog.show();
            frameView.show();
        }else {
            frameView.show();
        }
        // Moves the view to the end: with [A, B, C], showing A removes index 0 to give [B, C] and
        // inserts at 2, giving [B, C, A].
        int size = mFrameViewList.size();
        int position = mFrameViewList.indexOf(frameView);
        mFrameViewList.add(size - 1, mFrameViewList.remove(position));
    }

    public void hide(String groupId, String viewId) {
        KwaiFrameView frameView = getView(groupId, viewId);
        if (frameView == null) {
            Flog.d(TAG, "[hide] not found groupId = " + groupId + " and viewId = " + viewId + " in the frameViewList");
            return;
        }
        hideFrameView(frameView);
    }

    public void hideAllViews() {
        for (KwaiFrameView frameView : mFrameViewList) {
            if (frameView == null) {
                continue;
            }
            hideFrameView(frameView);
        }
    }

    public void hideAllViews(String groupId) {
        for (KwaiFrameView frameView : getViewGroup(groupId)) {
            if (frameView == null) {
                continue;
            }
            hideFrameView(frameView);
        }
    }

    private void hideFrameView(KwaiFrameView frameView){
        Dialog dialog = mDialogMap.get(frameView);
        if(dialog!=null){
            dialog.hide();
            frameView.hide();
        }else {
            frameView.hide();
        }
    }

    /**
     * Unknown ids are ignored; the view is torn down before it leaves the list.
     */
    public void remove(String groupId, String viewId) {
        KwaiFrameView frameView = getView(groupId, viewId);
        if (frameView != null) {
            removeFrameView(frameView);
            mFrameViewList.remove(frameView);
        }
    }

    public void removeAllViews(String groupId) {
        for (KwaiFrameView frameView : getViewGroup(groupId)) {
            if (frameView == null) {
                continue;
            }

            removeFrameView(frameView);
            mFrameViewList.remove(frameView);
        }
    }

    public void removeAllViews() {
        // Iterates a snapshot, so removing each entry inside the loop is allowed and every view
        // present at the start is handled.
        for (KwaiFrameView frameView : mFrameViewList) {
            if (frameView == null) {
                continue;
            }
            removeFrameView(frameView);
            mFrameViewList.remove(frameView);
        }
    }

    private void removeFrameView(KwaiFrameView frameView){
        // The entry goes with the view, so the map holds no dialog, view or activity after it.
        Dialog dialog = mDialogMap.remove(frameView);
        // Dialog-hosted views are cleaned up here, since their root has no decor-view parent;
        // onDetached is called only on the plain-view path, inside remove().
        if(dialog!=null){
            frameView.dismissLoading();
            frameView.detachedActivity();
            dialog.dismiss();
        }else {
            frameView.remove();
        }
    }

    /**
     * Returns true only when a visible view received onBackPressed; hidden views are skipped.
     */
    public boolean handleBackPressed() {
        if (mFrameViewList.isEmpty()) {
            return false;
        }
        KwaiFrameView topView = getTopVisibleView();
        if (topView == null) {
            return false;
        }

        topView.onBackPressed();
        return true;
    }

    public boolean contains(KwaiFrameView view) {
        return mFrameViewList.contains(view);
    }

    /**
     * Scans from the top down and returns the first view whose root is VISIBLE, or null.
     */
    public KwaiFrameView getTopVisibleView() {
        for (int i = mFrameViewList.size() - 1; i >= 0; i--) {
            KwaiFrameView frameView = mFrameViewList.get(i);
            if (frameView == null) {
                continue;
            }
            View rootView = frameView.getRootView();
            if (rootView.getVisibility() == View.VISIBLE) {
                return frameView;
            }
        }
        return null;
    }

    /**
     * The last view in the list regardless of visibility, or null when the list is empty.
     */
    public KwaiFrameView getTopView() {
        int i = mFrameViewList.size() - 1;
        if (mFrameViewList.isEmpty()) {
            return null;
        }
        return mFrameViewList.get(i);
    }

    /**
     * Closing the top view takes it out of the list at once through remove, so the second
     * getTopView returns the view beneath it, which is then re-shown if it was GONE.
     */
    public void callBackUpperView(){
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                KwaiFrameView frameView = getTopView();
                if (frameView != null) {
                    frameView.finish();
                }
                KwaiFrameView upperView = getTopView();
                if (upperView != null) {
                    if (upperView.getRootView().getVisibility() == View.GONE) {
                        show(upperView.getGroupId(),upperView.getViewId());
                    }
                }

            }
        });
    }


    /**
     * Returns a new list in top-first order, so callers may remove views from mFrameViewList while
     * iterating over it; groupId must not be null.
     */
    private List<KwaiFrameView> getViewGroup(String groupId){
        List<KwaiFrameView> list = new ArrayList<>();

        for (int i = mFrameViewList.size() - 1; i >= 0; i--) {
            KwaiFrameView frameView = mFrameViewList.get(i);
            if (groupId.equals(frameView.getGroupId())) {
                list.add(frameView);
            }
        }

        return list;
    }


    /**
     * Searching from the end means that when ids repeat, the most recently added or shown view
     * wins; both ids must be non-null.
     */
    private KwaiFrameView getView(String groupId,String id){
        for (int i = mFrameViewList.size() - 1; i >= 0; i--) {
            KwaiFrameView frameView = mFrameViewList.get(i);
            if (groupId.equals(frameView.getGroupId()) && id.equals(frameView.getViewId())) {
                return frameView;
            }
        }
        return null;
    }

}
