/*
 * Stand-in for the Egret native runtime's player interface (see README: the runtime is an engine
 * that is not rebuilt here). Only the member AppActivity uses.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** Receives a message the game's script sends through ExternalInterface under a name. */
    interface INativeInterface {
        void callback(String message);
    }
}
