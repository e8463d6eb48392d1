package org.welmero.bean;

/**
 * The SDK's update config, per app.
 */
public class SdkConfigBean {

    /**
     * One app's recorded update: the config's fields as the upgrade flow stored them, with the
     * downloaded APK's path and when it was recorded.
     */
    public static class ConfigDetailBean {

        /**
         * The config's id; -1 when the record came from no config.
         */
        public long id = -1;
        /**
         * These field names are the JSON keys of stored records. The store uses a default
         * ObjectMapper, so an old record holding a renamed or removed key fails to read and counts
         * as absent.
         */
        public int versionCode;
        public String md5;
        public int installFlags;
        public String signature;
        public String changelog;
        public int patchType;
        public String downloadTitle;
        public String tag;
        public String altUrl;
        public String content;
        public String installerHint;
        public String downloadPath;
        public String url;
        public String sourceUrl;
        public String extraInfo;
        public String title;
        public String releaseNote;
        public String channel;
        public long downloadedAt;
        public String filePath;
        public long recordTime;
    }
}
