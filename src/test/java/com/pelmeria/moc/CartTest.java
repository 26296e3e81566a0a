/*
 * Robolectric tests that drive MainActivity's cart against a simulated POS from TestHosts and
 * check totals, dialogs, toasts and the JSON the app sent. Each test enters a table with enter,
 * which opens it at the POS only when it differs from the field table, then adds dishes by
 * clicking rows that add builds. It then opens the cart with cart and reads its lines through row.
 * The asserts fix the prices: Kvass 3.00 and Black tea 2.50, so both show 5.50. tearDown finishes
 * the last opened table, so the next test opens it afresh.
 */
package com.pelmeria.moc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.TestHosts;
import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.mobilesoc.SelectTablekFragment;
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

/**
 * Each test runs in a Robolectric sandbox whose main looper is paused until idle runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Application state that the tests read and set directly; setUp logs it in.
     */
    GlobalParam app;
    MainActivity a;
    /**
     * The table last opened at the POS by enter, or 0 when none is open; tearDown finishes it.
     */
    int table;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // notify on layout, as Android does
        TestHosts.fresh();
        app = TestHosts.loggedIn();
        TestHosts.sync(1);
        // The activity is built only after login and sync, so it starts logged in.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the online flag and then for every started request to end, so no late reply
        // lands inside a test.
        TestHosts.waitFor(() -> app.getIsOnline());
        settle();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Clears any pending order error, so a refusal set by one test cannot reach the next
        // test's first order.
        TestHosts.pos.setNextOrderError(null);
        a.CloseSocket();                                          // this test's app takes no more pushes
        // The POS table is finished only when a test opened one, since 0 means none.
        if (table > 0) TestHosts.pos.finishTable(table);
    }

    /**
     * The fragment now in big_view; tests poll it to learn which screen the app moved to.
     */
    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.big_view);
    }

    /**
     * Runs the tasks queued on the paused main looper, so posted work from clicks is done before
     * the next assert.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Enters table t (opened at the POS the first time) and adds the named drinks by tapping them. */
    private void enter(int t, String... drinks) throws Exception {
        // The drinks come from category 1 with modifier group 0, so no dialog opens for them.
        enter(t);
        add(1, 0, drinks);
    }

    private void enter(int t) throws Exception {
        // Opening only a table that differs from the last one keeps a sent order when a test
        // enters the same table again.
        if (table != t) {
            // Finishing first drops any order the POS still held for t; the table is then opened
            // for two guests under Anna.
            TestHosts.pos.finishTable(t);
            TestHosts.pos.openTable(t, 2, "Anna");
            table = t;
        }
        a.changeTableNum("T" + t, t, "");
        // The view check matters, because add and cart look up views in the shown fragment as soon
        // as this returns.
        TestHosts.waitFor(() -> shown() instanceof DishesFragment2 && app.getTableId() == t && shown().getView() != null);
    }

    /** Taps the named dishes of a category, confirming the modifier dialog when one comes. */
    private void add(int category, int modifierGroup, String... dishes) {
        app.getUiSet().setModifierGroup(modifierGroup);   // 0: drinks without modifier groups are added at once
        ((android.widget.RadioButton) a.findViewById(R.id.dishes_rb)).setChecked(true);   // the dishes tab, then the category menu
        idle();
        ListView cats = a.findViewById(R.id.category_listview);
        // Builds category row `category` from the adapter and clicks its button; the row is
        // detached, so only its listener runs.
        cats.getAdapter().getView(category, null, cats).findViewById(R.id.category_button).performClick();
        idle();
        // Looked up after idle, because the category click refills the shown fragment's list.
        ListView list = shown().getView().findViewById(R.id.dish_list);
        for (String d : dishes) {
            // If the latest dialog differs from this one after the clicks, this dish opened a
            // dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            // Every row whose name equals d is clicked, so a name on two rows adds two lines.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (((TextView) v.findViewById(R.id.dish_name_tv)).getText().toString().equals(d)) v.findViewById(R.id.dish_item).performClick();
            }
            if (ShadowDialog.getLatestDialog() != before) ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        }
        idle();
    }

    /**
     * Checking the my-dish tab swaps the cart in; the cast fails if another screen is shown.
     */
    private CartFragmentNew cart() {
        ((android.widget.RadioButton) a.findViewById(R.id.mydish_rb)).setChecked(true);
        idle();
        return (CartFragmentNew) shown();
    }

    /**
     * Builds a fresh row view for line i, so each call reads the cart's current state, and clicks
     * on it reach the adapter's listeners.
     */
    private View row(CartFragmentNew c, int i) {
        ListView lv = c.getView().findViewById(R.id.cart_dish_lv);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * The total as the cart formats it, with two decimals, e.g. "5.50".
     */
    private String total(CartFragmentNew c) {
        return ((TextView) c.getView().findViewById(R.id.total_price_tv)).getText().toString();
    }

    /**
     * The badge counts quantities: three Kvass and one Black tea show 4.
     */
    private String badge() {
        return ((TextView) a.findViewById(R.id.dish_num_tv)).getText().toString().trim();
    }

    /**
     * Types pwd into the newest dialog's password field and presses its ok button.
     */
    private static Dialog password(String pwd) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mpwd_et)).setText(pwd);
        d.findViewById(R.id.item_ok).performClick();
        return d;
    }

    /** A user's choice in a spinner: shown ones notify on layout, rows built here notify directly. */
    private static void select(Spinner sp, int pos) {
        // setUp turns on real spinner selection, so an attached spinner reports after the layout
        // that idle runs. Row spinners are detached and never lay out, so their listener is called
        // by hand, with pos as both position and id.
        sp.setSelection(pos);
        if (sp.isAttachedToWindow()) idle(); else sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, pos);
    }

    private List<JsonObject> posRequests(String method) {
        // Keeps requests whose method field equals method; a request without that field counts as
        // empty and never matches. Each kept request's content string is parsed as a JSON object.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : TestHosts.pos.receivedHttpRequests())
            if (method.equals(r.has("method") ? r.get("method").getAsString() : ""))
                out.add(JsonParser.parseString(r.get("content").getAsString()).getAsJsonObject());
        return out;
    }

    @Test
    public void quantityAndRemoveKeepTheTotal() throws Exception {
        // One Kvass at 3.00 and one Black tea at 2.50.
        enter(1, "Kvass", "Black tea");
        CartFragmentNew c = cart();
        assertEquals("5.50", total(c));
        // Two increments on Kvass give 3 × 3.00 + 2.50 = 11.50, and the badge shows 3 + 1 = 4.
        row(c, 0).findViewById(R.id.jia).performClick();
        row(c, 0).findViewById(R.id.jia).performClick();
        assertEquals("11.50", total(c));
        assertEquals("4", badge());
        row(c, 1).findViewById(R.id.jian).performClick();   // already 1: stays
        assertEquals(1, app.getOrderInCart().get(1).getNumber());
        // One decrement gives 2 × 3.00 + 2.50 = 8.50.
        row(c, 0).findViewById(R.id.jian).performClick();
        assertEquals("8.50", total(c));
        // Removing the Kvass line leaves Black tea alone: 2.50, badge 1.
        row(c, 0).findViewById(R.id.add_cart).performClick();
        assertEquals("2.50", total(c));
        assertEquals("1", badge());
        // add switches back to the dishes tab, so cart must be called again to get a new fragment.
        add(1, 0, "Bread & cover");
        c = cart();
        row(c, 1).findViewById(R.id.add_cart).performClick();   // the line added after a removal
        assertEquals("2.50", total(c));
        assertEquals("Black tea", app.getOrderInCart().get(0).getDish_name());
        assertEquals(1, app.getOrderInCart().size());
    }

    @Test
    public void sendPrintsReceiptAndPosHoldsTheLines() throws Exception {
        enter(2, "Kvass", "Black tea");
        // With staff mode on, confirming asks for a waiter's password before sending.
        app.getUiSet().setStaffon(1);
        CartFragmentNew c = cart();
        c.getView().findViewById(R.id.btnConfirm).performClick();
        // 0000 matches no waiter, so the password-error toast shows.
        password("0000");
        assertEquals(a.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        password("1111");                                    // Anna
        assertEquals("Anna", app.getCurStaff());
        // The print dialog that follows the accepted password.
        Dialog print = ShadowDialog.getLatestDialog();
        idle();
        TestHosts.pos.setNextOrderError("1033");                 // a reply the app ignores: the wait dialog resends
        // ok asks for a receipt, so the order goes out with print_invoice 1.
        print.findViewById(R.id.ok).performClick();
        // The wait dialog stays up while the app resends after the 1033 reply.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestHosts.waitFor(() -> shown() instanceof SelectTablekFragment);
        // A finished send empties the cart and returns to table selection.
        assertNull(app.getOrderInCart());
        List<JsonObject> sent = posRequests("MobileOrderMessage");
        // The resend repeats the body, so the last two orders share one orderPay_md5sign.
        JsonObject first = sent.get(sent.size() - 2), last = sent.get(sent.size() - 1);
        assertEquals(first.get("orderPay_md5sign"), last.get("orderPay_md5sign"));
        assertEquals(1, last.get("print_invoice").getAsInt());
        assertEquals("Anna", last.get("staffname").getAsString());
        JsonObject order = TestHosts.pos.orderOf(2);
        assertEquals(2, order.getAsJsonArray("detail").size());
        assertEquals("5", order.getAsJsonArray("detail").get(0).getAsJsonObject().get("dishid").getAsString());
    }

    @Test
    public void refusedOrderShowsCodeThenCancelOrRetryWithoutReceipt() throws Exception {
        enter(3, "Kvass");
        // The next order is refused with code 105.
        TestHosts.pos.setNextOrderError("105");
        shown().getView().findViewById(R.id.billprint_bt).performClick();   // the cart, with the printer choice open
        idle();
        // Skipping the printer choice sends the order with print_invoice 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.skipbtn).performClick();
        Dialog wait = refused(105);
        wait.findViewById(R.id.cancel).performClick();        // cancel: the cart stays for another try
        assertFalse(wait.isShowing());
        // The refused order stays in the cart with its one Kvass line.
        assertEquals(1, app.getOrderInCart().size());
        TestHosts.pos.setNextOrderError("106");
        // The second try is refused with 106; ok retries it, and the retry reaches the POS.
        shown().getView().findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.skipbtn).performClick();
        refused(106).findViewById(R.id.ok).performClick();   // retry
        TestHosts.waitFor(() -> shown() instanceof SelectTablekFragment);
        // Every order sent for table 3, the retries included, asked for no receipt.
        for (JsonObject r : posRequests("MobileOrderMessage")) if (r.get("table_id").getAsInt() == 3) assertEquals(0, r.get("print_invoice").getAsInt());
        // The refused sends added nothing, so the POS holds one line.
        assertEquals(1, TestHosts.pos.orderOf(3).getAsJsonArray("detail").size());
    }

    /** The wait dialog, once it shows the refusal with its code and the retry and cancel buttons. */
    private Dialog refused(int code) throws Exception {
        Dialog wait = ShadowDialog.getLatestDialog();
        TextView tip = wait.findViewById(R.id.tvTip);
        // The tip reads the failure string with the code appended, e.g. that string then "105".
        TestHosts.waitFor(() -> tip.getText().toString().equals(a.getString(R.string.order_sent_failed) + code));
        assertEquals(View.VISIBLE, wait.findViewById(R.id.ok).getVisibility());
        assertEquals(View.VISIBLE, wait.findViewById(R.id.cancel).getVisibility());
        return wait;
    }

    /**
     * Types value into the newest discount dialog and presses ok; after a refused value the tests
     * type into the newest dialog again.
     */
    private static void discount(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.discount_et)).setText(value);
        d.findViewById(R.id.item_ok).performClick();
    }

    @Test
    public void discountsBehindManagerPasswordAndTip() throws Exception {
        enter(4, "Kvass", "Black tea");
        CartFragmentNew c = cart();
        EditText tip = c.getView().findViewById(R.id.tip_et);
        // A lone dot counts as no tip, so the total stays 5.50.
        tip.setText(".");                                     // typing has only begun
        assertEquals("5.50", total(c));
        // The tip adds to the goods: 5.50 + 2 = 7.50.
        tip.setText("2");
        assertEquals("7.50", total(c));
        Spinner all = c.getView().findViewById(R.id.discount_all_sp);
        select(all, 1);
        // Cancelling the password dialog drops the choice and puts the spinner back on 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_cancel).performClick();
        idle();
        assertEquals(0, all.getSelectedItemPosition());       // not confirmed: no discount shown
        select(all, 1);                                       // cash off the order
        password("1111");                                     // Anna is level 1
        assertEquals(a.getString(R.string.toast_protectionactivity_roleerror), ShadowToast.getTextOfLatestToast());
        password("2222");                                     // Boris, manager
        // 10 is more than the 5.50 of goods, so the amount-check toast shows.
        discount("10");
        assertEquals(a.getString(R.string.toast_pls_input_couponmoney_check), ShadowToast.getTextOfLatestToast());
        discount(".");
        assertEquals(a.getString(R.string.toast_pls_input_couponmoney), ShadowToast.getTextOfLatestToast());
        // 1 off the goods: 5.50 − 1 + 2 tip = 6.50.
        discount("1");
        assertEquals("6.50", total(c));
        select(all, 2);                                       // percent charged
        password("2222");
        // 150 percent is out of range.
        discount("150");
        assertEquals(a.getString(R.string.toast_pls_input_coupondiscout_check), ShadowToast.getTextOfLatestToast());
        // A fractional percent such as 50.5 is refused.
        discount("50.5");
        assertEquals(a.getString(R.string.toast_pls_input_coupondiscout), ShadowToast.getTextOfLatestToast());
        // Half of the goods plus the whole tip: 5.50 × 0.5 + 2 = 4.75.
        discount("50");
        assertEquals("4.75", total(c));
        select((Spinner) row(c, 0).findViewById(R.id.discount_sp), 2);   // a line discount ends the order one
        password("2222");
        discount("50.5");
        assertEquals(a.getString(R.string.toast_pls_input_coupondiscout), ShadowToast.getTextOfLatestToast());
        discount("50");
        // Discount type 0 shows the order discount was dropped.
        assertEquals(0, app.getCurrentOrderPay().getDiscount_type());
        // Kvass at half price, 1.50, plus Black tea 2.50 and tip 2, gives 6.00.
        assertEquals("6.00", total(c));
        select((Spinner) row(c, 1).findViewById(R.id.discount_sp), 1);
        password("2222");
        // 3 off is more than Black tea's 2.50.
        discount("3");
        assertEquals(a.getString(R.string.toast_pls_input_couponmoney_check), ShadowToast.getTextOfLatestToast());
        discount(".");
        assertEquals(a.getString(R.string.toast_pls_input_couponmoney), ShadowToast.getTextOfLatestToast());
        // Black tea falls to 2.00: 1.50 + 2.00 + 2 = 5.50.
        discount("0.5");
        assertEquals("5.50", total(c));
        row(c, 1).findViewById(R.id.jia).performClick();        // one more, 0.5 off it too
        // Two Black tea at 2.00 each: 1.50 + 4.00 + 2 = 7.50.
        assertEquals("7.50", total(c));
        ((android.widget.RadioButton) a.findViewById(R.id.dishes_rb)).setChecked(true);   // leave the cart and come back
        c = cart();
        // The line keeps its cash-discount choice when the cart is built again.
        assertEquals(1, ((Spinner) row(c, 1).findViewById(R.id.discount_sp)).getSelectedItemPosition());
        // The line price is the line's total, 2 × 2.00 = 4.
        assertEquals(0, new BigDecimal("4").compareTo(app.getOrderInCart().get(1).getPrice()));
    }

    @Test
    public void orderDiscountKeptWhenTheCartOpensAgainAndGoneWhenCleared() throws Exception {
        enter(2, "Kvass");
        // 50 percent charged on the order, entered with the manager's password.
        select((Spinner) cart().getView().findViewById(R.id.discount_all_sp), 2);
        password("2222");
        discount("50");
        ((android.widget.RadioButton) a.findViewById(R.id.dishes_rb)).setChecked(true);
        // The cart is left and rebuilt before sending, so the sent discount comes through that
        // rebuild.
        send(cart());
        // The sent order carries discount 50.
        assertEquals(50, posRequests("MobileOrderMessage").get(posRequests("MobileOrderMessage").size() - 1).get("discount").getAsInt());
        enter(2, "Black tea");                                   // the POS holds the 50 %
        CartFragmentNew c = cart();
        // Choosing 0 ends the order discount, still behind the manager's password; the next send
        // carries 100.
        select((Spinner) c.getView().findViewById(R.id.discount_all_sp), 0);
        password("2222");
        send(c);
        assertEquals(100, posRequests("MobileOrderMessage").get(posRequests("MobileOrderMessage").size() - 1).get("discount").getAsInt());
    }

    @Test
    public void sendsALineWhoseAdditionLeftTheMenu() throws Exception {
        enter(4);
        // With modifier group 1, Kvass is added through its dialog.
        add(1, 1, "Kvass");
        CartFragmentNew c = cart();
        row(c, 0).findViewById(R.id.addtion_bt).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        clickRow((ListView) d.findViewById(R.id.dish_addinfo_listview), 1);   // Garlic sauce
        d.findViewById(R.id.ok).performClick();
        // Sub dish 2 is taken out of the app's list after the line chose it.
        app.getLsSubdish().remove(app.getSubDishBySubId(2));     // taken off the menu since
        send(c);
        // The POS still gets the addition's name on the line.
        assertEquals("Garlic sauce", TestHosts.pos.orderOf(4).getAsJsonArray("detail").get(0).getAsJsonObject().get("additions").getAsString());
    }

    @Test
    public void aCartNoLongerShownTakesNoBroadcasts() throws Exception {
        enter(5, "Kvass");
        // The cart is shown once so that its fragment exists before it is left.
        cart();
        add(1, 0, "Black tea");                                  // back to the dishes: that cart is gone
        // closeWaitDialog is the broadcast that orderReplyCodes gets after a normal reply.
        android.support.v4.content.LocalBroadcastManager.getInstance(a).sendBroadcast(new android.content.Intent("closeWaitDialog"));
        idle();
        // Nothing changes: both lines stay and the dishes screen stays shown.
        assertEquals(2, app.getOrderInCart().size());
        assertTrue(shown() instanceof DishesFragment2);
    }

    @Test
    public void orderDiscountSendsFullLinePricesThatAddUp() throws Exception {
        enter(3, "Kvass", "Black tea");
        CartFragmentNew c = cart();
        select((Spinner) row(c, 0).findViewById(R.id.discount_sp), 2);   // 50 % off Kvass
        password("2222");
        discount("50");
        select((Spinner) c.getView().findViewById(R.id.discount_all_sp), 1);   // then cash 1 off the order
        password("2222");
        discount("1");
        ((EditText) c.getView().findViewById(R.id.tip_et)).setText("2");
        idle();                                               // the rows redrawn
        // The displayed total, read before sending.
        BigDecimal shown = new BigDecimal(total(c));
        send(c);
        JsonObject sent = posRequests("MobileOrderMessage").get(posRequests("MobileOrderMessage").size() - 1);
        com.google.gson.JsonArray lines = JsonParser.parseString(sent.get("detail").getAsString()).getAsJsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (com.google.gson.JsonElement l : lines) sum = sum.add(l.getAsJsonObject().get("totalprice").getAsBigDecimal());
        // The shown total must equal the sum of the lines' totalprice less discount_real plus
        // tips.
        assertEquals(0, shown.compareTo(sum.subtract(sent.get("discount_real").getAsBigDecimal()).add(sent.get("tips").getAsBigDecimal())));
        JsonObject ticket = JsonParser.parseString(sent.get("cookdish").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        // The kitchen ticket for the first line carries that line's totalprice.
        assertEquals(0, ticket.get("price").getAsBigDecimal().compareTo(lines.get(0).getAsJsonObject().get("totalprice").getAsBigDecimal()));
    }

    @Test
    public void additionOnAComboMemberAddsOnlyItsPrice() throws Exception {
        enter(4);
        add(0, 1, "Beef pelmeni");
        // Row 1 and row 2 of the cart are the combo's members.
        add(1, 1, "Borscht");                                    // the soup + dumplings combo
        CartFragmentNew c = cart();
        BigDecimal before = new BigDecimal(total(c));
        row(c, 1).findViewById(R.id.addtion_bt).performClick();  // a member line
        Dialog d = ShadowDialog.getLatestDialog();
        clickRow((ListView) d.findViewById(R.id.dish_addinfo_listview), 1);   // Garlic sauce, 0.50
        d.findViewById(R.id.ok).performClick();
        // The member's addition raises the total by just its 0.50.
        assertEquals(0, before.add(new BigDecimal("0.5")).compareTo(new BigDecimal(total(c))));
        // The member's own price is only the addition, 0.50.
        assertEquals(0, new BigDecimal("0.5").compareTo(app.getOrderInCartCombo().get(1).getPrice()));
        row(c, 2).findViewById(R.id.add_cart).performClick();   // the other member: the combo ends
        assertEquals(1, app.getOrderInCart().size());
        // The remaining line alone makes up the total, as no tip was set.
        assertEquals(0, app.getOrderInCart().get(0).getPrice().compareTo(new BigDecimal(total(c))));
    }

    private void send(CartFragmentNew c) throws Exception {
        // Confirms, skips the print choice, waits for table selection, then for requests such as
        // the table list refresh.
        c.getView().findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.skipbtn).performClick();
        TestHosts.waitFor(() -> shown() instanceof SelectTablekFragment);
        settle();
    }

    /** Waits until every request the app started has been answered and handled (e.g. the table list refresh). */
    static void settle() throws Exception {
        // AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and queue show the
        // requests still running.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // All three must hold at once, because a finished task may still have posted its result to
        // the main looper.
        TestHosts.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void clickRow(ListView rows, int i) {
        // Calls the list's item click listener with row i's view, using i as the id.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
    }

    @Test
    public void editAdditionsThenModifyAndAmendSentLine() throws Exception {
        enter(5);
        add(0, 1, "Beef pelmeni");
        // The cart then has rows 0 to 3, with Kvass last.
        add(1, 1, "Borscht", "Kvass");                           // Borscht forms the soup + dumplings combo
        CartFragmentNew c = cart();
        row(c, 3).findViewById(R.id.addtion_bt).performClick();  // Kvass, before sending
        Dialog d = ShadowDialog.getLatestDialog();
        clickRow((ListView) d.findViewById(R.id.dish_addinfo_listview), 1);   // Garlic sauce
        d.findViewById(R.id.ok).performClick();
        assertEquals("Garlic sauce", app.getOrderInCartCombo().get(3).getDish_additons());
        // The combo, Kvass and Garlic sauce come to 15.50.
        assertEquals("15.50", total(c));
        row(c, 1).findViewById(R.id.jia).performClick();          // a combo member keeps its quantity
        assertEquals(a.getString(R.string.dish_cannot_change_num), ShadowToast.getTextOfLatestToast());
        assertEquals("15.50", total(c));
        send(c);

        // table still equals 5, so re-entering keeps the sent order.
        enter(5);
        c = cart();
        // A sent line hides its increment button.
        assertEquals(View.INVISIBLE, row(c, 1).findViewById(R.id.jia).getVisibility());
        row(c, 1).findViewById(R.id.modify_cart).performClick();
        // modify_cart offers a choice; btn_modify edits the line's existing additions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_modify).performClick();
        d = ShadowDialog.getLatestDialog();
        // Two addition types are offered for this line.
        assertEquals(2, ((android.widget.GridView) d.findViewById(R.id.dish_addinfo_type_gridview)).getAdapter().getCount());
        ListView rows = d.findViewById(R.id.dish_addinfo_listview);
        clickRow(rows, 2);                                       // Dill butter
        d.findViewById(R.id.ok).performClick();
        // The edit goes out as a MobileModifyAdditionOrder request; waiting on the count keeps it
        // apart from the later one.
        TestHosts.waitFor(() -> posRequests("MobileModifyAdditionOrder").size() == 1);
        JsonObject m = posRequests("MobileModifyAdditionOrder").get(0);
        assertEquals(1, m.get("dishid").getAsInt());
        assertEquals("Dill butter", m.get("subinfo").getAsString());
        assertTrue(m.get("chasetip").getAsString().contains(a.getString(R.string.addtion_modify)));

        row(c, 2).findViewById(R.id.modify_cart).performClick();   // Borscht: amend
        // btn_add sends an amendment rather than a change.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        d = ShadowDialog.getLatestDialog();
        clickRow((ListView) d.findViewById(R.id.dish_addinfo_listview), 0);   // Sour cream
        d.findViewById(R.id.ok).performClick();
        TestHosts.waitFor(() -> posRequests("MobileModifyAdditionOrder").size() == 2);
        m = posRequests("MobileModifyAdditionOrder").get(1);
        assertEquals(4, m.get("dishid").getAsInt());
        assertTrue(m.get("chasetip").getAsString().contains(a.getString(R.string.addtion_amendment)));
        // The POS stores Sour cream on the order's second line.
        JsonObject borscht = TestHosts.pos.orderOf(5).getAsJsonArray("detail").get(1).getAsJsonObject();
        assertEquals("Sour cream", borscht.get("additions").getAsString());
    }

    @Test
    public void cancelTableBehindManagerPassword() throws Exception {
        enter(6, "Kvass");
        CartFragmentNew c = cart();
        ((EditText) c.getView().findViewById(R.id.tip_et)).setText("1");
        // One Kvass is sent with a tip of 1.
        send(c);
        // Once the POS marks table 6 labeled, the cancel button refuses.
        TestHosts.pos.markLabeled(6);
        enter(6);
        c = cart();
        assertEquals("4.00", total(c));                          // the sent line and its tip
        c.getView().findViewById(R.id.btnCancel).performClick();
        assertEquals(a.getString(R.string.toast_canclebill_cantcancle), ShadowToast.getTextOfLatestToast());
        // The refused cancel leaves the table open at the POS.
        assertTrue(TestHosts.pos.isTableOpen(6));
        TestHosts.pos.finishTable(6);                            // paid at the till: the app leaves the table
        TestHosts.waitFor(() -> shown() instanceof SelectTablekFragment);
        // With table reset to 0, enter opens table 6 afresh at the POS.
        table = 0;
        enter(6);
        c = cart();
        c.getView().findViewById(R.id.btnCancel).performClick();
        // Here 1111 is rejected with the password-error toast.
        password("1111");
        assertEquals(a.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        // The manager's password cancels the table at the POS, empties the cart and returns to
        // table selection.
        password("2222");
        TestHosts.waitFor(() -> shown() instanceof SelectTablekFragment);
        assertFalse(TestHosts.pos.isTableOpen(6));
        assertNull(app.getOrderInCart());
    }

    @Test
    public void orderCodeOrderIsRelatedToATableBeforeSending() throws Exception {
        // Table 1 is finished so relating can pick it; setting table to 1 lets tearDown finish it
        // after the send.
        TestHosts.pos.finishTable(1);
        String code = TestHosts.pos.openCodeOrder(2, "Anna");     // held under a code, no table yet
        table = 1;
        app.setOrder_code_mode(true);
        // Table id 0, with the code given as both the name and the order code.
        a.changeTableNum(code, 0, code);                         // as the order-code dialog does
        TestHosts.waitFor(() -> code.equals(app.getCurOrderCode()) && shown() instanceof DishesFragment2);
        // No table is related yet.
        assertEquals(0, app.getRelate_tableid());
        add(1, 0, "Black tea");
        CartFragmentNew c = cart();
        c.getView().findViewById(R.id.btnConfirm).performClick();
        Dialog relate = ShadowDialog.getLatestDialog();
        // The relate dialog preselects A1.
        assertEquals("A1", ((Spinner) relate.findViewById(R.id.table_sp)).getSelectedItem());
        relate.findViewById(R.id.item_ok).performClick();
        // Confirming relates table id 1.
        assertEquals(1, app.getRelate_tableid());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestHosts.waitFor(() -> shown() instanceof SelectTablekFragment);
        JsonObject sent = posRequests("MobileOrderMessage").get(posRequests("MobileOrderMessage").size() - 1);
        // The order goes out for table 1 under the code, and the POS files it under table 1 with
        // that code.
        assertEquals(1, sent.get("table_id").getAsInt());
        assertEquals(code, sent.get("order_code").getAsString());
        JsonObject order = TestHosts.pos.orderOf(1);
        assertEquals(code, order.get("order_code").getAsString());
        assertEquals(1, order.getAsJsonArray("detail").size());
    }

    @Test
    public void orderReplyCodes() throws Exception {
        enter(2);
        // Each broadcast's action, followed by ":" and its message when it has one.
        List<String> got = new ArrayList<>();
        android.content.IntentFilter f = new android.content.IntentFilter();
        for (String action : new String[]{"closeWaitDialog", "relogin", "not_login_pos", "sendOrderFailed2"}) f.addAction(action);
        android.support.v4.content.LocalBroadcastManager.getInstance(a).registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context c, android.content.Intent i) {
                got.add(i.getAction() + (i.hasExtra("message") ? ":" + i.getStringExtra("message") : ""));
            }
        }, f);
        String failed = a.getString(R.string.order_sent_failed);
        // Each pair gives the next POS reply error and the first broadcast expected; null is a
        // normal reply, 103 ends the wait the same way, and 105 carries its failure text.
        Object[][] cases = {{null, "closeWaitDialog"}, {"110", "relogin"}, {"1032", "not_login_pos"},
                {"103", "closeWaitDialog"}, {"105", "sendOrderFailed2:" + failed + "105"}};
        for (Object[] k : cases) {
            got.clear();
            TestHosts.pos.setNextOrderError((String) k[0]);
            // Sends an empty order for table 2 straight through httpdUtil, without the cart.
            new com.pelmeria.util.httpdUtil(a).sendMobileOrderMessage(new com.google.gson.JsonArray(), 100, BigDecimal.ZERO,
                    app.getCurOrderId(), 2, 0, 0, "", new com.google.gson.JsonArray(), "", "T2", "Anna", 0, "", BigDecimal.ZERO, 0);
            // Waits for the first broadcast, then idles so any follow-up runs before the next
            // case.
            TestHosts.waitFor(() -> !got.isEmpty());
            idle();
            assertEquals(k[1], got.get(0));
        }
    }
}
