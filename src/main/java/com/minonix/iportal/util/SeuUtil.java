/*
 * Static helpers used across the screens, with no state of their own. The empty-view helpers
 * insert a GifMovieView next to a list and register it as the list's empty view. The file helpers
 * walk folders recursively to measure or delete, and getFileSizeStr formats the total through
 * changeBtoKb. getIp falls back from NetWorkHelper.getWifiIp to the network interfaces, and the
 * mobile-number helpers split, join and mask contact numbers.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the screens: file sizes and cleaning, list empty views, server file
 * urls, text checks.
 */
public class SeuUtil {

    /** The app's package name (resource lookups, private data folder). */
    public static final String SUDY_TAG = "com.minonix.iportal";

    /**
     * Shows the (animated) drawable in place of the list while it has no rows; the returned view
     * can later show another one.
     */
    public static GifMovieView setListEmptyView(Context context, AdapterView<?> listView, int drawableId) {
        return setEmptyView(context, listView, drawableId, Color.TRANSPARENT);
    }

    /**
     * Like setListEmptyView, on a light grey background.
     */
    public static GifMovieView setListGrayEmptyView(Context context, AdapterView<?> listView, int drawableId) {
        return setEmptyView(context, listView, drawableId, 0xFFF2F2F2);
    }

    private static GifMovieView setEmptyView(Context context, AdapterView<?> listView, int drawableId, int background) {
        GifMovieView empty = new GifMovieView(context);
        empty.setMovieResource(drawableId);
        empty.setScaleType(ImageView.ScaleType.CENTER);
        empty.setBackgroundColor(background);
        // It starts hidden, and once setEmptyView has run, AdapterView shows it and hides the list
        // while the adapter is empty.
        empty.setVisibility(View.GONE);
        if (!(listView.getParent() instanceof ViewGroup)) {
            // Without a ViewGroup parent the view cannot be placed, so it is returned unattached
            // and is not registered as the empty view.
            return empty;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        View old = listView.getEmptyView();
        if (old != null && old.getParent() == parent) {
            // Only an empty view in the same parent is removed, so calling again on the same list
            // replaces the old view instead of stacking a second one.
            parent.removeView(old);
        }
        // in a column the empty view takes the list's place (its height and weight), leaving the bars beside it theirs
        ViewGroup.LayoutParams place = listView.getLayoutParams() instanceof LinearLayout.LayoutParams
                ? new LinearLayout.LayoutParams((LinearLayout.LayoutParams) listView.getLayoutParams())
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // It is inserted right after the list, so in a vertical LinearLayout it sits where the
        // list was while the list is hidden.
        parent.addView(empty, parent.indexOfChild(listView) + 1, place);
        listView.setEmptyView(empty);
        return empty;
    }

    /**
     * Byte count as text: "512B", "1.50KB", "2.34MB", "1.02GB".
     */
    public static String changeBtoKb(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            // Locale.US keeps a dot as the decimal separator on every device. 1536 gives "1.50KB",
            // and 1048575 rounds to "1024.00KB" because the unit changes only at 1048576.
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        // Everything from 1 GiB up stays in GB, so 2 TiB shows as "2048.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static void hideActionBar(Activity activity) {
        // AppCompat activities use the support action bar first, and other activities fall back to
        // the framework bar. With neither bar, nothing happens.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
    }

    /**
     * Download url of an IM file resource; a resId that already is a url is returned as it is.
     * msgId is the message (or album photo) the file belongs to.
     */
    public static String analyzeFileUrl(String resId, String msgId) {
        return resourceUrl("/im/MSG_FILE_DOWNLOAD", resId, msgId);
    }

    /**
     * Url of the thumbnail of an IM file resource, see analyzeFileUrl.
     */
    public static String analyzeThumbUrl(String resId, String msgId) {
        return resourceUrl("/im/MSG_FILE_THUMB", resId, msgId);
    }

    private static String resourceUrl(String path, String resId, String msgId) {
        // Null and full urls pass through unchanged, and only other ids get the IM server path.
        if (resId == null || resId.startsWith("http://") || resId.startsWith("https://")) {
            return resId;
        }
        // Both values are percent-encoded, so an id containing "&" or "=" cannot break the query,
        // and a null msgId becomes an empty parameter. resId "a b" with msgId "7" gives
        // URL_IM_SERVER + "/im/MSG_FILE_DOWNLOAD?resId=a%20b&msgId=7".
        return Urls.URL_IM_SERVER + path + "?resId=" + Uri.encode(resId)
                + "&msgId=" + Uri.encode(msgId == null ? "" : msgId);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static void clearWebviewCache(Context context) {
        // Clears web storage for all origins, then the WebView databases and cache folders. The
        // folders themselves stay, because clearFiles keeps the top level.
        WebStorage.getInstance().deleteAllData();
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        clearFiles(new File(context.getCacheDir(), "webviewCache"),
                new File(context.getCacheDir(), "org.chromium.android_webview"));
    }

    /**
     * Asks to log in first (message msg) and opens the login screen on confirm.
     */
    public static void passToLoginActivity(final Activity activity, String msg) {
        AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                // The login screen is started only from onConfirm.
                SeuMobileUtil.startLoginActivityForResult(activity);
            }
        }, msg, "", "登录");
    }

    /**
     * Deletes the files and, recursively, the contents of the folders (the folders stay).
     */
    public static void clearFiles(File... files) {
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error, and then the folder is left as it is.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Children are emptied before they are deleted, because File.delete does
                        // not remove a non-empty folder. A failed delete is not reported.
                        clearFiles(child);
                        child.delete();
                    }
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * Total size of the files and folders as changeBtoKb text.
     */
    public static String getFileSizeStr(File... files) {
        long size = 0;
        for (File file : files) {
            // Missing files and null entries count as 0.
            size += sizeOf(file);
        }
        return changeBtoKb(size);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static boolean isEmailAddress(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    public static boolean isDigtal(String text) {
        // Needs at least one digit, so "" is false, and signs or decimal points fail, as in "-3"
        // or "1.5".
        return text != null && text.matches("\\d+");
    }

    public static boolean isTablet(Context context) {
        // The masked size values rise from small to extra large, so both large and extra-large
        // screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The device's IPv4 address: the Wi-Fi one, else the first non-loopback interface address,
     * else "".
     */
    public static String getIp(Context context) {
        String wifiIp = NetWorkHelper.getWifiIp(context);
        if (!"0.0.0.0".equals(wifiIp)) {
            return wifiIp;
        }
        try {
            // Interfaces are taken in the order the system lists them, and the first non-loopback
            // IPv4 address wins. IPv6 addresses are skipped, and with several networks up the
            // result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return "";
    }

    /**
     * A contact field holding several numbers ("a,b", "a|b", "a，b") shown one number a line.
     */
    public static String getMobileStyle(String content) {
        StringBuilder sb = new StringBuilder();
        // Splits on the ASCII comma, the bar and the full-width comma; inside the brackets "|" is
        // a plain character. Parts are trimmed and blank ones dropped, so "138 ,|，139" gives
        // "138\n139". content must not be null.
        for (String number : content.split("[,|，]")) {
            if (number.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(number.trim());
            }
        }
        return sb.toString();
    }

    /**
     * As getMobileStyle, but masked where the numbers may not be shown: online for a NanWai
     * parent identity, offline whenever NanWaiTeacher is on.
     */
    public static String getMobileStyle(String content, int identity, Context context) {
        // When online, the identity decides; when offline, the Urls.NanWaiTeacher flag decides,
        // whatever the identity.
        boolean hide = NetWorkHelper.isNetworkAvailable(context)
                ? SeuMobileUtil.isNanwaiParent(identity) : Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes;
        if (!hide) {
            return getMobileStyle(content);
        }
        StringBuilder sb = new StringBuilder();
        // Masking happens after the split, so every number gets its own mask. Empty content splits
        // into one empty part, which getMobileHideStyle returns as it is.
        for (String number : getMobileStyle(content).split("\n")) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(getMobileHideStyle(number));
        }
        return sb.toString();
    }

    /**
     * Hides the middle of a number: "13812345678" gives "138****5678". Shorter than 7 characters
     * stays as it is.
     */
    public static String getMobileHideStyle(String number) {
        if (number == null || number.length() < 7) {
            return number;
        }
        // Keeps the first 3 and the last 4 characters, so a 7-character "1234567" becomes
        // "123****4567", which is longer than the input.
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /**
     * Copies src over dest, creating dest's folder.
     */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, the FileOutputStream below throws instead.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int len;
                // Copies in 8 KB chunks and writes only len bytes, because the last read may fill
                // just part of the buffer.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when the
                // copy throws. FileOutputStream truncates dest, so the old content is replaced,
                // not appended to.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
