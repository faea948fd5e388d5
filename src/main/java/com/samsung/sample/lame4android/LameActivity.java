/*
 * Wraps the native mp3lame library to convert an existing audio file to MP3. The static block
 * loads the library before any native method can be called. init sets the encoder to mono, 16000
 * Hz and 128 kbps. It then encodes into recording.mp3 in the dialog voice directory, creating that
 * directory first if needed.
 */
package com.samsung.sample.lame4android;

import android.media.AudioRecord;

import com.minonix.iportal.util.SettingManager;

import java.io.File;

public class LameActivity  
{
	
	public static final int BITRATE = 128;
	public static final int MODE = 1;
	public static final int NUM_CHANNELS = 1;
	public static final int QUALITY = 100;
	public static final int SAMPLE_RATE = 16000;
	private final String startRecordingLabel = "Start recording";
	private final String stopRecordingLabel = "Stop recording";
	private short[] mBuffer;
	private File mEncodedFile;
	private boolean mIsRecording = false;
	private AudioRecord mRecorder;
	private File mRawFile;
	
	private native void destroyEncoder();

	/**
	 * 直接将wav文件转换成mp3文件
	 * @param audioWin wav文件地址
	 * @param audioMp3 mp3文件地址
	 */
	private native int encodeFile(String audioWin,String audioMp3);
	
	private native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);

	public void init(String path){
		initEncoder(NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE, QUALITY);
		File sampleDir = new File(SettingManager.DIALOG_VOICE_PATH + "/");
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
		String fileCacheName = "recording";
		// The name is fixed, so every call targets the same recording.mp3 path.
		File recordingFile = new File(sampleDir, fileCacheName + ".mp3");
		
		encodeFile(path, recordingFile.getAbsolutePath());
	}

	static {
		System.loadLibrary("mp3lame");
	}

}
