package com.garvolor.sdk;

/**
 * Stand-in for the engine's GL renderer: only its stop flag, which WebCam sets on Stop and
 * clears when a camera opens.
 */
public class GLESRender {
    public static boolean StopRender = false;
}
