/*
 * Creates the long-duration install toast from a custom layout. Its title and content strings are
 * both formatted with the app label, which AppInfoUtils resolves from the package name and the
 * update info.
 */
package com.jalnevik.update.core.notify.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevik.update.R;
import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.AppInfoUtils;

public class InstallToast extends ToastFactory {

    @Override
    protected Toast createToast(Context context, ApkUpdateInfo info) {
        Toast toast = new Toast(context);
        View view = View.inflate(context, R.layout.app_update_install_toast, null);
        TextView title = (TextView) view.findViewById(R.id.app_update_install_toast_title);
        TextView content = (TextView) view.findViewById(R.id.app_update_install_toast_content);
        // The label is looked up once and fills both the title and the content format strings.
        CharSequence label = AppInfoUtils.getAppLabel(context, info.packageName, info);
        title.setText(context.getString(R.string.app_update_normal_install_title, label));
        content.setText(context.getString(R.string.app_update_normal_install_content, label));
        toast.setView(view);
        // The duration is set explicitly, because a Toast made with the constructor rather than
        // makeText needs its view and duration supplied by the caller.
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }

}
