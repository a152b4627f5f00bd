/*
 * Checks that the read-aloud switches fetched from the book service are stored on the device. It
 * also checks that a fetch from an address that refuses connections falls back to the stored
 * switches. The load helper starts the asynchronous load with a callback that fills a reference,
 * then waits until a config has been delivered.
 */
package com.baidu.shucheng91.bookread.tts;

import static org.junit.Assert.assertEquals;

import com.baidu.netprotocol.TtsConfigBean;
import com.baidu.shucheng.net.url.ServerConfig;

import bookservice.BookService;
import bookservice.BookServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TtsConfigLoaderTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private static TtsConfigBean load() {
        AtomicReference<TtsConfigBean> loaded = new AtomicReference<>();
        TtsConfigLoader.loadTtsConfig(null, loaded::set);
        BookServiceRule.await(() -> loaded.get() != null);
        return loaded.get();
    }

    @Test
    public void serverSwitchesAreKeptAndAnUnreachableServerGivesTheKeptOnes() throws Exception {
        // Before any fetch, the stored reading switch is 0, so a later 1 from the unreachable
        // server can only come from what the first load stored.
        assertEquals(0, TtsConfigLoader.readLocalConfig().getRead_switch());
        TtsConfigBean config = load();
        assertEquals(1, config.getRead_switch());
        assertEquals(1, config.getShow_switch());
        assertEquals(0, config.getAuto_switch());

        // a second book service, stopped: its address on this machine refuses the fetch
        BookService stopped = new BookService(BookService.defaultDataDir());
        // Starting and then stopping a second service gives an address on this machine that
        // nothing listens on.
        stopped.start();
        String closed = stopped.url();
        stopped.stop();
        String server = ServerConfig.baseUrl;
        ServerConfig.baseUrl = closed;
        // The finally block restores the base address, so later tests in the run reach the running
        // service again.
        try {
            TtsConfigBean kept = load();
            assertEquals(1, kept.getRead_switch());
            assertEquals(1, kept.getShow_switch());
        } finally {
            ServerConfig.baseUrl = server;
        }
    }
}
