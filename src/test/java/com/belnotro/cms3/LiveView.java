package com.belnotro.cms3;

import android.graphics.Color;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** CMS on its surface, and a stand-in server stored as a connection in the address book. */
class LiveView implements AutoCloseable {
    final ScreenHolder holder = new ScreenHolder();
    final StubServer server;
    final AddressBookDBAdapter db = new AddressBookDBAdapter(RuntimeEnvironment.getApplication());
    final CMS cms;

    LiveView(String password) throws IOException {
        server = new StubServer("demo", "demo");
        server.store(db, "LOCAL", password, 1);
        cms = ScreenHolder.startCMS(holder);
    }

    /** Connect, then the address book's only connection, then Open. */
    LiveView open() {
        cms.onScreenMenu(CMS.CONNECT_ID);
        AddresBookList book = Robolectric.buildActivity(AddresBookList.class).setup().get();
        ScreensTest.tapRow(book, 0);
        ScreensTest.click(book, R.id.ButtonOpen);
        return this;
    }

    /** A tap that brings up the bottom bar, then one on its button k (0 to 6). */
    void pressButton(int k) {
        ScreenHolder.tap(cms.getCMSView(), 400, 240);
        ScreenHolder.tap(cms.getCMSView(), 10 + k * 112 + 50, 455);
    }

    /** Whether the live view lists n cameras within the time. */
    boolean waitForCameras(int n, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            String[] names = cms.getCameraNames();
            if (names != null && names.length == n)
                return true;
            ScreenHolder.run(50);
        }
        return false;
    }

    /** Whether the pixel is within 40 of the colour in each channel. */
    static boolean near(int pixel, int rgb) {
        return Math.abs(Color.red(pixel) - (rgb >> 16 & 0xff)) < 40 && Math.abs(Color.green(pixel) - (rgb >> 8 & 0xff)) < 40
                && Math.abs(Color.blue(pixel) - (rgb & 0xff)) < 40;
    }

    /** Whether the stand-in's picture of the camera (a light square of its colour) shows at (x, y). */
    boolean showsCamera(int camera, int x, int y) {
        int colour = new int[] {0x3060c0, 0x30a040, 0xc07020, 0x9040b0}[camera];
        return near(holder.lastFrame().getPixel(x, y), colour);
    }

    /** Waits until the picture of the camera shows at (x, y). */
    boolean waitForPicture(int camera, int x, int y, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (showsCamera(camera, x, y))
                return true;
            ScreenHolder.run(50);
        }
        return false;
    }

    @Override
    public void close() {
        cms.onStop();
        cms.getCMSView().surfaceDestroyed(holder);
        server.close();
        db.cleanup();
    }
}
