/*
 * Runs once per start and then stops itself. While "filter_on" is set, it re-arms itself with an
 * alarm three seconds later and starts FilterService with command 3 if the running check reports
 * that service absent. Once the flag is clear, it sends FilterService command 2 so that it stops.
 */
package com.telvolor.eyeprotector10.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telvolor.eyeprotector10.prefs.Prefs;

public class TestService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    scheduleCheck();
    return Service.START_NOT_STICKY;
  }

  private synchronized void scheduleCheck() {
    try {
      boolean running = Prefs.getBoolean(this, "filter_on", false);
      AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(this, TestService.class);
      PendingIntent alarmintent = PendingIntent.getService(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      // Cancelling first with the same request code 101 and the same intent leaves at most one
      // pending alarm, however often this service is started.
      am.cancel(alarmintent);
      if (running) {
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(this, TestService.class);
        alarmintent = PendingIntent.getService(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC rather than RTC_WAKEUP, so the check does not wake a sleeping device and runs at its
        // next wake-up instead.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, alarmintent);
        if (!ServiceUtils.isServiceRunning(this, FilterService.class.getName())) {
          intent = new Intent(this, FilterService.class);
          intent.putExtra("command", 3);// 服务已经死了，需要开启并显示过滤器
          this.startService(intent);
        }
      } else {
        intent = new Intent(this, FilterService.class);
        intent.putExtra("command", 2);
        this.startService(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    stopSelf();
  }

}
