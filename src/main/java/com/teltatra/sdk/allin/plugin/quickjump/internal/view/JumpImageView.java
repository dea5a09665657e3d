/*
 * Shows one image as a sized popup with a close icon and a "not today" checkbox, and passes each
 * user action to an OnJumpImageListener. initView binds the layout views, sizes the root to a
 * share of the screen taken from the init config, and registers a lifecycle listener that resizes
 * on configuration changes; onDetached removes that listener again. loadImage fetches the image
 * with Glide and shows a loading indicator only when the disk cache lacks the image. A failed load
 * closes the view and reports the failure. The listener must be set before any click, back press
 * or failed load, since those paths call it without a null check.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class JumpImageView extends KwaiFrameView implements View.OnClickListener {
    private static final String TAG = "JumpImageView";

    private FrameLayout rootLayout;

    private ViewGroup checkLayout;
    private ImageView ivCheck;

    private ImageView imageIV;
    private ImageView closeIV;

    /**
     * Index last passed to loadImage; every listener callback except the load failure reports it,
     * so the owner can look up the matching entry.
     */
    private int index;
    private OnJumpImageListener onJumpImageListener;
    /**
     * Kept so onDetached can unregister the same instance that initView added.
     */
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;

    public JumpImageView(Bundle params) {
        super(params);
    }

    @Override
    protected View onCreateRootView() {
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(),"allin_teltatra_quick_jump_dialog"), null);
    }

    @Override
    protected void onBackPressed() {
        // A back press is treated like a tap on the close icon and reports the current index.
        onJumpImageListener.onPhotoCancel(index);
    }

    @Override
    protected void initView() {
        rootLayout = getRootView().findViewById(ResUtil.getId(getActivity(),"root_layout"));

        checkLayout = getRootView().findViewById(ResUtil.getId(getActivity(),"ll_check_layout"));
        ivCheck = getRootView().findViewById(ResUtil.getId(getActivity(),"iv_check"));

        imageIV = getRootView().findViewById(ResUtil.getId(getActivity(),"iv_image"));
        closeIV = getRootView().findViewById(ResUtil.getId(getActivity(),"iv_close"));

        // The root view gets this listener too but matches no branch in onClick, so taps on the
        // backdrop are absorbed with no effect.
        getRootView().setOnClickListener(this);
        imageIV.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        closeIV.setOnClickListener(this);

        // Sized once here and again on every configuration change, such as a rotation, that alters
        // the screen dimensions.
        resetDialogSize();

        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                resetDialogSize();
            }
        };
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(activityLifeCycleListener);
    }

    @Override
    public void onClick(View v) {
        if(v == closeIV) {
            onJumpImageListener.onPhotoCancel(index);
        } else if(v == imageIV) {
            onJumpImageListener.onPhotoClick(index);
        } else if(v == checkLayout) {
            // The icon's selected flag is the checkbox state itself; getTodayPhotoShowStatus reads
            // it back and resetCheckLayoutStatus overwrites it.
            boolean selected = !ivCheck.isSelected();
            ivCheck.setSelected(selected);
            onJumpImageListener.onNoMoreShowTodaySelected(index,selected);
        }
    }

    /**
     * Config percentages are divided by 100 and rounded half-up to two decimals, then multiplied
     * by the current screen pixels and truncated. Example: a width scale of 75 on a 1080-pixel
     * screen gives 0.75 and 810 pixels; a scale of 66.666 becomes 0.67, and 1080 × 0.67 = 723.6
     * truncates to 723.
     */
    private void resetDialogSize() {
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;

        double widthPercent = QuickJumpDelegate.getInstance().getInitConfig().getWidthScale();
        double heightPercent = QuickJumpDelegate.getInstance().getInitConfig().getHeightScale();

        widthPercent = BigDecimal.valueOf(widthPercent)
                .divide(BigDecimal.valueOf(100),2, RoundingMode.HALF_UP)
                .doubleValue();
        heightPercent = BigDecimal.valueOf(heightPercent)
                .divide(BigDecimal.valueOf(100),2, RoundingMode.HALF_UP)
                .doubleValue();

        Flog.d(TAG,"reset dialog widthPercent=" + widthPercent + ", heightPercent=" + heightPercent);

        int dialogWidth = (int) (screenWidth * widthPercent);
        int dialogHeight = (int) (screenHeight * heightPercent);

        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = dialogWidth;
        params.height = dialogHeight;

        Flog.d(TAG,"reset dialog size=" + dialogWidth + "x" + dialogHeight);

        // The params are set back on the view so that the changed width and height are applied in
        // a new layout pass.
        rootLayout.setLayoutParams(params);
    }

    /**
     * The row is hidden with GONE when isVisibility is false. The checked state is set in the same
     * executeUI block.
     */
    public void resetCheckLayoutStatus(boolean isVisibility, boolean check) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                checkLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
                ivCheck.setSelected(check);
            }
        });
    }
    /**
     * The cache check only decides whether to show the loading indicator; the Glide request runs
     * either way and writes to disk under DiskCacheStrategy.ALL. The memory cache is skipped, and
     * RGB_565 decoding is requested at two bytes per pixel instead of four.
     */
    public void loadImage(int index,String imageUrl) {
        ThreadUtil.executeUI(() -> {
            // Glide is bound to the main activity, so the request follows that activity's
            // lifecycle.
            Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
            boolean haveCache = isImageCached(activity, imageUrl);
            if (!haveCache) {
                showLoading(false);
            }
            Glide.with(activity).load(imageUrl)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target<Drawable> target,
                                boolean isFirstResource
                        ) {
                            if(e != null) {
                                Flog.d(TAG, "load image failed, e:" + e.getMessage());
                            }
                            // haveCache is captured before the request starts, so the indicator is
                            // dismissed only when this call showed it.
                            if(!haveCache) {
                                dismissLoading();
                            }
                            // The view closes itself before the listener is told, so the
                            // listener's next step starts with this image already removed.
                            finish();
                            onJumpImageListener.onImageLoadFailure();
                            // Returning false lets Glide still pass the failure on to the
                            // ImageView target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource
                        ) {
                            Flog.d(TAG, "load image resource ready");
                            if(!haveCache) {
                                dismissLoading();
                            }
                            // Returning false lets Glide set the drawable on imageIV itself.
                            return false;
                        }
                    })
                    .into(imageIV);
        });

        // Assigned directly on the calling thread, outside the executeUI block that loads the
        // image.
        this.index = index;
    }

    public void setOnJumpImageListener(OnJumpImageListener onJumpImageListener) {
        this.onJumpImageListener = onJumpImageListener;
    }

    /**
     * Opens a disk cache in the app cache directory under "image_manager_disk_cache", capped at
     * 250 MB, looks up the URL's cache key and closes the cache again. Only an existing file counts
     * as cached, and any lookup exception counts as not cached.
     */
    private boolean isImageCached(Context context, String url) {
        GlideUrl glideUrl = new GlideUrl(url);

        ObjectKey objectKey = new ObjectKey(glideUrl.getCacheKey());

        File file = null;

        try (DiskLruCache diskCache = DiskLruCache.open(
                new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR), 1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE)) {
            DiskLruCache.Value value = diskCache.get(new SafeKeyGenerator().getSafeKey(objectKey));
            file = value != null ? value.getFile(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file != null && file.exists();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Unregistering stops configuration changes from resizing a view that is no longer
        // attached, and stops the manager from holding a reference to this view.
        removeLifecycleListener();
    }

    private void removeLifecycleListener() {
        try {
            if(activityLifeCycleListener != null) {
                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(activityLifeCycleListener);
                // Nulled so that a repeated detach does nothing.
                activityLifeCycleListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        Flog.d(TAG,"finishing");
        // The bitmap stays Glide's: it pools it again on release and throws on a recycled one.
        imageIV.setImageDrawable(null);
        imageIV.setImageBitmap(null);
        super.finish();
    }

    @Override
    protected String groupId() {
        return "quick_jump";
    }

    @Override
    protected String viewId() {
        return "photo_view";
    }

    /**
     * The checkbox state at this moment; PhotosFunction reads it when it reports a close.
     */
    public boolean getTodayPhotoShowStatus() {
        return ivCheck.isSelected();
    }

    /**
     * Every method except onImageLoadFailure receives the index last given to loadImage.
     */
    public interface OnJumpImageListener {
        void onPhotoClick(int index);
        void onPhotoCancel(int index);
        void onNoMoreShowTodaySelected(int index,boolean checked);
        void onImageLoadFailure();
    }
}
