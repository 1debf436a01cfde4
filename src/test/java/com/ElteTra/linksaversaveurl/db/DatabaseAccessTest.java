/*
 * Checks DatabaseAccess directly against the database file packaged with the app, through insert,
 * list, lookup by id, update and delete on one open connection. The first count check assumes the
 * packaged table starts with no rows.
 */
package com.ElteTra.linksaversaveurl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ElteTra.linksaversaveurl.model.LinkModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Runs the queries that the list, edit and delete rest on against the packaged saveurl.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

    @Test
    public void insertListUpdateAndDeleteOnThePackagedDatabase() throws Exception {
        // DatabaseAccess keeps the first context it is given; this test starts a new app.
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The application context is used here because no activity is started in this test.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        databaseAccess.open();

        assertTrue(databaseAccess.insertLink("Older", "https://older.example", "", "01-Jan-2026"));
        assertTrue(databaseAccess.insertLink("Newer", "https://newer.example", "notes", "02-Jan-2026"));
        List<LinkModel> links = databaseAccess.getLink();
        assertEquals(2, links.size());
        // getLink returns the newest insert first, so index 0 is "Newer".
        LinkModel newer = links.get(0);
        assertEquals("Newer", newer.getLink_title());
        assertEquals("https://newer.example", newer.getLink());
        assertEquals("notes", newer.getLink_description());
        assertEquals("02-Jan-2026", newer.getDate());
        assertEquals("Older", links.get(1).getLink_title());

        assertEquals("Newer", databaseAccess.getLinkbyId(newer.getId()).get(0).getLink_title());
        // An id with no row gives an empty list rather than an error.
        assertTrue(databaseAccess.getLinkbyId("999").isEmpty());

        databaseAccess.updateLink(newer.getId(), "Renamed", "https://renamed.example", "");
        LinkModel renamed = databaseAccess.getLinkbyId(newer.getId()).get(0);
        assertEquals("Renamed", renamed.getLink_title());
        assertEquals("https://renamed.example", renamed.getLink());
        assertEquals("", renamed.getLink_description());
        // updateLink changes title, link and description but leaves the stored date unchanged.
        assertEquals("02-Jan-2026", renamed.getDate());

        assertTrue(databaseAccess.deleteItem(newer.getId()));
        // Deleting an id that is already gone returns false, so the result reflects whether a row
        // was actually removed.
        assertFalse(databaseAccess.deleteItem(newer.getId()));
        assertEquals(1, databaseAccess.getLink().size());
        databaseAccess.close();
    }
}
