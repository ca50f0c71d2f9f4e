package com.selrevan.doudizhu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.utils.WebViewActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the game script's side: starts AppActivity from the launcher intent, as the host does,
 * sends jsMeCall messages through the runtime stand-in and reads what came back.
 */
public class Script {
    public static final String FACE = "jsFace";

    public final ActivityController<AppActivity> controller;
    public final AppActivity app;
    public final EgretNativeAndroid runtime;

    private Script(ActivityController<AppActivity> controller) {
        this.controller = controller;
        app = controller.get();
        runtime = EgretNativeAndroid.current();
    }

    /** Starts the app and names the script's interface, as the script does first. */
    public static Script start() throws Exception {
        // FileProvider keeps the folders it found for the whole process; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // and a new process has no windows yet
        WebViewActivity.webActs.clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Script script = new Script(Robolectric.buildActivity(AppActivity.class, launch).setup());
        script.call("jsInterface", FACE);
        // drop the permission request made at start
        while (nextStarted() != null) {
        }
        return script;
    }

    /** Sends [func, args..., typeCodes], the type codes following the Java types of args. */
    public void call(String func, Object... args) throws Exception {
        JSONArray message = new JSONArray().put(func);
        StringBuilder types = new StringBuilder();
        for (Object arg : args) {
            message.put(arg);
            types.append(arg instanceof String ? "S" : arg instanceof Integer ? "I" : arg instanceof Boolean ? "B" : "F");
        }
        if (args.length > 0) {
            message.put(types.toString());
        }
        send(message.toString());
    }

    public void send(String message) {
        runtime.deliver("jsMeCall", message);
        idle();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The args of each answer to callback cb, oldest first, as the script gets them. */
    public List<String> answers(String cb) throws Exception {
        List<String> found = new ArrayList<>();
        for (String message : runtime.messages(FACE)) {
            // each message must be JSON: {"funcName":cb,"args":...}
            if (new JSONObject(message).getString("funcName").equals(cb)) {
                found.add(message.substring(message.indexOf(",\"args\":") + 8, message.length() - 1));
            }
        }
        return found;
    }

    /** The latest answer to cb, waiting up to 10 s (main looper run meanwhile) for count answers. */
    public String answer(String cb, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (answers(cb).size() < count && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        List<String> found = answers(cb);
        return found.size() < count ? null : found.get(found.size() - 1);
    }

    public String answer(String cb) throws Exception {
        return answer(cb, 1);
    }

    public JSONObject json(String cb) throws Exception {
        return new JSONObject(answer(cb));
    }
}
