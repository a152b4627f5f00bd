package com.baidu.pandareader.engine.render.state;

/** What the open text panels do on their next draw: nothing new, or lay the pages out again. */
public enum RenderState {
    NORMAL, RELOAD
}
