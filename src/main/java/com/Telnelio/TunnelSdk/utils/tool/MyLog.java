/*
 * Sends SDK log messages to Android logcat and, while MYLOG_WRITE_TO_FILE is true, appends each
 * one to a per-day text file in an EnSDK folder on external storage. The public d, e, i, v and w
 * methods all funnel into log(), which picks a logcat call and then calls writeLogtoFile(). When a
 * new day's file is created, removeFileByTime() lists the folder oldest first and deletes older
 * files.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyLog {
    /**
     * Public and non-final, so callers can turn all logging, both logcat and file, on or off at
     * runtime.
     */
    public static  Boolean MYLOG_SWITCH = true;
    private static  Boolean MYLOG_WRITE_TO_FILE = true;
    /**
     * With 'v', every level passes its type check in log(); any other value narrows which levels
     * reach their matching Log call.
     */
    private static char MYLOG_TYPE = 'v';
    /**
     * Used both as an age limit in whole days and as the number of newest files kept; see
     * removeFileByTime().
     */
    private static long SDCARD_LOG_FILE_SAVE_DAYS = 2;
    private static String MYLOGFILEName = "Log.txt";
    private static  SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat logfile=new SimpleDateFormat("yyyy-MM-dd");
    private static String filenameTemp = Environment.getExternalStorageDirectory().getPath()+"/EnSDK";
    private static String error = "[error]-----";
    private static  String  info="[info]-----";
    /**
     * The Object overloads call msg.toString(), so a null msg throws NullPointerException before
     * anything is logged.
     */
    public static void d(String tag, Object msg) {
        log(tag, msg.toString(), 'd');
    }

    public static void d(String tag, String msg) {
        log(tag, msg, 'd');
    }

    /**
     * 删除
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Recurses into directories so their contents go before the directory itself, since
        // File.delete() removes only empty directories.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                deleteFile(f);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    public static void e(String tag, Object msg) { // 错误信息
        log(tag, error+msg.toString(), 'e');
    }

    public static void e(String tag, String msg) {
        log(tag, msg, 'e');
    }

    //进行文件的排序
    public static void fileSortByTime(List<File> fileList){
        // Orders by lastModified ascending, so the oldest file comes first and the newest last;
        // removeFileByTime() relies on that order.
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File o1, File o2) {
                if (o1.lastModified() < o2.lastModified()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * 获取目录下所有文件
     *
     * @param path 路径
     * @return
     */
    public static List<File> getDirAllFile(File path) {
        //如果是文件夹的话
        List<File> fileList = new ArrayList<>();
        // listFiles() returns null when path is not a readable directory, and that case yields an
        // empty list.
        File[] files = path.listFiles();
            if (files == null) {
                return fileList;
            }else {
                for (File f : files) {
                    fileList.add(f);
                }
                //对文件进行排序
                fileSortByTime(fileList);
            }

        return fileList;
    }

    public static void i(String tag, Object msg) { // 信息
        log(tag, msg.toString(), 'i');
    }

    public static void i(String tag, String msg) {
        log(tag, msg, 'i');
    }

    /**
     * Nothing happens when MYLOG_SWITCH is false; otherwise, whichever branch ran, the message
     * also goes to the file when MYLOG_WRITE_TO_FILE is true.
     */
    private static void log(String tag, String msg, char level) {
        if (MYLOG_SWITCH) {
            if ('e' == level && ('e' == MYLOG_TYPE || MYLOG_TYPE == 'v')) { // 输出错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || MYLOG_TYPE == 'v')) {
            } else if ('d' == level && ('d' == MYLOG_TYPE || MYLOG_TYPE == 'v')) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == MYLOG_TYPE || MYLOG_TYPE == 'v')) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            if (MYLOG_WRITE_TO_FILE)
                writeLogtoFile(String.valueOf(level), tag, msg);
        }
    }

    //进行文件的删除
    static String removeFile="removeFile";
    /**
     * @param dirPath 日志存放的文件夹目录
     */
    public static void removeFileByTime(String dirPath) {

        List<File> needRemoveFileList = getDirAllFile(new File(dirPath));
        //数组的长度
        if (needRemoveFileList.size() >0) {
            //如果需要的话遍历当前文件夹获取文件的创建时间

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date(System.currentTimeMillis());//获取当前时间

            try{
                // Formatting and re-parsing with the date-only pattern truncates now to midnight,
                // so the differences below count whole calendar days.
                now = formatter.parse(formatter.format(new Date(System.currentTimeMillis())));
            }catch (Exception  e){
                i(MyLog.removeFile, "dataformat exeption e " + e.toString());
            }

            for (File f : needRemoveFileList) {
                i(MyLog.removeFile, "getNeedRemoveFile  dirPath = " + f.getName());

                try {
                    Date data1 = formatter.parse(formatter.format(new Date(f.lastModified())));
                    long days= (now.getTime()-data1.getTime())/(1000 * 60 * 60 * 24);
                    // Deletes a file more than SDCARD_LOG_FILE_SAVE_DAYS days old or not among the
                    // two newest: with five files sorted oldest first, size minus index gives 5,
                    // 4, 3, 2, 1, so indexes 0 to 2 go.
                    if((SDCARD_LOG_FILE_SAVE_DAYS<days) || (SDCARD_LOG_FILE_SAVE_DAYS<needRemoveFileList.size()-needRemoveFileList.indexOf(f))){
                        deleteFile(f);
                    }
                }catch (Exception e){
                    i(MyLog.removeFile,"dataformat exeption e "+e.toString());
                }
            }
        }else {

            i(MyLog.removeFile, "getNeedRemoveFile  dirPath = 文件夹为空");
        }
    }
    public static void v(String tag, Object msg) { //
        log(tag, info+msg.toString(), 'v');
    }

    public static void v(String tag, String msg) {
        log(tag, msg, 'i');
    }

    public static void w(String tag, Object msg) { // 警告信息
        log(tag, msg.toString(), 'w');
    }

    public static void w(String tag, String msg) {
        log(tag, msg, 'w');
    }

    /**
     * 打开日志文件并写入日志
     **/
    private static void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
        Date nowtime = new Date();
        // The date-only prefix gives one file per calendar day, named by the yyyy-MM-dd date
        // followed by Log.txt.
        String needWriteFiel = logfile.format(nowtime);
        String needWriteMessage = myLogSdf.format(nowtime) + "    " + mylogtype + "    " + tag + "    " + text;
        File fileDir = new File(filenameTemp);
        if (!fileDir.exists()) {
            try {
                fileDir.mkdirs();
            } catch (Exception e) {
            }
        }
        File file = new File(filenameTemp , needWriteFiel + MYLOGFILEName);
        // Cleanup runs only when today's file is first created, and after it exists, so the new
        // file counts as newest and is kept.
        if (!file.exists()) {
            try {
                file.createNewFile();
                //在此进行删除操作
                removeFileByTime(filenameTemp);
            } catch (Exception e) {

            }
        }
        //true表示以追加方式写，防止重写覆盖之前日志内容
        try {
            // Opens in append mode for each message and closes right after; write errors are
            // ignored and never reach the caller.
            FileWriter filerWriter = new FileWriter(file, true);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
        }
    }

}
