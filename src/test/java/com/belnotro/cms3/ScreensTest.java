/*
 * Covers the address book screens, About and the preferences without any server. Each test builds
 * its screen with Robolectric and taps rows and buttons through the helpers. Reading nextScreen
 * then stands in for launching the next screen. Whatever a screen stores goes into the same
 * database that the test's AddressBookDBAdapter reads. closeDb runs cleanup after each test, so
 * one test's rows do not reach the next.
 */
package com.belnotro.cms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens that keep the address book, and About and the preferences (J2-J6, J20, J21). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScreensTest {
    /**
     * Opens on the same application context as the screens, so it sees the rows they write.
     */
    private final AddressBookDBAdapter db = new AddressBookDBAdapter(RuntimeEnvironment.getApplication());

    @After
    public void closeDb() {
        db.cleanup();
    }

    /** The texts of a list screen's rows, as its adapter shows them. */
    static List<String> rows(ListActivity screen) {
        // Each row view is built fresh by the adapter, which does not depend on what the ListView
        // has laid out.
        ListView list = screen.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row layout must have a TextView with id text; a layout without one ends in a
            // NullPointerException.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /**
     * The click goes through the ListView with no row view, which still reaches the screen's
     * onListItemClick.
     */
    static void tapRow(ListActivity screen, int row) {
        screen.getListView().performItemClick(null, row, row);
    }

    /** Whether the row shown on the screen carries the check icon. */
    static boolean marked(ListActivity screen, int row) {
        // Idling the main looper first lets the ListView lay out its child views, because
        // getChildAt only returns rows that exist on screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) screen.getListView().getChildAt(row).findViewById(R.id.icon);
        // The icon must be a BitmapDrawable, and a marked row is one whose drawable holds a
        // bitmap.
        return ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap() != null;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Returns the started screen's class name without its dots, for example ".ServerList" becomes
     * "ServerList", or null when nothing was started.
     */
    static String nextScreen(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    static String lastDialogMessage() {
        // Reads the newest AlertDialog, so it must be called right after the step that shows the
        // error.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The first launch seeds the demo connection. A row inserted directly shows up after pause and
     * resume.
     */
    @Test
    public void addressBookSeedsTheDemoAndRemovesTheSelectedConnection() {
        ActivityController<AddresBookList> shown = Robolectric.buildActivity(AddresBookList.class).setup();
        AddresBookList book = shown.get();
        assertEquals(List.of("DEMO CONNECTION"), rows(book));

        ServerAddress3 office = new ServerAddress3();
        office.name = "OFFICE";
        // recType 1 with idConnect 1 is a connection row that the book lists by name.
        office.recType = 1;
        office.idConnect = 1;
        db.insert(office);
        shown.pause().resume();
        assertEquals(List.of("DEMO CONNECTION", "OFFICE"), rows(book));

        tapRow(book, 1);
        click(book, R.id.ButtonRemove);
        assertEquals(List.of("DEMO CONNECTION"), rows(book));
        // Removing the connection deletes its row under id 1 but leaves its parameters readable
        // through getConnectionParameters(1).
        assertNull(db.get(1));
        assertNotNull(db.getConnectionParameters(1));
        // Open does nothing without a chosen row, so the screen stays open.
        click(book, R.id.ButtonOpen); // the removed connection is no longer chosen
        assertFalse(book.isFinishing());

        click(book, R.id.ButtonServery);
        assertEquals("ServerList", nextScreen(book));
    }

    /**
     * Checks that a tap marks only the tapped server, that Remove deletes the marked one, and that
     * Add opens NewAddress.
     */
    @Test
    public void serverListRemovesTheSelectedServerAndAddOpensNewAddress() {
        ServerList servers = Robolectric.buildActivity(ServerList.class).setup().get();
        // The three demo servers are seeded when ServerList first starts.
        assertEquals(List.of("EUROPE POLAND", "EUROPE POLAND 2", "USA FLORIDA"), rows(servers));

        tapRow(servers, 1);
        assertTrue(marked(servers, 1));
        assertFalse(marked(servers, 0));
        click(servers, R.id.ButtonRemove);
        assertEquals(List.of("EUROPE POLAND", "USA FLORIDA"), rows(servers));

        click(servers, R.id.ButtonAddToServerList);
        assertEquals("NewAddress", nextScreen(servers));
    }

    /**
     * Edits a seeded server and saves it, then tries to save a blank entry from the menu and gets
     * the error dialogs.
     */
    @Test
    public void newAddressSavesAnEditedServerAndRefusesEmptyFields() {
        Robolectric.buildActivity(ServerList.class).setup(); // seeds the demo servers
        // An empty name with -1 opens a new, blank entry, as used further down.
        NewAddress.setAddresForEdit("USA FLORIDA", -1);
        NewAddress edit = Robolectric.buildActivity(NewAddress.class).setup().get();
        assertEquals("demo-us.example", ((EditText) edit.findViewById(R.id.serveraddress)).getText().toString());
        ((EditText) edit.findViewById(R.id.serveraddress)).setText("127.0.0.1");
        ((EditText) edit.findViewById(R.id.server_port)).setText("9100");
        click(edit, R.id.savebut);
        assertTrue(edit.isFinishing());
        ServerAddress3 saved = db.get("USA FLORIDA");
        assertEquals("127.0.0.1", saved.address);
        assertEquals(9100, saved.port);

        NewAddress.setAddresForEdit("", -1);
        NewAddress empty = Robolectric.buildActivity(NewAddress.class).setup().get();
        ((EditText) empty.findViewById(R.id.server_port)).setText("9000");
        // The Save button stays disabled for a new entry, so the test saves through the options
        // menu instead.
        assertFalse(empty.findViewById(R.id.savebut).isEnabled()); // a new entry saves after a check
        shadowOf(empty).clickMenuItem(android.view.Menu.FIRST); // Save from the menu
        // With only the port filled in, the empty fields are refused first.
        assertEquals("Error: All fields must not be null.", lastDialogMessage());
        ((EditText) empty.findViewById(R.id.server_port)).setText("");
        shadowOf(empty).clickMenuItem(android.view.Menu.FIRST);
        // An empty port reaches the number parse, and the dialog shows that exception's message.
        assertEquals("Error: For input string: \"\"", lastDialogMessage());
        assertFalse(empty.isFinishing());
    }

    /**
     * Builds a connection from two servers picked in SelectServer and reorders them. Saving is
     * refused without a name; once named, the connection is stored with its servers in the shown
     * order.
     */
    @Test
    public void newConnectionTakesServersFromSelectServerAndReordersThem() {
        AddresBookList book = Robolectric.buildActivity(AddresBookList.class).setup().get();
        click(book, R.id.ButtonNewConnect);
        assertEquals("NewConnect", nextScreen(book));
        ActivityController<NewConnect> editing = Robolectric.buildActivity(NewConnect.class).setup();
        NewConnect connect = editing.get();

        // Row 2 of SelectServer is USA FLORIDA and row 0 EUROPE POLAND, so the connection lists
        // them in the order they were picked.
        for (int row : new int[] {2, 0}) { // USA FLORIDA, then EUROPE POLAND
            click(connect, R.id.ButtonAddToServerList);
            assertEquals("SelectServer", nextScreen(connect));
            // NewConnect pauses while SelectServer is open and resumes afterwards, and the resume
            // shows the picked server.
            editing.pause();
            SelectServer select = Robolectric.buildActivity(SelectServer.class).setup().get();
            tapRow(select, row);
            assertTrue(select.isFinishing());
            editing.resume();
        }
        assertEquals(List.of("USA FLORIDA", "EUROPE POLAND"), rows(connect));

        // Down moves the selected first row below the second; Up then brings it back, so the
        // selection stays on the moved server.
        tapRow(connect, 0);
        click(connect, R.id.ButtonDownServer);
        assertEquals(List.of("EUROPE POLAND", "USA FLORIDA"), rows(connect));
        click(connect, R.id.ButtonUpServer);
        assertEquals(List.of("USA FLORIDA", "EUROPE POLAND"), rows(connect));

        click(connect, R.id.ButtonSave);
        assertEquals("Error: Connection name must not be null", lastDialogMessage());
        ((EditText) connect.findViewById(R.id.newaddress)).setText("HOME");
        click(connect, R.id.ButtonSave);
        assertTrue(connect.isFinishing());
        // The pause after Save lets the stored connection be read back on a fresh book and through
        // the database.
        editing.pause();

        assertEquals(List.of("DEMO CONNECTION", "HOME"), rows(Robolectric.buildActivity(AddresBookList.class).setup().get()));
        // The new connection is under id 1, and its first server is USA FLORIDA, whose address is
        // demo-us.example.
        List<ServerAddress3> servers = db.getServerAddress(1);
        assertEquals(2, servers.size());
        assertEquals("demo-us.example", servers.get(0).address);
    }

    /**
     * Checks that About shows its text and that its map button starts a view intent with a geo
     * address.
     */
    @Test
    public void aboutShowsItsTextAndOpensTheMap() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The text is read as the first child of the view that holds the map button.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(R.id.launchmap).getParent()).getChildAt(0);
        assertEquals(about.getText(R.string.about), text.getText());
        click(about, R.id.launchmap);
        Intent map = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
    }

    /**
     * Checks that with nothing stored, the FPS and quality lists show "2 fps" and "Medium" as
     * their summaries.
     */
    @Test
    public void preferencesShowTheChosenEntries() {
        CMSPreferences prefs = Robolectric.buildActivity(CMSPreferences.class).setup().get();
        ListPreference fps = (ListPreference) prefs.getPreferenceScreen().findPreference(CMSPreferences.KEY_FPS);
        ListPreference quality = (ListPreference) prefs.getPreferenceScreen().findPreference(CMSPreferences.KEY_QUALITY);
        assertEquals("2 fps", fps.getSummary().toString());
        assertEquals("Medium", quality.getSummary().toString());
    }
}
