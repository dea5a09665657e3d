/*
 * Runs a queue of images for one key, showing them one at a time in a single shared JumpImageView
 * and deciding when to move on. setUpData installs a list or resumes the current one. invoke
 * advances the shared index, skips images marked "not today" or over their exposure limit, reports
 * the show and loads the image. The view calls back here on click, close, checkbox change and load
 * failure. Clicks go to a JumpTypeDispatcher, whose result comes back through onSuccess or
 * onFailure. The next image is shown after a close, a failed load, a return from an H5 page or
 * external app, or a failed external launch.
 */
package com.teltatra.sdk.allin.plugin.quickjump.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.AppForegroundStatusManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.plugin.quickjump.JumpReport;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.JumpType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.internal.InternalCallback;
import com.teltatra.sdk.allin.plugin.quickjump.internal.QuickJumpListener;
import com.teltatra.sdk.allin.plugin.quickjump.internal.view.JumpImageView;
import com.teltatra.sdk.allin.plugin.quickjump.model.PhotosModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotosFunction implements JumpImageView.OnJumpImageListener, InternalCallback<Void> {

    /**
     * Queued after a failed load, so it runs later on the main thread and tears down the main
     * activity's Glide request manager; any exception there is only printed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
                Glide.with(activity).onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final int type = FunctionType.PHOTOS_JUMP.getType();
    private final PhotosModel model;
    /**
     * One view instance is reused for every image in every list.
     */
    private final JumpImageView mJumpImageView;
    private String key;
    /**
     * Starts at -1 because invoke increments before reading, so the first call shows entry 0.
     */
    private int index;
    private List<QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean> list;

    private QuickJumpListener listener;

    private JumpTypeDispatcher dispatcher;

    public PhotosFunction() {
        this.key = "";
        this.index = -1;
        this.list = new ArrayList<>();
        mJumpImageView = new JumpImageView(new Bundle());
        mJumpImageView.setOnJumpImageListener(this);
        model = new PhotosModel();
    }

    /**
     * With the same key and images left, the stored list, listener and dispatcher are kept and the
     * next image shows; the bound uses the new list's size. Otherwise everything is replaced and
     * showing restarts at entry 0. Example: same key, three entries and index 0 shown gives 0 < 2,
     * so entry 1 of the old list shows; at index 2, 2 < 2 fails and the list starts over.
     */
    public void setUpData(String newKey, List<QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean> newList, QuickJumpListener listener) {
        //如果新旧数据相等 并且 还有图片没有展示完毕
        if(key.equals(newKey) && index < newList.size() - 1) {
            Flog.d(Constants.TAG,"拍脸图，两次执行的key一致 并且还有图片没有展示完毕，不设置新数据");
            invoke();
            return;
        }

        Flog.d(Constants.TAG,"拍脸图设置新数据");
        // The dispatcher is built only here, so it carries this key for every image of the list.
        dispatcher = new JumpTypeDispatcher(newKey,type,this);

        index = -1;
        key = newKey;
        list = newList;

        this.listener = listener;
        invoke();
    }

    private void invoke() {
        index++;
        // Past the last entry nothing is shown and the listener gets no result; Glide's memory
        // cache is cleared because the sequence is over.
        if(index >= list.size()) {
            Flog.d(Constants.TAG,"拍脸图 图片已经展示完毕");
            Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
            Glide.get(activity).clearMemory();
            return;
        }
        QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean = list.get(index);
        String cacheKey = model.buildUpCacheKey(key,bean);

        boolean cacheStatus = model.getTodayPhotoShowStatus(cacheKey);
        // The "not today" flag counts only for entries whose popShow is set. Each skip reports an
        // error result and recurses, so n skipped entries in a row recurse n deep.
        if(bean.isPopShow() && cacheStatus) {
            //不弹出并且已经勾选
            Flog.d(Constants.TAG,"用户勾选了今日不在弹出，自动下一张");
            listener.result(Constants.ERROR_CODE_ERROR,"图片今日不在弹出", QuickJumpDelegate.wrapperKey(key));
            invoke();
            return;
        }

        boolean exposureLimit = bean.isExposureLimit();

        //限制曝光
        if(exposureLimit) {
            // The count is raised before showing, and an unsaved count reads 1. With jump_count 2,
            // the image shows at counts 1 and 2 and is skipped from count 3, giving two showings.
            int count = model.getExposureCount(cacheKey);
            if(count > bean.getJump_count()) {
                Flog.d(Constants.TAG,"当前拍脸图已经达到曝光上限，自动下一张");
                listener.result(Constants.ERROR_CODE_ERROR, "图片已到达曝光上线", QuickJumpDelegate.wrapperKey(key));
                invoke();
                return;
            } else {
                model.increaseExposureCount(cacheKey);
            }
        }

        Flog.d(Constants.TAG,"展示拍脸图 " + bean);

        Map<String,Object> params = new HashMap<>();
        params.put("jumpkey",key);
        params.put("function_type",FunctionType.PHOTOS_JUMP.getType());
        params.put("jump_img_name",bean.getJump_rule_name());
        params.put("jump_type",bean.getJump_type());
        params.put("jump_inapp",0);
        JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_SHOW, params);

        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        // The view is attached before the image loads; a failed load removes it again through
        // finish.
        KwaiFrameViewManager.getInstance().add(activity, mJumpImageView);
        mJumpImageView.loadImage(index,bean.getImage_link());
        // The checkbox row appears only for popShow entries and starts checked if the stored flag
        // is set.
        mJumpImageView.resetCheckLayoutStatus(bean.isPopShow(), cacheStatus);
    }

    @Override
    public void onPhotoClick(int index) {
        QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean = list.get(index);

        // A no-jump entry keeps the image on screen; every other type closes it before jumping.
        if(bean.getJump_type() != JumpType.NO_JUMP.getJumpType()) {
            mJumpImageView.finish();
        }

        if(bean.getJump_type() == JumpType.OUT_APP_JUMP.getJumpType()) {
            //外部应用跳转
            if(foregroundChangeListener == null) {
                foregroundChangeListener = new AppForegroundStatusManager.AppForegroundChangeListener() {
                    @Override
                    public void onForegroundChanged(boolean isForeground, int startMode, long foregroundDurationInMills, Activity topActivity) {
                        Flog.d(Constants.TAG,"拍脸图 外部应用跳转 前后台切换：" + isForeground);
                        if(isForeground) {
                            AppForegroundStatusManager.getInstance().unregisterForegroundChangeListener(foregroundChangeListener);
                            invoke();
                        }
                    }
                };
            }
            // Registered before dispatch, so a failed launch, which reaches onFailure
            // synchronously, can unregister it again.
            AppForegroundStatusManager.getInstance().registerForegroundChangeListener(foregroundChangeListener);
        }

        if(bean.getJump_type() == JumpType.H5_JUMP.getJumpType()) {
            //如果是内嵌跳转，注册生命周期，等待内嵌页面返回的关闭
            ActivityLifeCycleManager.ins().addActivityLifeCycleListener(activityLifeCycleListener);
        }

        // In-app entries register no listener here, and onSuccess does nothing, so this class does
        // not advance after them.
        dispatcher.setJumpDetailBean(bean);
        // True while entries remain after this one: with three entries, index 1 gives true and
        // index 2 gives false.
        dispatcher.setHasNext(index < list.size() - 1);
        dispatcher.dispatch();

    }

    @Override
    public void onPhotoCancel(int index) {
        mJumpImageView.finish();

        Map<String,Object> params = new HashMap<>();
        params.put("jumpkey",key);
        params.put("function_type",FunctionType.PHOTOS_JUMP.getType());
        params.put("close_type",1);
        // repeat_check is 1 when the "not today" box is checked at close and 2 when it is not.
        params.put("repeat_check",!mJumpImageView.getTodayPhotoShowStatus() ? 2 : 1);

        JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_CLOSE, params);

        invoke();
    }

    @Override
    public void onNoMoreShowTodaySelected(int index, boolean checked) {
        QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean = list.get(index);
        // Uses the same key invoke builds, so a later run of this list skips the image while the
        // flag holds.
        String cacheKey = model.buildUpCacheKey(key,bean);
        model.setTodayPhotoShowStatus(cacheKey,checked);
    }

    @Override
    public void onImageLoadFailure() {
        listener.result(Constants.ERROR_CODE_PICTURE_DOWNLOAD_ERROR,"图片加载失败", QuickJumpDelegate.wrapperKey(key));
        invoke();
        handler.sendEmptyMessage(0);
    }

    /**
     * Advancing after a jump is left to the foreground and activity-result listeners.
     */
    @Override
    public void onSuccess(Void data) {

    }

    /**
     * Listens for the web view activity's result; other request codes are ignored, and the
     * listener then stays registered.
     */
    private final ActivityLifeCycleListenerImpl activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            if(requestCode == Constants.REQUEST_CODE_WEB_VIEW) {
                invoke();
                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(this);
            }
        }
    };
    private AppForegroundStatusManager.AppForegroundChangeListener foregroundChangeListener;

    @Override
    public void onFailure(int code, String msg) {
        //外部应用跳转失败时继续展示下一张
        listener.result(code, msg, QuickJumpDelegate.wrapperKey(key));
        // Every failure reaches the listener, but only a failed external launch advances; an
        // unsupported jump type leaves the sequence where it is.
        if(code == Constants.ERROR_CODE_JUMP_LINK_OPEN_ERROR) {
            // Nothing left the app, so no return to the foreground is awaited.
            AppForegroundStatusManager.getInstance().unregisterForegroundChangeListener(foregroundChangeListener);
            invoke();
        }
    }
}
