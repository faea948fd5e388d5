/*
 * Runs in the background and joins a list of video files into one output path by calling
 * appendVideo, a static method loaded at run time from a dex file in the app's assets. The first
 * run copies that asset into a private directory, loads the class through
 * VideoUtils.getClassLoader and caches the Method in a static field; later runs reuse it.
 * doInBackground expects its params in this order: Context, List<String> of videos, output path,
 * MuxOverListener.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

class MuxTask extends AsyncTask<Object,Object,Object> {

	private static Method videoUtils;
	private static MuxOverListener mListener;
	@Override
	protected Object doInBackground(Object... params) {
		Context context = (Context)params[0];
		List<String> videos = ( List<String> )params[1];
		String finalPath = (String)params[2];
		mListener = (MuxOverListener)params[3];
		try {
			if(videoUtils!=null){
				videoUtils.invoke(null, finalPath,videos);
			}else{
				// Double-checked locking: only one thread loads and caches the method, and a
				// thread that was waiting on the lock finds it set and just invokes it.
				synchronized(MuxTask.class){
					if(null!=videoUtils){
						videoUtils.invoke(null, finalPath,videos);
					}else{
						String dexSrc = "iso.dex";
						InputStream iso = context.getAssets().open(dexSrc);
						File dexDir = context.getDir("_dexpath", 0);
						if (!dexDir.exists()) {
							dexDir.mkdirs();
						}
						File file = new File(dexDir.getAbsolutePath() + "/"
								+ dexSrc);
						copyFile(iso, file);
						
						ClassLoader cl = VideoUtils.getClassLoader(file.getAbsolutePath(), context, MuxTask.class.getClassLoader());
						Class<?> cls = cl.loadClass("com.minonix.mobile.VideoUtils");
						
						Method m = cls.getDeclaredMethod("appendVideo",String.class,List.class );
						m.invoke(null, finalPath,videos);
						videoUtils = m;
					}
				}
			}
			// Non-null only when appendVideo ran without throwing.
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		} 
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A failed mux (null result) is not reported as done.
		if(null!=mListener && null!=result){
			mListener.muxOver();
		}
	}
	
	private void copyFile(InputStream iso, File file) {
		try {
			int byteread = 0;
			OutputStream os = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024];
			while ((byteread = iso.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, byteread);
			}
			os.close();
			iso.close();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

}
