/*
 * Callbacks for the found, dismissed and failed outcomes of an update, each of which may receive
 * null update info.
 */
package com.jalnevik.update;

import android.support.annotation.Nullable;

import com.jalnevik.update.data.ApkUpdateInfo;

public interface UpdateListener {

    /**
     * 发现更新
     */
    void onUpdateFound(@Nullable ApkUpdateInfo updateInfo);

    /**
     * 更新被取消
     */
    void onUpdateDismissed(@Nullable ApkUpdateInfo updateInfo);

    /**
     * 更新失败，updateInfo可能为null
     */
    void onUpdateFailed(@Nullable ApkUpdateInfo updateInfo);


    /**
     * Empty bodies let a subclass override only the callbacks it needs; UpdateConfig returns a new
     * one by default.
     */
    class UpdateListenerAdapter implements UpdateListener {

        @Override
        public void onUpdateFound(ApkUpdateInfo updateInfo) {

        }

        @Override
        public void onUpdateDismissed(ApkUpdateInfo updateInfo) {

        }

        @Override
        public void onUpdateFailed(ApkUpdateInfo updateInfo) {

        }
    }
}
