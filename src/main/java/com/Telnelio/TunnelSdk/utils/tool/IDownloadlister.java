/*
 * Callback with a single success(Uri) method that implementers supply to receive a Uri.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.net.Uri;

public interface IDownloadlister {
    public void success(Uri uri);
}
