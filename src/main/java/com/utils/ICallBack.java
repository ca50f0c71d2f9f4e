package com.utils;

/**
 * One answer (a JSON string) from a login, pay or share, handed to whoever asked for it.
 */
public interface ICallBack {
    void callback(String jsonStr);
}
