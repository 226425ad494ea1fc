/*
 * Writes tagged messages to Android logcat and appends them to dated text files under a fixed
 * sdcard directory. Every public w, e, d, i and v overload funnels into log. log picks a Log
 * method by comparing the message level with MYLOG_TYPE, then calls writeLogtoFile when
 * MYLOG_WRITE_TO_FILE is set. All settings are static and shared by the whole process, and delFile
 * removes the file dated SDCARD_LOG_FILE_SAVE_DAYS days back.
 */
package com.wellebex.obmbaidu.log;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SdkLog {
    public SdkLog(){

    }

    public Context context;

    private static Boolean MYLOG_SWITCH = true;			// 日志文件总开关
    /**
     * Copied from MYLOG_SWITCH once at class load, so changing MYLOG_SWITCH later does not change
     * this value.
     */
    private static Boolean MYLOG_WRITE_TO_FILE = MYLOG_SWITCH;// 日志写入文件开关
    private static char MYLOG_TYPE = 'v';// 输入日志类型，v代表输出所有信息,w:warn,d
    private static String MYLOG_PATH_SDCARD_DIR = "/sdcard/hundsunsdk/log";// 日志文件在sdcard中的路径
    /**
     * With 0, getDateBefore returns today, so delFile targets the current day's file.
     */
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 0;// sd卡中日志文件的最多保存天数
    private static String MYLOGFILEName = "Baidu.txt";// 本类输出的日志文件名称
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日志的输出格式
    /**
     * Gives the yyyy-MM-dd prefix of each file name, so a day's file is that date followed by
     * Baidu.txt.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式

    public static void w(String tag, Object msg) { // 警告信息
        // The Object overloads call toString, so a null msg throws a NullPointerException before
        // anything is logged.
        SdkLog.log(tag, msg.toString(), 'w');
    }

    public static void e(String tag, Object msg) { // 错误信息
        SdkLog.log(tag, msg.toString(), 'e');
    }

    public static void d(String tag, Object msg) {//调试信息
        SdkLog.log(tag, msg.toString(), 'd');
    }

    public static void i(String tag, Object msg) {
        SdkLog.log(tag, msg.toString(), 'i');
    }

    public static void v(String tag, Object msg) {
        SdkLog.log(tag, msg.toString(), 'v');
    }

    public static void w(String tag, String text) {
        SdkLog.log(tag, text, 'w');
    }

    public static void e(String tag, String text) {
        SdkLog.log(tag, text, 'e');
    }

    public static void d(String tag, String text) {
        SdkLog.log(tag, text, 'd');
    }

    public static void i(String tag, String text) {
        SdkLog.log(tag, text, 'i');
    }

    public static void v(String tag, String text) {
        SdkLog.log(tag, text, 'v');
    }
    /**
     * 根据tag, msg和等级，输出日志
     * @param tag
     * @param msg
     * @param level
     */
    private static void log(String tag, String msg, char level) {
        if (MYLOG_SWITCH) {
            // A level reaches its own Log method only when MYLOG_TYPE matches it or is 'v', and
            // 'i' passes for 'd' or 'v'. A level that fails its check falls to Log.v, so with
            // MYLOG_TYPE 'w' an 'e' message still appears, as verbose.
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) { // 输出错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.d(tag, msg);
            } else if('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)){
                Log.i(tag,msg);
            }else{
                Log.v(tag, msg);
            }
            // File output ignores the MYLOG_TYPE filter: every message is written while both
            // switches are on.
            if (MYLOG_WRITE_TO_FILE)
                writeLogtoFile(String.valueOf(level), tag, msg);
        }
    }
    /**
     * 删除制定的日志文件
     */
    public static void delFile() {// 删除日志文件
        String needDelFile = logfile.format(getDateBefore());
        File file = new File(MYLOG_PATH_SDCARD_DIR);
        File target = new File(file, needDelFile + MYLOGFILEName);
        if (target.exists()) {
            target.delete();
        }
    }
/**
 * 得到几天前的时间

 */
private static Date getDateBefore() {

    Date date = new Date();

    Calendar now = Calendar.getInstance();

    now.setTime(date);

    // Calendar rolls a day below 1 into the previous month, so subtracting days across a month
    // boundary still yields a valid date.
    now.set(Calendar.DATE, now.get(Calendar.DATE)
            - SDCARD_LOG_FILE_SAVE_DAYS);

    return now.getTime();

}

    /**
     * 将输出的日志写入文件
     * @param mylogtype
     * @param tag
     * @param text
     */
    private static void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
        Date nowtime = new Date();
        String needWriteFile = logfile.format(nowtime);
        String needWriteMessage = myLogSdf.format(nowtime) + "    "
                + mylogtype + "    " + tag + "    " + text;

        File dirsFile = new File(MYLOG_PATH_SDCARD_DIR);
        if (!dirsFile.exists()) {
            dirsFile.mkdirs();
        }
        File target = new File(dirsFile.toString(), needWriteFile
                + MYLOGFILEName);
        if (!target.exists()) {
            try {
                // A failed creation is ignored; the FileWriter below then creates the file itself
                // or throws an IOException that is printed.
                target.createNewFile();
            } catch (Exception e) { }
        }
        try {
            // Append mode keeps earlier lines, and closing after each write leaves nothing
            // buffered, so every call adds exactly one line.
            FileWriter fileWriter = new FileWriter(target, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
