// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: speaks through the platform's TextToSpeech engine
// (Robolectric's shadow records what was spoken).
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;
    private TextToSpeech engine;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        engine = new TextToSpeech(context.getApplicationContext(), status -> { });
    }

    /** Queues the text to be spoken; 0 when queued, negative when there is no engine or it refused. */
    public int speak(String text) {
        if (engine == null || text == null) {
            return -1;
        }
        return engine.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance" + (++utterance)) == TextToSpeech.SUCCESS ? 0 : -2;
    }
}
