package com.minonix.iportal.pronunciation;

/**
 * Asr事件监听器
 */
public interface IRecogListener {

    /**
     * Engine readiness, start, end and exit arrive as separate callbacks from the partial and
     * final text results.
     */
    void onAsrReady();

    void onAsrBegin();

    void onAsrEnd();

    /**
     * 返回临时识别结果，results[0] 为最优值。 当engine=INPUT_MODE或nlu=false时，为全匹配识别结果。 当engine
     * 不等于INPUT_MODE时并且 nlu=true时，为语义解析结果，可直接用于生成UNIT协议的JSON string
     *
     * @param results
     * @param recogResult 一些识别返回的参数
     */
    void onAsrPartialResult(String[] results, RecogResult recogResult);

    /**
     * 返回最终识别结果，results[0] 为最优值。 当engine=INPUT_MODE或nlu=false时，为全匹配识别结果。 当engine
     * 不等于INPUT_MODE时并且 nlu=true时，为语义解析结果，可直接用于生成UNIT协议的JSON string
     *
     * @param results
     * @param recogResult 一些识别返回的参数
     */
    void onAsrFinalResult(String[] results, RecogResult recogResult);

    /**
     * 当engine=INPUT_MODE或nlu=false时，无返回 当engine不等于INPUT_MODE并且nlu=true时，返回离线语法
     * json
     *
     * @param nluResult
     */
    void onAsrOnlineNluResult(String nluResult);

    /**
     * 长语音内部会将音频切分若干段；为了获取分段数量及每一段的结果，SDK内部会提供一系列事件
     *
     * @param recogResult 一些识别返回的参数
     */
    void onAsrFinish(RecogResult recogResult);

    /**
     * Carries a main and a sub error code plus two message texts, alongside the result parameters.
     */
    void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage,
                          String descMessage, RecogResult recogResult);

    void onAsrLongFinish();

    void onAsrVolume(int volumePercent, int volume);

    /**
     * Only the region given by offset and length holds this chunk's audio, not all of data.
     */
    void onAsrAudio(byte[] data, int offset, int length);

    void onAsrExit();

    void onOfflineLoaded();

    void onOfflineUnLoaded();

}
