/*
 * Renders the login screen in a Robolectric test with native graphics and writes it as a PNG file.
 * The activity is built and set up, its window's decor view is drawn onto a bitmap of the view's
 * own size, and the bitmap is compressed to the chosen path.
 */
package com.ixlaren.marginfreemedicines;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: opens LoginActivity and saves its screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Resets StubBackend before the activity is built.
        StubBackend.reset();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screen.file system property overrides the default output path.
        File file = new File(System.getProperty("screen.file", "target/screens/login.png")).getAbsoluteFile();
        // Creates any missing parent folders, which FileOutputStream needs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
