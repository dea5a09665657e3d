package com.teltatra.sdk.allin.core;

import android.app.Application;
import android.content.Context;

import com.kwai.android.register.RegisterManager;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.data.AllinSDKInitParams;
import com.teltatra.sdk.allin.core.utils.ClassUtils;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.privacy.PrivacyTemplate;
import com.teltatra.sdk.allin.uniqueid.oaid.OAIDManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The module table and the plugins' lifecycle behind AllinSDK.
 */
public class AllinSDKInternal {
    private static final String TAG = "AllinSDKInternal";
    private static final String SDK_VERSION = "3.5.30";

    /**
     * Module name and plugin class, in start order. Each class is loaded with ClassUtils through its public static
     * getInstance(); an absent class is skipped. The plugins share no base type: each stage calls, on every loaded
     * plugin, the first public hook of these that it has (so any template that keeps these names joins as it is):
     * attachBaseContext(Application, Context, String config json) or attachBaseContext(Context, String app id);
     * appOnCreate(Context) or onAppCreate(Context); init(). A call AllinSDK.invoke(module, func, map) goes to the
     * module's first plugin that has a public func(Map).
     */
    static final List<String[]> MODULES = new ArrayList<>(Arrays.asList(
            new String[]{"privacy", "com.teltatra.sdk.allin.privacy.cn.KwaiPrivacy"},
            new String[]{"tracking", "com.teltatra.sdk.allin.bi.hive.BIHive"},
            new String[]{"platform", "com.teltatra.sdk.allin.platform.allin.PlatformManager"},
            new String[]{"platform", "com.teltatra.sdk.allin.platform.vivo.VivoPlatform"},
            new String[]{"qrcode", "com.teltatra.sdk.allin.qrcode.impl.QRCodeImpl"},
            new String[]{"push", "com.teltatra.sdk.allin.push.local.LocalPushImpl"},
            new String[]{"commonComp", "com.teltatra.sdk.allin.internaltools.InternalToolsImpl"},
            new String[]{"commonComp", "com.teltatra.sdk.allin.comp.tools_mock.ToolsMockTemplate"}));

    /** the loaded plugins: module name and instance */
    private final List<Object[]> mPlugins = new ArrayList<>();

    private static class Holder {
        private static final AllinSDKInternal INSTANCE = new AllinSDKInternal();
    }

    public static AllinSDKInternal getInstance() {
        return Holder.INSTANCE;
    }

    public String getPluginVersion() {
        return SDK_VERSION;
    }

    /** The loaded plugins of a module, in table order. */
    public synchronized List<Object> getPlugins(String module) {
        List<Object> plugins = new ArrayList<>();
        for (Object[] plugin : mPlugins) {
            if (plugin[0].equals(module)) {
                plugins.add(plugin[1]);
            }
        }
        return plugins;
    }

    synchronized void attachBaseContext(Application app, Context base) {
        AllinBaseManager.getInstance().setContext(app);
        AllinDataManager.getInstance().loadConfig(app);
        mPlugins.clear();
        for (String[] module : MODULES) {
            Object plugin = "privacy".equals(module[0]) ? ClassUtils.classLoadingPrivacy(module[1])
                    : ClassUtils.getInstance(module[1], Object.class);
            if (plugin != null) {
                Flog.d(TAG, "loaded " + module[0] + ": " + module[1]);
                mPlugins.add(new Object[]{module[0], plugin});
            }
        }
        String config = AllinDataManager.getInstance().getConfigJson();
        String appId = AllinDataManager.getInstance().getAppId();
        for (Object[] plugin : mPlugins) {
            if (!hook(plugin[1], "attachBaseContext", new Class<?>[]{Application.class, Context.class, String.class},
                    app, base, config)) {
                hook(plugin[1], "attachBaseContext", new Class<?>[]{Context.class, String.class}, base, appId);
            }
        }
    }

    synchronized void appOnCreate(Application app) {
        AllinBaseManager.getInstance().setContext(app);
        ActivityLifeCycleManager.ins().register(app);
        AllinHostConstant.getINS().parseAllHost(null);
        OAIDManager.getInstance().initAndLoadOAID(app, id -> Flog.d(TAG, "oaid loaded: " + id));
        RegisterManager.INSTANCE.start(app);
        for (Object[] plugin : mPlugins) {
            if (!hook(plugin[1], "appOnCreate", new Class<?>[]{Context.class}, app)) {
                hook(plugin[1], "onAppCreate", new Class<?>[]{Context.class}, app);
            }
        }
    }

    void init(AllinSDKInitParams params, AllinSDKListener listener) {
        BaseWrapperManager.getInstance().setListener(listener);
        AllinDataManager.getInstance().setInitParamsData(params);
        List<Object> privacy = getPlugins("privacy");
        if (!privacy.isEmpty()) {
            // ---- Privacy consent (the privacy module's step) ----
            // A loaded privacy plugin asks for consent here: PrivacyTemplate.init(OnPrivacyWrapperListener), whose
            // onNext(true) goes on with initPlugins(); a refusal reaches the game and init waits for another call.
            ((PrivacyTemplate) privacy.get(0)).init(agree -> {
                if (agree) {
                    initPlugins();
                } else {
                    BaseWrapperManager.getInstance().wrapperCallback("privacy", "init", 0, "privacy not agreed", null);
                }
            });
            return;
        }
        initPlugins();
    }

    /** The plugins' init(), once privacy consent is given (at once when no privacy plugin is loaded). */
    synchronized void initPlugins() {
        for (Object[] plugin : mPlugins) {
            hook(plugin[1], "init", new Class<?>[0]);
        }
    }

    Object invoke(String module, String func, Map<String, Object> params) {
        List<Object> plugins = getPlugins(module);
        Object target = plugins.isEmpty() ? null : plugins.get(0);
        for (Object plugin : plugins) {
            try {
                plugin.getClass().getMethod(func, Map.class);
                target = plugin;
                break;
            } catch (NoSuchMethodException ignored) {
                // the next plugin of the module may have it
            }
        }
        return ClassUtils.invoke(target, module, func, params);
    }

    /** Calls the plugin's public hook if it has one; a hook's failure is logged and the start goes on. */
    private static boolean hook(Object plugin, String name, Class<?>[] types, Object... args) {
        Method method;
        try {
            method = plugin.getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return false;
        }
        try {
            method.invoke(plugin, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Flog.e(TAG, plugin.getClass().getSimpleName() + "." + name + " failed: " + cause);
        }
        return true;
    }
}
