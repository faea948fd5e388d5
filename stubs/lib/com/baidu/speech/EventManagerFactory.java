// Stand-in for the Baidu speech SDK's EventManagerFactory. The recogniser ("asr") answers the SDK's commands
// (asr.start, asr.stop, asr.cancel, asr.kws.load, asr.kws.unload) with the SDK's events. There is no microphone
// or speech engine here: what was said comes from a test's own call, heard(text). A stop with nothing heard ends
// with error 7 (no match).
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    private static Recognizer listening;

    public static EventManager create(Context context, String name) {
        // The name is ignored, so every manager is the recogniser, whereas Baidu's factory gives a
        // wake-up manager for "wp" and the recogniser for "asr".
        return new Recognizer();
    }

    /** A test's own call: the running recogniser hears this phrase and finishes with it. False when none listens. */
    public static boolean heard(String text) {
        Recognizer r = listening;
        if (r == null) {
            return false;
        }
        r.finishWith(text);
        return true;
    }

    private static final class Recognizer implements EventManager {
        private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            // The start params, such as language model and voice detection settings, are ignored
            // here, while the Baidu recogniser reads them.
            if ("asr.start".equals(name)) {
                listening = this;
                emit("asr.ready", "{}");
            } else if ("asr.stop".equals(name)) {
                if (listening == this) {
                    emit("asr.end", "{}");
                    finish(7, "No recognition result match.");
                }
            } else if ("asr.cancel".equals(name)) {
                if (listening == this) {
                    listening = null;
                    emit("asr.exit", "{}");
                }
            } else if ("asr.kws.load".equals(name)) {
                emit("asr.loaded", "{}");
            } else if ("asr.kws.unload".equals(name)) {
                emit("asr.unloaded", "{}");
            }
        }

        void finishWith(String text) {
            if (text == null || text.trim().isEmpty()) {
                emit("asr.end", "{}");
                finish(7, "No recognition result match.");
                return;
            }
            emit("asr.begin", "{}");
            emit("asr.end", "{}");
            try {
                JSONObject result = new JSONObject();
                result.put("results_recognition", new JSONArray().put(text.trim()));
                result.put("result_type", "final_result");
                result.put("best_result", text.trim());
                emit("asr.partial", result.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            finish(0, "Speech Recognize success.");
        }

        private void finish(int error, String desc) {
            listening = null;
            try {
                JSONObject result = new JSONObject();
                result.put("error", error);
                result.put("sub_error", 0);
                result.put("desc", desc);
                emit("asr.finish", result.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            emit("asr.exit", "{}");
        }

        private void emit(final String name, final String params) {
            main.post(() -> {
                for (EventListener l : listeners) {
                    l.onEvent(name, params, null, 0, 0);
                }
            });
        }
    }
}
