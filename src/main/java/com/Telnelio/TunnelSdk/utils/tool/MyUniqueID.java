/*
 * Static logging helper. Each e, d, i, w or v call goes through log, which picks an
 * android.util.Log method from the message level and MYLOG_TYPE. When MYLOG_WRITE_TO_FILE is set,
 * log then hands the text to writeLogtoFile under EnSDK on external storage. The Object overloads
 * of e and v prefix fixed markers, while the String overloads pass the text unchanged.
 * getDirAllFile and fileSortByTime list a directory's entries oldest first.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyUniqueID {
    /**
     * log checks this first, so turning it off suppresses both console and file output.
     */
    public static Boolean MYLOG_SWITCH = true; // 日志文件总开关
    private static Boolean MYLOG_WRITE_TO_FILE = true;// 日志写入文件开关
    /**
     * Compared in log against each message's level; see the branch rules there.
     */
    private static char MYLOG_TYPE = 'v';// 输入日志类型，w代表只输出告警信息等，v代表输出所有信息
    private static long SDCARD_LOG_FILE_SAVE_DAYS = 2;// sd卡中日志文件的最多保存天数
    private static String MYLOGFILEName = "Log.txt";// 本类输出的日志文件名称
    /**
     * Computed once, when the class loads.
     */
    private static String filenameTemp = Environment.getExternalStorageDirectory().getPath() + "/EnSDK";
    private static String error = "[error]-----";
    private static String info = "[info]-----";
    public static String response = "response:-----";
    public static String request = "request:-----";

    /**
     * 错误信息
     *
     * @param info:想要输出的信息
     **/
    public static void e(String Tag, Object info) {// 错误信息
        // 这里使用自己封装的log函数，可以替换为系统的log方法，也可以加上自己的处理。比方说：查看日志详细信息，比方说：速度，内存啊
        log(Tag, error +info.toString(), 'e');
    }

    /**
     * 错误信息
     *
     * @param info:想要输出的信息
     **/
    public static void e(String Tag, String info) {// 错误信息
        log(Tag, info, 'e');
    }

    /**
     * 调试信息
     *
     * @param info:想要输出的信息
     **/
    public static void d(String Tag, Object info) {// 调试信息
        // info.toString() throws NullPointerException for a null argument, as in every Object
        // overload.
        log(Tag, info.toString(), 'd');
    }

    /**
     * 调试信息
     *
     * @param info:想要输出的信息
     **/
    public static void d(String Tag, String info) {// 调试信息
        log(Tag, info, 'd');
    }

    /**
     * 提示信息
     *
     * @param info:想要输出的信息
     **/
    public static void i(String Tag, Object info) {
        log(Tag, info.toString(), 'i');
    }

    /**
     * 提示信息
     *
     * @param info:想要输出的信息
     **/
    public static void i(String Tag, String info) {//
        log(Tag, info, 'i');
    }

    /**
     * 警告信息
     *
     * @param info:想要输出的信息
     **/
    public static void w(String Tag, Object info) {
        log(Tag, info.toString(), 'w');
    }

    /**
     * 警告信息
     *
     * @param info:想要输出的信息
     **/
    public static void w(String Tag, String info) {
        log(Tag, info, 'w');
    }

    /**
     * 详细信息
     *
     * @param info:想要输出的信息
     **/
    public static void v(String Tag, Object info) {
            log(Tag, MyUniqueID.info + info.toString(), 'v');
    }

    /**
     * 详细信息
     *
     * @param info:想要输出的信息
     **/
    public static void v(String Tag, String info) {
        log(Tag, info, 'v');
    }

    /**
     * 根据tag, msg和等级，输出日志
     *
     * @param tag: 输入TAG
     * @param msg：内容
     * @param level：类别
     */
    private static void log(String tag, String msg, char level) {
        if (MYLOG_SWITCH) {
            // With the default type 'v', e, d and i go to the matching Log method, v falls to the
            // last branch, and w prints nothing. A level the type does not admit, e.g. 'd' when
            // the type is 'w', also reaches the last branch and is printed with Log.v rather than
            // dropped.
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) { // 输出错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                // 警告信息不输出到控制台
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            if (MYLOG_WRITE_TO_FILE) {
                // File output does not depend on MYLOG_TYPE, so every level reaches it, w
                // included.
                writeLogtoFile(String.valueOf(level), tag, msg);
            }
        }
    }

    /**
     * 新建日志文件并写入日志，文件已存在时不再写入
     **/
    private static void writeLogtoFile(String mylogtype, String tag, String text) {
        //判断文件夹存不存在
        File f=new File(filenameTemp);
        if (!f.exists()){
            //不存在,创建
            try {
                f.mkdirs();
            }catch (Exception e){
            }
        }

        // Only the text is written; the level and tag passed in are not used.
        File myLogFile = new File(filenameTemp, "UniqueID" + MYLOGFILEName);
        // Writing happens only in the call that creates the file. The file therefore holds just
        // the first message logged while it was absent, and later calls find it and write nothing.
        if (!myLogFile.exists()) {
            try {
                myLogFile.createNewFile();
                try {
                    // Errors here and in creating the file or directory are ignored, so file
                    // output never throws to the caller.
                    FileWriter filerWriter = new FileWriter(myLogFile, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                    BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                    bufWriter.write(text);
                    bufWriter.newLine();
                    bufWriter.close();
                    filerWriter.close();
                } catch (IOException e) {
                }
            } catch (Exception e) {
            }
        }
    }
    //移除文件的TAG
    static String removeFile ="removeFile";

    public static void fileSortByTime(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Ascending by lastModified, so the oldest file comes first.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff < 0) {
                    return -1;
                } else {
                    return 1;
                }

            }
        });
    }

    public static List<File> getDirAllFile(File dirFilePath) {
        // listFiles gives null when the path is not a readable directory, which yields an empty
        // list here.
        File[] files = dirFilePath.listFiles();
        List<File> fileList = new ArrayList<>();
        if (files == null) {
            return fileList;
        }

        // Only direct entries are listed, with subdirectories included as entries and no
        // recursion.
        for (File file : files) {
            fileList.add(file);

        }
        fileSortByTime(fileList);
        return fileList;
    }
}
