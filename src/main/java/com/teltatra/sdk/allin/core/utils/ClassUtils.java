/*
 * Loads classes by name through reflection, fetches their singletons through a public no-argument
 * getInstance method, and calls methods by name that take a single Map argument. The loaders turn
 * each failure into a null return. The two invoke helpers report each call to ApiMonitor, and
 * invoke also reports failures through BaseWrapperManager's shared callback. Callers must pass the
 * object returned by a loader, or their own target, into the invoke helpers.
 */
package com.teltatra.sdk.allin.core.utils;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.monitor.ApiMonitor;
import com.teltatra.sdk.allin.core.wrapper.BaseCoreWrapper;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.core.wrapper.privacy.PrivacyBaseWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {
    public static final String TAG = "ClassUtils";
    
    /**
     * Returns null when the name is empty, the class is missing, or it has no public getInstance.
     * The last case returns without logging. Reflection failures while running getInstance are
     * logged and also yield null.
     */
    public static BaseCoreWrapper classLoading(String classPath) {
        if (TextUtils.isEmpty(classPath)) {
            return null;
        }
        
        Class<?> clazz;
        
        // 获取类
        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            Flog.e("classLoading", e.getMessage());
            return null;
        }
        
        // 获取实例
        BaseCoreWrapper object = null;
        Method method;
        try {
            method = clazz.getMethod("getInstance");
        } catch (NoSuchMethodException e) {
            return object;
        }
        try {
            // getInstance is expected to be static, so the receiver argument is ignored; passing
            // the class object just satisfies the signature.
            object = (BaseCoreWrapper) method.invoke(clazz);
        } catch (IllegalAccessException e) {
            Flog.e("classLoading", e.getMessage());
        } catch (IllegalArgumentException e) {
            Flog.e("classLoading", e.getMessage());
        } catch (InvocationTargetException e) {
            Flog.e("classLoading", e.getMessage());
        }
        
        return object;
    }
    
    /**
     * Same flow as classLoading, but the singleton is cast to PrivacyBaseWrapper, which must be a
     * BaseCoreWrapper for the return to compile.
     */
    public static BaseCoreWrapper classLoadingPrivacy(String classPath) {
        if (TextUtils.isEmpty(classPath)) {
            return null;
        }
        
        Class<?> clazz;
        
        // 获取类
        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            Flog.e("classLoading", e.getMessage());
            return null;
        }
        
        // 获取实例
        PrivacyBaseWrapper object = null;
        Method method;
        try {
            method = clazz.getMethod("getInstance");
        } catch (NoSuchMethodException e) {
            return object;
        }
        try {
            object = (PrivacyBaseWrapper) method.invoke(clazz);
        } catch (IllegalAccessException e) {
            Flog.e("classLoading", e.getMessage());
        } catch (IllegalArgumentException e) {
            Flog.e("classLoading", e.getMessage());
        } catch (InvocationTargetException e) {
            Flog.e("classLoading", e.getMessage());
        }
        
        return object;
    }
    
    /**
     * True only when the named class exists and is parentClass itself or a subclass or implementer
     * of it. A missing class is logged and gives false.
     */
    public static boolean checkClass(String classPath, Class parentClass) {
        boolean isContainClass = false;
        try {
            Class<?> clazz = Class.forName(classPath);
            if (parentClass.isAssignableFrom(clazz)) {
                isContainClass = true;
            }
        } catch (ClassNotFoundException e) {
            Flog.e(TAG, e.getMessage());
        }
        
        return isContainClass;
    }
    
    /**
     * parentClass only fixes T for the caller. The cast to T is unchecked after erasure, so a type
     * mismatch is not caught here and only shows up where the caller uses the result. Unlike
     * classLoading, a missing class returns null without logging.
     */
    public static <T> T getInstance(String classPath, Class<T> parentClass) {
        if (TextUtils.isEmpty(classPath)) {
            return null;
        }
        
        Class<?> clazz;
        
        // 获取类
        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            return null;
        }
        
        // 获取实例
        T object = null;
        Method method;
        try {
            method = clazz.getMethod("getInstance");
        } catch (NoSuchMethodException e) {
            return object;
        }
        try {
            object = (T) method.invoke(clazz);
        } catch (IllegalAccessException e) {
            Flog.e(TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Flog.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Flog.e(TAG, e.getMessage());
        }
        
        return object;
    }
    
    /**
     * 返回结果
     * 失败时不调用callback
     */
    public static Object invokeWithoutCallback(Object obj, String module, String funcName,
            Map<String, Object> data) {
        if (obj == null) {
            return null;
        }
        try {
            // Only a public method, including inherited ones, whose sole parameter is declared
            // exactly as Map is found.
            Method method = obj.getClass().getMethod(funcName, new Class<?>[]{Map.class});
            // The monitor decides per call whether the result should be reported afterwards.
            boolean needApiResult = ApiMonitor
                    .onApiCall(ApiMonitor.Section.IMPL, module, funcName, data);
            Object result = method.invoke(obj, data); // 执行方法
            // A void target returns null from Method.invoke, so its result is never reported.
            if (needApiResult && result != null) {
                ApiMonitor.onApiResult(ApiMonitor.Section.IMPL, module, funcName, result);
            }
            return result;
        } catch (Exception e) {
            Flog.d(TAG, e.getMessage());
        }
        return null;
    }
    
    /**
     * 返回结果
     * 失败时通过统一的callback返回错误
     */
    public static Object invoke(Object obj, String module, String funcName,
            Map<String, Object> data) {
        // A null target is reported as -1003 and is treated as a plugin absent from the build.
        if (obj == null) {
            BaseWrapperManager.getInstance().wrapperCallback(module, funcName,
                    -1003,
                    "plugin not found, please check if the plugin with module: " + module
                            + " and method: " + funcName + " is packed in your apk", null);
            return null;
        }
        try {
            // The lookup runs before onApiCall, so a missing method fails with -1002 without ever
            // reaching the monitor.
            Method method = obj.getClass().getMethod(funcName, new Class<?>[]{Map.class});
            boolean needApiResult = ApiMonitor
                    .onApiCall(ApiMonitor.Section.IMPL, module, funcName, data);
            Object result = method.invoke(obj, data); // 执行方法
            if (needApiResult && result != null) {
                ApiMonitor.onApiResult(ApiMonitor.Section.IMPL, module, funcName, result);
            }
            return result;
        } catch (NoSuchMethodException e) {
            Flog.d(TAG, e.getMessage());
            BaseWrapperManager.getInstance().wrapperCallback(module, funcName,
                    -1002,
                    "no such funcName, please check funcName is error", null);
        } catch (IllegalAccessException e) {
            Flog.d(TAG, e.getMessage());
            BaseWrapperManager.getInstance().wrapperCallback(module, funcName,
                    -1002,
                    "IllegalAccessException, Failed to invoke",
                    null);
        } catch (IllegalArgumentException e) {
            Flog.d(TAG, e.getMessage());
            BaseWrapperManager.getInstance().wrapperCallback(module, funcName,
                    -1002,
                    "IllegalArgumentException, Failed to invoke",
                    null);
        } catch (InvocationTargetException e) {
            Flog.d(TAG, e.getMessage());
            BaseWrapperManager.getInstance().wrapperCallback(module, funcName,
                    -1002,
                    "InvocationTargetException, Failed to invoke",
                    null);
        } catch (Exception e) {
            Flog.d(TAG, e.getMessage());
            BaseWrapperManager.getInstance().wrapperCallback(module, funcName,
                    -1002,
                    "Exception, Failed to invoke",
                    null);
        }
        // Reached only after a failure that has already gone out through the callback, so callers
        // should rely on the callback rather than on null to detect errors.
        return null;
    }
    
}
