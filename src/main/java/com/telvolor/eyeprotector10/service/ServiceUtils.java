package com.telvolor.eyeprotector10.service;

import android.app.ActivityManager;
import android.content.Context;

public final class ServiceUtils {

  /**
   * True when one of the services the ActivityManager reports as running has the given class name.
   */
  public static boolean isServiceRunning(Context context, String className) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE lifts the list limit so no running service is left out of the scan.
    for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
      // Full class names are compared, so a same-named class in another package never matches.
      if (info.service.getClassName().equals(className)) {
        return true;
      }
    }
    return false;
  }

}
