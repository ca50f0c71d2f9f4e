/*
 * Checks the calls that hand work to other apps or end this one: URLs open through the system or
 * through ActUtil, an installed app is detected and launched, and closeApp kills the process.
 * Other apps are known only through the shadow package manager, so each app case runs once before
 * and once after registering the other app.
 */
package com.selrevan.doudizhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.utils.ActUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

/** Other apps and URLs. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    @Test
    public void opensUrlsAndOtherApps() throws Exception {
        Script script = Script.start();
        // Opens through a system VIEW intent that carries the URL as its data.
        script.call("openUrlBySys", "https://example.com/news");
        Intent view = Script.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());

        // openUrlByAct starts ActUtil inside the app, passing the URL in the "url" extra.
        script.call("openUrlByAct", "https://example.com/pay");
        Intent act = Script.nextStarted();
        assertEquals(ActUtil.class.getName(), act.getComponent().getClassName());
        assertEquals("https://example.com/pay", act.getStringExtra("url"));

        script.call("isAppInstall", "com.example.other", "installed");
        assertEquals("{\"isInstall\":false}", script.answer("installed"));
        // The app is not installed, so nothing is started.
        script.call("openApp", "com.example.other");
        assertNull(Script.nextStarted());

        ShadowPackageManager pm = shadowOf(script.app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // Installing the package makes isAppInstall answer true; the launcher entry added below
        // gives openApp a main activity to start.
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.other";
        launcher.activityInfo.name = "com.example.other.Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.other"), launcher);
        script.call("isAppInstall", "com.example.other", "installed");
        assertEquals("{\"isInstall\":true}", script.answer("installed", 2));
        script.call("openApp", "com.example.other");
        assertEquals("com.example.other.Main", Script.nextStarted().getComponent().getClassName());

        // closeApp ends the process, which the shadow records.
        script.call("closeApp");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
