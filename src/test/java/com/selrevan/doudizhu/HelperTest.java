/*
 * Calls Helper's static methods directly rather than through a bridge message, against an activity
 * started by Script.start so that Helper has a running app. Results are read from Robolectric
 * shadows of the dialog, the package manager, the alarm service and the process. The answer from
 * alert still reaches the script under the callback name it was given.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.utils.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Helper's calls outside the bridge. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    @Test
    public void alertAnswersTheIndexOfTheButton() throws Exception {
        Script script = Script.start();
        // With two buttons, the first becomes the positive button and the second the negative one;
        // each click answers that button's index in the array.
        Helper.alert(new JSONObject("{\"title\":\"Quit\",\"message\":\"Leave the table?\",\"buttons\":[\"Yes\",\"No\"]}"), "quit");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Leave the table?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run so that any answer posted by the click is delivered before it is read.
        Script.idle();
        assertEquals("{\"index\":0}", script.answer("quit"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Script.idle();
        assertEquals("{\"index\":1}", script.answer("quit", 2));
    }

    @Test
    public void setOrientationAcceptsOnlyZeroAndOne() throws Exception {
        Script script = Script.start();
        Helper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, script.app.getRequestedOrientation());
        // SENSOR is neither 0 (landscape) nor 1 (portrait), so it is refused and the earlier
        // portrait request stays.
        Helper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, script.app.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Helper.curOrientation());
    }

    @Test
    public void openSchemeStartsOnlyAnAppThatTakesIt() throws Exception {
        Script script = Script.start();
        // No app is registered for the scheme yet, so nothing is started.
        Helper.openScheme("weixin://dl/scan");
        assertNull(Script.nextStarted());

        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.scan";
        handler.activityInfo.name = "Scan";
        // Registers a handler for exactly this VIEW intent so the package manager can resolve the
        // scheme.
        shadowOf(script.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/scan")), handler);
        Helper.openScheme("weixin://dl/scan");
        assertEquals(Uri.parse("weixin://dl/scan"), Script.nextStarted().getData());
        // not a scheme link: ignored
        Helper.openScheme("https://example.com");
        assertNull(Script.nextStarted());
    }

    @Test
    public void restartAppSchedulesTheAppThenEndsTheProcess() throws Exception {
        Script script = Script.start();
        Helper.restartApp();
        AlarmManager alarms = script.app.getSystemService(AlarmManager.class);
        // The alarm's PendingIntent is unwrapped to the intent it would launch, which must target
        // AppActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
