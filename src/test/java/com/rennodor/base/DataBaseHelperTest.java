/*
 * Exercises DataBaseHelper's like store against the Robolectric application: counting likes by id,
 * listing newest first with a limit, and deleting. like() fills only the id, category, title and
 * view URL and leaves every other column empty, all in the table "data".
 */
package com.rennodor.base;

import static org.junit.Assert.assertEquals;

import com.rennodor.base.response.Response_DataBase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
    private final DataBaseHelper store = new DataBaseHelper(RuntimeEnvironment.getApplication());

    private void like(String id, String cat) {
        store.insert(id, cat, id, "title " + id, "", "", "", "", "", "", "http://recipes.example/" + id, "", "data");
    }

    @Test
    public void keepsCountsListsNewestFirstAndRemovesLikes() {
        // selectValue gives the match count as a string, "0" before any insert and "1" after it.
        assertEquals("0", store.selectValue("data", "1001"));
        like("1001", "tv");
        like("2001", "post");
        like("1002", "tv");
        assertEquals("1", store.selectValue("data", "1001"));

        // The limit is passed as a string: "500" exceeds the three rows, and "2" cuts the list to
        // the two newest.
        ArrayList<Response_DataBase> rows = store.selectList("data", "500");
        assertEquals(3, rows.size());
        // Rows come back in reverse insert order: 1002, 2001, 1001.
        assertEquals("1002", rows.get(0).getPidx());
        assertEquals("post", rows.get(1).getPcat());
        assertEquals("title 2001", rows.get(1).getPtitle());
        assertEquals("http://recipes.example/2001", rows.get(1).getPview());
        assertEquals("1001", rows.get(2).getPidx());
        assertEquals(2, store.selectList("data", "2").size());

        store.delete("data", "2001");
        assertEquals("0", store.selectValue("data", "2001"));
        assertEquals(2, store.selectList("data", "500").size());
    }
}
