/*
 * Fetches the jump config list from the server described by QuickJumpInitConfig, holds it in
 * memory, and serves it to callers through InternalCallback. init must set the config before
 * initData or getQuickJumpData, because requestData reads the host, app id and other fields from
 * it. initData starts a silent request with no loading view and no callback. getQuickJumpData
 * answers from the cached list or, if none is held yet, makes a visible request. After each
 * successful response, the images of photo-jump items are preloaded into Glide's disk cache.
 */
package com.teltatra.sdk.allin.plugin.quickjump.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.ObjectKey;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigRequest;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpInitConfig;
import com.teltatra.sdk.allin.plugin.quickjump.internal.InternalCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 快跳数据管理类
 */

public class QuickJumpModel {
    private LoadingView mLoadingView;
    /**
     * Null until a successful response; getQuickJumpData treats null as not loaded and requests
     * again. A failed request leaves it unchanged.
     */
    private List<QuickJumpConfigBean.GameJumpItemBean> mCacheList;
    private QuickJumpInitConfig config;

    /**
     * 初始化
     *
     * @param config 初始化配置
     */
    public void init(QuickJumpInitConfig config) {
        this.config = config;
    }

    /**
     * 请求配置数据
     */
    public void initData() {
        requestData(true, null);
    }

    /**
     * 请求配置数据
     *
     * @param initStatus 初始化的类型
     * @param listener   返回数据的回调
     */
    private void requestData(boolean initStatus, InternalCallback<List<QuickJumpConfigBean.GameJumpItemBean>> listener) {
        // Only caller-driven requests show the loading view; the startup request runs without one.
        if (!initStatus) {
            showLoading();
        }
        String host = config.getHost();
        String appId = config.getAppId();
        String channel = config.getChannel();
        String serverId = config.getServerId();
        String roleLevel = config.getRoleLevel();
        String zoneId = config.getZoneId();

        KwaiHttp.ins().create(QuickJumpConfigRequest.class).requestGameJumpConfig(host, appId, channel, serverId, roleLevel, zoneId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<QuickJumpConfigBean>() {
                    @Override
                    public void onResponse(QuickJumpConfigBean result) {
                        // Hidden on both success and error responses.
                        hideLoading();
                        if (result.isSuccess()) {
                            // The new list replaces any earlier cache and is passed to the
                            // listener as that same object.
                            mCacheList = result.getGameJumpConfWrapper();
                            cachePhotoList();
                            if (listener != null) {
                                listener.onSuccess(mCacheList);
                            }
                        } else {
                            // A startup request drops server errors silently; only a caller-driven
                            // request, which always comes with a listener, passes the failure on.
                            if (initStatus) {
                                return;
                            }
                            String message;
                            // The server message is used when present, otherwise a fixed retry
                            // message; the code comes from result.getResult().
                            if (TextUtils.isEmpty(result.getError_msg())) {
                                message = "请求快跳接口失败，请重试";
                            } else {
                                message = result.getError_msg();
                            }
                            listener.onFailure(result.getResult(), message);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException exception) {
                        // Network errors on the startup request are ignored, and no loading view
                        // was shown for it, so there is nothing to hide.
                        if (initStatus) {
                            return;
                        }
                        hideLoading();
                        listener.onFailure(exception.getErrorCode(), exception.getMessage());
                    }
                });
    }


    /**
     * 获取快跳数据，无缓存时请求接口
     */
    public void getQuickJumpData(InternalCallback<List<QuickJumpConfigBean.GameJumpItemBean>> listener) {
        // While the startup request is still running the cache is null, so a caller here starts a
        // second request rather than waiting for the first.
        if (mCacheList == null) {
            requestData(false, listener);
        } else {
            listener.onSuccess(mCacheList);
        }
    }


    /**
     * 缓存叠图图片
     */
    private void cachePhotoList() {
        // Only photo-jump items have images to preload; each of their jump rules carries one image
        // link.
        List<QuickJumpConfigBean.GameJumpItemBean> photoBean = new ArrayList<>();
        for (QuickJumpConfigBean.GameJumpItemBean item : mCacheList) {
            if (item.getFunction_type() == FunctionType.PHOTOS_JUMP.getType()) {
                photoBean.add(item);
            }
        }

        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();

        for (QuickJumpConfigBean.GameJumpItemBean bean : photoBean) {
            for (QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean detailBean : bean.getJump_rules()) {
                // Checked before each image, so once the main activity is no longer valid
                // according to NoneUtil.isValidActivity, the remaining images are skipped for this
                // response.
                if (!NoneUtil.isValidActivity(activity)) {
                    return;
                }
                if (isImageCached(activity, detailBean.getImage_link())) {
                    continue;
                }
                // Loads for disk only: the memory cache is skipped, RGB_565 decoding uses two
                // bytes per pixel, and DiskCacheStrategy.ALL keeps both source and transformed
                // data.
                Glide.with(activity)
                        .load(detailBean.getImage_link())
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .preload();
            }
        }

        // 清理掉内存缓存
        Glide.get(AllinBaseManager.getInstance().getContext()).clearMemory();

    }


    /**
     * 判断图片是否已在 glide 磁盘缓存中
     */
    private boolean isImageCached(Context context, String url) {
        // Builds a lookup key from the URL's GlideUrl cache key through ObjectKey and
        // SafeKeyGenerator. It then opens the default Glide disk cache directory under the app
        // cache dir with DiskLruCache, using one value per entry and the default cache size.
        GlideUrl glideUrl = new GlideUrl(url);
        ObjectKey key = new ObjectKey(glideUrl.getCacheKey());
        File file = null;
        try (DiskLruCache diskCache = DiskLruCache.open(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR), 1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE)) {
            DiskLruCache.Value value = diskCache.get(new SafeKeyGenerator().getSafeKey(key));
            file = value != null ? value.getFile(0) : null;
        } catch (Exception e) {
            // Any failure opening or reading the cache counts as not cached, so the image is
            // preloaded again.
            e.printStackTrace();
        }
        // A hit also requires the entry's file to still exist on disk.
        return file != null && file.exists();
    }


    /**
     * 显示loading框
     */
    private void showLoading() {
        // Shown over the main activity tracked by the lifecycle manager; the reference is kept so
        // hideLoading can remove it.
        mLoadingView = LoadingView.show(ActivityLifeCycleManager.ins().getMainActivity(), true);
    }

    /**
     * 隐藏loading框
     */
    private void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
        }
    }
}
