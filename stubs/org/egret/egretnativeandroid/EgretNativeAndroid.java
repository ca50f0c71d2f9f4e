/*
 * Stand-in for the Egret native runtime (see README): an engine that runs the game's script, which
 * is not rebuilt here. It renders nothing and runs no script. It keeps what AppActivity gives it
 * (config, start URL, external interfaces) and gives the script's side its two ends: deliver() a
 * message to an interface registered under a name, as the script's ExternalInterface call would,
 * and messages() to read what callExternalInterface sent to a name, as the script would get it.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean enableGLBatch;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public String preloadPath;
    }

    private static EgretNativeAndroid current;

    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> sent = new HashMap<>();
    private String url;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
        current = this;
    }

    /** The runtime most recently made, as the script's side sees it. */
    public static EgretNativeAndroid current() {
        return current;
    }

    /** Nothing is drawn, so no OpenGL ES version is needed. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    /** Nothing runs, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface face) {
        interfaces.put(name, face);
    }

    public boolean hasExternalInterface(String name) {
        return interfaces.containsKey(name);
    }

    public synchronized void callExternalInterface(String name, String message) {
        List<String> list = sent.get(name);
        if (list == null) {
            list = new ArrayList<>();
            sent.put(name, list);
        }
        list.add(message);
    }

    /** The script's ExternalInterface.call(name, message); false when nothing is registered. */
    public boolean deliver(String name, String message) {
        INativePlayer.INativeInterface face = interfaces.get(name);
        if (face == null) {
            return false;
        }
        face.callback(message);
        return true;
    }

    /** What callExternalInterface sent to name so far, oldest first. */
    public synchronized List<String> messages(String name) {
        List<String> list = sent.get(name);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
