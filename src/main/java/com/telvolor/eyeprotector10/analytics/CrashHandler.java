/*
 * Uncaught-exception handler that reports a crash through Analytics and then passes the same
 * thread and throwable on to the default handler that was installed when this object was
 * constructed.
 */
package com.telvolor.eyeprotector10.analytics;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  private Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandler(Context context) {
    this.context = context;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    Analytics.getInstance().sendException(context, "crash", throwable);
    defaultHandler.uncaughtException(thread, throwable);
  }

}
