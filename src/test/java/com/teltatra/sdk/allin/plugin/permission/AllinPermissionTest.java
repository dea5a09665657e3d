/*
 * Tests AllinPermission's camera request under Robolectric. Each request shows a reason dialog,
 * then starts the system permission request for result; the test answers it and collects each
 * callback's isGranted in answers. A grant is kept, so a second request answers true without
 * asking again. A denial while shouldShowRequestPermissionRationale is false also shows the
 * settings text, and the callback waits until that dialog's negative button is clicked.
 */
package com.teltatra.sdk.allin.plugin.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllinPermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own resumed activity
     * and an empty answers list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> answers = new ArrayList<>();

    private void request() {
        AllinPermission.requestPermission(new RequestParams(activity)
                .permission(new PermissionUnit(CAMERA, "why", "go to settings"))
                .setRequestPermissionCallback(result -> answers.add(result.isGranted)));
        // Idling the main looper runs the posted work, such as showing the dialog, before the test
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button, String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checking the message tells the reason dialog apart from the settings dialog, since both
        // are read through getLatestDialog.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user reads the reason, agrees, and the system answers. */
    private void systemAnswers(boolean granted) {
        click(DialogInterface.BUTTON_POSITIVE, "why");
        // The system request is an activity started for result; its first requested name must be
        // the camera permission.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CAMERA, asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        if (granted) {
            // The result intent alone does not change the package's permission state, so a grant
            // is also set on the shadow application for later isGranted checks.
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The reply carries the names and results arrays under the platform's request-permissions
        // extras, with one entry each for the camera.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedAfterTheReasonAndThenWithoutAsking() {
        assertFalse(AllinPermission.isGranted(activity, CAMERA));
        request();
        systemAnswers(true);
        assertEquals(List.of(true), answers);
        assertTrue(AllinPermission.isGranted(activity, CAMERA));

        // With the permission held, no system request is started and no dialog needs a click, yet
        // the callback still gets true.
        request();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void deniedAtOnceOrAfterTheSettingsTextWhenPermanent() {
        // A rationale flag of true after a denial means an ordinary refusal, so false reaches the
        // callback right away.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        request();
        systemAnswers(false);
        assertEquals(List.of(false), answers);

        // A false flag after the denial counts as permanent, so the settings text appears and the
        // answers list stays at one entry until its negative button is clicked.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        request();
        systemAnswers(false);
        assertEquals(1, answers.size());
        click(DialogInterface.BUTTON_NEGATIVE, "go to settings");
        assertEquals(List.of(false, false), answers);
        assertFalse(AllinPermission.isGranted(activity, CAMERA));
    }
}
