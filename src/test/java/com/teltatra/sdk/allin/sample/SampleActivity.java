/*
 * A sample game activity that initializes the SDK with one listener and then, in onCreate, calls
 * several modules: some through AllinSDK.invoke, and the gateway and quick jump plugins directly.
 * The listener prints each answer, records it in RECEIVED, and chains follow-up calls: a
 * successful generateQRCode leads to a decodeQRCode of the returned image, and a successful
 * platform.login leads to a pay. Direct plugin callbacks are forwarded into the same listener
 * under their own module and function names, so RECEIVED holds one line per answer from every
 * path. Activity results, configuration changes and back presses are passed on to the SDK.
 */
package com.teltatra.sdk.allin.sample;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.AllinSDKListener;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.data.AllinSDKInitParams;
import com.teltatra.sdk.allin.plugin.gateway.GatewayConfig;
import com.teltatra.sdk.allin.plugin.gateway.GatewayManager;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpInitConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The sample game's activity: inits the SDK, prints every callback, calls a few modules. */
public class SampleActivity extends Activity {
    /** every callback received, as printed */
    public static final List<String> RECEIVED = new ArrayList<>();

    /**
     * Lines longer than 300 characters are printed cut to 300 plus "...", while RECEIVED keeps
     * them whole. The add holds RECEIVED's lock, so callbacks on different threads don't
     * interleave their adds.
     */
    private final AllinSDKListener listener = (module, func, code, msg, data) -> {
        String line = module + "." + func + " code=" + code + " msg=" + msg + " data=" + data;
        System.out.println("[sample] callback " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
        synchronized (RECEIVED) {
            RECEIVED.add(line);
        }
        // Only a generate that answers code 1 is chained, so a failed generate never triggers a
        // decode; data's base64QRCode is passed on as it is.
        if ("generateQRCode".equals(func) && code == 1) {
            Map<String, Object> qr = new HashMap<>();
            qr.put("base64QRCode", data.optString("base64QRCode"));
            AllinSDK.invoke("qrcode", "decodeQRCode", qr);
        }
        if ("platform.login".equals(module + "." + func) && code == 1) {
            pay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first, registering the listener before any of the module calls below answers.
        AllinSDK.init(new AllinSDKInitParams(), listener);

        Map<String, Object> ping = new HashMap<>();
        ping.put("host", "127.0.0.1");
        AllinSDK.invoke("commonComp", "pingAsync", ping);
        // a game web page over the game, with a share list; the SDK init's upgrade check answers by itself
        Map<String, Object> web = new HashMap<>();
        web.put("windowStyle", 1);
        web.put("shareList", new ArrayList<>(Arrays.asList("wechat", "qq")));
        AllinSDK.invoke("commonComp", "initConfig", web);
        // The same map, now with a url added, opens the page with the window style and share list
        // set just before.
        web.put("url", "https://game.example/events");
        AllinSDK.invoke("commonComp", "openWebViewUrl", web);
        Map<String, Object> qr = new HashMap<>();
        qr.put("qrcodeContent", "allin sample");
        AllinSDK.invoke("qrcode", "generateQRCode", qr);
        Map<String, Object> push = new HashMap<>();
        push.put("id", 1);
        push.put("title", "Allin sample");
        push.put("body", "Your energy is full");
        push.put("delayInSeconds", 5);
        // A local notification with id 1, due 5 seconds from now.
        AllinSDK.invoke("push", "scheduleLocalNotification", push);
        getZoneAndServers();
        // A successful login answer triggers pay from the listener.
        AllinSDK.invoke("platform", "login", new HashMap<>());
        // the quick jump plugin, which the game calls directly: the photo sequence configured as "daily_gift"
        QuickJumpDelegate.getInstance().init(new QuickJumpInitConfig().setHost(AllinHostConstant.getINS().getHost())
                .setAppId(AllinDataManager.getInstance().getAppId()).setChannel(AllinDataManager.getInstance().getChannel())
                .setOnInnerJumpListener(data -> listener.onCallback("quickJump", "onInnerJump", 1, "", data)));
        // The quick jump init takes the host, app id and channel from the SDK's own data and
        // forwards inner jumps as quickJump.onInnerJump with code 1; the jump result reaches the
        // listener with its own code.
        QuickJumpDelegate.getInstance().quickJump("daily_gift",
                (code, msg, data) -> listener.onCallback("quickJump", "quickJump", code, msg, data));
    }

    /** A purchase after the login; the vivo stand-in's cashier answers unpaid. */
    private void pay() {
        Map<String, Object> pay = new HashMap<>();
        pay.put("productId", "gems_60");
        pay.put("productName", "60 Gems");
        pay.put("price", "6.00");
        pay.put("currencyType", "CNY");
        pay.put("extension", "sample");
        AllinSDK.invoke("platform", "pay", pay);
    }

    /** The gateway, called directly: the player's zone, then that zone's server list. */
    private void getZoneAndServers() {
        // The SDK host serves as both the gateway host and the CDN host.
        String host = AllinHostConstant.getINS().getHost();
        GatewayManager.getIns().init(this, new GatewayConfig().setAppId(AllinDataManager.getInstance().getAppId())
                .setChannel(AllinDataManager.getInstance().getChannel()).setAppVersion("1.0.0")
                .setHost(host).setCdnHost(host), null);
        GatewayManager.getIns().getGameZone(new ZoneListener() {
            @Override
            public void onSuccess(JSONObject zone) {
                listener.onCallback("gateway", "getGameZone", 1, "success", zone);
                // The server list is requested only after a zone arrives, using the zone's zoneId;
                // optLong gives 0 when the zone has none.
                GatewayManager.getIns().getServerList(zone.optLong("zoneId"), new ServerListListener() {
                    @Override
                    public void onSuccess(JSONObject servers) {
                        listener.onCallback("gateway", "getServerList", 1, "success", servers);
                    }

                    @Override
                    public void onFail(int code, String msg, JSONObject data) {
                        listener.onCallback("gateway", "getServerList", code, msg, data);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                // A zone failure has no data, so null is forwarded.
                listener.onCallback("gateway", "getGameZone", code, msg, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the platform's own handling, so SDK modules that started activities for
        // a result receive their answers.
        AllinSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AllinSDK.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // The SDK handles back first; the default back action runs only when the SDK returns
        // false.
        if (!AllinSDK.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
