/*
 * Stand-in for org.interlaken.common.a.a_2 (outside code that no registry serves): a properties
 * file read by name, from the app's files when one was saved there, else from its assets.
 */
package org.interlaken.common.a;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class a_2 {

    private final Properties properties = new Properties();

    public a_2(Context context, String fileName) {
        InputStream in = null;
        try {
            File file = context.getFileStreamPath(fileName);
            in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(fileName);
            properties.load(in);
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public String a(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
