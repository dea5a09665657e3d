// Stand-in for vivo's union SDK and the vivo app behind it (sign-in, real-name query, cashier, lost orders, exit
// dialog; no registry serves it). A run says what the player and vivo answer (setAccount, setRealName,
// setPayResult, setMissOrders, setExitConfirm; reset() restores the defaults: the stand-in account, a real-name
// adult, a cashier that answers unpaid, no lost orders, exit confirmed). CALLS records what the SDK handed over.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class VivoUnionSDK {
    /** One line per call the SDK made, e.g. "reportLoginResult 0 ", "reportOrderComplete [t1] true". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private static final List<OrderResultInfo> missOrders = new CopyOnWriteArrayList<>();
    private static String userName;
    private static String openId;
    private static Boolean realName;
    private static int age;
    private static int payCode;
    private static boolean exitConfirm;
    private static int transCount;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;

    static {
        reset();
    }

    public static void reset() {
        CALLS.clear();
        transCount = 0;
        missOrders.clear();
        setAccount("vivo_player", "vivo_open_1");
        setRealName(true, 18);
        setPayResult(-1);
        setExitConfirm(true);
    }

    /** The account that logs in; a null openId: the player cancels the login. */
    public static void setAccount(String name, String id) {
        userName = name;
        openId = id;
    }

    /** The real-name query's answer; null: the query fails. */
    public static void setRealName(Boolean real, int realAge) {
        realName = real;
        age = realAge;
    }

    /** The cashier's answer to the next payments: 0 paid; by default -1, the player left it unpaid. */
    public static void setPayResult(int code) {
        payCode = code;
    }

    /** The paid orders that vivo holds as not reported complete. */
    public static void setMissOrders(OrderResultInfo... orders) {
        missOrders.clear();
        missOrders.addAll(Arrays.asList(orders));
    }

    public static void setExitConfirm(boolean confirm) {
        exitConfirm = confirm;
    }

    public static void onPrivacyAgreed(Context context) {
        CALLS.add("onPrivacyAgreed");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (openId == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(userName, openId, UUID.randomUUID().toString());
        }
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (realName == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realName, age);
        }
    }

    public static void reportLoginResult(Context context, String code, String msg) {
        CALLS.add("reportLoginResult " + code + " " + msg);
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        CALLS.add("payV2 " + payInfo);
        callback.onVivoPayResult(payCode, new OrderResultInfo(payInfo.cpOrderNo, "vivo_trans_" + (++transCount)));
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReplenishOrder) {
        CALLS.add("reportOrderComplete " + transNos + " " + isReplenishOrder);
        missOrders.removeIf(order -> transNos.contains(order.getTransNo()));
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        CALLS.add("registerMissOrderEventHandler");
        missOrderHandler = handler;
    }

    /** Hands the lost orders, if any, to the registered handler. */
    public static void queryMissOrderResult(String forOpenId) {
        CALLS.add("queryMissOrderResult " + forOpenId);
        if (missOrderHandler != null && !missOrders.isEmpty()) {
            missOrderHandler.process(new ArrayList<>(missOrders));
        }
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        CALLS.add("reportRoleInfo " + roleInfo);
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirm) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
