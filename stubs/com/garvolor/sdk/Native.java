package com.garvolor.sdk;

/**
 * Stand-in for the engine's native face tracker and renderer entry. OnBeforeDraw hands the
 * native side the current parameter JSON before a frame is tracked or drawn; with no native side
 * there is nothing to set up.
 */
public class Native {
    public static void OnBeforeDraw(String param) {
    }
}
