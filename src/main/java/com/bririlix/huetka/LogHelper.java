/*
 * Android logging helpers that tag each debug, info or error entry with the calling class and
 * method, read from the current thread's stack trace. Debug and error entries use "_" as their
 * text.
 */
package com.bririlix.huetka;

import android.util.Log;

public class LogHelper {

    public static void logDebug() {
        Log.d(callerTag(), "_");
    }

    public static void logInfo(String message) {
        Log.i(callerTag(), message);
    }

    public static void logError(Throwable e) {
        Log.e(callerTag(), "_", e);
    }

    // Builds a tag from the class and method that called the public logging method
    private static String callerTag() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // The tag has the form "SOCIALAPP <class> : <method>" and is built from element 4 of the
        // trace; a trace with fewer than four elements gives an empty tag.
        if (traceElements.length >= 4) {
            StackTraceElement traceElement = traceElements[4];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            return "SOCIALAPP " + className + " : " + methodName;
        } else {
            return "";
        }
    }

}
