// Stand-in for pdfviewpager's DownloadFile: the callbacks of a PDF download.
package es.voghdev.pdfviewpager.library.remote;

/**
 * Only the Listener is here, unlike pdfviewpager's DownloadFile, which also declares download(url,
 * destinationPath).
 */
public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
