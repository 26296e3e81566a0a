/*
 * Writes model objects through DBManager and reads them back through DBView for categories,
 * dishes, sold-out flags, happy-hour prices and modifier groups with their additions. Each test
 * starts from TestHosts.fresh and builds its rows with the static helpers at the bottom. Reads go
 * through a DBView made after the writes, so rounding uses the decimal places in uiset at that
 * moment. Languages are passed as 0 and 1, and the tests show each language's rows kept apart.
 */
package com.pelmeria.sqlite;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.pelmeria.TestHosts;
import com.pelmeria.model.Category;
import com.pelmeria.model.Dish;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.Uiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local database as the sync writes it (DBManager) and the screens read it (DBView). */
@RunWith(RobolectricTestRunner.class)
public class DBLayerTest {
    /**
     * Shared DBManager for the test application; every write in these tests goes through it.
     */
    private DBManager dbm;

    @Before
    public void setUp() throws Exception {
        TestHosts.fresh();
        dbm = DBManager.getInstance(TestHosts.app());
    }

    private DBView view() { return new DBView(TestHosts.app()); } // a new view reads uiset.decimalpos anew

    @Test
    public void newDatabaseHasEveryTableAndTheSeedRows() {
        List<String> tables = new ArrayList<String>();
        // Table names come from sqlite_master, so the check covers every table the schema created.
        Cursor c = DBHelper.getInstance(TestHosts.app()).getDatabase(false)
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("temporarily_account", "mytable", "printer",
                "category_en", "category_cn", "dish_en", "dish_cn", "dish_additional_en", "dish_additional_cn",
                "dish_additional_group_en", "dish_additional_group_cn", "company_en", "company_cn", "admin", "uiset",
                "cash_level", "payment", "staff", "room", "menu_time_en", "menu_time_cn", "happy_hour_en",
                "happy_hour_cn", "networkset", "tableroomset", "service_setting", "menuversion", "orderpay_service",
                "fix_cost", "dish_combo")));

        DBView v = view();
        Uiset u = v.queryUiset();
        assertEquals("1234", u.getUiset_pin());
        assertEquals(60, u.getUiset_time());
        assertEquals(-1, u.getMainprintid());
        assertEquals(2, u.getDecimalpos());
        assertEquals(1, u.getPrintnodish());
        assertEquals(0, u.getSet_combo());
        assertEquals("0.0.0.0", v.queryNetWorkSet().getIp());
        assertEquals("8900", v.queryNetWorkSet().getPort());
        assertEquals(1, v.queryCashLevel().getId());
        // BigDecimal.equals compares scale too, so the stored level must read back with two
        // places, 0.00.
        assertEquals(new BigDecimal("0.00"), v.queryCashLevel().getCreditcardlevel());
        // The offline-login counter starts at 3 and stops at 0.
        assertEquals(3, v.GetRemain());
        // Four decrements from 3 would reach -1, so this also shows the counter stops at zero.
        for (int i = 0; i < 4; i++) dbm.updateRemain();
        assertEquals(0, v.GetRemain());
    }

    @Test
    public void categoriesAreKeptPerLanguageHighestOrderingFirst() {
        dbm.addCategory(Arrays.asList(category(1, "Soups", 1), category(2, "Dumplings", 5), category(0, "None", 9),
                category(2, "Dumplings again", 7)), 0);
        dbm.addCategory(Arrays.asList(category(1, "\u6c64", 1)), 1);
        DBView v = view();
        // Highest ordering first: Dumplings (5) before Soups (1). The first row with id 2 is kept,
        // not "Dumplings again" with ordering 7.
        List<Category> en = v.queryCategory(0);
        assertEquals(2, en.size()); // id 0 and the repeated id 2 are not stored
        assertEquals("Dumplings", en.get(0).getCategory_name());
        assertEquals("Soups", en.get(1).getCategory_name());
        List<Category> cn = v.queryCategory(1);
        assertEquals(1, cn.size());
        assertEquals("\u6c64", cn.get(0).getCategory_name());
        assertTrue(v.categoryCheck(1, 1));
        assertFalse(v.categoryCheck(1, 2));
    }

    @Test
    public void dishesReadBackPerLanguageWithPricesRoundedToTheUisetPlaces() {
        writeMenu();
        DBView v = view();
        // Language 0, category 1, highest ordering first: Borscht (3) before Pelmeni (1).
        List<Dish> en = v.queryDish(0, 1);
        assertEquals(Arrays.asList(12, 11), map(en, Dish::getDish_id));
        assertEquals("Pelmeni", en.get(1).getDish_name());
        assertEquals("P11", en.get(1).getItemCode());
        // 12.5 comes back with the uiset's two places as 12.50; equals would fail on 12.5.
        assertEquals(new BigDecimal("12.50"), en.get(1).getDish_price());
        assertEquals(new BigDecimal("12.50"), en.get(1).getNormal_dish_price());
        assertEquals(new BigDecimal("10.00"), en.get(0).getDish_price()); // 9.999
        // queryAllDish spans every category, so all three language-0 dishes are returned.
        assertEquals(3, v.queryAllDish(0).size());
        assertEquals(1, v.getCategoryIdByDishid(0, 12));
        assertEquals("\u9992\u5b50", v.queryDish(1, 1).get(1).getDish_name());

        // The sync writes the cloud's decimal places into uiset; views made after it round with them.
        dbm.updateUisetCodes("decimalpos", "0");
        // With zero places 12.50 becomes 13, so a half rounds up.
        assertEquals(new BigDecimal("13"), view().queryDish(0, 1).get(1).getDish_price());
    }

    @Test
    public void soldOutMarksOneDishInOneLanguageAndResetClearsAll() {
        writeMenu();
        // Dish 13 is in category 2, so category 1 shows only dish 12 as sold out.
        dbm.updateDishSoldout(0, 12, 1);
        dbm.updateDishSoldout(0, 13, 1);
        DBView v = view();
        assertEquals(Arrays.asList(1, 0), map(v.queryDish(0, 1), Dish::getSoldout));
        // The same dishes in language 1 were not marked.
        assertEquals(Arrays.asList(0, 0), map(v.queryDish(1, 1), Dish::getSoldout));
        dbm.resetAllDishSoldout(0, 0);
        assertEquals(Arrays.asList(0, 0), map(v.queryDish(0, 1), Dish::getSoldout));
        // The reset also cleared dish 13 in category 2, not just category 1.
        assertEquals(0, v.queryDish(0, 2).get(0).getSoldout());
    }

    @Test
    public void happyHourPriceReplacesThePriceUntilTheReset() {
        writeMenu();
        // new BigDecimal(8.5) is exact in binary, so it reads back as 8.50.
        dbm.updateDishPrice(11, new BigDecimal(8.5), 0);
        DBView v = view();
        Dish d = v.queryDish(0, 1).get(1);
        assertEquals(new BigDecimal("8.50"), d.getDish_price());
        // The normal price keeps 12.50, which the reset later copies back.
        assertEquals(new BigDecimal("12.50"), d.getNormal_dish_price());
        assertEquals(new BigDecimal("12.50"), v.queryDish(1, 1).get(1).getDish_price());
        dbm.updateDishForReset(0);
        assertEquals(new BigDecimal("12.50"), v.queryDish(0, 1).get(1).getDish_price());
    }

    @Test
    public void modifierGroupsOfADishGlobalGroupsAndTheAdditionsOfAGroup() {
        writeMenu();
        // Arguments: id, name, selectable count, solo print, group, ordering, linked categories.
        dbm.addSubDishGroup(Arrays.asList(group(1, "Sauce", 2, 1, 7, 1, "1,2"), group(2, "Size", 1, 0, 0, 9, "1"),
                group(3, "Extras", 3, 0, 0, 5, "2")), 0);
        dbm.addSubDishGroup(Arrays.asList(group(1, "\u9171", 2, 1, 7, 1, "1,2")), 1);
        dbm.addSubDish(Arrays.asList(subDish(101, 11, 1, "Sour cream", 0.5, "", 2),
                subDish(102, 11, 1, "Butter", 0.256, "BUT", 2), subDish(103, 11, 2, "Large", 2, "L", 0),
                subDish(104, 12, 1, "Dill", 0, "Dill", 8), subDish(105, 0, 3, "Bread", 1, "Bread", 0)), 0);
        DBView v = view();

        List<SubDishGroup> ofDish = v.querySubDishGroup(0, 11); // one row per group, highest ordering first
        assertEquals(2, ofDish.size());
        // Size (ordering 9) comes before Sauce (1). Extras is left out because none of dish 11's
        // additions belong to group 3.
        assertEquals(2, ofDish.get(0).getSubdish_group());
        SubDishGroup sauce = ofDish.get(1);
        assertEquals("Sauce", sauce.getSubdish_groupname());
        assertEquals(2, sauce.getSelected_num());
        assertEquals(1, sauce.getSolo_print());
        assertEquals(7, sauce.getGroup());
        assertEquals("1,2", sauce.getLinked_category());
        assertEquals(0, v.querySubDishGroup(0, 13).size());

        List<SubDishGroup> all = v.queryGlobalSubDishGroup(0);
        // All language-0 groups, by ordering: Size 9, Extras 5, Sauce 1.
        assertEquals(Arrays.asList(2, 3, 1), map(all, SubDishGroup::getSubdish_group));
        assertEquals(7, all.get(2).getGroup());
        assertEquals(1, v.queryGlobalSubDishGroup(1).size());
        // Only ids 1 and 3 are returned, still highest ordering first.
        assertEquals(Arrays.asList(3, 1),
                map(v.queryGlobalSubDishGroupByIds(0, "1,3"), SubDishGroup::getSubdish_group));

        List<SubDish> sauces = v.queryGlobalSubDishForGroup(0, 1); // ordering desc, then id
        // Group 1 lists additions of any dish: 104 (ordering 8) first, then 101 and 102, both
        // ordering 2, by id.
        assertEquals(Arrays.asList(104, 101, 102), map(sauces, SubDish::getSubdish_id));
        assertEquals("Sour cream", sauces.get(1).getPrint_name()); // empty print name falls back
        assertEquals(new BigDecimal("0.50"), sauces.get(1).getPrice());
        // 0.256 rounds to 0.26 at two places.
        assertEquals(new BigDecimal("0.26"), sauces.get(2).getPrice());
        assertEquals(-1, sauces.get(2).getPrintid());
        // Narrowed to dish 11, only its two sauce additions remain.
        assertEquals(Arrays.asList(101, 102), map(v.querySubDishForGroup(0, 11, 1), SubDish::getSubdish_id));
        // No language-1 additions were written.
        assertEquals(0, v.queryGlobalSubDishForGroup(1, 1).size());
    }

    @Test
    public void linkedCategoriesWithSpacesAfterTheCommasAreRead() {
        dbm.addSubDishGroup(Arrays.asList(group(1, "Sauce", 2, 1, 7, 1, "1, 2")), 0);
        SubDishGroup g = view().queryGlobalSubDishGroup(0).get(0);
        // The space after the comma is skipped when the string is split into ids.
        assertArrayEquals(new int[] {1, 2}, g.getLinked_category_arr(g.getLinked_category()));
    }

    // ---- model objects as ParserUtil builds them, written as Synclocaldata writes them ----

    private void writeMenu() {
        // Two categories in each language. Language 0 gets three dishes; language 1 gets two with
        // the same ids and prices and only dishes 11 and 12.
        dbm.addCategory(Arrays.asList(category(1, "Soups", 1), category(2, "Dumplings", 5)), 0);
        dbm.addCategory(Arrays.asList(category(1, "\u6c64", 1), category(2, "\u997a\u5b50", 5)), 1);
        dbm.addDish(Arrays.asList(dish(11, 1, "Pelmeni", 12.5, 1),
                dish(12, 1, "Borscht", 9.999, 3), dish(13, 2, "Vareniki", 7, 0)), 0);
        dbm.addDish(Arrays.asList(dish(11, 1, "\u9992\u5b50", 12.5, 1),
                dish(12, 1, "\u7f57\u5b8b\u6c64", 9.999, 3)), 1);
    }

    private static Category category(int id, String name, int ordering) {
        Category c = new Category();
        c.setCategory_id(id);
        c.setCategory_name(name);
        c.setCategory_info("");
        c.setOrdering(ordering);
        return c;
    }

    private static Dish dish(int id, int category, String name, double price, int ordering) {
        Dish d = new Dish();
        d.setCategory_id(category);
        d.setDish_id(id);
        d.setDish_name(name);
        d.setDish_info("");
        // new BigDecimal(double) keeps the binary value, so 9.999 is not stored exactly and the
        // read-back relies on rounding to the uiset places.
        d.setDish_price(new BigDecimal(price));
        d.setPhoto("img/" + id + ".jpg");
        d.setPrinter_id(1);
        d.setThumbnail("img/" + id + "_s.jpg");
        d.setOrdering(ordering);
        d.setPrint_name(name);
        d.setDiscountItem("No");
        d.setMultiPrint("");
        d.setModifier("");
        d.setItemCode("P" + id);
        return d;
    }

    private static SubDishGroup group(int id, String name, int selectable, int soloPrint, int group, int ordering,
            String linked) {
        SubDishGroup g = new SubDishGroup();
        g.setSubdish_group(id);
        g.setSubdish_groupname(name);
        g.setSelected_num(selectable);
        g.setSolo_print(soloPrint);
        g.setGroup(group);
        g.setOrdering(ordering);
        g.setLinked_category(linked);
        return g;
    }

    private static SubDish subDish(int id, int dish, int group, String info, double price, String printName,
            int ordering) {
        SubDish s = new SubDish();
        s.setDish_additional_info(info);
        s.setDish_id(dish);
        s.setSubdish_id(id);
        s.setSubdish_group(group);
        s.setPrice(new BigDecimal(price));
        s.setPrintid(-1);
        s.setPrint_name(printName);
        s.setOrdering(ordering);
        return s;
    }

    /**
     * Maps each element through f in list order, giving compact Integer lists to compare against.
     */
    private static <T> List<Integer> map(List<T> list, Function<T, Integer> f) {
        List<Integer> l = new ArrayList<Integer>();
        for (T t : list) l.add(f.apply(t));
        return l;
    }
}
