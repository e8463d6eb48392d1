/*
 * Callback receiving a CombAdapter view holder, its position, a time and a selection flag.
 */
package com.renvofen.cam.control;

import com.renvofen.cam.adapter.CombAdapter;

public interface FrameCallback {

    void onFrame(CombAdapter.CombViewHolder holder, final int position, int time, Boolean isSelected);
}
