/*
 * A Parcelable value describing one available APK update: the local file and download locations,
 * the package and target version, integrity and signing data, display texts, the source URL and a
 * bit set of install flags. Apart from installFlags and downloadedAt, every field is final. The
 * helpers read URL prefixes to turn the url into Play store or web view links, and test
 * installFlags bits to answer questions such as auto-install or silent. The copy constructor,
 * copy() and the parcel round trip all carry the same 22 fields.
 */
package com.jalnevik.update.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalnevik.update.core.UpdateManager;

import java.util.Locale;

import org.interlaken.common.utils.PermissionUtils;

public class ApkUpdateInfo implements Parcelable {

    private final String[] urlPrefixes = {
            "update://google-play?",
            "market://details?",
            "gwebview://details?",
            "update://download/"
    };

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ApkUpdateInfo> CREATOR = new Creator<ApkUpdateInfo>() {
        @Override
        public ApkUpdateInfo createFromParcel(Parcel in) {
            return new ApkUpdateInfo(in);
        }

        @Override
        public ApkUpdateInfo[] newArray(int size) {
            return new ApkUpdateInfo[size];
        }
    };

    public final String filePath;

    public final String packageName;

    public final int  versionCode;

    public final String md5;

    /**
     * This is a mutable bit set; every isXxx flag helper reads it through hasFlag, and
     * getInstallStatus uses the auto-install bit.
     */
    public int installFlags;

    public final String signature;

    public final String changelog;

    public final int patchType;

    public final String downloadTitle;

    public final String tag;

    public final String altUrl;

    public final String content;

    public final String installerHint;

    public final String downloadPath;

    public final String url;

    public final String sourceUrl;

    public final String extraInfo;

    public final String title;

    public final String releaseNote;

    public final String channel;

    public long downloadedAt;

    /**
     * A null value means no installed package is known, which makes isUpgradable return false.
     */
    public final PackageInfo installedPackageInfo;

    public ApkUpdateInfo(
            String filePath,
            String packageName,
            int  versionCode,
            String md5,
            int installFlags,
            String signature,
            String changelog,
            int patchType,
            String downloadTitle,
            String tag,
            String altUrl,
            String content,
            String installerHint,
            String downloadPath,
            String url,
            String sourceUrl,
            String extraInfo,
            String title,
            String releaseNote,
            String channel,
            long downloadedAt,
           PackageInfo installedPackageInfo) {
        this.filePath = filePath;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.md5 = md5;
        this.installFlags = installFlags;
        this.signature = signature;
        this.changelog = changelog;
        this.patchType = patchType;
        this.downloadTitle = downloadTitle;
        this.tag = tag;
        this.altUrl = altUrl;
        this.content = content;
        this.installerHint = installerHint;
        this.downloadPath = downloadPath;
        this.url = url;
        this.sourceUrl = sourceUrl;
        this.extraInfo = extraInfo;
        this.title = title;
        this.releaseNote = releaseNote;
        this.channel = channel;
        this.downloadedAt = downloadedAt;
        this.installedPackageInfo = installedPackageInfo;
    }

    /**
     * This is a shallow copy: the strings are immutable, but installedPackageInfo refers to the
     * same PackageInfo object as the original.
     */
    public ApkUpdateInfo(ApkUpdateInfo old) {
        this(old.filePath, old.packageName, old.versionCode,
                old.md5, old.installFlags, old.signature, old.changelog,
                old.patchType, old.downloadTitle, old.tag, old.altUrl, old.content,
                old.installerHint, old.downloadPath, old.url, old.sourceUrl, old.extraInfo,
                old.title, old.releaseNote, old.channel, old.downloadedAt,
                old.installedPackageInfo);
    }

    /**
     * The read order must match writeToParcel field for field. Reading one value out of order
     * would shift every value that follows it.
     */
    protected ApkUpdateInfo(Parcel in) {
        this.filePath = in.readString();
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.md5 = in.readString();
        this.installFlags = in.readInt();
        this.signature = in.readString();
        this.changelog = in.readString();
        this.patchType = in.readInt();
        this.downloadTitle = in.readString();
        this.tag = in.readString();
        this.altUrl = in.readString();
        this.content = in.readString();
        this.installerHint = in.readString();
        this.downloadPath = in.readString();
        this.url = in.readString();
        this.sourceUrl = in.readString();
        this.extraInfo = in.readString();
        this.title = in.readString();
        this.releaseNote = in.readString();
        this.channel = in.readString();
        this.downloadedAt = in.readLong();
        // The PackageInfo class loader is passed so that the nested Parcelable can be
        // unmarshalled.
        this.installedPackageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isUpgradable() {
        if (installedPackageInfo == null) {
            return false;
        }
        // The comparison is strict, so equal versions are not upgradable. For example, 13 against
        // an installed 12 gives true, while 12 against 12 gives false.
        return versionCode > installedPackageInfo.versionCode;
    }

    private static boolean hasFlag(int flags, int flag) {
        // Every bit of flag must be set. For example, flags 24 (8 | 16) give true for 8 and for 16
        // but false for 32.
        return (flags & flag) == flag;
    }

    public boolean isMarketUrl() {
        return !TextUtils.isEmpty(url) && url.startsWith("market://details?");
    }

    public boolean isDownloadUrl() {
        return !TextUtils.isEmpty(url) &&
                !"update://download/".equals(url) &&
                !"update://plugin/".equals(url);
    }

    public boolean isGooglePlayUrl() {
        return !TextUtils.isEmpty(url) && url.startsWith("update://google-play?");
    }

    public boolean isWebViewUrl() {
        return !TextUtils.isEmpty(url) && url.startsWith("gwebview://details?");
    }

    /**
     * Has the same result as isGooglePlayUrl, since an empty string cannot start with the prefix.
     */
    public boolean isGooglePlay() {
        return url != null && url.startsWith("update://google-play?");
    }

    public String getMarketUrl() {
        if (!isGooglePlay()) {
            return getDefaultMarketUrl();
        }
        String mUrl;
        try {
            if ("update://google-play?".equals(url)) {
                mUrl = "market://details?id=" + packageName;
            } else {
                mUrl = "market://details?" + url.substring("update://google-play?".length());
            }
        } catch (Exception e) {
            mUrl = getDefaultMarketUrl();
        }
        return mUrl;
    }

    public String getWebViewUrl() {
        if (!isWebViewUrl()) {
            return getDefaultMarketUrl();
        }
        String mUrl;
        try {
            if (TextUtils.isEmpty(url)) {
                mUrl = signature;
            } else {
                mUrl = url.replace("gwebview://details?", "");
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(signature)) {
                mUrl = getDefaultMarketUrl();
            } else {
                mUrl = signature;
            }
        }
        return mUrl;
    }

    private String getDefaultMarketUrl() {
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "market://details?id=%s", packageName);
    }

    public boolean isAutoInstall() {
        return hasFlag(installFlags, 8);
    }

    public boolean isForceUpdate() {
        return hasFlag(installFlags, 128);
    }

    public boolean isDownloadOnly() {
        return hasFlag(installFlags, 32);
    }

    public boolean isSilent() {
        return hasFlag(installFlags, 16);
    }

    public boolean isInstallable() {
        return hasFlag(installFlags, 1);
    }

    public boolean isPatch() {
        return hasFlag(installFlags, 64);
    }

    public boolean isDeltaUpdate() {
        return hasFlag(installFlags, 256);
    }

    public boolean isResumable() {
        return hasFlag(installFlags, 512);
    }

    /**
     * Returns 1 whenever the app holds INSTALL_PACKAGES, regardless of flags. Without that
     * permission, it returns 2 only if the auto-install bit (8) is set and the config enables
     * install transfer; otherwise it returns 0. For example, flags 8 with transfer enabled give 2,
     * while flags 0 give 0.
     */
    public int getInstallStatus(Context context) {
        boolean autoInst = isAutoInstall();
        boolean hasPerm =
                PermissionUtils.checkPermission(context, android.Manifest.permission.INSTALL_PACKAGES)
                == PackageManager.PERMISSION_GRANTED;
        // The config is queried even when the permission check alone already decides the result.
        final boolean overrideInstall =
                UpdateManager.getInstance().getConfig().isInstallTransferEnabled(context);
        if (hasPerm) {
            return 1;
        } else {
            if (autoInst && overrideInstall) {
                return 2;
            }
            return 0;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor exactly, so a new field has to be added
        // at the same position in both places.
        dest.writeString(filePath);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(md5);
        dest.writeInt(installFlags);
        dest.writeString(signature);
        dest.writeString(changelog);
        dest.writeInt(patchType);
        dest.writeString(downloadTitle);
        dest.writeString(tag);
        dest.writeString(altUrl);
        dest.writeString(content);
        dest.writeString(installerHint);
        dest.writeString(downloadPath);
        dest.writeString(url);
        dest.writeString(sourceUrl);
        dest.writeString(extraInfo);
        dest.writeString(title);
        dest.writeString(releaseNote);
        dest.writeString(channel);
        dest.writeLong(downloadedAt);
        dest.writeParcelable(installedPackageInfo, flags);
    }

    public ApkUpdateInfo copy() {
        // This is shallow like the copy constructor; NotificationHelper relies on it to snapshot
        // the info into the notify history.
        return new ApkUpdateInfo(this);
    }

}
