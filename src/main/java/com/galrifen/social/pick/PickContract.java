/*
 * Declares both sides of the share picker: the view displays the installed-app list, and the
 * presenter takes the file's path and type and launches shares.
 */
package com.galrifen.social.pick;

import com.galrifen.social.pick.common.BaseView;
import com.galrifen.social.pick.model.ShareApp;

import java.util.List;

interface PickContract {

    interface View extends BaseView<Presenter> {

        void showApps(List<ShareApp> apps);

    }

    interface Presenter {

        void shareToApp(ShareApp app);

        void shareWithChooser();

        void setFilePath(String path);

        void setFileType(String type);

    }

}
