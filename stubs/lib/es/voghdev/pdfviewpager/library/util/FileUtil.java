// Stand-in for pdfviewpager's FileUtil: the file name a download is stored under (the URL's last path part).
package es.voghdev.pdfviewpager.library.util;

import android.net.Uri;

public class FileUtil {
    public static String extractFileNameFromURL(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // The query is dropped here, unlike pdfviewpager, which keeps everything after the URL's
        // last '/'.
        return name != null ? name : url.substring(url.lastIndexOf('/') + 1);
    }
}
