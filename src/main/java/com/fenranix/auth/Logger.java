/*
 * Writes messages to the Android log under one fixed tag, each prefixed with the name of the
 * method that called showLog. An on/off switch and a maximum level filter them. Lower level
 * numbers are more severe, and the default VERBOSE lets all four levels through.
 */
package com.fenranix.auth;

import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Logger {
    private boolean isEnable = true;
    private int logLevel = LogLevel.VERBOSE;
    /**
     * TAG标识
     */
    private static final String TAG = "SuperSDK";

    /**
     * 是否开启日志
     *
     * @param logEnable 是否开启日志
     */
    public void setLogEnable(boolean logEnable) {
        isEnable = logEnable;
    }

    public boolean isLogEnable() {
        return isEnable;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public void showLog(int level, String msg) {
        // Prints only levels at or below the limit. With setLogLevel(INFO), ERROR (0) and INFO (1)
        // print and DEBUG (2) is dropped. Values outside the four constants that pass the check
        // print as VERBOSE.
        if (isEnable && level <= logLevel) {
            switch (level) {
                case LogLevel.ERROR:
                    Log.println(Log.ERROR, TAG, getMethodName() + msg);
                    break;
                case LogLevel.INFO:
                    Log.println(Log.INFO, TAG, getMethodName() + msg);
                    break;
                case LogLevel.DEBUG:
                    Log.println(Log.DEBUG, TAG, getMethodName() + msg);
                    break;
                case LogLevel.VERBOSE:
                    Log.println(Log.VERBOSE, TAG, getMethodName() + msg);
                    break;
                default:
                    Log.println(Log.VERBOSE, TAG, getMethodName() + msg);
                    break;
            }

        }
    }

    /**
     * 获取当前调用的方法名,例如: <BR>
     * (main) : test message
     *
     * @return String
     */
    private static String getMethodName() {
        // Index 4 steps past the stack-walk frames, getMethodName and showLog to reach showLog's
        // caller. It only holds while this is reached through showLog directly.
        StackTraceElement[] caller = Thread.currentThread().getStackTrace();
        //trace stack
        String methodName = caller[4].getMethodName();
        //输出方法名
        return "(" + methodName + ") : ";
    }


    /**
     * Lets lint check that only these constants are passed. SOURCE retention keeps the annotation
     * out of the compiled class.
     */
    @IntDef({LogLevel.ERROR, LogLevel.INFO, LogLevel.DEBUG, LogLevel.VERBOSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
        int ERROR = 0;
        int INFO = 1;
        int DEBUG = 2;
        int VERBOSE = 3;
    }
}
