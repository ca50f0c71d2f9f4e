package com.selrevan.doudizhu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): Robolectric, the host, launches AppActivity from the manifest's
 * launcher intent; this plays the script's side for a few bridge calls and prints the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Script script = Script.start();
        System.out.println("runtime started: " + script.runtime.getUrl() + ", preload " + script.runtime.config.preloadPath);
        script.call("getVersion", "onVersion");
        script.call("getChannelId", "onChannel");
        script.call("getSystemModel", "onModel");
        script.call("getWritablePath", "onPath");
        script.call("closeStartImg");
        for (String message : script.runtime.messages(Script.FACE)) {
            System.out.println("app -> script " + Script.FACE + ": " + message);
        }
    }
}
