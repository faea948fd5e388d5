// Stand-in for pdfviewpager's RemotePDFViewPager: a ViewPager that first downloads the PDF at the URL into the app's
// cache folder (under FileUtil.extractFileNameFromURL's name), reporting progress, then the file's path.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemotePDFViewPager extends ViewPager {
    public RemotePDFViewPager(final Context context, final String url, final DownloadFile.Listener listener) {
        super(context);
        final Handler main = new Handler(Looper.getMainLooper());
        final File target = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new java.io.IOException("HTTP " + code + " for " + url);
                    }
                    final int total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        int n;
                        int done = 0;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            final int progress = done;
                            main.post(() -> listener.onProgressUpdate(progress, total));
                        }
                    } finally {
                        conn.disconnect();
                    }
                    main.post(() -> listener.onSuccess(url, target.getAbsolutePath()));
                } catch (final Exception e) {
                    main.post(() -> listener.onFailure(e));
                }
            }
        }).start();
    }
}
