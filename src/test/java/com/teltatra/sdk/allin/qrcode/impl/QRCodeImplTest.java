/*
 * Exercises the qrcode module's generate, decode and scan calls through AllinSDK.invoke and reads
 * each answer from a queue that the listener fills with qrcode answers only, as 'func code msg
 * data'. Answers may come from a worker thread or from the main looper, so answer() alternates
 * between idling the main looper and short waits on the queue. Generated PNGs feed both decode and
 * the Camera stub that the scan screen reads, and tearDown clears that stub after each test. The
 * scan tests build QrCodeScanActivity by hand from the intent that the game activity was asked to
 * start.
 */
package com.teltatra.sdk.allin.qrcode.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.plugin.qrcode.allin.QrCodeScanActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.phone.Camera;

/** The qrcode module through AllinSDK.invoke, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe queue, because answers may be added from a worker thread while the test thread
     * polls.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // as on a device: bytes that are no image decode to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AllinSDK.attachBaseContext(app, app.getBaseContext());
        AllinSDK.appOnCreate(app);
        AllinSDK.init(null, (module, func, code, msg, data) -> {
            // Only qrcode answers are queued, so answers from other modules' init can't be
            // mistaken for them.
            if ("qrcode".equals(module)) {
                answers.add(func + " " + code + " " + msg + " " + data);
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the picture so one test's camera input doesn't reach the next test.
        Camera.give(null);
    }

    /**
     * Builds a map from alternating keys and values; map() with no arguments gives an empty one.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** The next answer, from a worker or the main thread. */
    private String answer() throws Exception {
        // Up to 100 rounds, each advancing the main looper by 100 ms of virtual time and then
        // waiting 20 ms of real time for a worker's answer; if every round comes up empty, the
        // test fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        fail("no answer");
        return null;
    }

    private String generate(Map<String, Object> params) throws Exception {
        AllinSDK.invoke("qrcode", "generateQRCode", params);
        String answer = answer();
        // The answer must begin with the function name and code 1; the data JSON starts at the
        // first '{', and its base64QRCode string is returned.
        assertEquals("generateQRCode 1", answer.substring(0, 16));
        return new JSONObject(answer.substring(answer.indexOf('{'))).getString("base64QRCode");
    }

    private static Bitmap png(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Bytes 1 to 3 of the PNG signature spell "PNG", which checks the format before the bitmap
        // is decoded.
        assertEquals("PNG", new String(bytes, 1, 3));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void generateGivesAPngOfTheSizeThatDecodesBack() throws Exception {
        // Non-ASCII content at size 300 with level H gives an image 300 pixels wide; a size of -1
        // gives 256 pixels.
        String code = generate(map("qrcodeContent", "allin 二维码", "qrcodeSizeInPixels", 300, "correctionLevel", "H"));
        assertEquals(300, png(code).getWidth());
        assertEquals(256, png(generate(map("qrcodeContent", "x", "qrcodeSizeInPixels", -1))).getHeight());

        // Decoding the 300-pixel code returns the original content with an empty message, hence
        // the two spaces.
        AllinSDK.invoke("qrcode", "decodeQRCode", map("base64QRCode", code));
        assertEquals("decodeQRCode 1  {\"qrcodeContent\":\"allin 二维码\"}", answer());

        // Empty content answers 110008 with a message that names the field, and null data.
        AllinSDK.invoke("qrcode", "generateQRCode", map("qrcodeContent", ""));
        assertEquals("generateQRCode 110008 qrcodeContent cannot be empty null", answer());
    }

    @Test
    public void decodeFailsOnEmptyInputNoImageAndNoCode() throws Exception {
        // Every decode failure carries qrcodeContent "" as data: a missing base64QRCode answers
        // 110008, bytes that decode to no bitmap answer 110004, and a readable image with no code
        // answers 110003 with sub-code 120001.
        AllinSDK.invoke("qrcode", "decodeQRCode", map());
        assertEquals("decodeQRCode 110008 base64QRCode cannot be empty {\"qrcodeContent\":\"\"}", answer());
        AllinSDK.invoke("qrcode", "decodeQRCode", map("base64QRCode", "this is no image"));
        assertEquals("decodeQRCode 110004", answer().substring(0, 19));

        // A plain white 64x64 bitmap, encoded by BitmapUtil, is a valid image with nothing to
        // find.
        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        AllinSDK.invoke("qrcode", "decodeQRCode", map("base64QRCode", BitmapUtil.bitmapToBase64(blank)));
        assertEquals("decodeQRCode 110003 subCode: 120001, errorMsg: no qrcode found in the picture {\"qrcodeContent\":\"\"}",
                answer());
    }

    /** Opens the scan screen that the last scan asked for. */
    private ActivityController<QrCodeScanActivity> scanScreen(Activity game) {
        // Requires the last scan to have started QrCodeScanActivity from the game, then creates,
        // starts and resumes that screen with the same intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QrCodeScanActivity.class, intent).setup();
    }

    @Test
    public void scanAnswersTheCameraPictureOnceOrTheCancel() throws Exception {
        // CAMERA is granted up front so the scan goes straight to the screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub camera is given a generated code for "scanned", which the screen decodes; it
        // answers with code 1 as soon as it is set up.
        Camera.give(png(generate(map("qrcodeContent", "scanned"))));
        AllinSDK.invoke("qrcode", "scanQRCode", map());
        ActivityController<QrCodeScanActivity> screen = scanScreen(game);
        assertEquals("scanQRCode 1  {\"qrcodeContent\":\"scanned\"}", answer());
        screen.pause().stop().destroy();

        // the camera sees no code: the screen waits until the user closes it
        Camera.give(null);
        // Null params are accepted for scanQRCode.
        AllinSDK.invoke("qrcode", "scanQRCode", null);
        screen = scanScreen(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(answers.poll());
        // The close button is looked up by its resource name. The cancel answer 110005 is read
        // after the screen is destroyed, and no second answer follows within 200 ms.
        screen.get().findViewById(screen.get().getResources().getIdentifier(
                "allin_teltatra_qrcode_close", "id", app.getPackageName())).performClick();
        screen.pause().stop().destroy();
        assertEquals("scanQRCode 110005 user cancel {\"qrcodeContent\":\"\"}", answer());
        assertNull(answers.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void scanWithoutPermissionOrActivityFails() throws Exception {
        // With no activity built in this test, the scan fails at once with 110003 and sub-code
        // 110007.
        AllinSDK.invoke("qrcode", "scanQRCode", null);
        assertEquals("scanQRCode 110003 subCode: 110007", answer().substring(0, 33));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // With a game activity and a rationale required, the scan first shows a dialog, and its
        // positive button leads to the platform's permission request for a result.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        AllinSDK.invoke("qrcode", "scanQRCode", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(asked);
        // The result reports CAMERA as denied (-1 is PERMISSION_DENIED), so the scan answers
        // 110003 with sub-code 110006.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        assertEquals("scanQRCode 110003 subCode: 110006", answer().substring(0, 33));
    }
}
