/*
 * Declares only an empty nested CombViewHolder type; neither class has members.
 */
package com.renvofen.cam.adapter;

public class CombAdapter {

    public static class CombViewHolder {
    }
}
