/*
 * Checks Utils and UrlUtil statics: reading URL query parameters, replacing and appending them,
 * and comparing URLs. It also checks the per-key click interval against Robolectric's clock, and
 * that a time text round-trips through Utils.DATE_FORMAT while bad text gives 0.
 */
package com.baidu.shucheng91.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

/** The URL-parameter, click-interval and time rules that the pages and lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void urlParametersAreReadAndSet() {
        // The %20 in b is decoded to a space, c with no "=" maps to an empty string, and the
        // fragment after "#" is not part of any value.
        Map<String, String> params = Utils.parseUrlParams("http://h/page?a=1&b=x%20y&c#top");
        assertEquals("1", params.get("a"));
        assertEquals("x y", params.get("b"));
        assertEquals("", params.get("c"));
        assertEquals("2", UrlUtil.parseParams("a=1&b=2").get("b"));
        // A URL without a query gives an empty map, not null.
        assertTrue(Utils.parseUrlParams("http://h/page").isEmpty());

        // An existing key is replaced in place, and the order of the parameters is kept.
        assertEquals("http://h/p?a=2&b=1", Utils.replaceUrlParam("http://h/p?a=1&b=1", "a", "2"));
        // An absent key is appended at the end, with its space encoded as "+".
        assertEquals("http://h/p?b=1&a=x+y", Utils.replaceUrlParam("http://h/p?b=1", "a", "x y"));
        assertEquals("http://h/p?a=1", Utils.appendUrlParam("http://h/p", "a", "1"));
        // A trailing slash on the path and differing queries still count as the same URL.
        assertTrue(UrlUtil.isSameUrl("http://h/p?a=1", "http://h/p/?b=2"));
    }

    @Test
    public void repeatedClicksWithinTheIntervalAreRefused() {
        // The first click for key 7 is allowed and starts its 500 ms interval; a second check
        // inside it is refused.
        assertTrue(Utils.isClickAllowed(7, 500));
        assertFalse(Utils.canClick(7, 500));
        // Key 8 has its own interval, so key 7's click does not block it.
        assertTrue(Utils.isClickAllowed(8, 500));
        // ShadowSystemClock moves Robolectric's clock forward by the full 500 ms without sleeping.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertTrue(UrlUtil.isFastClick(7, 500));
    }

    @Test
    public void timesAreParsedAndBadTextGivesZero() {
        long time = Utils.parseTime("2020-01-02 03:04:05");
        // Formatting the parsed time with DATE_FORMAT gives back the same text.
        assertEquals("2020-01-02 03:04:05", Utils.DATE_FORMAT.format(time));
        // Unparsable text and an empty string both give 0, not an exception.
        assertEquals(0, Utils.parseTime("not a time"));
        assertEquals(0, Utils.parseTime(""));
    }
}
