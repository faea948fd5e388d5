/*
 * Tracks running HTTP requests in a map from task id to handle, shared by downloads and uploads,
 * and sends download events to a list of listeners. downLoadTask stops any earlier request under
 * the id, starts the GET and stores the new handle. The response handler removes the entry on
 * success or failure before notifying listeners and, on success only, the optional TaskHanlder.
 * Every access to the map and the list goes through this object's lock.
 */
package com.minonix.iportal.service.download;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs file downloads by task id (a message or file id) and keeps the handles of uploads, so that
 * either can be stopped. Registered listeners hear progress, success and failure of every
 * download under its task id.
 */
public class FileDownMngr {

    public interface ProgressChange {
        void onProgressChange(String taskId, int progress);

        void onSuccess(String taskId);

        void onFailure(String taskId);
    }

    public interface TaskHanlder {
        void onTaskOK(String taskId, String url, File file);
    }

    private static FileDownMngr instance;
    /**
     * Holds one handle per id. A put replaces an existing handle without cancelling it, which is
     * why downLoadTask stops the old task first.
     */
    private final Map<String, RequestHandle> tasks = new HashMap<String, RequestHandle>();
    private final List<ProgressChange> listeners = new ArrayList<ProgressChange>();

    public static synchronized FileDownMngr getInstance() {
        if (instance == null) {
            instance = new FileDownMngr();
        }
        return instance;
    }

    public synchronized void addListenner(ProgressChange listener) {
        // A listener is kept only once, so registering it twice does not double its events.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListenner(ProgressChange listener) {
        listeners.remove(listener);
    }

    private synchronized List<ProgressChange> listeners() {
        // The copy is taken under the lock, so listeners can add or remove themselves while events
        // are delivered without a ConcurrentModificationException.
        return new ArrayList<ProgressChange>(listeners);
    }

    /**
     * Downloads url into file; a task already running under the same id is stopped first.
     */
    public void downLoadTask(final String taskId, final String url, final File file, final TaskHanlder handler) {
        stopTask(taskId);
        RequestHandle handle = SeuHttpClient.getClient().get(url, new RequestParams(),
                new SudyFileHttpResponseHandler(file) {
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Progress is reported only when the total size is known. For example, 512
                        // of 2048 bytes gives 512*100/2048 = 25; long arithmetic keeps the product
                        // from overflowing.
                        if (totalSize > 0) {
                            int progress = (int) (bytesWritten * 100 / totalSize);
                            for (ProgressChange listener : listeners()) {
                                listener.onProgressChange(taskId, progress);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        // The entry is removed before listeners run, so a listener that starts a
                        // new task under the same id is not cleared by this one.
                        removeTask(taskId);
                        for (ProgressChange listener : listeners()) {
                            listener.onSuccess(taskId);
                        }
                        if (handler != null) {
                            handler.onTaskOK(taskId, url, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                        // Failure reaches the listeners only; the TaskHanlder is not called.
                        removeTask(taskId);
                        for (ProgressChange listener : listeners()) {
                            listener.onFailure(taskId);
                        }
                    }
                });
        synchronized (this) {
            tasks.put(taskId, handle);
        }
    }

    /**
     * Keeps the handle of an upload so that stopTask can cancel it.
     */
    public synchronized void uploadTask(String taskId, RequestHandle handle) {
        tasks.put(taskId, handle);
    }

    public void stopTask(String taskId) {
        RequestHandle handle = removeTask(taskId);
        // Only unfinished requests are cancelled, and an unknown id does nothing. Passing true to
        // cancel allows the running request to be interrupted.
        if (handle != null && !handle.isFinished()) {
            handle.cancel(true);
        }
    }

    private synchronized RequestHandle removeTask(String taskId) {
        return tasks.remove(taskId);
    }
}
