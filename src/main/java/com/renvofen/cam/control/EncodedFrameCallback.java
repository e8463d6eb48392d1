/*
 * Callback receiving a FilterAdapter view holder, its position, a time and a selection flag.
 */
package com.renvofen.cam.control;

import com.renvofen.cam.adapter.FilterAdapter;

public interface EncodedFrameCallback {

    void onEncodedFrame(FilterAdapter.FilterViewHolder holder, final int position, int time, Boolean isSelected);
}
