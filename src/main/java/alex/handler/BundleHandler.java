/*
 * Passes a Bundle and its EventInfo straight to the inherited handle method.
 */
package alex.handler;

import alex.event.EventInfo;
import alex.base.BaseHandler;

import android.os.Bundle;

public class BundleHandler extends BaseHandler {

    public void handleBundle(Bundle bundle, EventInfo info) {
        handle(bundle, info);
    }

}
