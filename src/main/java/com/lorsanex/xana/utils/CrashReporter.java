/*
 * Records an uncaught exception as a plain-text report (app and device details from Tool, the
 * crashing thread's name, id and state, then the stack trace) and writes it to one log file,
 * replacing any earlier report. After writing, the crash goes to the registered CrashListener if
 * there is one, otherwise to the default handler that was in place when this reporter was
 * constructed. The log lives in the external cache directory, or in a private "log" directory when
 * that is unavailable. getCrashLog, getCrashLogFile and clearCrashLog all work on that same file.
 */
package com.lorsanex.xana.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 捕捉异常日志类
 * 可通过实现CrashListener来获取捕捉到的异常
 */

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    //错误日志回调，不需要则不设置
    private CrashListener onCrashListener;
    /**
     * Kept so the Tool queries for version, operator and IMEI can run at crash time.
     */
    private Context mContext;
    //创建了一个默认的时间格式。
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    //崩溃日志文件
    private File file;
    //系统默认的异常处理，没有设置回调时交给它结束进程
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 设置保存错误日志路径
     *
     * @param context
     */
    public CrashReporter(Context context) {
        mContext = context;
        // Captured once here, so construct this reporter before installing it as the default
        // handler; otherwise it would capture itself or a later handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // getExternalCacheDir returns null when external storage is unavailable, so the log then
        // goes into the app's private "log" directory instead.
        if ((file = context.getExternalCacheDir()) == null){
            file = new File(context.getDir("log", Context.MODE_PRIVATE), "crashlog.xml");
        } else {
            file = new File(file, "crashlog.xml");
        }
    }

    /**
     * 捕获未捕获的异常
     */
    @SuppressWarnings("deprecation")
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringBuilder infoString = new StringBuilder();
        ByteArrayOutputStream baos = null;
        PrintStream printStream = null;

        // Each header line is a label followed by a Tool value and a newline; the stack trace
        // comes after these lines.
        infoString.append("APP版本号：" + Tool.getVerCode(mContext) + "\n");
        infoString.append("APP版本名：" + Tool.getAPPVersion(mContext) + "\n");
        infoString.append("手机型号：" + Tool.getMOBILE_MODEL() + "\n");
        infoString.append("系统版本：" + Tool.getSYSTEM() + "\n");
        infoString.append("手机厂商：" + Tool.getManufacturer() + "\n");
        infoString.append("运营商：" + Tool.getOperator(mContext) + "\n");
        infoString.append("IMEI：" + Tool.getIMEI(mContext) + "\n");
        infoString.append("日期："+format.format(new Date(System.currentTimeMillis()))+"\n");
        long threadId = thread.getId();
        infoString.append("ThreadInfo : Thread.getName()=" + thread.getName()+ " id="+ threadId + " state=" + thread.getState()+ "\n");
        try {
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            // The trace is printed into an in-memory buffer so it can be appended to the same
            // report text; new String decodes it with the platform default charset.
            ex.printStackTrace(printStream);
            byte[] data = baos.toByteArray();
            infoString.append(new String(data));
        } catch (Exception fe) {
        } finally{
            try {
                if(printStream != null){
                    printStream.close();
                }
                if(baos != null){
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String log = infoString.toString();
        // The log is written before any handler runs, so it is on disk even if the listener or the
        // default handler ends the process.
        writeCrashLog(log);
        // A listener replaces the default handler rather than adding to it: once one is set,
        // mDefaultHandler is never called for this crash.
        if (onCrashListener != null) {
            onCrashListener.onCrash(log, thread, ex);
        } else if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }

    }

    /**
     * Overwrites the log with info. An existing file is deleted and recreated, and parent
     * directories are created only when the file is missing. Any failure is printed and swallowed,
     * so crash handling continues.
     */
    private void writeCrashLog(String info) {
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            }else{
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(info.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取错误日志
     *
     * @return
     */
    public String getCrashLog() {
        String CrashLog = "";
        FileInputStream fis = null;
        try {
            if (file.exists()) {
                // The whole file is read with a single read into a buffer sized from
                // file.length(). The method returns "" when the file is absent or reading throws.
                byte[] data = new byte[(int) file.length()];
                fis = new FileInputStream(file);
                fis.read(data);
                CrashLog = new String(data);
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return CrashLog;
    }

    /**
     * 获取错误日志文件
     *
     * @return
     */
    public File getCrashLogFile() {
        return file;
    }

    /**
     * 清除异常日志
     */
    public void clearCrashLog() {
        // Only deletes the file; the next crash recreates it, along with any missing directories.
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passing null restores forwarding of crashes to the captured default handler.
     */
    public void setOnCrashListener(CrashListener crashListener) {
        onCrashListener = crashListener;
    }

    /**
     * 异常捕获回调接口
     */
    public static interface CrashListener {
        /**
         * 捕获到异常时回调
         *
         * @param CrashLog 异常日志
         * @param t
         * @param e
         */
        void onCrash(String CrashLog, Thread t, Throwable e);
    }

}
