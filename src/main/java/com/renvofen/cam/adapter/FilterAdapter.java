/*
 * Declares only an empty nested FilterViewHolder type; neither class has members.
 */
package com.renvofen.cam.adapter;

public class FilterAdapter {

    public static class FilterViewHolder {
    }
}
