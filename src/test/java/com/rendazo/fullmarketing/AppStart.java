package com.rendazo.fullmarketing;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rendazo.fullmarketing.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app from its launcher, against the stand-in server, with a PNG
 * of the screen it shows written to the path of -Dshot (target/screen.png by default).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {
    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shot.length() > 0);
    }
}
