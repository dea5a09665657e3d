package com.teltatra.sdk.allin.sample;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.AllinSDKListener;
import com.teltatra.sdk.allin.core.data.AllinSDKInitParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The sample game's activity: inits the SDK, prints every callback, calls a few modules. */
public class SampleActivity extends Activity {
    /** every callback received, as printed */
    public static final List<String> RECEIVED = new ArrayList<>();

    private final AllinSDKListener listener = (module, func, code, msg, data) -> {
        String line = module + "." + func + " code=" + code + " msg=" + msg + " data=" + data;
        System.out.println("[sample] callback " + line);
        synchronized (RECEIVED) {
            RECEIVED.add(line);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AllinSDK.init(new AllinSDKInitParams(), listener);

        Map<String, Object> ping = new HashMap<>();
        ping.put("host", "127.0.0.1");
        AllinSDK.invoke("commonComp", "pingAsync", ping);
        // a game web page over the game, with a share list; the SDK init's upgrade check answers by itself
        Map<String, Object> web = new HashMap<>();
        web.put("windowStyle", 1);
        web.put("shareList", new ArrayList<>(Arrays.asList("wechat", "qq")));
        AllinSDK.invoke("commonComp", "initConfig", web);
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
        AllinSDK.invoke("push", "scheduleLocalNotification", push);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AllinSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AllinSDK.onConfigurationChanged(this, newConfig);
    }
}
