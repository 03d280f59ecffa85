/*
 * Shows a screen filter: a full-screen, non-touchable overlay view tinted with a colour computed
 * from stored preferences, plus an ongoing notification that toggles it. Commands arrive as the
 * integer "command" extra in onStartCommand. The stored "filter_on" flag records whether the
 * filter should be on, and showNotification reads it to choose the toggle text. ColorReceiver
 * shares the overlay field and recolours it between onCreate and onDestroy, and turning the filter
 * on also starts the TestService check.
 */
package com.telvolor.eyeprotector10.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.telvolor.eyeprotector10.MainActivity;
import com.telvolor.eyeprotector10.R;
import com.telvolor.eyeprotector10.prefs.Prefs;

public class FilterService extends Service {

  /**
   * Null whenever no filter view is attached; hideFilter resets it, and commands 6 and 7 stop the
   * service when it is null.
   */
  View overlay;

  private BroadcastReceiver colorReceiver = new ColorReceiver(this);

  /**
   * Interpolates linearly from a per-colour start ARGB to an end ARGB, with percent clamped to
   * 0–100; -1 means the stored "filter_capacity", default 30. For colour 0 at 30: alpha
   * 0+0.3×180=54, red 200+0.3×(10−200)=143, green 180+0.3×(10−180)=129, blue 60+0.3×(0−60)=42.
   */
  final int computeColor(int percent) {
    int colorIndex = Prefs.getInt(this, "filter_color", 0);
    if (percent == -1) {
      percent = Prefs.getInt(this, "filter_capacity", 30);
    }
    if (percent > 100) {
      percent = 100;
    } else if (percent < 0) {
      percent = 0;
    }
    // Ends that a case leaves unset stay 0; colour 1, for example, keeps green and blue at 0 for
    // every percent while alpha rises from 0 to 180.
    float fromAlpha = 0.0f;
    float fromRed = 0.0f;
    float fromGreen = 0.0f;
    float fromBlue = 0.0f;
    float toAlpha = 0.0f;
    float toRed = 0.0f;
    float toGreen = 0.0f;
    float toBlue = 0.0f;
    switch (colorIndex) {
      case 0:
        toAlpha = 180;
        fromRed = 200;
        toRed = 10;
        fromGreen = 180;
        toGreen = 10.0f;
        fromBlue = 60;
        toBlue = 0.0f;
        break;

      case 1:
        toAlpha = 180;
        fromRed = 120;
        toRed = 60;
        break;

      case 2:
        toAlpha = 180;
        fromRed = 180;
        toRed = 90;
        fromGreen = 120;
        toGreen = 60;
        fromBlue = 60;
        break;// 橙色

      case 3:
        toAlpha = 180;
        fromRed = 180;
        toRed = 90;
        fromGreen = 180;
        toGreen = 90.0f;
        break;

      case 4:
        toAlpha = 200;
        fromRed = 50;
        fromGreen = 50;
        break;// 黑色

      default:
        fromGreen = 180;
        toGreen = 10.0f;
        fromBlue = 60;
        break;
    }
    return Color.argb((int) (fromAlpha + (percent / 100.0 * (toAlpha - fromAlpha)))// alpha
        , (int) (fromRed + (percent / 100.0 * (toRed - fromRed)))// red
        , (int) (fromGreen + (percent / 100.0 * (toGreen - fromGreen)))// green
        , (int) (fromBlue + (percent / 100.0 * (toBlue - fromBlue))));// blue
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    registerReceiver(colorReceiver, new IntentFilter("com.telvolor.eyeprotector10.service.color"));
    Log.e("service", "onCreate");
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The system delivers a null intent when it restarts this sticky service; the service then
    // stops instead of rebuilding the overlay, and any restart is left to TestService's periodic
    // check.
    if (intent == null) {
      stopSelf();
    } else {
      int command = intent.getIntExtra("command", 0);
      Log.e("service", "command:" + command);
      switch (command) {
        // Toggle: if the flag was off, it is set, the overlay and notification appear and the
        // watchdog starts; otherwise the flag is cleared and stopping runs onDestroy, which
        // removes the overlay and redraws the notification in its off state.
        case 1:
          if (!Prefs.getBoolean(this, "filter_on", false)) {
            Prefs.putBoolean(this, "filter_on", true);
            showFilter();
            startService(new Intent(this, TestService.class));
          } else {
            Prefs.putBoolean(this, "filter_on", false);
            stopSelf();
          }
          break;
        case 2: // 过滤器已经关闭了，把服务停了
          stopSelf();
          break;
        case 3: // 打开过滤器
          showFilter();
          break;
        case 6:
          // Id 0 is the id showNotification uses, so this removes the toggle notification; without
          // an overlay the service has nothing left to do.
          NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          nm.cancel(0);
          if (overlay == null) {
            stopSelf();
          }
          break;
        case 7:
          showNotification();
          if (overlay == null) {
            stopSelf();
          }
          break;
      }
    }
    return START_STICKY;
  }

  private void showFilter() {
    // Removing any earlier overlay first keeps at most one view attached, so repeated command 3 or
    // toggles never stack tints.
    hideFilter();// 删除以前的叠加图层
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    // Not focusable and not touchable, so the overlay only tints the screen while touches and keys
    // reach the apps beneath it.
    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, // 设置屏幕类型
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);// 设置图片格式，效果为背景透明
    overlay = LayoutInflater.from(this).inflate(R.layout.filter, null);
    overlay.setBackgroundColor(computeColor(-1));
    wm.addView(overlay, wmParams);
    showNotification();
  }

  private void hideFilter() {
    if (null != overlay) {
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      wm.removeView(overlay);
      overlay = null;
    }
  }

  @Override
  public void onDestroy() {
    hideFilter();
    showNotification();
    if (colorReceiver != null) {
      unregisterReceiver(colorReceiver);
    }
    super.onDestroy();
  }

  /**
   * Does nothing when "show_notification" is false. Tapping the notification sends command 1 back
   * to this service, and the setting button in the custom layout opens MainActivity.
   */
  private void showNotification() {
    if (Prefs.getBoolean(this, "show_notification", true)) {
      NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
      Intent toggleIntent = new Intent(this, FilterService.class);// 第一个参数是上下文
      toggleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      toggleIntent.putExtra("command", 1);
      PendingIntent togglePending = PendingIntent.getService(this, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      mBuilder.setContentIntent(togglePending);
      mBuilder.setSmallIcon(R.drawable.ic_launcher);
      mBuilder.setContentTitle(getString(R.string.app_name));// 标题
      Intent settingIntent = new Intent(this, MainActivity.class);// 第一个参数是上下文
      settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent settingPending = PendingIntent.getActivity(this, 0, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 第三个参数是你开启的activity
      RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification);
      notificationView.setTextViewText(R.id.title, getString(R.string.app_name));
      if (!Prefs.getBoolean(this, "filter_on", false)) {
        mBuilder.setContentText(getString(R.string.turn_on));
        notificationView.setTextViewText(R.id.subTitle, getString(R.string.turn_on));
      } else {
        mBuilder.setContentText(getString(R.string.turn_off));
        notificationView.setTextViewText(R.id.subTitle, getString(R.string.turn_off));
      }
      notificationView.setOnClickPendingIntent(R.id.setting, settingPending);
      mBuilder.setOngoing(true);
      mBuilder.setPriority(Notification.PRIORITY_MAX);
      mBuilder.setAutoCancel(false);
      mBuilder.setContent(notificationView);
      nm.notify(0, mBuilder.build());
    }
  }

}
