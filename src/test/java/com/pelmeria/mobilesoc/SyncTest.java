/*
 * Checks the local database after syncs with the cloud host. A force sync copies rooms, tables,
 * categories and dishes in both languages. A second force sync picks up a changed happy-hour price
 * and manager password. A normal sync fetches only dishes above the highest id held. Tests compare
 * DBView queries with the JSON the cloud serves, read through names, and restore the cloud data
 * with reload after changing it.
 */
package com.pelmeria.mobilesoc;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmeria.TestHosts;
import com.pelmeria.model.Category;
import com.pelmeria.model.Dish;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.stubs.CloudStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Database view over the logged-in app, opened in setUp after the login.
     */
    DBView db;

    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
        TestHosts.loggedIn();
        db = DBView.getInstance(TestHosts.app());
    }

    /**
     * Collects field from each row of the cloud array key. A field holding an object is read per
     * language at lan; otherwise the plain string is taken. For example, a dish_name of {"en":…,
     * "cn":…} yields its en or cn entry.
     */
    private static List<String> names(CloudStandIn cloud, String key, String field, String lan) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : cloud.data().getAsJsonArray(key)) {
            JsonElement v = e.getAsJsonObject().get(field);
            out.add(v.isJsonObject() ? v.getAsJsonObject().get(lan).getAsString() : v.getAsString());
        }
        return out;
    }

    private static List<String> dishNames(List<Dish> dishes) {
        List<String> out = new ArrayList<>();
        for (Dish d : dishes) out.add(d.getDish_name());
        return out;
    }

    @Test
    public void forceSyncFillsDatabaseAndMainShowsCategories() throws Exception {
        CloudStandIn cloud = TestHosts.cloud;
        TestHosts.sync(1);
        assertEquals(cloud.data().getAsJsonArray("room").size(), db.queryRoom().size());
        assertEquals(cloud.data().getAsJsonArray("table").size(), db.queryTable().size());
        // Language 0 is checked against the "en" names and 1 against "cn"; both the counts and the
        // names must match the cloud.
        for (int lang = 0; lang < 2; lang++) {
            String lan = lang == 0 ? "en" : "cn";
            List<String> cats = new ArrayList<>();
            for (Category c : db.queryCategory(lang)) cats.add(c.getCategory_name());
            assertTrue(cats.containsAll(names(cloud, "category", "category_name", lan)));
            assertEquals(cloud.data().getAsJsonArray("category").size(), cats.size());
            List<String> dishes = dishNames(db.queryAllDish(lang));
            assertEquals(cloud.data().getAsJsonArray("dish").size(), dishes.size());
            assertTrue(dishes.containsAll(names(cloud, "dish", "dish_name", lan)));
        }
        // After the sync, MainActivity shows the category list, and its first item must be one of
        // the cloud's English category names.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = main.findViewById(R.id.category_listview);
        assertTrue(categories.getAdapter().getCount() > 0);
        Category shown = (Category) categories.getAdapter().getItem(0);
        assertTrue(names(cloud, "category", "category_name", "en").contains(shown.getCategory_name()));
    }

    @Test
    public void forceSyncTakesNewHappyHourAndContact() throws Exception {
        CloudStandIn cloud = TestHosts.cloud;
        TestHosts.sync(1);
        // The cloud's live data is changed, and reload in finally restores it even if the sync
        // throws.
        cloud.data().getAsJsonArray("happy_hour").get(0).getAsJsonObject().addProperty("price", 1.25);
        cloud.data().getAsJsonObject("contact").addProperty("manager_password", "4321");
        try {
            TestHosts.sync(1);
        } finally {
            cloud.reload();
        }
        for (int lang = 0; lang < 2; lang++) {
            // Each language must hold exactly one happy-hour row with the new price and the new
            // manager password.
            assertEquals(1, db.queryHappyHour(lang).size());
            assertEquals(1.25, db.queryHappyHour(lang).get(0).getPrice().doubleValue(), 0.001);
            assertEquals("4321", db.queryCompany(lang).getManager_password());
        }
    }

    @Test
    public void normalSyncBringsOnlyTheNewDish() throws Exception {
        CloudStandIn cloud = TestHosts.cloud;
        TestHosts.sync(1);
        int max = 0;
        // The highest local dish id is what the normal sync should send as its id parameter; the
        // new row gets max + 1, so it is the only dish above it.
        for (Dish d : db.queryAllDish(0)) max = Math.max(max, d.getDish_id());
        int before = db.queryAllDish(0).size();
        JsonObject row = cloud.data().getAsJsonArray("dish").get(0).getAsJsonObject().deepCopy();
        row.addProperty("id", max + 1);
        JsonObject name = new JsonObject();
        name.addProperty("en", "Cherry vareniki");
        name.addProperty("cn", "樱桃饺子");
        row.add("dish_name", name);
        // Earlier calls to the dish-update endpoint are counted so that only this sync's calls are
        // checked.
        int seen = cloud.requests("get_dishes_update_ver6.php").size();
        cloud.addDish(row);
        try {
            TestHosts.sync(0);
        } finally {
            cloud.reload();
        }
        List<CloudStandIn.Request> asked = cloud.requests("get_dishes_update_ver6.php");
        // The normal sync makes exactly two calls, each with the old maximum as id. It adds the
        // one new dish in both languages under its en and cn names.
        assertEquals(seen + 2, asked.size());
        for (CloudStandIn.Request r : asked.subList(seen, asked.size())) assertEquals(String.valueOf(max), r.param("id"));
        assertEquals(before + 1, db.queryAllDish(0).size());
        assertEquals(before + 1, db.queryAllDish(1).size());
        assertTrue(dishNames(db.queryAllDish(0)).contains("Cherry vareniki"));
        assertTrue(dishNames(db.queryAllDish(1)).contains("樱桃饺子"));
    }
}
