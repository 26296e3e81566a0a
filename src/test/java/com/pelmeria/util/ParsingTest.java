/*
 * Robolectric tests that call parsing and HTTP code directly. They cover JSONParse's chart scale
 * under a comma-decimal default locale, ParserUtil keeping a menu's decimal dish price,
 * httpdUtil's private dealOrderDetail loading lines whose discount_real is null or empty, and
 * NetUtil.executeGet decoding UTF-8 text sent without a charset. Each test puts back what it
 * changes. The default locale is restored in a finally block, and the throwaway HttpServer is
 * stopped the same way.
 */
package com.pelmeria.util;

import static org.junit.Assert.*;

import com.pelmeria.TestHosts;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers and the HTTP helper on their own, where no job's run reaches the input. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {
    @Test
    public void chartScaleOnADeviceWithCommaDecimals() throws Exception {
        // The default locale is JVM-wide, so it is saved and restored or it would leak into later
        // tests.
        Locale before = Locale.getDefault();
        // GERMANY writes decimals with a comma, and the chart is expected to come out the same
        // under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            Map<Object, Object> chart = JSONParse.getDataAnalysisChart(
                    "{message:{price:['1-35.5','2-80'],avg:['1-40'],qihaoList:['q1']}}", "");
            // With values up to 80, the chart should top out at 100 with a scale step of 20, five
            // steps in all.
            assertEquals(100.0, (Double) chart.get("max"), 0);
            assertEquals(20.0, (Double) chart.get("scaleSpace"), 0);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dishPriceKeepsTheDecimalOfTheMenu() {
        String menu = "{dish:[{linked_category:1,id:1,dish_order:1,dish_price:12.3,photo:'',dish_printer_id:1,"
                + "ordering:1,print_name:'Borscht'}]}";
        // BigDecimal.equals compares scale too, so the price must come back as 12.3 with one
        // decimal; 12.30 would fail.
        assertEquals(new BigDecimal("12.3"), ParserUtil.parseDish(menu).get(0).getDish_price());
    }

    @Test
    public void orderLineWithNullOrEmptyDiscountRealIsLoaded() throws Exception {
        TestHosts.fresh();
        // dealOrderDetail is private, so it is reached by reflection with its (JSONObject, int)
        // signature.
        Method deal = httpdUtil.class.getDeclaredMethod("dealOrderDetail", JSONObject.class, int.class);
        deal.setAccessible(true);
        httpdUtil util = new httpdUtil(TestHosts.app());
        // Both a JSON null and an empty string for discount_real must load without failing.
        for (String real : new String[] {"null", "''"}) {
            JSONObject line = new JSONObject("{dishid:'0Tea',number:2,orderid:'o1',printer:1,memo:'',additions:'',"
                    + "addtionids:'',seq:1,status:1,num:1,discount_real:" + real + "}");
            // invoke boxes the int result, so the expected 2 is compared as an Integer.
            assertEquals(2, deal.invoke(util, line, 100));
        }
        // Two calls give two cart lines, so neither input was skipped.
        assertEquals(2, TestHosts.app().getOrderInCart().size());
    }

    @Test
    public void getReadsUtf8TextSentWithoutCharset() throws Exception {
        // Port 0 lets the OS pick a free loopback port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] out = "罗宋汤".getBytes(StandardCharsets.UTF_8);
            // The Content-Type has no charset, so the client must still decode the body as UTF-8
            // or the multibyte text comes back garbled.
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            // The length is the byte count of the UTF-8 encoding, not the character count.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("罗宋汤", new NetUtil(TestHosts.app()).executeGet(url));
        } finally {
            server.stop(0);
        }
    }
}
