/*
 * Routes playback to one of two engines: an OfflineSynthesizer built every time, and an
 * IFlyTekSpeechPlayer built only when online is true. activePlayer receives pause, resume, reset
 * and setLoadingStatus after this object updates its own state. It is chosen at construction from
 * the installed engines and the saved synthesizer_name preference, chosen again at load time if it
 * reports itself unavailable, and set directly by speaker index. Speaker lists put the iflytek
 * speakers first, and their count is the offset for the baidu ones.
 */
package com.melritix.player;

import android.content.Context;
import android.text.TextUtils;

import com.melritix.player.baidu.OfflineSynthesizer;
import com.melritix.player.speech.IFlyTekSpeechPlayer;

import java.util.ArrayList;
import java.util.List;

public class MixedTtsPlayer extends BaseTtsPlayer {

    private BaseTtsPlayer activePlayer;
    /**
     * Null when constructed offline; each use checks it first.
     */
    private BaseTtsPlayer iflytekPlayer;
    private BaseTtsPlayer baiduPlayer;
    private String voiceName;

    public MixedTtsPlayer(Context context, String name, boolean online, IFlyTekSpeechPlayer.PlayerCallback callback) {
        super(context);
        voiceName = name;
        baiduPlayer = new OfflineSynthesizer(context, name);

        if (online) {
            iflytekPlayer = new IFlyTekSpeechPlayer(context, callback);
            selectActivePlayer(context);
        } else {
            activePlayer = baiduPlayer;
        }

        // Saves the result so that the next construction's selectActivePlayer finds it when both
        // engines are installed.
        saveSynthesizerPref(context);
    }

    /**
     * Both engines installed: the saved choice wins, defaulting to baidu. Only iflytek installed
     * and created: iflytek. Otherwise baidu.
     */
    private void selectActivePlayer(Context context) {
        if (IFlyTekSpeechPlayer.isInstalled(context)
                && OfflineSynthesizer.isModelInstalled(context, voiceName)) {
            String name = getStringPref(context, "MixedOfflineTTSCfg",
                    "synthesizer_name", "baidu");
            if (TextUtils.equals(name, "iflytek")) {
                activePlayer = iflytekPlayer;
            } else {
                activePlayer = baiduPlayer;
            }
        } else if (IFlyTekSpeechPlayer.isInstalled(context) && iflytekPlayer != null) {
            activePlayer = iflytekPlayer;
        } else {
            activePlayer = baiduPlayer;
        }
    }

    private void saveSynthesizerPref(Context context) {
        if (activePlayer == baiduPlayer) {
            putStringPref(context, "MixedOfflineTTSCfg", "synthesizer_name", "baidu");
        } else {
            putStringPref(context, "MixedOfflineTTSCfg", "synthesizer_name", "iflytek");
        }
    }

    /**
     * Chooses again only when the current engine reports itself unavailable; unlike the
     * constructor and selectSpeaker, it does not save the choice.
     */
    private void ensureActivePlayer() {
        if (!activePlayer.isAvailable()) {
            selectActivePlayer(getContext());
        }
    }

    private int getIflytekSpeakerCount() {
        if (IFlyTekSpeechPlayer.isInstalled(getContext()) && iflytekPlayer != null) {
            return iflytekPlayer.getSpeakers().size();
        } else {
            return 0;
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        super.setListener(listener);
        if (iflytekPlayer != null) {
            iflytekPlayer.setListener(listener);
        }
        // Both engines share the listener, so events reach it whichever engine is active.
        baiduPlayer.setListener(listener);
    }

    @Override
    public void release() {
        // The child engines are released before this object clears its own observers and receiver.
        if (iflytekPlayer != null) {
            iflytekPlayer.release();
        }
        baiduPlayer.release();
        super.release();
    }

    @Override
    public SynthesizerType getSynthesizerType() {
        return activePlayer.getSynthesizerType();
    }

    @Override
    public int getSpeakerCount() {
        // With baidu active, the count spans both lists; for example, 3 installed iflytek speakers
        // and 2 baidu speakers give 5.
        if (activePlayer == iflytekPlayer) {
            return iflytekPlayer.getSpeakerCount();
        } else {
            return getIflytekSpeakerCount() + baiduPlayer.getSpeakerCount();
        }
    }

    @Override
    public List<TtsSpeaker> getSpeakers() {
        // iflytek speakers come first, matching the offset that selectSpeaker subtracts.
        List<TtsSpeaker> speakers = new ArrayList<>();
        if (IFlyTekSpeechPlayer.isInstalled(getContext()) && iflytekPlayer != null) {
            speakers.addAll(iflytekPlayer.getSpeakers());
        }
        if (OfflineSynthesizer.isModelInstalled(getContext(), voiceName)) {
            speakers.addAll(baiduPlayer.getSpeakers());
        }
        return speakers;
    }

    @Override
    protected String getEngineTag() {
        if (activePlayer != null) {
            return activePlayer.getEngineTag();
        } else {
            return "";
        }
    }

    @Override
    public boolean isAvailable() {
        return isSupported(getContext(), voiceName);
    }

    @Override
    public void pause() {
        super.pause();
        activePlayer.pause();
    }

    @Override
    public void resume() {
        super.resume();
        activePlayer.resume();
    }

    @Override
    public void selectSpeaker(int index) {
        super.selectSpeaker(index);
        int iflytekCount = getIflytekSpeakerCount();
        // Indices below the iflytek count go to iflytek; with 3 iflytek speakers, index 4 selects
        // baidu speaker 1.
        if (index < iflytekCount) {
            activePlayer = iflytekPlayer;
            activePlayer.selectSpeaker(index);
        } else {
            activePlayer = baiduPlayer;
            activePlayer.selectSpeaker(index - iflytekCount);
        }
        saveSynthesizerPref(getContext());
    }

    @Override
    public void setLoadingStatus(String status) {
        // super first marks the state as playing and registers the call receiver; only then is the
        // active engine checked and handed the status.
        super.setLoadingStatus(status);
        ensureActivePlayer();
        activePlayer.setLoadingStatus(status);
    }

    @Override
    public void reset() {
        super.reset();
        activePlayer.reset();
    }

    /** Reading aloud works without the network (the same check as isSupported). */
    public static boolean isOfflineReady(Context context, String voiceName) {
        return isSupported(context, voiceName);
    }

    /**
     * Either the iflytek engine being installed or the baidu model for this voice being present is
     * enough.
     */
    public static boolean isSupported(Context context, String voiceName) {
        return IFlyTekSpeechPlayer.isInstalled(context)
                || OfflineSynthesizer.isModelInstalled(context, voiceName);
    }

    @Override
    public int getCapabilities() {
        // lost offline engine
        int flag = OfflineSynthesizer.isModelInstalled(getContext(), voiceName) ?
                0 : 1;

        // Bit 1 is set when the offline model is missing. When iflytek was created, bit 4 follows
        // if it is installed, or else bit 2 if the model is present. Example: online, iflytek
        // installed and model missing gives 1 | 4 = 5.
        if (iflytekPlayer != null) {
            if (IFlyTekSpeechPlayer.isInstalled(getContext())) {
                flag |= 4;
            } else if (OfflineSynthesizer.isModelInstalled(getContext(), voiceName)) {
                flag |= 2;
            }
        }

        return flag;
    }
}
