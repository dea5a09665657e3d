/*
 * Resolves device advertising identifiers by choosing a KIdSupplier from ROM checks and keeping
 * the values in static fields. getIdImpl reads those fields and falls back to values stored
 * through SPUtils. initSdk does its work once per process: it starts one thread for the GmsImpl
 * lookup that fills GAID and another that picks the supplier. Synchronous suppliers report at once
 * through OnSupport, while asynchronous ones are started with this manager as their
 * ProviderListener. initAndLoadOAID wraps initSdk with a callback that records OAID and
 * OAID_BACKUP, persists them, counts down the latch and releases the supplier. On Android 10 and
 * above, callers can block in waitCountDownLatch for up to two seconds until that happens.
 */
package com.teltatra.sdk.allin.uniqueid.oaid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.uniqueid.OnLoadUniqueIdCallback;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidGetter;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.OaidRomChecker;
import com.teltatra.sdk.allin.uniqueid.oaid.inlet.OnOaidCallBack;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.asus.AsusSupplicer;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.gms.GmsImpl;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.honor.HonorSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.huawei.HuaweiSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.lennovo.LenNovoSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.meizu.MeizuSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.nubia.NubiaSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.oppo.OpSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.samsung.SamSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.vivo.VivoSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.xiomi.MiSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.zte.ZteSupplier;
import com.teltatra.sdk.allin.uniqueid.utils.SPUtils;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class OAIDManager implements ProviderListener {

    /**
     * Returned by getIdImpl whenever no usable id is found.
     */
    public static final String UNSUPPORT = "";
    /**
     * Action codes for getIdImpl. Any other value falls to the default branch and yields
     * UNSUPPORT.
     */
    public static final int CMD_OAID = 1;
    public static final int CMD_VAID = 2;
    public static final int CMD_AAID = 3;
    public static final int CMD_OAID_BACKUP = 4;
    /**
     * Set by getSupplier for the matched ROM family and left at "0" otherwise. The
     * LenNovoSupplier, NubiaSupplier, AsusSupplicer and ZteSupplier branches leave it unchanged.
     */
    public static String ROME_INDEX = "0";

    /**
     * Initial value of the id fields. getIdImpl and initAndLoadOAID treat any value starting with
     * "KWE" as not yet resolved.
     */
    private static final String KWE_NS = "KWE_NS";
    public static String OAID = KWE_NS;
    public static String VAID = KWE_NS;
    public static String AAID = KWE_NS;
    public static String GAID = KWE_NS;
    /**
     * Unlike the other ids, the backup has no prefixed initial value, so getIdImpl and
     * initAndLoadOAID test it for emptiness only.
     */
    public static String OAID_BACKUP = UNSUPPORT;
    private Context mContext;
    private OnOaidCallBack mCallback;
    /**
     * Volatile because initSdk creates it on the caller's thread while other threads read it and
     * count it down. Null means there is nothing to wait on.
     */
    private volatile CountDownLatch mCdOAID = null;
    private KIdSupplier mSupplier = null;

    /**
     * Static, so the once-only guard covers the whole process. The worker thread in initSdk sets
     * it, not the caller.
     */
    private static AtomicBoolean mIsInited = new AtomicBoolean(false);

    private OAIDManager() {

    }

    public final static OAIDManager getInstance() {
        return Builder.singletonInstance;
    }

    private static class Builder {
        private static OAIDManager singletonInstance = new OAIDManager();
    }

    /**
     * isAsyn is not read. The callback is stored later, on getSupplier's thread, so OnSupport
     * calls made before that reach mCallback only if an earlier call has set it.
     */
    public void initSdk(final Context context, boolean isAsyn, final OnOaidCallBack callback) {

        // The latch is created on the caller's thread before the work starts, so a
        // waitCountDownLatch right after this call finds it. Below Android 10 there is nothing to
        // wait on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !mIsInited.get()) {
            mCdOAID = new CountDownLatch(1);
        }

        ThreadUtil.execute(new Runnable() {
            public void run() {

                try {

                    // compareAndSet lets only the first call that reaches this point do the work,
                    // even when several initSdk calls race. Later calls report OnSupport(false,
                    // null) and choose no supplier.
                    if (!mIsInited.compareAndSet(false, true)) {

                        ULog.w("OaHelper has been initialized,return");

                        OnSupport(false, null);
                        return;
                    }

                    // The first context is kept. getIdImpl returns UNSUPPORT until it is set.
                    if (null == mContext)
                        mContext = context;

                    // The GAID lookup runs on its own thread and is not awaited; supplier
                    // selection goes ahead in parallel.
                    doGetGms();

                    getSupplier(context, callback);


                } catch (Throwable throwable) {

                    ULog.handleException(throwable);

                    OnSupport(false, null);
                }

            }
        });


    }

    /**
     * Does nothing when no latch exists, as below Android 10. Extra countdowns are harmless
     * because a CountDownLatch stops at zero.
     */
    public void releaseCountDownLatch() {

        if (null != mCdOAID)
            mCdOAID.countDown();
    }

    /**
     * Blocks for at most 2000 ms. If nothing counts down by then, the caller continues and getOAID
     * falls back to stored values. Interruption and other exceptions are logged, not thrown.
     */
    public void waitCountDownLatch() {

        try {

            if (null != mCdOAID && mCdOAID.getCount() > 0) {

                ULog.w("awaitCdOaid");

                mCdOAID.await(2000, TimeUnit.MILLISECONDS);
            }

        } catch (Throwable throwable) {

            ULog.handleException(throwable);

        }
    }

    /**
     * Forwards supplier results to the stored callback and does nothing when none is stored yet.
     * Callback exceptions are swallowed, so they do not escape into supplier or worker threads.
     */
    public void OnSupport(boolean isSupport, KIdSupplier supplier) {

        try {

            if (null != mCallback) {

                mCallback.OnSupport(isSupport, supplier);
            }

        } catch (Throwable throwable) {

            ULog.handleException(throwable);
        }

    }

    /**
     * 获取OAID
     */
    public String getOAID() {
        return getIdImpl(CMD_OAID);
    }


    /**
     * 获取OAID_BACKUP
     */
    public String getOaidBackup() {
        return getIdImpl(CMD_OAID_BACKUP);
    }

    /**
     * For each id, the in-memory static wins if it is non-empty and does not start with "KWE";
     * otherwise the persisted value is read and put to the same test. For example, with OAID still
     * "KWE_NS" and "abc" stored, it returns "abc"; with nothing stored, it returns UNSUPPORT.
     */
    public String getIdImpl(int action) {

        String result = UNSUPPORT;

        try {

            if (null == mContext) {

                return UNSUPPORT;
            }

            switch (action) {
                case CMD_OAID: {
                    if (!TextUtils.isEmpty(OAID) && !OAID.startsWith("KWE")) {
                        result = OAID;
                    } else {
                        result = SPUtils.getOAID(mContext);
                    }
                    if (!TextUtils.isEmpty(result) && !result.startsWith("KWE"))
                        return result;
                    break;
                }
                case CMD_VAID: {
                    if (!TextUtils.isEmpty(VAID) && !VAID.startsWith("KWE")) {
                        result = VAID;
                    } else {
                        result = SPUtils.getVAID(mContext);
                    }
                    if (!TextUtils.isEmpty(result) && !result.startsWith("KWE"))
                        return result;
                    break;
                }

                case CMD_AAID: {
                    if (!TextUtils.isEmpty(AAID) && !AAID.startsWith("KWE")) {
                        result = AAID;
                    } else {
                        result = SPUtils.getAAID(mContext);
                    }
                    if (!TextUtils.isEmpty(result) && !result.startsWith("KWE"))
                        return result;
                    break;
                }

                // The backup is checked for emptiness only, with no "KWE" prefix test.
                case CMD_OAID_BACKUP: {
                    if (!TextUtils.isEmpty(OAID_BACKUP)) {
                        result = OAID_BACKUP;
                    } else {
                        result = SPUtils.getOAIDBackup(mContext);
                    }
                    if (!TextUtils.isEmpty(result))
                        return result;
                    break;
                }

                default: {
                    break;
                }
            }

        } catch (Throwable throwable) {

            ULog.handleException(throwable);

        }

        // Reached for a missing or placeholder value, an unknown action, or a caught exception.
        result = UNSUPPORT;
        return result;
    }


    /**
     * The caller's callback gets OAID only when it is a real value, else UNSUPPORT. The finally
     * block runs the callback, persistence and releaseService even if reading the supplier throws.
     * The latch is counted down in the try body, though, so in that case waiters return only at
     * the timeout.
     */
    public void initAndLoadOAID(final Context context, final OnLoadUniqueIdCallback callback) {

        try {

            OAIDManager.getInstance().initSdk(context, false, new OnOaidCallBack() {

                @Override
                public void OnSupport(boolean isSupport, KIdSupplier supplier) {

                    try {

                        // When unsupported with no supplier, and also when getOAID returns empty,
                        // OAID keeps its current value, whether that is an earlier real id or the
                        // placeholder.
                        if (!isSupport && null == supplier) {

                            ULog.w("idSupplier = null");

                        } else {


                            String oaid = null;

                            if (supplier != null) {

                                oaid = supplier.getOAID();
                            }

                            if (!TextUtils.isEmpty(oaid)) {
                                OAIDManager.OAID = oaid;
                            }

                            // Only HuaweiSupplier provides a backup id; with any other supplier,
                            // OAID_BACKUP keeps its previous value.
                            if (supplier instanceof HuaweiSupplier) {
                                OAID_BACKUP = ((HuaweiSupplier) supplier).getOAID_BACKUP();
                            }

                        }

                        ULog.w("get OAID=" + OAID + ", OAID_BACKUP=" + OAID_BACKUP);

                        OAIDManager.getInstance().releaseCountDownLatch();


                    } catch (Throwable throwable) {

                        ULog.handleException(throwable);

                    } finally {

                        try {

                            if (callback != null) {

                                if (!TextUtils.isEmpty(OAID) && !OAID.startsWith("KWE")) {
                                    callback.onLoad(OAID);

                                } else {
                                    callback.onLoad(UNSUPPORT);
                                }
                            }

                            // Only real values are persisted, so SPUtils never receives the
                            // placeholder. getIdImpl reads these back when the static fields are
                            // unset.
                            if (!TextUtils.isEmpty(OAID) && !OAID.startsWith("KWE")) {
                                SPUtils.saveOAID(context, OAID);
                            }

                            if (!TextUtils.isEmpty(OAID_BACKUP)) {
                                SPUtils.saveOAIDBackup(context, OAID_BACKUP);
                            }

                            // Lets the supplier release its service once its values have been
                            // copied.
                            if (supplier != null)
                                supplier.releaseService();

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                    }

                }
            });

        } catch (Throwable throwable) {

            ULog.handleException(throwable);
        }


    }

    /**
     * Starts a named thread that asks GmsImpl for an id using mContext, which initSdk sets just
     * before this call. On success a non-empty result is stored in GAID; on failure the message is
     * only logged.
     */
    public void doGetGms() {
        Thread thread = new Thread(){

            @Override
            public void run() {
                super.run();
                new GmsImpl(mContext).doHandle(new IOaidGetter() {
                    @Override
                    public void onOaidGetSuccess(String oaid) {
                        try {
                            ULog.i("get GAID " + oaid);
                            if (!TextUtils.isEmpty(oaid)) {
                                GAID = oaid;
                            }
                        } catch (Throwable throwable) {
                            ULog.handleException(throwable);
                        }
                    }

                    @Override
                    public void onOaidGetFailed(String message) {
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                ULog.w(message);
                            }
                        } catch (Throwable throwable) {
                            ULog.handleException(throwable);
                        }
                    }
                });
            }
        };

        thread.setName("doGetGms_thread");
        thread.start();
    }

    /**
     * ROM checks run in a fixed order and the first match wins. The isHonor branch is tested
     * before isHuawei/isEmui; within it, isEmui chooses HuaweiSupplier with true instead of
     * HonorSupplier.
     */
    private void getSupplier(final Context context, final OnOaidCallBack callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The callback is stored before any supplier is created, so both synchronous
                    // and asynchronous results can reach it.
                    OAIDManager.this.mCallback = callback;
                    if (OaidRomChecker.isLenovo() || OaidRomChecker.isMotolora()) {
                        mSupplier = new LenNovoSupplier(context, OAIDManager.getInstance());
                    } else if (OaidRomChecker.isMeizu()) {
                        ROME_INDEX = "6";
                        mSupplier = new MeizuSupplier(context);
                    } else if (OaidRomChecker.isNubia()) {
                        mSupplier = new NubiaSupplier(context);
                    } else if (OaidRomChecker.isXiaomi() || OaidRomChecker.isBlackShark()) {
                        mSupplier = new MiSupplier(context);
                        ROME_INDEX = "4";
                    } else if (OaidRomChecker.isSamsung()) {
                        mSupplier = new SamSupplier(context, OAIDManager.getInstance());
                        ROME_INDEX = "3";
                    } else if (OaidRomChecker.isVivo()) {
                        mSupplier = new VivoSupplier(context);
                        ROME_INDEX = "2";
                        ((VivoSupplier) mSupplier).setAppId("");
                    } else if (OaidRomChecker.isASUS()) {
                        mSupplier = new AsusSupplicer(context, OAIDManager.getInstance());
                    } else if (OaidRomChecker.isHonor()) {
                        ROME_INDEX = "1";
                        if (OaidRomChecker.isEmui()) {
                            mSupplier = new HuaweiSupplier(context, true, OAIDManager.getInstance());
                        } else {
                            mSupplier = new HonorSupplier(context, OAIDManager.getInstance());
                        }

                    } else if (OaidRomChecker.isHuawei() || OaidRomChecker.isEmui()) {
                        ROME_INDEX = "1";
                        mSupplier = new HuaweiSupplier(context, false, OAIDManager.getInstance());

                    } else if (OaidRomChecker.isOppo() || OaidRomChecker.isOnePlus()) {
                        ROME_INDEX = "5";
                        mSupplier = new OpSupplier(context, OAIDManager.getInstance());
                    } else if (OaidRomChecker.isZTE() || OaidRomChecker.isFreeme() || OaidRomChecker.isSSUI()) {
                        mSupplier = new ZteSupplier(context, OAIDManager.getInstance());
                    }
                    // No ROM matched: unsupported is reported at once, which lets
                    // initAndLoadOAID's callback count down the latch and invoke the caller's
                    // callback.
                    if (mSupplier == null) {
                        OnSupport(false, null);
                        return;
                    }
                    // Synchronous suppliers are checked and reported here. Asynchronous ones get
                    // this manager through asynInit and report later.
                    if (!mSupplier.isSyschronize()) {
                        mSupplier.asynInit(OAIDManager.getInstance());
                    } else {
                        if (!mSupplier.isSupported()) {
                            OnSupport(false, null);
                        } else {
                            OAIDManager.this.OnSupport(true, mSupplier);
                        }
                    }

                } catch (Throwable e) {
                    // An exception here is only logged and no OnSupport follows, so a thread
                    // waiting on the latch returns only after the timeout.
                    ULog.handleException(e);
                }
            }
        });
        thread.setName("dfp_oaid_thread");
        thread.start();


    }
}
