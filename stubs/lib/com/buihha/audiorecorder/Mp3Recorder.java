// Stand-in for the Mp3Recorder library (LAME, no Maven coordinates): records the microphone with the platform's
// MediaRecorder into the named file (AAC: no MP3 encoder ships here; the platform's players read either) and reports
// the level about ten times a second until it is stopped.
package com.buihha.audiorecorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class Mp3Recorder {
    public interface OnRecordListener {
        void onStart();

        void onStop();

        void onRecording(int volume, double db);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private OnRecordListener listener;
    private volatile boolean recording;

    public boolean isRecording() {
        return recording;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void startRecording(String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(new File(folder, name).getAbsolutePath());
        recorder.prepare();
        recorder.start();
        recording = true;
        if (listener != null) {
            listener.onStart();
        }
        Thread meter = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    final int amplitude;
                    synchronized (Mp3Recorder.this) {
                        if (!recording) {
                            return;
                        }
                        amplitude = recorder.getMaxAmplitude();
                    }
                    final double db = amplitude > 0 ? 20 * Math.log10(amplitude) : 0;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onRecording(amplitude * 100 / 32767, db);
                            }
                        }
                    });
                }
            }
        }, "Mp3Recorder-level");
        meter.setDaemon(true);
        meter.start();
    }

    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
        } finally {
            recorder.release();
        }
        if (listener != null) {
            listener.onStop();
        }
    }
}
