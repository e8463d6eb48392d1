/*
 * Lazily created singleton implementation of UpdateManagerProvider, handed out by the component's
 * default supplier.
 */
package com.jalnevik.update.di;

class DefaultUpdateManager implements UpdateManagerProvider {

    private static DefaultUpdateManager instance = null;

    /**
     * Synchronized on the class, so the first call creates the single instance and every later
     * call returns it.
     */
    public synchronized static DefaultUpdateManager getInstance() {
        if (null == instance) {
            synchronized (DefaultUpdateManager.class) {
                if (null == instance) {
                    instance = new DefaultUpdateManager();
                }
            }
        }
        return instance;
    }


}
