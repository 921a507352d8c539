package com.belnotro.cms3;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for CMSView's SurfaceView, which Robolectric leaves without a canvas: a holder
 * whose canvas draws into an 800x480 bitmap, as a device's surface would, and keeps the last
 * posted frame.
 */
public class ScreenHolder extends ShadowSurfaceView.FakeSurfaceHolder {
    static final int WIDTH = 800, HEIGHT = 480;
    private final Bitmap drawing = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final Bitmap shown = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

    @Override
    public Canvas lockCanvas() {
        // A device's surface hands out its canvas with one save done (and restores it on post),
        // which the view's closing restore() relies on.
        Canvas canvas = new Canvas(drawing);
        canvas.save();
        return canvas;
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        synchronized (shown) {
            new Canvas(shown).drawBitmap(drawing, 0, 0, null);
        }
        try {
            Thread.sleep(15); // a display's refresh, so the draw loop does not take a whole core
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, WIDTH, HEIGHT);
    }

    /** A copy of the last frame CMSView posted. */
    public Bitmap lastFrame() {
        synchronized (shown) {
            return shown.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** Starts CMS as the launcher does and gives its view this surface. */
    public static CMS startCMS(ScreenHolder holder) {
        CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
        cms.getCMSView().surfaceCreated(holder);
        cms.getCMSView().surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        return cms;
    }

    /** Lets the main looper and its clock run for the given time, while the app's threads work. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** A finger put down at (x1, y1), moved to (x2, y2) and lifted after the given time. */
    public static void drag(View view, int x1, int y1, int x2, int y2, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    public static void tap(View view, int x, int y) {
        drag(view, x, y, x, y, 50);
    }
}
