/*
 * Checks the live view's first frame with no server connected, drawn into ScreenHolder's bitmap.
 * It then checks that a tap on the view starts the address book. The surface is 800x480, as set by
 * the class's qualifiers and ScreenHolder.
 */
package com.belnotro.cms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live view without a server: its start (J1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CMSTest {

    @Test
    public void startDrawsBackgroundAndBarAndATapOpensTheAddressBook() {
        ScreenHolder holder = new ScreenHolder();
        CMS cms = ScreenHolder.startCMS(holder);
        ScreenHolder.run(1000);
        // run(1000) lets the draw thread post at least one frame before lastFrame copies it.
        Bitmap frame = holder.lastFrame();

        assertEquals(0xff203048, frame.getPixel(400, 200)); // the background placeholder
        // seven buttons of 102 px with 10 px gaps, each light with a dark label in it
        for (int k = 0; k < 7; k++) {
            // Button k starts at 10 + 112k; for k = 6 that is 682, so it ends at 784 inside the
            // 800 px width.
            int x = 10 + k * 112;
            assertTrue("button " + k, Color.red(frame.getPixel(x + 5, 455)) > 200);
            int dark = 0;
            for (int px = x; px < x + 102; px++)
                for (int py = 445; py < 462; py++)
                    if (Color.red(frame.getPixel(px, py)) < 100) dark++;
            // More than ten dark pixels in the 102x17 box around y 455 count as drawn label text.
            assertTrue("label of button " + k, dark > 10);
        }

        // The centre tap lands on the background, with no bar showing and no camera, so the view
        // starts the address book.
        ScreenHolder.tap(cms.getCMSView(), 400, 200);
        Intent next = shadowOf(cms).getNextStartedActivity();
        assertEquals(AddresBookList.class.getName(), next.getComponent().getClassName());
    }
}
