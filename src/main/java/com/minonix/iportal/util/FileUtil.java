/*
 * Resolves the app's external storage root once at class load, derives fixed category folders from
 * it, and maps file extensions to categories (office, video, picture, audio, other) using string
 * arrays in the app resources. The category names listed in the resource array fileFormat drive
 * the folder choice, the icon shown for a file and the MIME type used when handing a file to
 * another app. initFileTypePostFixs must run before fileTypeByPostFix, because the extension
 * strings it fills start out null. The remaining helpers format byte counts, extract extensions,
 * create directories, read text, copy files and launch an APK install.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;

/**
 * Every path constant below is built from EXTERNALS_STORAGE when the class loads, so those folders
 * are fixed once; assigning EXTERNALS_STORAGE later does not move them.
 */
@NBSInstrumented
public class FileUtil {

    /**
     * 外存文件存储目录（绝对路径）
     */
    public static String EXTERNALS_STORAGE = ExtraStore();

    /**
     * 文档文件文件目录（绝对路径）
     */
    public static final String OFFICE_FILEPATH_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/office";

    /**
     * 视频文件文件目录（绝对路径）
     */
    public static final String VEDIO_FILEPATH_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/video";

    /**
     * 图片文件文件目录（绝对路径）
     */
    public static final String PICTURE_FILEPATH_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/pic";

    /**
     * 音频文件文件目录（绝对路径）
     */
    public static final String AUDIO_FILEPATH_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/audio";

    /**
     * 其它类型文件文件目录（绝对路径）
     */
    public static final String OTHER_FILEPATH_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/other";

    public static final String WEBVIEW_IMAGE_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/webview";

    public static final String WEBVIEW_PICTURE_SOURCE = EXTERNALS_STORAGE + "/com.minonix.iportal/picture";

    /**
     * 底导航获取图片存储文件夹目录
     */
    public static final String BOTTOMBAR_PICTURE_SOURCE = EXTERNALS_STORAGE + "/com.minonix.bottom/bottom";

    public static final int MSG_FILES_LIMIT = 0x0001;// 目录个数满的信息
    /**
     * Ends with a slash, unlike the category folders above, so a file name can be appended
     * directly.
     */
    public static final String PERSONAL_PATH = EXTERNALS_STORAGE + "/" + SeuUtil.SUDY_TAG + "/";

    /**
     * Each holds the entries of one resource array joined with no separator, filled by
     * initFileTypePostFixs; null until that runs.
     */
    public static String OFFICE_POSTFIXS;// Office文件后缀名
    public static String VEDIO_POSTFIXS;// 视频文件后缀名
    public static String PICTURE_POSTFIXS;// 图片文件后缀名
    public static String AUDIO_POSTFIXS;// 音频文件后缀名
    public static String OTHER_POSTFIXS;// 其它文件后缀名

    /**
     * These values must equal the names listed in the fileFormat resource array;
     * initFileTypePostFixs compares them ignoring case, openFile compares them exactly.
     */
    public static String OFFICE_FILE_TYPE = "fileFormat_office";// Office文件前缀名
    public static String VEDIO_FILE_TYPE = "fileFormat_video";// 视频文件前缀名
    public static String PICTURE_FILE_TYPE = "fileFormat_pic";// 图片文件前缀名
    public static String AUDIO_FILE_TYPE = "fileFormat_audio";// 音频文件前缀名
    public static String OTHER_FILE_TYPE = "fileFormat_other";// 其它文件前缀名

    public static long allFilesSize = 0L;
    public static int allFilesCount = 0;

    /**
     * 返回当前根目录（外存）
     *
     * @return
     */
    private static String ExtraStore() {
        // From API 23 the app-specific external files directory is used, below that the shared
        // external storage root. SeuMobileUtil.getContext() must already return a context when
        // this class first loads on API 23 and above. The method assigns the static field itself
        // and also returns the value, which the field initializer stores again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EXTERNALS_STORAGE = SeuMobileUtil.getContext().getExternalFilesDir("").getPath();
            Log.e("qlin file >= 23", "ExtraStore: " + EXTERNALS_STORAGE);
        } else {
            EXTERNALS_STORAGE = Environment.getExternalStorageDirectory().getPath();
            Log.e("qlin file <= 23", "ExtraStore: " + EXTERNALS_STORAGE);
        }
        return EXTERNALS_STORAGE;
    }

    /**
     * 创建文件存储空间（分：文档，视频，图片，音频，其它几种）
     */
    public static void createFileStore() {
        // 文档文件存储空间
        File file = new File(OFFICE_FILEPATH_SOURCE);
        // Each folder is created together with any missing parents; folders that already exist are
        // left as they are.
        createDir(file);

        // 视频文件存储空间
        file = new File(VEDIO_FILEPATH_SOURCE);
        createDir(file);

        // 图片文件存储空间
        file = new File(PICTURE_FILEPATH_SOURCE);
        createDir(file);

        // 音频文件存储空间
        file = new File(AUDIO_FILEPATH_SOURCE);
        createDir(file);

        // 其它类型文件存储空间
        file = new File(OTHER_FILEPATH_SOURCE);
        createDir(file);
    }

    /***
     * 初始化文件格式类型对应的后缀名类型
     *
     * @param context
     */
    public static void initFileTypePostFixs(Context context) {
        // For every name in fileFormat, the array resource with that same name is looked up in the
        // SUDY_TAG package and its entries are concatenated; for example entries doc and docx give
        // "docdocx".
        String[] fileTypes = context.getResources().getStringArray(R.array.fileFormat);// 从数组中循环出一级key
        for (String fileType : fileTypes) {
            // Each name in fileFormat must have a matching array resource, since an unresolved
            // name gives id 0 and getStringArray then throws.
            int fileTypeKey = context.getResources().getIdentifier(fileType, "array", SeuUtil.SUDY_TAG);
            String[] arrFileTypes = context.getResources().getStringArray(fileTypeKey);// 从数组中循环出单个的类型
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < arrFileTypes.length; i++) {
                sb.append(arrFileTypes[i]);
            }
            // A category name matching none of the five constants is read but stored nowhere.
            if (fileType.equalsIgnoreCase(OFFICE_FILE_TYPE)) {
                OFFICE_POSTFIXS = sb.toString();
            } else if (fileType.equalsIgnoreCase(VEDIO_FILE_TYPE)) {
                VEDIO_POSTFIXS = sb.toString();
            } else if (fileType.equalsIgnoreCase(PICTURE_FILE_TYPE)) {
                PICTURE_POSTFIXS = sb.toString();
            } else if (fileType.equalsIgnoreCase(AUDIO_FILE_TYPE)) {
                AUDIO_POSTFIXS = sb.toString();
            } else if (fileType.equalsIgnoreCase(OTHER_FILE_TYPE)) {
                OTHER_POSTFIXS = sb.toString();
            }
        }

    }

    /***
     * 根据文件后缀名来判断前缀名
     *
     * @param postfix 文件后缀名
     * @return
     */
    public static String fileTypeByPostFix(String postfix) {
        // Office文件后缀名
        if (OFFICE_POSTFIXS.contains(postfix.toLowerCase())) {
            // Reached when the lowercased postfix occurs anywhere inside the joined office string;
            // the five checks run in this order, so an extension present in two strings resolves
            // to the earlier category.
            return OFFICE_FILE_TYPE; // 返回Office文件前缀名
        }
        // 视频文件后缀名
        if (VEDIO_POSTFIXS.contains(postfix.toLowerCase())) {
            return VEDIO_FILE_TYPE; // 返回视频文件前缀名
        }
        // 图片文件后缀名
        if (PICTURE_POSTFIXS.contains(postfix.toLowerCase())) {
            return PICTURE_FILE_TYPE; // 返回图片文件前缀名
        }
        // 音频文件后缀名
        if (AUDIO_POSTFIXS.contains(postfix.toLowerCase())) {
            return AUDIO_FILE_TYPE; // 返回音频文件前缀名
        }
        // 其他后缀名
        if (OTHER_POSTFIXS.contains(postfix.toLowerCase())) {
            return OTHER_FILE_TYPE; // 返回其他文件前缀名
        }
        // Only reached when no joined string contains the postfix; an empty postfix never gets
        // here, because the empty string is contained in any string and so resolves to office.
        return null;
    }

    /**
     * 根据文件后缀名获取文件存储路径
     *
     * @param context
     * @param postfix
     * @return
     */
    public static String getFilePathByFormat(Context context, String postfix) {
        // The category name becomes the folder. For example, a type named fileFormat_pic gives
        // ".../com.minonix.iportal/pic/". Unknown formats go to "other/".
        String fileTypeStr = getFileTypeByFormat(context, postfix);
        // The folder is not created here; the returned path always ends with a slash.
        String filePath = EXTERNALS_STORAGE + "/com.minonix.iportal/" + fileTypeStr + "/";
        return filePath;
    }

    /**
     * 根据文件后缀名，返回文件所属类型名字
     *
     * @param context
     * @param formatStr
     * @return
     */
    public static String getFileTypeByFormat(Context context, String formatStr) {
        // An empty result marks "not found"; the comparison below is exact and case-sensitive, so
        // "PDF" does not match an entry "pdf".
        String result = "";
        String[] fileTypes = context.getResources().getStringArray(R.array.fileFormat);// 从数组中循环出一级key
        for (String fileType : fileTypes) {
            int fileTypeKey = context.getResources().getIdentifier(fileType, "array", SeuUtil.SUDY_TAG);
            String[] arrFileTypes = context.getResources().getStringArray(fileTypeKey);// 从数组中循环出单个的类型
            for (String str : arrFileTypes) {
                if (str.equals(formatStr)) {
                    result = fileType;
                    // break leaves only the inner loop, so the outer scan goes on and a format
                    // listed under several categories ends up with the last one.
                    break;
                }

            }
        }
        if (result.equals("")) {
            return "other";
        } else {
            // Returns the text after the first underscore, so fileFormat_video gives video.
            return result.substring(result.indexOf("_") + 1);
        }
    }

    /**
     * 根据文件格式调用外部应用打开文件
     * @param context
     * @param filePath
     * @param fileFormat
     */
    public static void openFile(Context context, String filePath, String fileFormat) {
        // Puts the prefix back so the category can be compared with the *_FILE_TYPE constants; an
        // unknown format becomes fileFormat_other.
        String fileType = "fileFormat_" + getFileTypeByFormat(context, fileFormat);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets this start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(SeuMobileUtil.getContext(),
                    SeuMobileUtil.getContext().getPackageName() + ".fileprovider",
                    new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        if (fileType.equals(VEDIO_FILE_TYPE)) {
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(uri, "video/*");
        } else if (fileType.equals(AUDIO_FILE_TYPE)) {
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(uri, "audio/*");
        } else {// 剩下以上几种类型的文件
            // Checked only after the video and audio branches; an empty format shows a toast and
            // returns without starting any activity.
            if (fileFormat == null || fileFormat.equals("")) {
                ToastUtil.show("抱歉暂时想不到调用什么打开你");
                return;
            }
            fileFormat = fileFormat.toLowerCase();
            // Each test asks whether the lowercased format is a substring of the listed text, so
            // doc and docx both match here. The picture category is consulted only after the
            // office, pdf and apk tests; whatever is left opens as text/html.
            if ("doc,docx".contains(fileFormat)) {
                intent.setDataAndType(uri, "application/msword");
            } else if ("xls,xlsx".contains(fileFormat)) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if ("ppt,pptx".contains(fileFormat)) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if ("pdf".contains(fileFormat)) {
                intent.setDataAndType(uri, "application/pdf");
            } else if ("apk".contains(fileFormat)) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else if (fileType.equals(PICTURE_FILE_TYPE)) {
                intent.setDataAndType(uri, "image/*");
            } else if ("txt".equals(fileFormat)) {
                intent.setDataAndType(uri, "text/plain");
            } else {
                intent.setDataAndType(uri, "text/html");
            }
        }
        // startActivity throws ActivityNotFoundException when no installed app handles the chosen
        // type.
        context.startActivity(intent); // 自定义打开

    }

    /**
     * 显示不同图片对应得几种文件
     *
     * @param imageView
     * @param type
     * @param context
     */
    public static void showFileImage(ImageView imageView, String type, Context context) {

        // Set once the format is found in any category; only then is a per-format icon tried.
        boolean successFind = false;
        String[] fileTypes = context.getResources().getStringArray(R.array.fileFormat);// 从数组中循环出一级key
        for (String fileType : fileTypes) {
            int fileTypeKey = context.getResources().getIdentifier(fileType, "array", SeuUtil.SUDY_TAG);
            String[] arrFileTypes = context.getResources().getStringArray(fileTypeKey);// 从数组中循环出单个的类型

            for (String str : arrFileTypes) {
                if (str.equals(type)) {
                    // The icon is looked up by name, e.g. format pdf looks for drawable icon_pdf
                    // in the SUDY_TAG package; when decoding gives null, icon_unknown is shown
                    // instead.
                    int iconKey = context.getResources().getIdentifier("icon_" + str, "drawable", SeuUtil.SUDY_TAG);
                    Bitmap imageBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), iconKey);
                    if (imageBitmap != null) {
                        imageView.setImageBitmap(imageBitmap);
                    } else {
                        imageView.setImageResource(R.drawable.icon_unknown);
                    }
                    successFind = true;
                    // break stops only the inner loop; later categories are still scanned and can
                    // set the image again.
                    break;
                }
            }
        }
        // 没有就显示为unknow图片
        if (!successFind) {
            imageView.setImageResource(R.drawable.icon_unknown);
        }
    }

    /**
     * Each constant is the byte threshold for one step up in changeBtoKb: SIZE_BT (1024) starts
     * KB, SIZE_KB starts MB, SIZE_MB starts GB and SIZE_GB starts TB.
     */
    public static final long SIZE_BT = 1024L; // 1024
    public static final long SIZE_KB = SIZE_BT * SIZE_BT; // 1048576
    public static final long SIZE_MB = SIZE_KB * SIZE_BT; // 1073741824
    public static final long SIZE_GB = SIZE_MB * SIZE_BT; // 1099511627776
    public static final long SIZE_TB = SIZE_GB * SIZE_BT; // 1125899906842624
    /**
     * Decimal places kept for the GB and TB results.
     */
    public static final int SACLE = 2;// 保留2位小数

    /**
     * 文件大小字节转换成 B、KB、MB、GB、TB
     *
     * @param size
     * @return
     */
    public static String changeBtoKb(long size) {
        // Below 1024 the raw count is shown, e.g. 512 gives 512B. The KB and MB branches use
        // String.format with two decimals, e.g. 1536 / 1024 gives 1.50KB; String.format follows
        // the default locale, so the decimal mark can be a comma.
        if (size >= 0 && size < SIZE_BT) {
            return size + "B";
        } else if (size >= SIZE_BT && size < SIZE_KB) {
            return String.format("%.2f", size / (SIZE_BT * 1.)) + "KB";
        } else if (size >= SIZE_KB && size < SIZE_MB) {
            return String.format("%.2f", size / (SIZE_KB * 1.)) + "MB";
        } else if (size >= SIZE_MB && size < SIZE_GB) {
            // GB and TB go through BigDecimal with HALF_UP rounding to SACLE places, e.g.
            // 1610612736 / 1073741824 gives 1.50GB.
            BigDecimal b1 = new BigDecimal(Double.valueOf(size + "").toString());
            BigDecimal b2 = new BigDecimal(Double.valueOf(SIZE_MB + "").toString());
            b2 = b1.divide(b2, SACLE, BigDecimal.ROUND_HALF_UP);
            return b2.toString() + "GB";
        } else {
            // Every size from SIZE_GB up is shown in TB, as there is no larger unit, e.g.
            // 2199023255552 gives 2.00TB.
            BigDecimal b1 = new BigDecimal(Double.valueOf(size + "").toString());
            BigDecimal b2 = new BigDecimal(Double.valueOf(SIZE_GB + "").toString());
            b2 = b1.divide(b2, SACLE, BigDecimal.ROUND_HALF_UP);
            return b2.toString() + "TB";
        }

    }

    /**
     * 获得文件后缀名
     *
     * @param file
     * @return
     */
    public static String getPostFix(File file) {
        // Returns the text after the last dot, or empty when there is no dot or the last dot is
        // the first character; e.g. a.tar.gz gives gz, .nomedia gives empty, and a name ending in
        // a dot also gives empty.
        StringBuilder sb = new StringBuilder();
        String fileName = file.getName();
        if ((fileName.lastIndexOf(".") != -1) && (fileName.lastIndexOf(".") != 0)) {
            sb.append(fileName.substring(fileName.lastIndexOf(".") + 1));
        }
        return sb.toString();
    }

    /**
     * Same rule applied to a plain string; with a full path, a dot in a folder name is used when
     * the file name has none, e.g. dir.v2/readme gives v2/readme.
     */
    public static String getPostFix(String fileName) {
        StringBuilder sb = new StringBuilder();
        if ((fileName.lastIndexOf(".") != -1) && (fileName.lastIndexOf(".") != 0)) {
            sb.append(fileName.substring(fileName.lastIndexOf(".") + 1));
        }
        return sb.toString();
    }

    /**
     * 创建目录，如果有父目录一同创建
     *
     * @param file
     */
    public static void createDir(File file) {
        // Recurses up to the first existing ancestor and creates each level on the way back down;
        // nothing is returned, so a caller must check exists() to know whether creation worked.
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                createDir(file.getParentFile());
            }
            file.mkdir();
        }
    }

    /**
     * 文件读取操作
     *
     * @param file
     * @return
     */
    public static String read(File file) {
        // Decodes as UTF-8 and appends a newline after every line, so non-empty output always ends
        // with "\n" even if the file did not. On a missing file or a read error the error is
        // logged and whatever was read so far is returned, which is empty in the missing case.
        StringBuffer sb = new StringBuffer();
        try {
            String encoding = "UTF-8";
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), encoding));
            String lineTxt = null;
            while ((lineTxt = br.readLine()) != null) {
                sb.append(lineTxt + "\n");
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (IOException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return sb.toString();
    }

    /**
     * 文件复制操作
     */
    public static void copyFile(File source, File target) throws IOException {
        // Copies in 5120-byte chunks; FileOutputStream creates the target or truncates an existing
        // one. Errors go to the caller, and the streams are closed in finally.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(source));
            bos = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buf = new byte[5120];
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * 获得某个文件夹的路径
     *
     * @param dirName
     * @return
     */
    public static String getDirectory(String dirName) {
        File f;
        // Same root choice as ExtraStore, but resolved on every call rather than read from
        // EXTERNALS_STORAGE; mkdirs also creates missing parents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            f = new File(SeuMobileUtil.getContext().getExternalFilesDir("").getAbsolutePath()
                    + File.separator
                    + dirName);
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + dirName);
        }
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * 获取文件后缀名
     *
     * @param filePath
     * @return
     */
    public static String getFileExtension(String filePath) {
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole path, e.g. readme
        // gives readme, unlike getPostFix which returns empty; a null path is caught and yields
        // empty.
        String extension = "";
        try {
            extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }

    /**
     * 打开apk更新文件
     *
     * @param context
     * @param file
     */
    public static void openApk(Context context, File file) {
        PreferenceUtil.getInstance(context).clearPersistUpdate();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Same content-URI rule as in openFile from API 24.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(SeuMobileUtil.getContext(),
                    SeuMobileUtil.getContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        // Runs as soon as startActivity returns, which is when the installer is requested, not
        // when installation ends.
        AppCollectUtil.cancleDialogPress();
        AppCollectUtil.isOpening = false;
    }

}
