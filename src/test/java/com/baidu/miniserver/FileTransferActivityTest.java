/*
 * Runs the local file-transfer server end to end under Robolectric. Starting MiniServer from a
 * launched home activity opens FileTransferActivity, which fills its address view once the server
 * is listening. The first test uploads a multipart text file over real HTTP to that address and
 * checks that it lands in the storage folder. It then checks that an empty POST is refused,
 * presses back, and waits for the shelf handler to get message 101 and for JNIInterface to report
 * 0.0.0.0. The second test opens the page with no active network, then delivers a connected Wi-Fi
 * state and waits for the address to appear.
 */
package com.baidu.miniserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.shucheng.ui.bookshelf.BookshelfManager;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.Start;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FileTransferActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Builds a one-part multipart/form-data body by hand with the fixed boundary XyZ: the part is
     * named "file", carries the given filename and UTF-8 text, and the closing --XyZ-- line ends
     * it. Closing the stream in try-with-resources sends the body before getResponseCode reads
     * only the status, never the response body.
     */
    private static int upload(String address, String name, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address + "/upload").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    @Test
    public void aBookSentFromABrowserLandsInTheBooksFolderAndTheShelfIsRescanned() throws Exception {
        Activity home = Start.launch(Start.startIntent(null));
        List<Integer> shelfMessages = new ArrayList<>();
        // Records the what code of every message BookshelfManager sends on the main looper; it
        // must be installed before the server stops so the rescan message is not missed.
        BookshelfManager.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                shelfMessages.add(msg.what);
            }
        });
        // The title given here travels through start to the page and is checked on settings_title
        // below.
        Bundle extras = new Bundle();
        extras.putString("title_name", "Import books");
        // Starting the server from the home activity is expected to launch FileTransferActivity,
        // which is read back as the next started activity rather than run by the scheduler.
        MiniServer.getInstance().start(home, extras, -1);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(FileTransferActivity.class.getName(), intent.getComponent().getClassName());
        FileTransferActivity screen = Robolectric.buildActivity(FileTransferActivity.class, intent).setup().get();
        TextView address = screen.findViewById(R.id.wifi_address);
        BookServiceRule.await(() -> address.getText().toString().startsWith("127.0.0.1:"));
        assertEquals("Import books", ((TextView) screen.findViewById(R.id.settings_title)).getText().toString());

        assertEquals(200, upload(address.getText().toString(), "Sent.txt", "A sent book."));
        // The uploaded name is kept unchanged as the file name under StorageUtils.getStorageDir().
        File sent = new File(StorageUtils.getStorageDir(), "Sent.txt");
        assertEquals("A sent book.", new String(java.nio.file.Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8));
        // A request without a file is refused.
        HttpURLConnection empty = (HttpURLConnection) new URL("http://" + address.getText() + "/upload").openConnection();
        // Opening and closing the output stream sends a POST with no body and no multipart content
        // type, so there is no file part to store.
        empty.setRequestMethod("POST");
        empty.setDoOutput(true);
        empty.getOutputStream().close();
        assertEquals(400, empty.getResponseCode());

        // Leaving stops the server and has the shelf look for the new book.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the screen; the rescan and the address reset are awaited after that.
        BookServiceRule.await(() -> screen.isFinishing());
        BookServiceRule.await(() -> shelfMessages.contains(101));
        assertEquals("0.0.0.0", JNIInterface.getIpAddress());
    }

    @Test
    public void thePageOpenedOfflineStartsTheServerOnceWifiConnects() throws Exception {
        // A controller rather than a bare activity is kept so the home screen can be destroyed at
        // the end.
        ActivityController<? extends Activity> home = Start.launchController(Start.startIntent(null));
        ConnectivityManager connectivity = (ConnectivityManager) home.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the page opens with no connection.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        MiniServer.getInstance().start(home.get(), new Bundle(), -1);
        ActivityController<FileTransferActivity> page = Robolectric.buildActivity(FileTransferActivity.class,
                Shadows.shadowOf(home.get()).getNextStartedActivity()).setup();
        TextView address = page.get().findViewById(R.id.wifi_address);
        // Drains pending main-looper work so any queued address update would already have run
        // before asserting there is none.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!address.getText().toString().startsWith("127.0.0.1:"));

        // Wi-Fi connects while the page is open: the server starts and the page shows its address.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow's active network is set to Wi-Fi as well, so a connectivity query made while
        // handling the broadcast agrees with its extra.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(wifi);
        page.get().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        BookServiceRule.await(() -> address.getText().toString().startsWith("127.0.0.1:"));

        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BookServiceRule.await(() -> page.get().isFinishing());
        // Both controllers are driven through pause, stop and destroy, page first, so neither
        // activity outlives the test.
        page.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
