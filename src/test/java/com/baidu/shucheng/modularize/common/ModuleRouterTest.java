/*
 * Tests ModuleRouter on a bare activity. A navweb action link must open the web view activity at
 * the decoded path appended to ServerConfig.baseUrl. An empty link must be refused with no
 * activity started.
 */
package com.baidu.shucheng.modularize.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.baidu.shucheng.net.url.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ModuleRouterTest {

    @Test
    public void aModuleLinkOpensItsPageUnderTheServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path parameter is percent-encoded: each %2F decodes to a slash, so %2Fweb%2Fhelp
        // becomes /web/help.
        assertTrue(ModuleRouter.openHref(activity, "pandareader://action/navweb?path=%2Fweb%2Fhelp"));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.common.CommWebViewActivity", started.getComponent().getClassName());
        // startsWith allows extra query text after the path.
        assertTrue(started.getStringExtra("url").startsWith(ServerConfig.baseUrl + "/web/help"));
    }

    @Test
    public void anEmptyLinkOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ModuleRouter.route(activity, ""));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
