/*
 * Drives the main screen under Robolectric against a test POS host. It checks the dish list and
 * its item-code search, the modifier dialogs opened by tap and by long press, the folding of cart
 * lines into combos, and the row adapters built on their own. Before each test, setUp calls
 * TestHosts.fresh, loggedIn and sync(1). Most tests then call enter to open a table, click views
 * and read the cart kept on the GlobalParam app. The fields a and table carry what enter did into
 * tearDown, which closes the socket and finishes the table. Several tests rewrite
 * dish_additional_group_en in place to change which categories a modifier group covers.
 */
package com.pelmeria.moc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeria.TestHosts;
import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.smartorder.util.GlobalParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DishesTest {
    /**
     * Application object from TestHosts.loggedIn; tests read the cart, the loaded dish and
     * addition lists and the currency sign from it.
     */
    GlobalParam app;
    /**
     * Activity built by enter; it stays null in tests that never call enter, so tearDown then
     * closes no socket.
     */
    MainActivity a;
    /**
     * Table opened by enter; it stays 0 otherwise, so tearDown finishes a table at the POS only
     * when one was opened.
     */
    int table;

    @Before
    public void setUp() throws Exception {
        // The three calls run in this order before every test, so each test starts from the state
        // they leave.
        TestHosts.fresh();
        app = TestHosts.loggedIn();
        TestHosts.sync(1);
    }

    @After
    public void tearDown() {
        // Undoes the sold-out list that tapAddsWithModifierGroups sets at the POS, so it does not
        // leak into the next test.
        TestHosts.pos.setSoldOut("");
        if (a != null) a.CloseSocket();                           // this test's app takes no more pushes
        if (table > 0) TestHosts.pos.finishTable(table);
    }

    /** Starts the main screen and enters table t, opened at the POS. */
    private DishesFragment2 enter(int t) throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist once this returns.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHosts.waitFor(() -> app.getIsOnline());
        CartTest.settle();
        table = t;
        // Finishing the table before opening it means a table left open by an earlier run does not
        // carry its orders into this test.
        TestHosts.pos.finishTable(t);
        TestHosts.pos.openTable(t, 2, "Anna");
        a.changeTableNum("T" + t, t, "");
        // All three conditions are needed: the dish fragment must sit in big_view, the app must
        // have switched to table t, and the fragment's view must exist, because callers read
        // f.getView() at once.
        TestHosts.waitFor(() -> shown() instanceof DishesFragment2 && app.getTableId() == t && shown().getView() != null);
        return (DishesFragment2) shown();
    }

    /**
     * Returns whatever fragment big_view holds now; a category click or a replace puts a new one
     * there, so tests call this again afterwards.
     */
    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.big_view);
    }

    /**
     * Builds each row anew with a null convertView and reads its dish_name_tv, which gives the
     * names in adapter order without laying out the list.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dish_name_tv)).getText().toString());
        return out;
    }

    /**
     * Returns the first row whose name starts with the given text. It throws AssertionError when
     * none matches, so a missing dish fails the test with its name in the message.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.dish_name_tv)).getText().toString().startsWith(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search of the view tree for a CheckBox whose label starts with text. The match
     * is on a prefix because labels can carry a price, as in "Garlic sauce $0.50". It returns null
     * when nothing matches, and the caller's performClick then throws.
     */
    private static CheckBox box(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof CheckBox && ((CheckBox) v).getText().toString().startsWith(text)) return (CheckBox) v;
            if (v instanceof ViewGroup) { CheckBox c = box((ViewGroup) v, text); if (c != null) return c; }
        }
        return null;
    }

    /**
     * Runs the tasks queued on the main looper; tests call it after clicks whose effects are
     * posted instead of run at once, before reading the cart or a new fragment.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Text of the activity's dish_num_tv, trimmed; the tests expect it to equal the number of cart
     * lines, with a combo head counted as one line.
     */
    private String badge() {
        return ((TextView) a.findViewById(R.id.dish_num_tv)).getText().toString().trim();
    }

    /**
     * Entering the table shows the first category's three dishes. Search text replaces them with
     * the matching dishes, and text made only of spaces is treated as no search.
     */
    @Test
    public void browseAndSearchByItemCode() throws Exception {
        DishesFragment2 f = enter(1);
        ListView list = f.getView().findViewById(R.id.dish_list);
        assertEquals(List.of("Beef pelmeni", "Potato vareniki", "Cherry vareniki"), names(list));
        EditText search = f.getView().findViewById(R.id.dish_id_et);
        search.setText("20");
        assertEquals(List.of("Borscht", "Kvass", "Black tea"), names(list));
        // Spaces alone bring back the three category rows instead of an empty search result.
        search.setText("  ");
        assertEquals(3, names(list).size());
    }

    @Test
    public void tapAddsWithModifierGroups() throws Exception {
        // The sold-out list is set at the POS before enter, so the state synced on entering
        // already has Cherry vareniki sold out.
        TestHosts.pos.setSoldOut("3");
        DishesFragment2 f = enter(3);
        ListView list = f.getView().findViewById(R.id.dish_list);
        row(list, "Cherry vareniki").findViewById(R.id.dish_item).performClick();
        // A sold-out dish only shows soldout_message; the cart stays null, not an empty list,
        // because nothing was ever added.
        assertEquals(a.getString(R.string.soldout_message), ShadowToast.getTextOfLatestToast());
        assertNull(app.getOrderInCart());

        // Bacon replaces the dish price in this test (order type 1)
        app.getSubDishBySubId(5).setOrder_type(1);
        row(list, "Beef pelmeni").findViewById(R.id.dish_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup lay = d.findViewById(R.id.layAddition);
        box(lay, "Sour cream").performClick();
        box(lay, "Garlic sauce").performClick();
        // Sour cream and Garlic sauce share a group limited to one choice, so the second click is
        // undone. The toast is addition_limit_count with 1 put in place of {limit_count}.
        assertFalse(box(lay, "Garlic sauce").isChecked());
        assertEquals(a.getString(R.string.addition_limit_count).replace("{limit_count}", "1"), ShadowToast.getTextOfLatestToast());
        box(lay, "Fried onion").performClick();
        box(lay, "Bacon").performClick();
        d.findViewById(R.id.ok).performClick();
        // The cart update posted by the OK click runs only after the looper is idled.
        idle();
        OrderDetail od = app.getOrderInCart().get(0);
        // Chosen additions are joined with ", " in the order they were checked, across groups.
        assertEquals("Sour cream, Fried onion, Bacon", od.getDish_additons());
        // compareTo is used instead of equals so scale is ignored and 1.5 matches 1.50; Bacon's
        // order type 1 makes its price the dish price.
        assertEquals(0, new BigDecimal("1.5").compareTo(od.getDish_price()));
        assertEquals(0, new BigDecimal("1.0").compareTo(od.getDish_addition_price()));
        assertEquals("1", badge());
    }

    /**
     * The long-press dialog covers the same groups as tabs, plus a memo and an extra price, and
     * all of these land on one cart line.
     */
    @Test
    public void longPressAddsWithMemoExtraPriceAndAdditions() throws Exception {
        DishesFragment2 f = enter(4);
        ListView list = f.getView().findViewById(R.id.dish_list);
        // A long press on show_bar_ll opens the detailed addition dialog rather than the tap
        // dialog.
        row(list, "Potato vareniki").findViewById(R.id.show_bar_ll).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        idle();
        android.widget.GridView tabs = d.findViewById(R.id.dish_addinfo_type_gridview);
        // Two tabs, one for each modifier group the dialog offers for this dish.
        assertEquals(2, tabs.getAdapter().getCount());
        ListView rows = d.findViewById(R.id.dish_addinfo_listview);
        clickRow(rows, 0);          // Sour cream
        clickRow(rows, 1);          // Garlic sauce: over the limit of 1
        assertEquals(a.getString(R.string.addition_limit_count).replace("{limit_count}", "1"), ShadowToast.getTextOfLatestToast());
        // Clicking the second tab refills rows with that group's additions, so indices 0 and 1
        // point to other additions from here on.
        tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
        clickRow(rows, 0);          // Fried onion
        clickRow(rows, 1);          // Bacon
        ((EditText) d.findViewById(R.id.dish_extra_et)).setText("no salt");
        ((EditText) d.findViewById(R.id.dish_extra_price_et)).setText("2");
        d.findViewById(R.id.ok).performClick();
        idle();
        OrderDetail od = app.getOrderInCart().get(0);
        assertEquals("Sour cream, Fried onion, Bacon", od.getDish_additons());
        assertEquals("no salt", od.getDish_memo());
        assertEquals(0, new BigDecimal("2.5").compareTo(od.getDish_addition_price()));
        // Worked price: the dish's plain 7 (see the next test), plus additions 2.5, plus the extra
        // price 2, gives 11.5.
        assertEquals(0, new BigDecimal("11.5").compareTo(od.getPrice()));
        assertEquals("1", badge());
    }

    @Test
    public void longPressWithEmptiedExtraPriceAddsTheDish() throws Exception {
        DishesFragment2 f = enter(4);
        ListView list = f.getView().findViewById(R.id.dish_list);
        row(list, "Potato vareniki").findViewById(R.id.show_bar_ll).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dish_extra_price_et)).setText("");
        d.findViewById(R.id.ok).performClick();
        idle();
        OrderDetail od = app.getOrderInCart().get(0);
        assertEquals(0, BigDecimal.ZERO.compareTo(od.getExtra_price()));
        assertEquals(0, new BigDecimal("7").compareTo(od.getPrice()));
    }

    @Test
    public void tapShowsAdditionPricesUnderOne() throws Exception {
        DishesFragment2 f = enter(2);
        ListView list = f.getView().findViewById(R.id.dish_list);
        row(list, "Beef pelmeni").findViewById(R.id.dish_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The label adds the app's currency sign and the price with two places; a price under one
        // keeps its leading 0, as in 0.50.
        assertEquals("Garlic sauce " + app.getDollarSign() + "0.50", box(d.findViewById(R.id.layAddition), "Garlic sauce").getText().toString());
    }

    @Test
    public void tapAddsAtOnceWhenNoGroupIsLinkedToTheCategory() throws Exception {
        enter(2);
        // no group linked to Soups & drinks: Kvass goes to the cart at once
        com.pelmeria.sqlite.DBHelper.getInstance(app).getWritableDatabase().execSQL(
                "UPDATE dish_additional_group_en SET linked_category=? WHERE subdish_group=?", new Object[]{"1,3", 1});
        // The group table was changed after enter, so the tap below only sees the new links if
        // they are read from the database when the dialog would open.
        ListView cats = a.findViewById(R.id.category_listview);
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.category_button).performClick();
        idle();
        // The category click put a new fragment in big_view, so the list is looked up again
        // through shown().
        ListView list = shown().getView().findViewById(R.id.dish_list);
        row(list, "Kvass").findViewById(R.id.dish_item).performClick();
        idle();
        // No dialog was shown at all during this test, so getLatestDialog has nothing to return.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Kvass", app.getOrderInCart().get(0).getDish_name());
    }

    /**
     * Builds row i and fires the list's item click with position and id both i, which is what the
     * dialogs' item listeners receive.
     */
    private static void clickRow(ListView rows, int i) {
        View v = rows.getAdapter().getView(i, null, rows);
        rows.performItemClick(v, i, i);
    }

    @Test
    public void comboHeadAndMembers() throws Exception {
        DishesFragment2 f = enter(5);
        ListView list = f.getView().findViewById(R.id.dish_list);
        row(list, "Beef pelmeni").findViewById(R.id.dish_item).performClick();
        // OK with the dialog's default choices adds the dish as it stands.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ListView cats = a.findViewById(R.id.category_listview);
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.category_button).performClick();
        idle();
        list = shown().getView().findViewById(R.id.dish_list);
        row(list, "Kvass").findViewById(R.id.dish_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
        // After a dumpling and a drink are added, the combo rule folds them under one head line.
        List<OrderDetail> lines = app.getOrderInCartCombo();
        // Three lines: the head at the combo price 12 with dish_id -1, then the two members. Each
        // member is flagged is_combo, priced 0, and points to the head's md5 sign.
        assertEquals(3, lines.size());
        assertEquals("Soup + dumplings", lines.get(0).getDish_name());
        assertEquals(-1, lines.get(0).getDish_id());
        assertEquals(0, new BigDecimal("12").compareTo(lines.get(0).getPrice()));
        for (OrderDetail m : lines.subList(1, 3)) {
            assertEquals(1, m.getIs_combo());
            assertEquals(lines.get(0).getMd5_sign(), m.getParent_md5());
            assertEquals(0, BigDecimal.ZERO.compareTo(m.getPrice()));
        }
        // The badge counts every line, head included.
        assertEquals("3", badge());
    }

    @Test
    public void groupLimitIsTheShownGroups() throws Exception {
        DishesFragment2 f = enter(6);
        // Sauce (limit 1) now only for dumplings, Extras (no limit) also for soups: Borscht shows Extras alone
        android.database.sqlite.SQLiteDatabase db = com.pelmeria.sqlite.DBHelper.getInstance(app).getWritableDatabase();
        db.execSQL("UPDATE dish_additional_group_en SET linked_category=? WHERE subdish_group=?", new Object[]{"1", 1});
        db.execSQL("UPDATE dish_additional_group_en SET linked_category=? WHERE subdish_group=?", new Object[]{"1,2", 2});
        ListView cats = a.findViewById(R.id.category_listview);
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.category_button).performClick();
        idle();
        ListView list = shown().getView().findViewById(R.id.dish_list);
        row(list, "Borscht").findViewById(R.id.show_bar_ll).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView rows = d.findViewById(R.id.dish_addinfo_listview);
        // Only Extras is shown, so rows 0 and 1 are Fried onion and Bacon. Sauce's limit of one
        // does not apply, and both are kept.
        clickRow(rows, 0);
        clickRow(rows, 1);
        d.findViewById(R.id.ok).performClick();
        assertEquals("Fried onion, Bacon", app.getOrderInCart().get(0).getDish_additons());
    }

    /**
     * Combo priced 20 whose category_id_group JSON asks for two picks from category 1 and one from
     * category 2. days must have the form "start-end", because both ends come from split("-").
     */
    private static com.pelmeria.model.DishCombo combo(String days, String from, String to) {
        com.pelmeria.model.DishCombo c = new com.pelmeria.model.DishCombo();
        c.setName("Two dumplings + soup");
        c.setPrice(new BigDecimal("20"));
        c.setCategory_id_group("[{\"combo_id\":9,\"category_id\":1,\"select_num\":2,\"item_id\":1},"
                + "{\"combo_id\":9,\"category_id\":2,\"select_num\":1,\"item_id\":2}]");
        c.setStart_day(days.split("-")[0]);
        c.setEnd_day(days.split("-")[1]);
        c.setStart_time(from);
        c.setEnd_time(to);
        return c;
    }

    /**
     * Appends a cart line in the given category: dish price 7, two copies, additions 0.5, the
     * given extra price, and no parent. Its num comes from app.GetMaxOrderDetailNum.
     */
    private OrderDetail line(int category, String extra) {
        OrderDetail od = new OrderDetail();
        od.setNum(app.GetMaxOrderDetailNum());
        od.setCategory_id(category);
        od.setDish_price(new BigDecimal("7"));
        od.setNumber(2);
        od.setExtra_price(new BigDecimal(extra));
        od.setDish_addition_price(new BigDecimal("0.5"));
        od.setParent_md5("");
        app.AppendCart(od);
        return od;
    }

    @Test
    public void comboDayAndTimeWindowsAndMatching() throws Exception {
        // ComboOrderUtil reads the app's uiset, so it is loaded from the database first.
        app.setUiSet(com.pelmeria.sqlite.DBView.getInstance(app).queryUiset());
        com.pelmeria.smartorder.util.ComboOrderUtil util = new com.pelmeria.smartorder.util.ComboOrderUtil(
                com.pelmeria.sqlite.DBView.getInstance(app), com.pelmeria.sqlite.DBManager.getInstance(app), app, app);
        java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis(), hour = 3600000;
        // Index 0 is a placeholder, so getCurWeek's 1 to 7 index the names directly; tomorrow
        // wraps with % 7 + 1, so 7 gives 1, Monday.
        String[] week = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        String today = week[app.getCurWeek()], tomorrow = week[app.getCurWeek() % 7 + 1];
        // A null combo is rejected rather than throwing.
        assertFalse(util.checkComboOrderTime(null));
        assertTrue(util.checkComboOrderTime(combo("everyday-everyday", hm.format(now - hour), hm.format(now + hour))));
        assertFalse(util.checkComboOrderTime(combo("everyday-everyday", hm.format(now + hour), hm.format(now + 2 * hour))));
        assertTrue(util.checkComboOrderTime(combo(today + "-" + today, "12:00", "12:00")));   // equal times: all day
        // Equal times still require the day to match, so tomorrow's all-day combo fails.
        assertFalse(util.checkComboOrderTime(combo(tomorrow + "-" + tomorrow, "12:00", "12:00")));

        // The only combo on offer is the everyday, all-day one.
        app.setDishComboList(new ArrayList<>(List.of(combo("everyday-everyday", "12:00", "12:00"))));
        OrderDetail a1 = line(1, "0"), s1 = line(2, "1");
        util.checkAddComboOrderDetail("X1");
        assertEquals(2, app.getOrderInCart().size());            // one dumpling dish is not enough
        assertEquals(0, a1.getIs_combo() + s1.getIs_combo());
        // A second category-1 line now meets select_num 2 for category 1, alongside the one
        // category-2 line, so the next check adds a head.
        OrderDetail a2 = line(1, "0");
        util.checkAddComboOrderDetail("X1");
        // The head is appended after the three lines already in the cart, at index 3.
        OrderDetail head = app.getOrderInCart().get(3);
        assertEquals(-1, head.getDish_id());
        assertEquals(0, new BigDecimal("20").compareTo(head.getPrice()));
        assertEquals(0, new BigDecimal("3").compareTo(s1.getPrice()));     // (extra 1 + additions 0.5) x 2
        for (OrderDetail m : List.of(a1, a2, s1)) {
            assertEquals(1, m.getIs_combo());
            assertEquals(head.getMd5_sign(), m.getParent_md5());
            // Members keep their extra and addition prices but lose the dish price 7; the head
            // carries the combo price 20.
            assertEquals(0, BigDecimal.ZERO.compareTo(m.getDish_price()));
        }
        // The combo view lists the head first, then its members in cart order.
        assertEquals(List.of(head, a1, s1, a2), app.getOrderInCartCombo());
    }

    @Test
    public void tapChecksAnAdditionTheLoadedListLacks() throws Exception {
        DishesFragment2 f = enter(1);
        app.getLsSubdish().removeIf(s -> s.getSubdish_id() == 4);     // Fried onion came after the lists were loaded
        row(f.getView().findViewById(R.id.dish_list), "Beef pelmeni").findViewById(R.id.dish_item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Fried onion is still offered and can be checked, yet only additions found in the app's
        // loaded list reach the line, so Bacon is stored alone.
        box(d.findViewById(R.id.layAddition), "Fried onion").performClick();
        box(d.findViewById(R.id.layAddition), "Bacon").performClick();
        d.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("Bacon", app.getOrderInCart().get(0).getDish_additons());
    }

    @Test
    public void longPressWithALonePointAsExtraPriceAddsTheDish() throws Exception {
        DishesFragment2 f = enter(3);
        row(f.getView().findViewById(R.id.dish_list), "Cherry vareniki").findViewById(R.id.show_bar_ll).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dish_extra_price_et)).setText(".");
        // A lone "." in the extra-price field is read as no extra price, and OK still adds the
        // line.
        d.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(0, new BigDecimal("7.5").compareTo(app.getOrderInCart().get(0).getPrice()));
    }

    @Test
    public void quickDialogWalksOnlyTheGroupsOfTheDishCategory() throws Exception {
        com.pelmeria.sqlite.DBView db = com.pelmeria.sqlite.DBView.getInstance(app);
        app.setUiSet(db.queryUiset());
        app.setLsDish(db.queryAllDish(0));
        // Sauce (limit 1) only for dumplings, Extras (no limit) also for soups: Borscht walks Extras alone
        android.database.sqlite.SQLiteDatabase w = com.pelmeria.sqlite.DBHelper.getInstance(app).getWritableDatabase();
        w.execSQL("UPDATE dish_additional_group_en SET linked_category=? WHERE subdish_group=?", new Object[]{"1", 1});
        w.execSQL("UPDATE dish_additional_group_en SET linked_category=? WHERE subdish_group=?", new Object[]{"1,2", 2});
        com.pelmeria.model.SubDishInfo[] got = new com.pelmeria.model.SubDishInfo[1];
        // Builds the quick dialog directly on a bare Activity. The callback stores what OK
        // delivers in got[0], a one-element array, because a lambda can only capture effectively
        // final locals.
        Dialog d = new com.pelmeria.mobilesoc.AddtionDialogQuick(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                R.style.dialog_addtion, 0, 4, 1, "", BigDecimal.ZERO, (sdi, price) -> got[0] = sdi, 0, "");
        d.show();
        // With a single group shown, the type view holds only that group's name.
        assertEquals("Extras", ((TextView) d.findViewById(R.id.dish_addinfo_type_gridview)).getText().toString());
        clickRow(d.findViewById(R.id.dish_addinfo_listview), 0);
        clickRow(d.findViewById(R.id.dish_addinfo_listview), 1);
        ((EditText) d.findViewById(R.id.dish_extra_price_et)).setText(".");
        d.findViewById(R.id.ok).performClick();
        assertEquals("Fried onion, Bacon", got[0].getSubinfo());
        // The lone "." arrives as an extra price of zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(got[0].getExtraprice()));
    }

    @Test
    public void searchByIdRowsKeepTheirOwnCopiesAndNotes() throws Exception {
        com.pelmeria.sqlite.DBView db = com.pelmeria.sqlite.DBView.getInstance(app);
        app.setLsCategoriesByTime(db.queryCategory(0));
        app.setLsDish(db.queryAllDish(0));
        // The adapter is built with an empty search string, and rows 0 and 1 are read from its
        // dishShowlist.
        com.pelmeria.mobilesoc.SearchByDishIDOCListAdapter ad = new com.pelmeria.mobilesoc.SearchByDishIDOCListAdapter(app, "");
        ListView list = new ListView(app);
        View v = ad.getView(0, null, list);
        v.findViewById(R.id.jia).performClick();                     // plus
        ((EditText) v.findViewById(R.id.dish_extra_tv)).setText("no salt");
        // Reusing v for row 1 is the case under test: edits through the recycled view go to dish 1
        // and leave dish 0's note alone.
        v = ad.getView(1, v, list);                                  // the row view now shows the next dish
        ((EditText) v.findViewById(R.id.dish_extra_tv)).setText("hot");
        // One click on jia takes dish 0 from one copy to two.
        assertEquals(2, ad.dishShowlist.get(0).getDish_copies());
        assertEquals("no salt", ad.dishShowlist.get(0).getDish_extra());
        assertEquals("hot", ad.dishShowlist.get(1).getDish_extra());
    }

    @Test
    public void recreatedDishListKeepsItsCategory() throws Exception {
        enter(1);
        ListView cats = a.findViewById(R.id.category_listview);
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.category_button).performClick();
        idle();
        // Fragment.instantiate with only the old arguments rebuilds the fragment as the system
        // does after recreation, so the category has to come from the arguments.
        Fragment before = shown(), again = Fragment.instantiate(a, DishesFragment2.class.getName(), before.getArguments());   // as Android restores it
        a.getSupportFragmentManager().beginTransaction().replace(R.id.big_view, again).commitAllowingStateLoss();
        idle();
        // All four dishes of the second category show, so the new fragment did not fall back to
        // the first category.
        assertEquals(List.of("Borscht", "Kvass", "Black tea", "Bread & cover"), names((ListView) again.getView().findViewById(R.id.dish_list)));
    }

    @Test
    public void checkListRowsChooseCountAndNote() throws Exception {
        enter(2);
        ListView list = new ListView(a);
        // Check-list adapter for category 1, built outside the screen and bound to a detached
        // ListView.
        DishOCListAdapter rows = new DishOCListAdapter(a, 1);
        View v = rows.getView(0, null, list);
        CheckBox chosen = v.findViewById(R.id.dish_selected_ck);
        // Checking the box puts the dish in the cart.
        chosen.performClick();
        chosen.performClick();                                   // unchosen: out of the cart again
        assertEquals(0, app.getOrderInCart().size());
        chosen.performClick();
        rows.getView(1, v, list);                                // the checked view, reused for a dish not chosen
        rows.getView(0, v, list);                                // and back for the chosen one
        // The chosen state lives in the row data, not the view: rebinding the reused view for row
        // 1 and back leaves exactly one line in the cart.
        assertEquals(1, app.getOrderInCart().size());
        rows.getView(1, v, list);
        // v is now bound to row 1, so jia raises dish 1's copies.
        v.findViewById(R.id.jia).performClick();
        assertEquals(2, rows.dishShowlist.get(1).getDish_copies());
        ((EditText) v.findViewById(R.id.dish_extra_tv)).setText("no salt");
        // The note typed through the view bound to row 1 did not reach dish 0.
        assertNull(rows.dishShowlist.get(0).getDish_extra());
        android.widget.Spinner sp = v.findViewById(R.id.discount_sp);
        sp.getOnItemSelectedListener().onItemSelected(sp, null, 11, 11);   // 45 %
        rows.getView(1, v, list);
        // Rebinding row 1 shows its total after the discount; compareTo ignores how many decimal
        // places the text has.
        assertEquals(0, new BigDecimal("6.3").compareTo(new BigDecimal(((TextView) v.findViewById(R.id.dish_allprice_after_tv)).getText().toString())));
    }

    @Test
    public void dishRowCancelledDiscountShowsTheStoredOne() throws Exception {
        ListView list = enter(3).getView().findViewById(R.id.dish_list);
        // A fresh DishesAdapter replaces the fragment's own, built with a null third argument.
        list.setAdapter(new DishesAdapter(a, 1, null));
        idle();
        android.widget.Spinner sp = list.getChildAt(0).findViewById(R.id.discount_sp);
        sp.setSelection(2);
        // The listener is called by hand so the discount dialog opens at once.
        sp.getOnItemSelectedListener().onItemSelected(sp, null, 2, 2);
        // Cancelling the discount dialog must put the spinner back on the stored discount,
        // position 0, not keep position 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_cancel).performClick();
        idle();
        assertEquals(0, ((android.widget.Spinner) list.getChildAt(0).findViewById(R.id.discount_sp)).getSelectedItemPosition());
    }
}
