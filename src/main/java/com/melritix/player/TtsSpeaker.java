package com.melritix.player;

/**
 * One voice of a speech engine: the name shown to the user, the engine's alias for it (a voice
 * name or model file) and the value the engine takes to select it.
 */
public class TtsSpeaker {
    public final String name;
    public final String alias;
    public final String param;

    public TtsSpeaker(String name, String alias, String param) {
        this.name = name;
        this.alias = alias;
        this.param = param;
    }
}
