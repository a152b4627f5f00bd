package com.baidu.shucheng.reader.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.baidu.shucheng.ui.listen.ListenDetailActivity;
import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.DozeActivity;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.tts.TtsConfigLoader;
import com.baidu.shucheng91.home.HomeConfig;
import com.baidu.shucheng91.setting.ReaderSettings;
import com.baidu.shucheng91.tts.ITtsService;
import com.baidu.shucheng91.zone.loder.ChapterLoader;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.melritix.player.TtsSpeaker;
import com.melritix.player.baidu.OfflineSynthesizer;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

/** The read-aloud panel over the reader: what is chosen there reaches the service and its speech engine. */
@RunWith(RobolectricTestRunner.class)
public class TtsPanelTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    private ActivityController<TextViewerActivity> reader;
    private ServiceController<TtsService> tts;
    private TextDraw page;
    private ActivityController<Activity> host;

    @Before
    public void noOfflineVoices() {
        // a device without the offline voice package (the folder is the app's, shared by the tests)
        StorageUtils.deleteDirectory(new File(TtsPluginDownloader.getTtsDirectory()));
    }

    @After
    public void tearDown() {
        books.close();
        if (host != null) {
            host.pause().stop().destroy();
            // the chapter fetches still running (they write the chapter file) end first
            shadowOf(Looper.getMainLooper()).idle();
            BookServiceRule.await(() -> ((ThreadPoolExecutor) ThreadUtils.getExecutor()).getActiveCount() == 0);
            ChapterLoader.getChapterFile("5111", "0").delete();
            ChapterLoader.getChapterFile("5111", "1").delete();
        }
        StorageUtils.deleteDirectory(new File(TtsPluginDownloader.getTtsDirectory()));
    }

    /** A shelf book read aloud from the reader's menu (its read-aloud switches from the book service), then the panel. */
    private TtsPlayerMenu readAloudAndOpenThePanel(String text) throws Exception {
        File book = books.write("harbour.txt", text);
        tts = books.bindTts();
        reader = books.open(book, null);
        page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        ReaderTestBooks.readAloud(ReaderTestBooks.menuFromKey(reader.get()), tts);
        shadowOf(Looper.getMainLooper()).idle();
        return ReaderTestBooks.ttsPanel(reader.get());
    }

    private static List<Object> voices(TtsPlayerMenu menu) {
        ListAdapter adapter = ((com.baidu.shucheng91.common.view.HorizontalListView) menu.findViewById(R.id.voices)).getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof TtsSpeaker ? ((TtsSpeaker) item).name : item);
        }
        return items;
    }

    @Test
    public void thePanelSwitchesPlayersAndItsOfflineButtonInstallsTheOfflineVoices() throws Exception {
        TtsPlayerMenu menu = readAloudAndOpenThePanel("The boats came home at dusk.\n");

        // the panel offers the switch; keeping the current voices (the service's other player) asks for the
        // offline package first
        ITtsService service = ReaderTestBooks.ttsInterface(tts);
        assertEquals(0, service.getStatus());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tts_controller_panel_switch).getVisibility());
        ReaderTestBooks.click(menu.findViewById(R.id.cancel));
        assertEquals(1, service.getStatus());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.offline_panel).getVisibility());
        assertTrue(voices(menu).toString(), voices(menu).contains(1));

        // its button fetches the package from the book service and unpacks it into the app's /tts folder
        ReaderTestBooks.click(menu.findViewById(R.id.offline_btn));
        BookServiceRule.await(() -> voices(menu).contains("离线女声"));

        assertTrue(OfflineSynthesizer.isModelInstalled(RuntimeEnvironment.getApplication(),
                TtsPluginDownloader.getTtsDirectory()));
        assertTrue(voices(menu).toString(), voices(menu).contains("离线男声") && !voices(menu).contains(1));
        assertEquals(View.GONE, menu.findViewById(R.id.offline_panel).getVisibility());

        // the panel's switch goes back to the first player and its voices
        ReaderTestBooks.click(menu.findViewById(R.id.iv_switch));
        assertEquals(0, service.getStatus());
        assertEquals("[情感女声, 磁性男声, 情感男声, 可爱女声]", voices(menu).toString());
    }

    @Test
    public void withTheOfflineVoicesInstalledTheOfflineButtonHandsTheSpeechAppToTheInstaller() throws Exception {
        // a device that has the offline voices but not the speech app; the home configuration turns the app's
        // engine on
        File voices = new File(TtsPluginDownloader.getTtsDirectory());
        voices.mkdirs();
        for (String model : new String[]{"bd_etts_text2.dat", "bd_etts_speech_female2.dat", "bd_etts_speech_male2.dat"}) {
            Files.write(new File(voices, model).toPath(), new byte[]{1});
        }
        BookServiceRule.await(HomeConfig::isVoiceEnabled);
        TtsPlayerMenu menu = readAloudAndOpenThePanel("The boats came home at dusk.\n");
        ReaderTestBooks.click(menu.findViewById(R.id.cancel));
        assertTrue(voices(menu).toString(), voices(menu).contains(2));

        // the offer among the voices opens the offline panel; its button fetches the speech app from the book
        // service and hands it to the package installer
        ViewGroup row = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.voices)).getChildAt(0);
        ReaderTestBooks.click(row.getChildAt(voices(menu).indexOf(2)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.offline_panel).getVisibility());
        ReaderTestBooks.click(menu.findViewById(R.id.offline_btn));
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        BookServiceRule.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File(voices, "SpeechService.apk"), apk);
        assertEquals("PK stand-in package: Speech Service 1.0\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aSpeechAppVoicePickedInThePanelReadsThroughIFlyTek() throws Exception {
        // a device with the offline voices and the speech app; the home configuration turns the app's engine on
        File voices = new File(TtsPluginDownloader.getTtsDirectory());
        voices.mkdirs();
        for (String model : new String[]{"bd_etts_text2.dat", "bd_etts_speech_female2.dat", "bd_etts_speech_male2.dat"}) {
            Files.write(new File(voices, model).toPath(), new byte[]{1});
        }
        android.content.pm.PackageInfo speechApp = new android.content.pm.PackageInfo();
        speechApp.packageName = "com.iflytek.vflynote";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speechApp);
        BookServiceRule.await(HomeConfig::isVoiceEnabled);
        TtsPlayerMenu menu = readAloudAndOpenThePanel("The lamp was lit.\nThe lamp went out.\n");

        // the switch panel's other player lists the speech app's voice before the offline voices (and the app's
        // voice settings after them)
        ReaderTestBooks.click(menu.findViewById(R.id.cancel));
        assertEquals(1, ReaderTestBooks.ttsInterface(tts).getStatus());
        assertEquals(Arrays.asList(ReaderTestBooks.ttsInterface(tts).getSpeakers().get(0).name, "离线女声", "离线男声", 4),
                voices(menu));
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // picking it starts the iFlytek engine, which reads the book
        ViewGroup row = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.voices)).getChildAt(0);
        ReaderTestBooks.click(row.getChildAt(0));
        BookServiceRule.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != before);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList()).contains("The lamp went out."));
        assertTrue(shadowOf(engine).getUtteranceProgressListener().getClass().getName()
                .startsWith(com.iflytek.cloud.SpeechSynthesizer.class.getName()));
        assertNotNull(shadowOf(tts.get()).getLastForegroundNotification());
    }

    @Test
    public void theVoiceAndSpeedChosenInThePanelReachTheSpeechEngine() throws Exception {
        // two voices on the device's speech engine
        ShadowTextToSpeech.addVoice(new Voice("en-x-alder", Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        ShadowTextToSpeech.addVoice(new Voice("en-x-birch", Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        TtsPlayerMenu menu = readAloudAndOpenThePanel("The boats came home at dusk.\nThe nets were dried on the wall.\n");
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(engine);
        assertEquals("[情感女声, 磁性男声, 情感男声, 可爱女声]", voices(menu).toString());

        // the second voice, and the speed bar dragged to 80 of 100
        ViewGroup row = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.voices)).getChildAt(0);
        ReaderTestBooks.click(row.getChildAt(1));
        SeekBar speed = menu.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(speed).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(speed);
        speed.setProgress(80);
        drag.onStopTrackingTouch(speed);
        shadowOf(Looper.getMainLooper()).idle();

        // the engine starts up and speaks with them
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList()).contains("The nets"));
        assertEquals("en-x-birch", shadowOf(engine).getCurrentVoice().getName());
        assertEquals(160, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertFalse(shadowOf(engine).getSpokenTextList().isEmpty());
    }

    @Test
    public void thePageFollowsTheTextReadAloud() throws Exception {
        File book = books.write("tale.txt", ReaderTestBooks.numberedLines("Line %d of the harbour tale.", 1, 120));
        tts = books.bindTts();
        reader = books.open(book, null);
        page = ReaderTestBooks.firstPage(reader.get());
        assertEquals(0, page.getFirstLineHeadInfo().location);
        TextToSpeech engine = ReaderTestBooks.readAloudSpeaking(ReaderTestBooks.menuFromKey(reader.get()), tts);

        // reading on past the first page brings the page with the spoken line
        BookServiceRule.await(() -> String.join("", shadowOf(engine).getSpokenTextList()).contains("Line 120 "));
        assertTrue(String.valueOf(page.getFirstLineHeadInfo().lineText), page.getFirstLineHeadInfo().location > 0);
    }

    @Test
    public void theListenButtonOpensTheBooksAudioEdition() throws Exception {
        // an online book opened by its read link; the book service has its audio edition (book 3001, same name)
        host = Robolectric.buildActivity(Activity.class).setup();
        NdActionDispatcher.dispatch(host.get(), "ndaction:readonline(/book/read?bookid=5111&name=The%20Night%20Ferry"
                + "&chapterindex=0)", "", null, null);
        Intent read = shadowOf(host.get()).getNextStartedActivity();
        tts = books.bindTts();
        reader = books.keep(Robolectric.buildActivity(TextViewerActivity.class, read).setup());
        page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        ReaderTestBooks.readAloudFromMenu(reader.get(), page, tts);
        shadowOf(Looper.getMainLooper()).idle();
        TtsPlayerMenu menu = ReaderTestBooks.ttsPanel(reader.get());

        // the panel's listen button opens the audio edition's detail
        View listen = menu.findViewById(R.id.bt_listen_book);
        BookServiceRule.await(() -> listen.getVisibility() == View.VISIBLE);
        ReaderTestBooks.click(listen);
        Intent detail = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("bookId"));
        assertFalse(menu.isShowing());
    }

    @Test
    public void aStoreBookOpenedByALinkWithoutItsNameIsReadAloudAlongItsPages() throws Exception {
        // a web page's read link names no book: no cover, no shelf row
        host = Robolectric.buildActivity(Activity.class).setup();
        NdActionDispatcher.dispatch(host.get(), "ndaction:readonline(/book/read?bookid=5111&chapterindex=0)", "", null, null);
        tts = books.bindTts();
        reader = books.keep(Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup());
        page = ReaderTestBooks.firstPage(reader.get());
        BookServiceRule.await(() -> TtsConfigLoader.readLocalConfig().getShow_switch() == 1);
        ReaderTestBooks.readAloudFromMenu(reader.get(), page, tts);
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // the chapter's name is spoken once, then its text; the page follows the reading
        BookServiceRule.await(() -> String.join("|", shadowOf(engine).getSpokenTextList()).contains("the last crossing"));
        String spoken = String.join("|", shadowOf(engine).getSpokenTextList());
        assertTrue(spoken, spoken.startsWith("Crossing 1: The Fog") && spoken.indexOf("The Fog") == spoken.lastIndexOf("The Fog"));
        assertTrue(String.valueOf(page.getFirstLineHeadInfo().lineText), page.getFirstLineHeadInfo().location > 0);
    }

    @Test
    public void theDozeButtonOpensTheDozeSettingsOnceAWeek() throws Exception {
        // the app is let run in the background (battery optimisation off), as the panel's doze entry needs
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        TtsPlayerMenu menu = readAloudAndOpenThePanel("The boats came home at dusk.\n");

        ReaderTestBooks.click(menu.findViewById(R.id.doze_btn));
        Intent doze = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(DozeActivity.class.getName(), doze.getComponent().getClassName());
        assertFalse(menu.isShowing());
        // shown again only a week later
        assertTrue(ReaderSettings.isLastDateWithinWeek());
    }

    @Test
    public void thePanelsPauseButtonPausesTheReadingAndResumesIt() throws Exception {
        TtsPlayerMenu menu = readAloudAndOpenThePanel("The boats came home at dusk.\n");
        ITtsService service = ReaderTestBooks.ttsInterface(tts);
        assertEquals(1, service.getTotal());

        ReaderTestBooks.click(menu.findViewById(R.id.tts_bottom_state));
        assertEquals(2, service.getTotal());
        ReaderTestBooks.click(menu.findViewById(R.id.tts_bottom_state));
        assertEquals(1, service.getTotal());
    }
}
