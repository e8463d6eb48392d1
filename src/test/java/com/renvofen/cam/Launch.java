/*
 * Runs the camera app under Robolectric and reports what it shows, with no assertions. It grants
 * the permissions, builds MainActivity, then fires the fake camera surface's created and changed
 * callbacks so the preview can start. It then prints the camera state and the visible view tree
 * with ids, texts and bounds, and draws the decor view into a PNG. Native graphics mode and the
 * fixed 360x640dp qualifiers make that drawing real pixels at a fixed screen size.
 */
package com.renvofen.cam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolor.sdk.WebCam;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Starts the app under Robolectric (the host): BaseApplication, then MainActivity. Prints the
 * visible views and writes target/screen.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    /**
     * The test passes unless a step throws. Its results are the printed tree and the image file.
     */
    @Test
    public void start() throws Exception {
        // The device's part: the user grants the permissions, the camera's surface comes up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // decor view is attached and laid out.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that the resume posted to the main looper before WebCam.CurrentSurfaceView is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        FakeSurfaceHolder holder = shadowOf(WebCam.CurrentSurfaceView).getFakeSurfaceHolder();
        // Robolectric never brings up a surface by itself, so every registered callback is told by
        // hand. This comes before emitSurfaceChanged to keep a device's created-then-changed
        // order.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        // A 1x1 size is enough to deliver surfaceChanged.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1, 1);
        // Flushes whatever the surface callbacks posted, so the camera state printed below is
        // settled.
        shadowOf(Looper.getMainLooper()).idle();

        View root = a.getWindow().getDecorView();
        System.out.println("Camera: " + (WebCam.CurrentCamera != null ? "open, " : "closed, ") + WebCam.CurrentParamStr);
        print(root, "");
        // The bitmap matches the laid-out decor view. A zero width or height here would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // A relative path resolves against the working directory, which is the module root under
        // Maven.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level. A view that is INVISIBLE
     * or GONE is skipped together with its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Views without an id (0 or View.NO_ID) print no name, because getResourceEntryName would
        // throw for them.
        String id = v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
