/*
 * Runs the screens that talk to a server against StubServer, through LiveView and a real socket.
 * Results are checked three ways: toasts and dialogs, the lines StubServer prints for each command
 * it receives, and pixels of the posted frames. Each test waits with ScreenHolder.run, which moves
 * the main looper's clock along with real time so that the connection threads and the delayed work
 * both run. Steps that write to the address book come before open(), because open() reads the
 * connection at that moment.
 */
package com.belnotro.cms3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the server, against the stand-in from stubs/ (J4, J7, J8, J12-J15, J18, J23). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ServerJobsTest {

    /** NewAddress filled in for the stand-in, then Check, and the word after its 5 s. */
    private static String check(NewAddress screen, int port, String password) {
        ((EditText) screen.findViewById(R.id.newaddress)).setText("LOCAL2");
        ((EditText) screen.findViewById(R.id.serveraddress)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.server_port)).setText(String.valueOf(port));
        ((EditText) screen.findViewById(R.id.login)).setText("demo");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // Check answers after its 5 s, and 6.5 s leaves room for the reply before the toast is
        // read.
        ScreensTest.click(screen, R.id.ButtonCheck);
        ScreenHolder.run(6500);
        // Only the latest toast counts, so a stale toast from an earlier step would be returned if
        // Check showed nothing.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Check on the StubServer's port and login says the address is correct. Saving the new address
     * then stores cameraAcc as 0xF.
     */
    @Test
    public void checkTellsACorrectAddressAndSaveStoresIt() throws Exception {
        try (LiveView live = new LiveView("demo")) {
            NewAddress.setAddresForEdit("", -1);
            NewAddress screen = Robolectric.buildActivity(NewAddress.class).setup().get();
            assertEquals("Address is correct.", check(screen, live.server.port, "demo"));
            ScreensTest.click(screen, R.id.savebut);
            assertTrue(screen.isFinishing());
            assertEquals(0xF, live.db.get("LOCAL2").cameraAcc);
        }
    }

    @Test
    public void aWrongPasswordIsRefusedAndGivesNoCamera() throws Exception {
        // LiveView stores "wrong" as the password while the StubServer accepts only "demo", so
        // both Check and the live login fail.
        try (LiveView live = new LiveView("wrong")) {
            NewAddress.setAddresForEdit("", -1);
            NewAddress screen = Robolectric.buildActivity(NewAddress.class).setup().get();
            assertEquals("Address is incorrect.", check(screen, live.server.port, "wrong"));

            live.open();
            // The server prints a refused login for the video connection.
            assertTrue(live.server.waitFor("video: Login demo flags 0x49 refused", 10000));
            assertFalse(live.waitForCameras(1, 3000));
            // No cameras leaves an empty name array, not null, so length can be read directly.
            assertEquals(0, live.cms.getCameraNames().length);
        }
    }

    /**
     * Opening shows "Connecting..." until the four cameras arrive, and the first camera's picture
     * is then drawn. When the server closes, the video and command threads end.
     */
    @Test
    public void openingAConnectionShowsTheServersCamerasAndPictures() throws Exception {
        try (LiveView live = new LiveView("demo").open()) {
            // The progress dialog is the latest dialog right after open(), before any camera data
            // arrives.
            ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Connecting...", shadowOf(waiting).getMessage().toString());
            assertTrue(live.waitForCameras(4, 15000));
            assertFalse(waiting.isShowing());
            assertArrayEquals(new String[] {"Camera 1", "Camera 2", "Camera 3", "Camera 4"}, live.cms.getCameraNames());
            assertTrue(live.server.waitFor("control: LoginControl demo accepted", 5000));
            assertTrue(live.waitForPicture(0, 300, 200, 10000) || live.showsCamera(0, 340, 200));

            // the server closes the connections: their threads end
            List<Thread> readers = new ArrayList<Thread>();
            // The connection threads are found by type among all threads of the process, so the
            // test needs no reference to them.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if ((thread instanceof VideoConnection || thread instanceof CmdConnection) && thread.isAlive())
                    readers.add(thread);
            // At least one video and one command thread are expected while connected.
            assertTrue(readers.size() >= 2);
            live.server.close();
            for (Thread thread : readers) {
                // Each thread gets 3 s to end after its socket closes, and a failure names the
                // thread's class.
                thread.join(3000);
                assertFalse(thread.getClass().getSimpleName(), thread.isAlive());
            }
        }
    }

    /**
     * Unchecking a camera in CameraAccess removes it from the live view after a reconnect. A new
     * connection that has not been saved still keeps its picked server after CameraAccess has been
     * open.
     */
    @Test
    public void cameraAccessStoresTheChosenCamerasOfTheServer() throws Exception {
        try (LiveView live = new LiveView("demo")) {
            AddresBookList book = Robolectric.buildActivity(AddresBookList.class).setup().get();
            ScreensTest.tapRow(book, 0);
            // Row 0 is LiveView's stored connection, and Change opens it in NewConnect.
            ScreensTest.click(book, R.id.ButtonChange);
            assertEquals("NewConnect", ScreensTest.nextScreen(book));
            NewConnect connect = Robolectric.buildActivity(NewConnect.class).setup().get();
            ScreensTest.tapRow(connect, 0);
            ScreensTest.click(connect, R.id.ButtonCamera);
            // 6 s let the Camera button ask the server for its camera list before CameraAccess
            // starts.
            ScreenHolder.run(6000);
            assertEquals("CameraAccess", ScreensTest.nextScreen(connect));

            ActivityController<CameraAccess> access = Robolectric.buildActivity(CameraAccess.class).setup();
            ListView list = access.get().getListView();
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("Camera 3", ((android.widget.TextView) list.getChildAt(2).findViewById(R.id.CameraListText)).getText().toString());
            // The row's CheckBox is its third child, and it starts checked because every camera is
            // allowed.
            CheckBox third = (CheckBox) ((LinearLayout) list.getChildAt(2)).getChildAt(2);
            assertTrue(third.isChecked());
            third.performClick();
            // The pause stores the unchecked camera before the live view reconnects.
            access.pause();

            live.open();
            assertTrue(live.waitForCameras(3, 15000));
            assertArrayEquals(new String[] {"Camera 1", "Camera 2", "Camera 4"}, live.cms.getCameraNames());

            // a new connection, not saved yet, keeps its server while CameraAccess is open
            ScreensTest.click(book, R.id.ButtonNewConnect);
            ActivityController<NewConnect> editing = Robolectric.buildActivity(NewConnect.class).setup();
            ScreensTest.click(editing.get(), R.id.ButtonAddToServerList);
            editing.pause();
            // Row 0 of SelectServer is LOCAL, the server LiveView stored.
            ScreensTest.tapRow(Robolectric.buildActivity(SelectServer.class).setup().get(), 0);
            editing.resume();
            ScreensTest.tapRow(editing.get(), 0);
            ScreensTest.click(editing.get(), R.id.ButtonCamera);
            ScreenHolder.run(6000); // then CameraAccess starts, and this screen pauses
            // Pause and resume stand in for CameraAccess covering the screen and then closing; the
            // picked server must still be listed afterwards.
            editing.pause().resume();
            assertEquals(java.util.List.of("LOCAL"), ScreensTest.rows(editing.get()));
        }
    }

    /**
     * A drag on the picture asks the server for that part of it, scaled to 0 to 10000. The +
     * button zooms in further, a double tap restores the whole picture, and under 16:9 the mapping
     * changes.
     */
    @Test
    public void digitalZoomAsksForThePartOfThePicture() throws Exception {
        try (LiveView live = new LiveView("demo").open()) {
            assertTrue(live.waitForCameras(4, 15000));
            assertTrue(live.waitForPicture(0, 300, 200, 10000) || live.showsCamera(0, 340, 200));
            View view = live.cms.getCMSView();

            int n = live.server.lines().size();
            ScreenHolder.drag(view, 200, 100, 500, 300, 300);
            // The drag from (200, 100) to (500, 300) gives 200/800 = 2500 and 100/480 = 2083 as
            // the origin, and 300/800 = 3750 as the width. The height is sent as 3750 too.
            assertTrue(live.server.printedAfter(n, "video: SrcRect cam 0 2500 2083 3750 3750", 5000));
            assertTrue(live.cms.IsZoomActive());

            n = live.server.lines().size();
            ScreenHolder.tap(view, 770, 180); // the + button
            // + shrinks 3750 to 3000 and moves the origin by half of 750 in each direction, 2500 +
            // 375 = 2875 and 2083 + 375 = 2458, which keeps the centre.
            assertTrue(live.server.printedAfter(n, "video: SrcRect cam 0 2875 2458 3000 3000", 5000));

            n = live.server.lines().size();
            ScreenHolder.tap(view, 400, 240);
            ScreenHolder.tap(view, 400, 240);
            // Two taps at one point make the double tap that leaves the zoom.
            assertTrue(live.server.printedAfter(n, "video: SrcRect cam 0 0 0 10000 10000", 5000));
            assertFalse(live.cms.IsZoomActive());

            LiveViewTest.contextMenu(live.cms, "Aspect ratio", "16:9");
            n = live.server.lines().size();
            ScreenHolder.drag(view, 560, 100, 660, 170, 300); // right of x 480
            // Only the start of the line is matched: under 16:9 the rectangle's x must begin at
            // 7000.
            assertTrue(live.server.printedAfter(n, "video: SrcRect cam 0 7000 ", 5000));
        }
    }

    /**
     * On the dome camera, a plain tap in the top strip sends nothing, while a horizontal swipe
     * there sends one pan command.
     */
    @Test
    public void aTopStripSwipeOnTheDomePansIt() throws Exception {
        try (LiveView live = new LiveView("demo").open()) {
            assertTrue(live.waitForCameras(4, 15000));
            live.cms.selectCamByIndex(2); // Camera 2, the dome
            assertTrue(live.cms.isCurrentCameraPTZ());
            ScreenHolder.tap(live.cms.getCMSView(), 500, 40); // a plain tap moves nothing
            // A 1 s wait without any PTZ line shows that the tap moved nothing.
            assertFalse(live.server.waitFor("control: PTZ", 1000));
            ScreenHolder.drag(live.cms.getCMSView(), 500, 40, 300, 40, 300);
            // A 200 px leftward swipe at y 40 is expected as pan 0.8 with no tilt for camera 1.
            assertTrue(live.server.waitFor("control: PTZ cam 1 type 2 pan 0.8 tilt 0.0", 5000));
        }
    }

    /**
     * InOutList lists outputs and then inputs, and tapping output 2 switches it on. After the next
     * update, input 2 shows on as well.
     */
    @Test
    public void inOutListSwitchesAnOutputAndFollowsTheServer() throws Exception {
        try (LiveView live = new LiveView("demo").open()) {
            assertTrue(live.waitForCameras(4, 15000));
            live.cms.onScreenMenu(CMS.INOUT_ID);
            InOutList inOut = Robolectric.buildActivity(InOutList.class).setup().get();
            ListView list = inOut.getListView();
            assertEquals(4, list.getAdapter().getCount());
            assertEquals("Output 1(1)", list.getAdapter().getItem(0));
            assertEquals("Input 2(1)", list.getAdapter().getItem(3));

            // Row 1 is output 2, which the server receives as output index 1.
            ScreensTest.tapRow(inOut, 1);
            assertTrue(live.server.waitFor("control: SetOutput 1 1", 5000));
            // 1 s lets the server's new states reach the list.
            ScreenHolder.run(1000);
            assertFalse(list.isItemChecked(0));
            assertTrue(list.isItemChecked(1));
            assertTrue(list.isItemChecked(3)); // input 2 follows output 2
            assertFalse(list.isItemChecked(2));
        }
    }

    /** A touch on a settings bar at x, as a finger gives it. */
    private static void touchBar(View bar, int x) {
        // Only a down event is sent, so the bar must set its value from the touch-down alone.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /** The x of the stand-in's white bar in the picture's row 300, or -1. */
    private static int barX(Bitmap frame) {
        // Averages the x of pixels in row 300, up to x 740, whose three channels are all above
        // 230. White pixels at x 100 to 109 give 1045 / 10 = 104.
        int sum = 0, count = 0;
        for (int x = 0; x < 740; x++) {
            int p = frame.getPixel(x, 300);
            if ((p & 0xff) > 230 && (p >> 8 & 0xff) > 230 && (p >> 16 & 0xff) > 230) {
                sum += x;
                count++;
            }
        }
        // -1 means no white pixel was found in the row.
        return count == 0 ? -1 : sum / count;
    }

    /**
     * Checks that the settings bars store FPS and quality and send them to the server, clamped at
     * both ends. It then turns on the codec, reconnects, and checks that the picture keeps
     * changing when the server sends only delta frames.
     */
    @Test
    public void settingsSendFpsAndQualityAndTheCodecBringsDeltaFrames() throws Exception {
        try (LiveView live = new LiveView("demo").open()) {
            assertTrue(live.waitForCameras(4, 15000));
            live.cms.onScreenMenu(CMS.SETTING_ID);
            SettingList settings = Robolectric.buildActivity(SettingList.class).setup().get();
            int width = settings.findViewById(R.id.progress_horizontal_fps).getWidth();

            // A touch at 1.5 times the width clamps to the top value, 6, and one at -50 clamps to
            // the bottom value, 20.
            touchBar(settings.findViewById(R.id.progress_horizontal_fps), width * 3 / 2); // past the end: FPS 6
            touchBar(settings.findViewById(R.id.progress_horizontal_quality), -50); // quality 20
            android.content.SharedPreferences stored = live.cms.getSharedPreferences("CMS_USTAWIENIA", Context.MODE_PRIVATE);
            assertEquals("6", stored.getString("FPS", ""));
            assertEquals("20", stored.getString("QUALITY", ""));
            // 65% of the width gives FPS 4, which the server receives as Fps 16. Half the width
            // gives quality 50.
            touchBar(settings.findViewById(R.id.progress_horizontal_fps), width * 65 / 100); // FPS 4
            assertTrue(live.server.waitFor("video: Fps 16", 5000));
            touchBar(settings.findViewById(R.id.progress_horizontal_quality), width / 2); // quality 50
            assertTrue(live.server.waitFor("video: Quality 50 50", 5000));
            assertEquals("4", stored.getString("FPS", ""));
            assertEquals("50", stored.getString("QUALITY", ""));

            // The toggle stores Codec 1, and the next login's flags ask for it.
            settings.findViewById(R.id.ToggleButton01).performClick();
            assertEquals(1, stored.getInt("Codec", 0));
            live.open(); // reconnect
            assertTrue(live.server.waitFor("video: Login demo flags 0x41 accepted", 10000));
            assertTrue(live.waitForPicture(0, 300, 200, 10000) || live.showsCamera(0, 340, 200));
            // after the first key frame only delta frames come: the bar still moves with the seconds
            int before = barX(live.holder.lastFrame());
            // Waits up to 30 half seconds while the bar is missing or past x 680, so that it does
            // not wrap to the left during the 3 s measurement.
            for (int wait = 0; (before < 0 || before > 680) && wait < 30; wait++) { // near the right edge: let it wrap
                ScreenHolder.run(500);
                before = barX(live.holder.lastFrame());
            }
            ScreenHolder.run(3000);
            int after = barX(live.holder.lastFrame());
            // A move of at least 20 px in 3 s shows that the delta frames were applied to the
            // picture.
            assertTrue(before + " -> " + after, before >= 0 && after >= 0 && Math.abs(after - before) >= 20);
        }
    }

    /** The date picker that Play or Set shows, then the time picker, on 14 March 2026. */
    private static void chooseArchiveTime(int hour, int minute) {
        // Sets the date on the date picker and confirms it. After 100 ms, the time picker is the
        // latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenHolder.run(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * With the server closed before opening, the settings bars, the multi view swipe and archive
     * Play must all work without cameras.
     */
    @Test
    public void withTheServerDownSettingsMultiViewAndArchiveDoNotFail() throws Exception {
        try (LiveView live = new LiveView("demo")) {
            live.server.close();
            live.open();
            // 1.5 s lets the failed connection finish before the camera list is checked.
            ScreenHolder.run(1500);
            assertEquals(0, live.cms.getCameraNames().length);
            live.cms.onScreenMenu(CMS.SETTING_ID);
            SettingList settings = Robolectric.buildActivity(SettingList.class).setup().get();
            touchBar(settings.findViewById(R.id.progress_horizontal_fps), 10); // FPS 1
            ScreenHolder.drag(live.cms.getCMSView(), 400, 400, 410, 200, 300); // multi view
            assertTrue(live.cms.getCMSView().isMultiViewActive());
            // The downward swipe returns to single view, so that Play starts from the normal bar.
            ScreenHolder.drag(live.cms.getCMSView(), 400, 200, 410, 400, 300); // and back
            live.pressButton(5); // Play
            chooseArchiveTime(9, 30);
            assertTrue(live.cms.isArchivActiv());
        }
    }

    /**
     * Plays the current camera from a chosen time and checks the play time and the server's
     * requests. Choosing a new time keeps the requests at about one a second, and Exit turns the
     * archive off and starts live video again.
     */
    @Test
    public void archivePlaysTheCurrentCameraFromTheChosenTime() throws Exception {
        try (LiveView live = new LiveView("demo").open()) {
            assertTrue(live.waitForCameras(4, 15000));
            // 2.5 s after the cameras arrive, before Play.
            ScreenHolder.run(2500);
            live.pressButton(5); // Play
            chooseArchiveTime(9, 30);
            assertTrue(live.cms.isArchivActiv());

            assertTrue(live.server.waitFor("video: ArchSeek cam 0", 5000));
            // After the seek, the server is asked for frames of camera 0, four at a time.
            assertTrue(live.server.waitFor("video: ArchNext cam 0 frames 4", 5000));
            Calendar chosen = Calendar.getInstance();
            chosen.set(2026, Calendar.MARCH, 14, 9, 30, 0);
            // The chosen local time plus the zone offset gives the start as getArchPlayTime counts
            // it; the play time must be within 30 s after it.
            long start = chosen.getTimeInMillis() + chosen.getTimeZone().getOffset(chosen.getTimeInMillis());
            ScreenHolder.run(1500);
            long played = live.cms.getArchPlayTime();
            assertTrue(played - start + " ms", played > start && played < start + 30000);
            assertTrue(live.showsCamera(0, 300, 200) || live.showsCamera(0, 340, 200));
            // A white pixel near the top edge is the box that shows the archive time.
            assertEquals(0xffffffff, live.holder.lastFrame().getPixel(220, 3)); // the archive time's box

            live.pressButton(3); // Set: another time, and still one request a second
            chooseArchiveTime(10, 0);
            ScreenHolder.run(1500);
            int n = live.server.lines().size();
            ScreenHolder.run(4000);
            // A 4 s window allows at most five ArchNext requests.
            assertTrue(live.server.lines().subList(n, live.server.lines().size()).stream().filter(l -> l.contains("ArchNext")).count() <= 5);


            n = live.server.lines().size();
            live.pressButton(6); // Exit
            assertFalse(live.cms.isArchivActiv());
            // Exit sends ArchEnable 0 and Capture 1 on the video connection.
            assertTrue(live.server.printedAfter(n, "video: ArchEnable 0", 5000));
            assertTrue(live.server.printedAfter(n, "video: Capture 1", 5000));
        }
    }
}
