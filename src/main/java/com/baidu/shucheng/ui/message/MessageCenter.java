package com.baidu.shucheng.ui.message;

import com.baidu.netprotocol.MessageDetail;
import com.baidu.netprotocol.UserMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes message changes between the open message screens: a conversation's newest message
 * (type 1, a UserMessage) or a chat message whose send state changed (type 2, a MessageDetail).
 * It is ready while a screen listens.
 */
public class MessageCenter {

    private static final MessageCenter instance = new MessageCenter();

    private final List<MessageListener> listeners = new ArrayList<>();

    public interface MessageListener {
        void onMessage(MessageConverter message);
    }

    /** A change: its type (1 conversation, 2 chat message) and the changed bean. */
    public static class MessageConverter {
        public final int type;
        public final Object payload;

        private MessageConverter(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public static MessageConverter convert(UserMessageBean.UserMessage message) {
            return new MessageConverter(1, message);
        }

        public static MessageConverter of(UserMessageBean.UserMessage message) {
            return convert(message);
        }

        public static MessageConverter of(MessageDetail message) {
            return new MessageConverter(2, message);
        }
    }

    public static MessageCenter getInstance() {
        return instance;
    }

    public synchronized void register(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(MessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isReady() {
        return !listeners.isEmpty();
    }

    /** Tells every listener but the source of the change. */
    public void dispatch(Object source, MessageConverter message) {
        List<MessageListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (MessageListener listener : targets) {
            if (listener != source) {
                listener.onMessage(message);
            }
        }
    }

    public void insert(Object source, MessageConverter message) {
        dispatch(source, message);
    }

    public void update(Object source, MessageConverter message) {
        dispatch(source, message);
    }
}
