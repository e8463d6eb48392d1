/*
 * Records which app versions were installed in the "neptuneplus_pref" preferences: the first
 * installed version, the current and previous version codes, and first-use timestamps.
 * trackInstallVersion first seeds any missing history, either from the older "interlaken" file or
 * by backfilling one version below the current. It then compares the stored current version with
 * the running one and sets versionChanged on a first install or a version change.
 */
package org.welmero.extention;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.bridevo.sharedpref.SharedPrefStore;

/**
 * 跟踪版本安装信息
 */
public class InstallVersionTracker {

    /**
     * Set to true by trackInstallVersion on a first install or a version change; this class never
     * sets it back to false.
     */
    boolean versionChanged = false;

    /**
     * 从 interlaken 配置迁移安装信息，迁移成功返回 true
     */
    private boolean migrateFromInterlaken(Context context, SharedPreferences sharedPreferences, int versionCode) {

        final String PREF_FILE_NAME = "interlaken";
        final String PREF_LAST_LAST_UPDATE_INS_VC = "sp_last_last_update_ins_vc";

        SharedPreferences interlakenPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        long lastLastUpdateInsVC = interlakenPref.getLong(PREF_LAST_LAST_UPDATE_INS_VC, 0);

        // Migration needs a nonzero old value that differs from the running version; for example,
        // old 57 with current 60 is copied into all three version keys, with the first-use time
        // set to now.
        if (lastLastUpdateInsVC != 0 && lastLastUpdateInsVC != versionCode) {
            SharedPreferences.Editor edit = sharedPreferences.edit();

            edit.putLong("sp_last_update_ins_vc", lastLastUpdateInsVC);
            edit.putLong("sp_last_last_update_ins_vc", lastLastUpdateInsVC);
            edit.putLong("key_first_use_a_l_time", System.currentTimeMillis());
            edit.putLong("sp_first_ins_vc", lastLastUpdateInsVC);

            edit.commit();
            return true;
        }
        return false;
    }

    public void trackInstallVersion(Context context, final int versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("neptuneplus_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        final String SP_LAST_UPDATE_INS_VC = "sp_last_update_ins_vc";

        if (sharedPreferences.getLong(SP_LAST_UPDATE_INS_VC, 0L) == 0) {

            boolean migrated = migrateFromInterlaken(context, sharedPreferences, versionCode);

            // Backfill happens only when nothing was migrated, the version exceeds 1 so that
            // versionCode - 1 stays positive, and an earlier stored string shows the app ran
            // before. For example, version 60 seeds 59, which the check below then treats as an
            // upgrade to 60.
            if (versionCode > 1 && !migrated && !TextUtils.isEmpty(SharedPrefStore.getSavedString(context))) {
                // 已有存储记录，补全安装信息
                long lastInsTime = System.currentTimeMillis();
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    lastInsTime = pi.firstInstallTime;
                } catch (Exception e) {
                    // 获取不到包信息，用当前时间即可。不影响
                }
                // 以比当前版本小1的版本作为保底的安装版本
                final int sinceVC = versionCode - 1;

                SharedPreferences.Editor insEdit = sharedPreferences.edit();
                insEdit.putLong("sp_last_update_ins_vc", sinceVC);
                insEdit.putLong("sp_last_last_update_ins_vc", sinceVC);
                insEdit.putLong("key_first_use_a_l_time", lastInsTime);
                insEdit.putLong("sp_first_ins_vc", sinceVC);
                insEdit.commit();
            }
        }


        // The value is read again after seeding, so migrated or backfilled history takes the
        // upgrade branch rather than the first-install branch.
        final long lastUpdateInsVC = sharedPreferences.getLong(SP_LAST_UPDATE_INS_VC, 0L);
        if (lastUpdateInsVC == 0) {
            versionChanged = true;

            //第一次安装
            editor.putLong("sp_first_ins_vc", versionCode);
            editor.putLong(SP_LAST_UPDATE_INS_VC, versionCode);//方便后面处理后续版本安装判定
            editor.putLong("sp_last_last_update_ins_vc", versionCode);
            editor.putLong("key_first_use_a_l_time", System.currentTimeMillis());
            editor.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());
            editor.commit();

        } else if (lastUpdateInsVC != versionCode) {
            versionChanged = true;
            editor.putLong(SP_LAST_UPDATE_INS_VC, versionCode);
            editor.putLong("sp_last_last_update_ins_vc", lastUpdateInsVC);
            editor.putLong("key_u_first_use_a_l_time", System.currentTimeMillis());
            editor.commit();
        }


    }

}
