/*
 * Writes one fixed debug line to the Android log under the tag LIB.
 */
package com.garvolor.sdk.lib;

import android.util.Log;

public class Test {
    public static void Hello(){
        Log.d("LIB","AAAAAAAAAAAAAAAAAA");

    }
}
