package com.teltatra.sdk.allin.sample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.comp.tools_mock.view.FloatBallView;
import com.teltatra.sdk.allin.core.data.AllinDataManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.vivo.push.PushClient;

import static org.robolectric.Shadows.shadowOf;

/** Runs the sample game under Robolectric and prints what it receives (README "Start"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SampleApplication.class)
public class SampleGameTest {

    /** the phone, before the sample's Application starts: a vivo with an android id and its push service's reg id */
    @BeforeClass
    public static void vivoPhone() {
        ShadowBuild.setManufacturer("vivo");
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "sample-android-id");
        PushClient.setPhone(true, 0, "sample-vivo-reg-id");
    }

    @Test
    public void sampleStartsAndReceivesCallbacks() throws Exception {
        TestSdk.clearFastClicks();
        SampleActivity game = Robolectric.buildActivity(SampleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the SDK's consent dialog is up at start: the player agrees and the start goes on
        TextView agree = game.findViewById(ResUtil.getId(game, "tv_positive"));
        System.out.println("[sample] consent dialog shown, the player taps " + agree.getText());
        agree.performClick();
        assertTrue(AllinDataManager.getInstance().isPrivacyAgree());
        // answers from worker threads and HTTP callbacks; the clock runs on so that the reports' 30 s upload comes
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        System.out.println("[sample] received " + SampleActivity.RECEIVED.size() + " callbacks");
        assertFalse(SampleActivity.RECEIVED.isEmpty());
        assertTrue(SampleActivity.RECEIVED.contains("qrcode.decodeQRCode code=1 msg= data={\"qrcodeContent\":\"allin sample\"}"));
        System.out.println("[sample] game web page shown: "
                + (game.getWindow().getDecorView().findViewById(ResUtil.getId(game, "game_web_layout")) != null));
        // the first image of the quick jump photo sequence that the sample started
        ImageView image = game.getWindow().getDecorView().findViewById(ResUtil.getId(game, "iv_image"));
        System.out.println("[sample] quick jump image shown: " + (image != null && image.getDrawable() != null));

        // the local notification that the sample scheduled, when its alarm fires
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("[sample] notification shown: " + shown.extras.getString(Notification.EXTRA_TITLE));

        // the debug tool's float ball (the backend stand-in lists this phone's id as a mock device); the player taps it
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (view instanceof FloatBallView) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("[sample] mock float ball shown; tapped, its panel shown: "
                        + (game.findViewById(ResUtil.getId(game, "mock_allin_lv_func_panel")) != null));
            }
        }
    }
}
