package com.belnotro.cms3;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs CMS, the launcher activity, on Robolectric with a surface for its view, for
 * -Dseconds=N seconds (default 5), and writes the last drawn frame to target/screen.png.
 * mvn -q test -Dtest=StartCMS
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartCMS {
    @Test
    public void start() throws Exception {
        ScreenHolder holder = new ScreenHolder();
        ScreenHolder.startCMS(holder);
        ScreenHolder.run(1000L * Integer.getInteger("seconds", 5));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            holder.lastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartCMS: the last frame is in target/screen.png");
    }
}
