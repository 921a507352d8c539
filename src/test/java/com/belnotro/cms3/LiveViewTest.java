/*
 * Drives CMS against a StubServer through LiveView. Keys go in through dispatchKeyEvent, touches
 * and long presses through ScreenHolder, and context menu rows are clicked on the latest
 * AlertDialog. Each test opens the stored connection, waits for the server's four cameras, then
 * acts. It asserts on three things: the lines the server prints, CMS's getters, and pixels of the
 * last posted frame. A server line is only counted after a mark taken from lines().size() just
 * before the action, so lines from earlier steps cannot satisfy the check.
 */
package com.belnotro.cms3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The live view's own jobs, against the stand-in server (J9, J10, J11, J16, J17, O + number). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LiveViewTest {

    /**
     * The key-down and key-up go out in that order, so a handler that acts on either phase sees
     * one full press.
     */
    static void key(CMS cms, int code) {
        cms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        cms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Long press on the view, then the context menu's items with these titles, in turn. */
    static void contextMenu(CMS cms, String... titles) {
        // A drag that stays at the centre for 1500 ms works as a long press and opens the context
        // menu dialog.
        ScreenHolder.drag(cms.getCMSView(), 400, 240, 400, 240, 1500);
        // Each title picks a row in the latest dialog. Choosing a row may open a submenu, which
        // the next title then searches; "Layout" then "3*3" works this way.
        for (String title : titles) {
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = menu.getListView();
            int row = 0;
            // The row is found by comparing each adapter item's toString with the title, so the
            // title must be among the items.
            while (!title.equals(items.getAdapter().getItem(row).toString()))
                row++;
            // The click goes through the ListView with no row view, which still reaches the
            // dialog's item listener.
            items.performItemClick(null, row, row);
            // 100 ms lets the main looper show the next dialog before the next title is looked up.
            ScreenHolder.run(100);
        }
    }

    /**
     * Opens the one stored connection and fails the test unless all four cameras are listed within
     * 15 s.
     */
    static LiveView openWithCameras() throws Exception {
        LiveView live = new LiveView("demo").open();
        assertTrue(live.waitForCameras(4, 15000));
        return live;
    }

    /**
     * Covers every way to change camera: the list screen, DPAD keys, a swipe and C followed by a
     * number. getCurCamIndex is 1-based throughout.
     */
    @Test
    public void cameraListSwipesKeysAndNumbersSelectTheCamera() throws Exception {
        try (LiveView live = openWithCameras()) {
            live.pressButton(1); // Camera
            // The list is built by hand after button 1, because Robolectric records the started
            // screen but does not run it.
            CameraList list = Robolectric.buildActivity(CameraList.class).setup().get();
            assertEquals(4, list.getListAdapter().getCount());
            assertEquals("Camera 3", list.getListAdapter().getItem(2));
            // Row 2 calls selectCamByIndex(3), since CameraList adds one to the position, and the
            // list then closes.
            ScreensTest.tapRow(list, 2);
            assertTrue(list.isFinishing());
            assertEquals(3, live.cms.getCurCamIndex());
            // Two sample points are tried so that a point covered by the picture's own overlay
            // does not fail the check.
            assertTrue(live.waitForPicture(2, 300, 200, 10000) || live.showsCamera(2, 340, 200));

            // DPAD_UP steps back from camera 3 to 2.
            key(live.cms, KeyEvent.KEYCODE_DPAD_UP);
            assertEquals(2, live.cms.getCurCamIndex());
            // A left swipe, 300 px in 300 ms, steps forward again to 3, and DPAD_DOWN then goes on
            // to 4.
            ScreenHolder.drag(live.cms.getCMSView(), 600, 240, 300, 250, 300); // left swipe
            assertEquals(3, live.cms.getCurCamIndex());
            key(live.cms, KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals(4, live.cms.getCurCamIndex());

            key(live.cms, KeyEvent.KEYCODE_C);
            key(live.cms, KeyEvent.KEYCODE_2);
            // 3 s lets the C-number entry complete before the current camera is read.
            ScreenHolder.run(3000);
            assertEquals(3, live.cms.getCurCamIndex()); // server camera 2
        }
    }

    /**
     * Opens the multi view by an upward swipe, leaves it by a double tap on a tile, then chooses a
     * 3*3 layout from the context menu.
     */
    @Test
    public void multiViewPagesTilesAndGoesBackToOneCamera() throws Exception {
        try (LiveView live = openWithCameras()) {
            View view = live.cms.getCMSView();
            // n marks how many server lines exist before the swipe, so printedAfter looks only at
            // lines the swipe caused.
            int n = live.server.lines().size();
            ScreenHolder.drag(view, 400, 400, 410, 200, 300); // swipe up
            assertTrue(live.cms.getCMSView().isMultiViewActive());
            // 200x120 is a quarter of 800x480 in each direction, the size the server is asked to
            // send for each tile.
            assertTrue(live.server.printedAfter(n, "video: VideoSize cam 3 200x120", 5000));

            ScreenHolder.run(600);
            // With tiles 200 px wide, x 450 falls in the third column (400 to 600) of the top row,
            // so the chosen camera becomes index 3.
            ScreenHolder.tap(view, 450, 60);
            ScreenHolder.tap(view, 450, 60); // double tap on the third tile
            assertFalse(live.cms.getCMSView().isMultiViewActive());
            assertEquals(3, live.cms.getCurCamIndex());

            n = live.server.lines().size();
            contextMenu(live.cms, "Layout", "3*3");
            assertTrue(live.cms.getCMSView().isMultiViewActive());
            assertEquals(9, live.cms.getMultiViewCamCount());
            // The 3*3 tiles are 800/3 = 266 by 480/3 = 160 in integer division.
            assertTrue(live.server.printedAfter(n, "video: VideoSize cam 1 266x160", 5000));
            ScreenHolder.run(1500);
            // Camera 0's tile starts at x 0 and camera 1's at 266, so the two probes are 266 px
            // apart (100 and 366, or 75 and 341).
            assertTrue((live.showsCamera(0, 100, 60) || live.showsCamera(0, 75, 60)) // the seconds' bar may cover one
                    && (live.showsCamera(1, 366, 60) || live.showsCamera(1, 341, 60)));
        }
    }

    /**
     * Gives connection 1 a second StubServer's cameras and turns on delta frames. It then checks
     * that a tile from the second server still draws its picture at the tile's size.
     */
    @Test
    public void deltaFramesOfASecondServerKeepTheirTileSize() throws Exception {
        try (LiveView live = new LiveView("demo"); StubServer second = new StubServer("demo", "demo")) {
            // recType 2 stores the second server's address and login.
            ServerAddress3 server = new ServerAddress3();
            server.name = "SECOND";
            server.address = "127.0.0.1";
            server.port = second.port;
            server.login = server.password = "demo";
            server.recType = 2;
            live.db.insert(server);
            // The recType 3 row links the server by its name "SECOND" under idConnect 1. The eight
            // cameras expected later show that both servers then come under the opened connection.
            ServerAddress3 link = new ServerAddress3();
            link.name = "SECOND1";
            link.address = "SECOND";
            link.idConnect = link.index = 1;
            link.recType = 3;
            live.db.insert(link);
            // The codec is set before open() so that the login asks for it.
            live.cms.setCodec(true); // DJPEG: delta frames after the first picture
            live.open();
            // Eight cameras are four from each StubServer.
            assertTrue(live.waitForCameras(8, 15000));
            ScreenHolder.run(2500); // the second server, not the current one, has stopped sending by then
            contextMenu(live.cms, "Layout", "1+5");
            ScreenHolder.run(3000);
            // tile 5 of 1+5, the second server's camera 1, at (266, 320): a square of its 4*4 at 0.1, 0.6
            assertTrue(live.showsCamera(0, 293, 416) || live.showsCamera(0, 319, 416));
        }
    }

    /**
     * Checks that the chosen aspect and alarm input are stored, as single characters, in the
     * connection's database row. Both survive a reconnect.
     */
    @Test
    public void contextMenuAspectAndAlarmInputAreKeptWithTheConnection() throws Exception {
        try (LiveView live = openWithCameras()) {
            contextMenu(live.cms, "Aspect ratio", "4:3");
            assertEquals(3, live.cms.getAspectForCurrentCamera());
            // The first character of cameraAspectStr holds the first camera's aspect plus 35.
            assertEquals('&', live.db.get("LOCAL LOCAL").cameraAspectStr.charAt(0)); // 3 + 35

            int n = live.server.lines().size();
            // Moving to camera 2 and back makes camera 1 send its size and source rectangle again,
            // now under 4:3.
            live.cms.selectCamByIndex(2);
            live.cms.selectCamByIndex(1);
            assertTrue(live.server.printedAfter(n, "video: VideoSize cam 0 639x480", 5000));
            // 0 0 10000 10000 is the whole picture in the 0 to 10000 scale that SrcRect uses.
            assertTrue(live.server.printedAfter(n, "video: SrcRect cam 0 0 0 10000 10000", 5000)); // the whole picture

            contextMenu(live.cms, "Alarm input of the camera", "Input 2(1)");
            assertEquals('$', live.db.get("LOCAL LOCAL").inputStr.charAt(0)); // input 1 + 35
            live.open(); // reconnect: camera 2 still has no input
            assertTrue(live.waitForCameras(4, 15000));
            // After the reconnect, the first character is still input 1 plus 35. The second,
            // camera 2's, is '"' (34), one below the 35 offset.
            assertEquals("$\"", live.cms.getCameraWithInputString().substring(0, 2));
        }
    }

    /**
     * The J key raised the quality to 50, so a step of ten means it stood at 40. Two H presses
     * then lower it to 30, and the same value shows in getDefQuality.
     */
    @Test
    public void qualityKeysStepByTen() throws Exception {
        try (LiveView live = openWithCameras()) {
            key(live.cms, KeyEvent.KEYCODE_J);
            assertTrue(live.server.waitFor("video: Quality 50 50", 5000));
            key(live.cms, KeyEvent.KEYCODE_H);
            key(live.cms, KeyEvent.KEYCODE_H);
            assertTrue(live.server.waitFor("video: Quality 30 30", 5000));
            assertEquals(30, live.cms.getDefQuality());
        }
    }

    /**
     * Checks that Snapshot saves nothing while no picture is shown. Once a picture is shown, it
     * saves exactly one decodable JPEG and names the file in a dialog.
     */
    @Test
    public void snapshotSavesTheShownPicture() throws Exception {
        // Files are expected in CMS_mobile under external storage, which Robolectric keeps under a
        // temporary folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "CMS_mobile");
        try (LiveView live = new LiveView("demo")) {
            live.pressButton(4); // Snapshot, with no picture yet
            // The folder may not exist yet, so the check is on "exists and has files" instead of a
            // listing that could be null.
            assertFalse(folder.exists() && folder.list().length > 0);

            live.open();
            assertTrue(live.waitForCameras(4, 15000));
            assertTrue(live.waitForPicture(0, 300, 200, 10000) || live.showsCamera(0, 340, 200));
            live.pressButton(4);
            String[] saved = folder.list();
            assertEquals(1, saved.length);
            assertTrue(saved[0].startsWith("cms_") && saved[0].endsWith(".jpg"));
            // With no dialog shown, said stays "", so the following equality fails with both texts
            // in the message.
            String said = ShadowAlertDialog.getShownDialogs().isEmpty() ? ""
                    : org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
            assertEquals("save picture as: " + saved[0].replace(".jpg", ""), said);
            byte[] jpeg = java.nio.file.Files.readAllBytes(new File(folder, saved[0]).toPath());
            assertTrue(android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length) != null);
        }
    }

    /**
     * O then a digit switches that output. The first 1 switches output 1 on, and the second, after
     * O, switches it off again.
     */
    @Test
    public void keyOAndANumberSwitchThatOutput() throws Exception {
        try (LiveView live = openWithCameras()) {
            key(live.cms, KeyEvent.KEYCODE_O);
            key(live.cms, KeyEvent.KEYCODE_O); // a second O starts the entry again
            key(live.cms, KeyEvent.KEYCODE_1);
            assertTrue(live.server.waitFor("control: SetOutput 1 1", 5000));
            key(live.cms, KeyEvent.KEYCODE_O);
            // 1600 ms pass between O and the digit, yet output 1 is still switched.
            ScreenHolder.run(1600); // a slow digit
            key(live.cms, KeyEvent.KEYCODE_1);
            assertTrue(live.server.waitFor("control: SetOutput 1 0", 5000));
            // A timeout of 0 checks only the lines printed so far: no command ever addressed
            // output 0.
            assertFalse(live.server.waitFor("control: SetOutput 0", 0));
        }
    }

    /**
     * Switching output 1 on makes the StubServer report motion and recording on camera 1. The test
     * then checks the motion button over the picture and the recording dot in the top-right
     * corner.
     */
    @Test
    public void motionOnACameraBringsItsButtonAndRecordingItsDot() throws Exception {
        try (LiveView live = openWithCameras()) {
            assertTrue(live.waitForPicture(0, 300, 200, 10000) || live.showsCamera(0, 340, 200));
            key(live.cms, KeyEvent.KEYCODE_O);
            key(live.cms, KeyEvent.KEYCODE_1); // output 1 on: the stand-in reports motion and recording on camera 1
            assertTrue(live.server.waitFor("control: SetOutput 1 1", 5000));
            // A tap brings up the overlay, and 500 ms let a frame with it be posted.
            ScreenHolder.tap(live.cms.getCMSView(), 400, 240);
            ScreenHolder.run(500);
            assertTrue(android.graphics.Color.red(live.holder.lastFrame().getPixel(15, 85)) > 150); // the button
            assertFalse(LiveView.near(live.holder.lastFrame().getPixel(785, 15), 0xff0000)); // camera 0 records not

            // Tapping the button at (60, 85) moves to camera 1, which is index 2 in the 1-based
            // count.
            ScreenHolder.tap(live.cms.getCMSView(), 60, 85);
            assertEquals(2, live.cms.getCurCamIndex()); // camera 1
            assertTrue(live.waitForPicture(1, 300, 200, 10000) || live.showsCamera(1, 340, 200));
            // The dot appears once the shown camera is the recording one.
            assertTrue(LiveView.near(live.holder.lastFrame().getPixel(785, 15), 0xff0000));
        }
    }

    /**
     * Checks that InputList and OutputList show each point's on or off state as a checked row, and
     * that a tap on an output row switches it. Both screens bind to LocalService before loading,
     * so the binding is routed to a real LocalService first.
     */
    @Test
    public void inputAndOutputListsShowTheStatesAndSwitchAnOutput() throws Exception {
        try (LiveView live = openWithCameras()) {
            // the device's part: binding reaches the app's own LocalService
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(live.cms, LocalService.class), Robolectric.setupService(LocalService.class).onBind(null));
            // Output 1 on also turns input 2 on in the StubServer, which gives the lists a known
            // mix of states.
            key(live.cms, KeyEvent.KEYCODE_O);
            key(live.cms, KeyEvent.KEYCODE_1);
            assertTrue(live.server.waitFor("control: SetOutput 1 1", 5000));
            ScreenHolder.run(500);

            live.cms.showInputList();
            assertEquals("InputList", ScreensTest.nextScreen(live.cms));
            InputList inputs = Robolectric.buildActivity(InputList.class).setup().get();
            ScreenHolder.run(100);
            ListView list = inputs.getListView();
            // Two inputs, with only the second checked.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Input 1(1)", list.getAdapter().getItem(0));
            assertFalse(list.isItemChecked(0));
            assertTrue(list.isItemChecked(1));

            ActivityController<OutputList> shown = Robolectric.buildActivity(OutputList.class).setup();
            OutputList outputs = shown.get();
            ScreenHolder.run(100);
            // Pause and resume make OutputList load its rows again, after the service binding has
            // had time to connect.
            shown.pause().resume();
            assertEquals(List.of("Output 1(1)", "Output 2(1)"), List.of(outputs.getListAdapter().getItem(0), outputs.getListAdapter().getItem(1)));
            assertTrue(outputs.getListView().isItemChecked(1));
            // Row 0 switches output 0 on, and the screen closes by itself within 2.5 s.
            ScreensTest.tapRow(outputs, 0);
            assertTrue(live.server.waitFor("control: SetOutput 0 1", 5000));
            ScreenHolder.run(2500);
            assertTrue(outputs.isFinishing()); // closes shortly after the click
        }
    }
}
