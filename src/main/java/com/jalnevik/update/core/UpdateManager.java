/*
 * Process-wide holder of the update configuration and of the entry points the receivers call. init
 * stores the config and registers the receivers; getUpdateInfo and checkAndUpdate read the update
 * info stored locally for a package. handleDeepLink opens a download URL, and notifyUpdate
 * schedules a delayed cleanup once an update is no longer upgradable. getConfig returns null until
 * init succeeds, and the receivers read it directly, so init has to run first.
 */
package com.jalnevik.update.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.jalnevik.update.ImageLoader;
import com.jalnevik.update.UpdateConfig;
import com.jalnevik.update.core.deeplink.DeepLinkHandler;
import com.jalnevik.update.core.helper.ApkInfoHelper;
import com.jalnevik.update.core.notify.notification.NotificationHelper;
import com.jalnevik.update.core.updatetask.InstallReceiver;
import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.data.LocalUpdateInfoLoader;
import com.jalnevik.update.di.UpdateComponent;
import com.jalnevik.update.di.UpdateManagerProvider;
import com.jalnevik.update.util.ContextRunnable;
import com.jalnevik.update.util.RunnableContinuation;

import java.util.concurrent.TimeUnit;

import org.welmero.extention.PlanetNeptune;

public class UpdateManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static UpdateManager instance = new UpdateManager();

    public static UpdateManager getInstance() {
        return instance;
    }

    private UpdateComponent.Builder componentBuilder;
    private UpdateConfig config;

    private UpdateManagerProvider provider;

    /**
     * Builds the dependency component once. provider is resolved through it to the
     * DefaultUpdateManager singleton.
     */
    private UpdateManager() {
        componentBuilder = new UpdateComponent.Builder(new UpdateComponent.ManagerSupplierImpl());
        provider = componentBuilder.build().getProvider();
    }

    public UpdateConfig getConfig() {
        return config;
    }

    /**
     * Does nothing for a null application or config, and throws when the config has no image
     * loader. The config is stored before the receivers are registered, so their handlers can read
     * it. The install receiver is registered only while the SDK-update switch is on; the dynamic
     * receiver always is, and a second init registers it again.
     */
    public void init(final Application application, final UpdateConfig updateConfig) {
        if (application != null && updateConfig != null) {
            if (updateConfig.getImageLoader() == null) {
                throw new IllegalArgumentException("image loader is not init");
            }
            config = updateConfig;
            AppInitializer.init(application);
            if (PlanetNeptune.getInstance().getConfig().isSdkUpdateEnabled()) {
                InstallReceiver.register(application);
            }
            AnnaDynamicReceiver.register(application);
        }
    }

    private CancellationTokenSource cancellationSource;

    /**
     * Acts only when info is not upgradable. Cancelling the previous token first means only the
     * latest call's cleanup survives. Example: calls at minute 0 and minute 5 give a single
     * cleanup at minute 15.
     */
    private void scheduleCleanup(Context context, final ApkUpdateInfo info) {
        if (!info.isUpgradable()) {
            if (cancellationSource != null) {
                cancellationSource.cancel();
            }
            cancellationSource = new CancellationTokenSource();

            // cleanup runs ten minutes later unless a newer call cancels it
            ContextRunnable task = new ContextRunnable(context) {
                @Override
                protected void onContextReady(Context context) {
                    // Clears the cached apk for info, cancels its notifications and clears the
                    // image loader. It runs on the bolts background executor and is skipped when
                    // ContextRunnable finds the context no longer valid.
                    ApkInfoHelper.clearCache(context, info);
                    NotificationHelper.cancelAllNotifications(context, info);
                    ImageLoader imageLoader = UpdateManager.this.getConfig().getImageLoader();
                    if (imageLoader != null) {
                        imageLoader.clear(context);
                    }
                }
            };
            Task.delay(TimeUnit.MINUTES.toMillis(10))
                    .continueWith(new RunnableContinuation(task), Task.BACKGROUND_EXECUTOR,
                            cancellationSource.getToken());
        }
    }

    public void notifyUpdate(Context context, final ApkUpdateInfo info) {
        scheduleCleanup(context, info);
    }

    /**
     * Runs the action and returns true only when stored info exists and is upgradable. The action
     * may still decline in canUpdate, which the return value does not show.
     */
    public boolean checkAndUpdate(Context context, String pkg, @NonNull AnnaUpdateAction action) {
        ApkUpdateInfo updateInfo = LocalUpdateInfoLoader.loadFromLocal(context, pkg);
        boolean hasUpdate = (updateInfo != null && updateInfo.isUpgradable());
        if (hasUpdate) {
            action.doUpdate(updateInfo);
        }
        return hasUpdate;
    }

    /**
     * 仅仅做更新检查
     */
    public ApkUpdateInfo getUpdateInfo(Context context, String pkg) {
        return LocalUpdateInfoLoader.loadFromLocal(context, pkg);
    }

    /**
     * Returns false for anything other than a download URL. When the config's intercept hook
     * claims the update, the result is true without opening anything. Otherwise the direct handler
     * is tried first, and the fallback handler only if that fails.
     */
    public boolean handleDeepLink(Context context, ApkUpdateInfo updateInfo) {
        boolean success = false;
        boolean isDownloadUrl = updateInfo.isDownloadUrl();
        if (isDownloadUrl) {
            if (config != null && config.shouldInterceptUpdate(context, updateInfo)) {
                success = true;
            } else {
                DeepLinkHandler handler = new DeepLinkHandler.DirectHandler();
                success = handler.handleDeepLink(context, updateInfo, updateInfo.url);
                if (!success) {
                    handler = new DeepLinkHandler.FallbackHandler();
                    success = handler.handleDeepLink(context, updateInfo, updateInfo.url);
                }
            }
        }
        return success;
    }

}
