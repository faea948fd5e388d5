/*
 * Drives the speech engine created as "asr" by EventManagerFactory. Start, stop, cancel and the
 * offline keyword engine are sent as named commands, with the parameters turned into JSON. The
 * engine's events come back to RecogEventAdapter, which maps each event name to an IRecogListener
 * callback. The listener is registered in the constructor and unregistered in release. After
 * release the engine reference is null, so only cancel and release can still be called.
 */
package com.minonix.iportal.pronunciation;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import org.json.JSONObject;

import java.util.Map;

/**
 * 语音识别: 向识别引擎 ("asr") 发送开始/停止/取消命令, 把引擎的事件转给 IRecogListener
 */
public class MyRecognizer {

    private static final String TAG = "MyRecognizer";

    private EventManager asr;
    private EventListener eventListener;
    private boolean isOfflineEngineLoaded = false;

    public MyRecognizer(Context context, IRecogListener recogListener) {
        asr = EventManagerFactory.create(context, "asr");
        eventListener = new RecogEventAdapter(recogListener);
        asr.registerListener(eventListener);
    }

    /** 离线命令词: 加载离线引擎 */
    public void loadOfflineEngine(Map<String, Object> params) {
        // JSONObject(Map) converts each entry, so the int, boolean and string values built by
        // CommonRecogParams keep their JSON types.
        String json = new JSONObject(params).toString();
        Logger.info(TAG + ".Debug", "loadOfflineEngine params:" + json);
        asr.send("asr.kws.load", json, null, 0, 0);
        // Recorded so that release knows to send the unload command.
        isOfflineEngineLoaded = true;
    }

    public void start(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        Logger.info(TAG + ".Debug", "asr params(反馈请带上此行日志):" + json);
        asr.send("asr.start", json, null, 0, 0);
    }

    /** 提前结束录音, 等待识别结果 */
    public void stop() {
        asr.send("asr.stop", "{}", null, 0, 0);
    }

    /** 取消本次识别, 不再回调结果 */
    public void cancel() {
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    public void release() {
        // The order matters. The session is cancelled and the offline engine unloaded while the
        // listener is still registered; then the listener is removed and the engine reference
        // dropped. A second call returns at once.
        if (asr == null) {
            return;
        }
        cancel();
        if (isOfflineEngineLoaded) {
            asr.send("asr.kws.unload", null, null, 0, 0);
            isOfflineEngineLoaded = false;
        }
        asr.unregisterListener(eventListener);
        asr = null;
    }

    /** 引擎事件 -> IRecogListener */
    private static class RecogEventAdapter implements EventListener {

        private final IRecogListener listener;

        RecogEventAdapter(IRecogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            if ("asr.loaded".equals(name)) {
                listener.onOfflineLoaded();
            } else if ("asr.unloaded".equals(name)) {
                listener.onOfflineUnLoaded();
            } else if ("asr.ready".equals(name)) {
                listener.onAsrReady();
            } else if ("asr.begin".equals(name)) {
                listener.onAsrBegin();
            } else if ("asr.end".equals(name)) {
                listener.onAsrEnd();
            } else if ("asr.partial".equals(name)) {
                // One event name carries partial, final and NLU results. The parsed RecogResult
                // tells them apart, checked in the order final, partial, NLU.
                RecogResult result = RecogResult.parseJson(params);
                String[] results = result.getResultsRecognition();
                if (result.isFinalResult()) {
                    listener.onAsrFinalResult(results, result);
                } else if (result.isPartialResult()) {
                    listener.onAsrPartialResult(results, result);
                } else if (result.isNluResult()) {
                    // The NLU text comes from the binary payload, decoded with the platform
                    // default charset. When there is no payload it is an empty string.
                    listener.onAsrOnlineNluResult(data == null ? "" : new String(data, offset, length));
                }
            } else if ("asr.finish".equals(name)) {
                RecogResult result = RecogResult.parseJson(params);
                // A finish event that carries an error goes to onAsrFinishError instead of
                // onAsrFinish, so the listener receives exactly one of the two.
                if (result.hasError()) {
                    listener.onAsrFinishError(result.getError(), result.getSubError(), result.getDesc(), result.getDesc(), result);
                } else {
                    listener.onAsrFinish(result);
                }
            } else if ("asr.long-speech.finish".equals(name)) {
                listener.onAsrLongFinish();
            } else if ("asr.exit".equals(name)) {
                listener.onAsrExit();
            } else if ("asr.volume".equals(name)) {
                // A malformed volume payload is logged and dropped. Missing fields read as 0
                // through optInt.
                try {
                    JSONObject json = new JSONObject(params);
                    listener.onAsrVolume(json.optInt("volume-percent"), json.optInt("volume"));
                } catch (Exception e) {
                    Logger.error(TAG, "volume: " + params);
                }
            } else if ("asr.audio".equals(name)) {
                // Raw audio is passed on with its offset and length. Event names not listed here
                // are ignored.
                listener.onAsrAudio(data, offset, length);
            }
        }
    }
}
