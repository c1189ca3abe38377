/*
 * Routes log messages to two outputs, each controlled by a flag read from CustomizeApplication:
 * Android Logcat when isDebug() is true, and a per-day text file when isLogCat() is true. Each
 * overload formats its arguments twice, with getFormatMsg building the Logcat text and
 * getFormatMsgLog adding a timestamp for the file line. fileUils then appends that line under
 * baseDir in a folder named after the current day. dirPath, listLinkedFiles and refreshFileList
 * let callers find those day folders and the files inside them.
 */
package com.app.lib.utils;

import android.util.Log;

import com.app.lib.CustomizeApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class LogUtils {
    /**
     * Relative folder passed to Tools.sapi_GetStoragePath; each day's log folder is created
     * beneath it.
     */
    public static String baseDir = "log";
    /**
     * Timestamp written inside the square brackets at the start of each file line.
     */
    public static SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Day part of the folder name, so all messages of one calendar day share a folder; dirPath
     * uses it to rebuild the names of past folders.
     */
    public static SimpleDateFormat dayFormatter = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static SimpleDateFormat fileTimeFormatter = new SimpleDateFormat(
            "yyyy-MM-dd_HH-mm-ss");
    public static boolean isSendSocket;

    public static boolean isDebug() {
        return CustomizeApplication.getInstance().isDebug();
    }

    public static boolean isLogCat() {
        return CustomizeApplication.getInstance().isLogCat();
    }

    /**
     * Logcat and file output are independent, so a message can go to either, both or neither
     * depending on the two flags, and a null message goes nowhere.
     */
    public static void i(String tag, String msg) {
        if (isDebug() && msg != null) {
            Log.i(tag, msg);
        }
        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    /**
     * When msg is null and debug is on, Log.i still runs with an empty string, because
     * getFormatMsg returns "" for a null array; the file branch is skipped for null.
     */
    public static void i(String tag, Object... msg) {
        if (isDebug()) {
            Log.i(tag, getFormatMsg(msg));
        }
        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug() && msg != null) {
            Log.d(tag, msg);
        }
        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    public static void d(String tag, Object... msg) {
        if (isDebug()) {
            Log.d(tag, getFormatMsg(msg));
        }

        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug() && msg != null) {
            Log.e(tag, msg);
        }
        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    public static void e(String tag, Object... msg) {
        if (isDebug()) {
            Log.e(tag, getFormatMsg(msg));
        }
        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    /**
     * Uses the fixed tag "debug"; a call with a single String resolves here, not to the varargs
     * overloads.
     */
    public static void d(String msg) {
        if (isDebug() && msg != null) {
            Log.d("debug", msg);
        }
        if (isLogCat()&& msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    /**
     * Writes to the file whatever isDebug() and isLogCat() return, and never to Logcat.
     */
    public static void f(String TAG, Object... msg) {

        if (msg != null) {
            fileUils(getFormatMsgLog(msg));
        }
    }

    /**
     * Inserted between "LogCat" and ".txt"; with the empty default, every message of a day lands
     * in LogCat.txt.
     */
    public static String filename = "";

    /**
     * Reopens the file in append mode on every call and closes it after one line, so nothing is
     * held open between messages. I/O failures are only printed, never thrown to the caller, and
     * an empty msg still appends a bare newline.
     */
    public static void fileUils(String msg) {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dirName = dayFormatter.format(curDate) + "-LogCat";
        String tempDir = Tools.sapi_GetStoragePath(
                CustomizeApplication.getInstance().getApplicationContext(), baseDir
                        + "/" + dirName);
        File file = new File(tempDir, "LogCat" + filename + ".txt");// 指定文件名及路径
        // mkdirs on the parent creates the day folder the first time a message is written that
        // day.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(file, true); // 构造存到文件的流
            OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(msg + '\n');
            bw.close();
            osw.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null elements are skipped, but the separator is chosen by index, so {"a", null} gives "a,
     * " with the separator kept after "a".
     */
    public static String getFormatMsg(Object msg[]) {
        StringBuilder sb = new StringBuilder();
        if (msg == null || msg.length == 0)
            return "";
        for (int i = 0; i < msg.length; i++) {
            if (msg[i] == null) {
                continue;
            }
            sb.append(msg[i]);
            if (i < msg.length - 1)
                sb.append(",   ");
        }
        return sb.toString();
    }

    /**
     * Example: {"a", 1} gives "[time]  a 1 ;", where every element but the last is followed by a
     * space and the last by " ;". A null or empty array returns "" with no timestamp.
     */
    public static String getFormatMsgLog(Object msg[]) {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        if (msg == null || msg.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();

        sb.append("[" + date + "]  ");
        for (int i = 0; i < msg.length; i++) {
            if (msg[i] == null) {
                continue;
            }
            sb.append(msg[i]);
            if (i < msg.length - 1)
                sb.append(" ");
            else
                sb.append(" ;");
        }
        return sb.toString();
    }

    /**
     * Uses the same bracketed timestamp prefix as the array form, but the semicolon follows the
     * text directly, e.g. "[time]  ok;".
     */
    public static String getFormatMsgLog(String msg) {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String date = formatter.format(curDate);
        if (msg == null || msg.length() == 0)
            return "";
        return "[" + date + "]  " + msg + ";";
    }

    /**
     * type counts days back from now: 0 gives today's folder and 1 gives yesterday's. The 24L
     * literal makes the product long, so large day counts do not overflow int milliseconds.
     */
    public static String dirPath(int type) {
        Date curDate = new Date(System.currentTimeMillis() - type * 24L * 1000
                * 60 * 60);// 往前推 type 天
        String dirName = dayFormatter.format(curDate) + "-LogCat";
        return Tools.sapi_GetStoragePath(
                CustomizeApplication.getInstance().getApplicationContext(), baseDir
                        + "/" + dirName);
    }

    /**
     * Looks only at direct children, skips directories and matches the suffix "." + type, so type
     * "txt" matches LogCat.txt. Returns an empty list when strPath cannot be listed.
     */
    public static LinkedList<File> listLinkedFiles(String strPath, String type) {
        LinkedList<File> list = new LinkedList<File>();
        File dir = new File(strPath);
        File[] file = dir.listFiles();
        if (file == null)
            return list;
        for (int i = 0; i < file.length; i++) {
            if (file[i].isDirectory())
                continue;
            else if (file[i].getName().endsWith("." + type))
                list.add(file[i]);
        }
        return list;
    }

    public static ArrayList<File> listFiles(String strPath) {
        return refreshFileList(strPath);
    }

    /**
     * Recurses into subdirectories and collects files whose lower-cased name ends in "zip", with
     * no dot required. Returns null, not an empty list, when the top-level path cannot be listed,
     * while a subfolder that cannot be listed is simply skipped.
     */
    public static ArrayList<File> refreshFileList(String strPath) {
        ArrayList<File> filelist = new ArrayList<File>();
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        if (files == null) {
            filelist = null;
        } else {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    ArrayList<File> sub = refreshFileList(files[i].getAbsolutePath());
                    if (sub != null)
                        filelist.addAll(sub);
                } else {
                    if (files[i].getName().toLowerCase().endsWith("zip"))
                        filelist.add(files[i]);
                }
            }
        }
        return filelist;
    }

}
