/*
 * Runs each of the app's jobs from the screen or notification a user would touch. open builds
 * MainActivity through resume, and click taps a control and drains the main looper.
 * Services.runAll then plays the system, running each queued startService intent and returning
 * "Class command" strings, so a test checks both the commands sent and their effect on
 * preferences, the overlay window and notification 0. Google Analytics runs in dry run with its
 * GAv4 log kept, so hit reads sent hits from ShadowLog.
 */
package com.telvolor.eyeprotector10.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.telvolor.eyeprotector10.MainActivity;
import com.telvolor.eyeprotector10.R;
import com.telvolor.eyeprotector10.analytics.CrashHandler;
import com.telvolor.eyeprotector10.prefs.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each of the app's jobs, driven from where a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final Services system = new Services();
  private MainActivity activity;

  @Before
  public void sendNoHits() {
    // Without this, ShadowLog would not keep the DEBUG lines that hit searches.
    ShadowLog.setLoggable("GAv4", Log.DEBUG);
    // Dry run sends nothing and logs each hit as "Would have sent hit".
    GoogleAnalytics.getInstance(app).setDryRun(true);
  }

  @After
  public void uninstallCrashHandler() {
    // onCreate skips installing when a CrashHandler is already the default, and the default is
    // process-wide, so clearing it gives each test its own.
    Thread.setDefaultUncaughtExceptionHandler(null);
  }

  private MainActivity open() {
    return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Notification notification() {
    Context app = RuntimeEnvironment.getApplication();
    // Returns null when notification 0 is not posted.
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
  }

  static String notificationText() {
    return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  static boolean shown(View overlay) {
    Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
    return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(overlay);
  }

  private int overlayColor() {
    // Assumes runAll has left a running filter whose background is a ColorDrawable.
    return ((ColorDrawable) system.filter.get().overlay.getBackground()).getColor();
  }

  /** Waits for Google Analytics' worker thread to log, in its dry run, a hit of the given type. */
  private static String hit(String type) throws InterruptedException {
    // 100 tries at 50 ms wait up to about five seconds for Analytics' worker thread.
    for (int wait = 0; wait < 100; wait++) {
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
        // The trailing comma stops a type from matching a longer type that begins with it.
        if (item.msg.startsWith("Dry run enabled. Would have sent hit: ") && item.msg.contains("t=" + type + ",")) {
          return item.msg;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type + " hit");
  }

  @Test
  public void opensWithTheSavedState() throws Exception {
    Prefs.putInt(app, "filter_capacity", 70);
    Prefs.putInt(app, "filter_color", 2);
    Prefs.putBoolean(app, "show_notification", false);
    open();
    assertFalse(((CompoundButton) activity.findViewById(R.id.filter)).isChecked());
    assertEquals(70, ((SeekBar) activity.findViewById(R.id.opacity)).getProgress());
    assertTrue(((CompoundButton) ((RadioGroup) activity.findViewById(R.id.colors)).getChildAt(2)).isChecked());
    assertFalse(((CompoundButton) activity.findViewById(R.id.notification)).isChecked());
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    String screenView = hit("screenview");
    // The screen view must name MainActivity.
    assertTrue(screenView, screenView.contains("cd=MainActivity") && screenView.contains("tid=UA-00000000-0"));
  }

  @Test
  public void switchAndNotificationBodyToggleTheFilter() throws Exception {
    open();
    click(R.id.filter);
    // The service started by the switch queues TestService 0, which runAll also runs.
    assertEquals(Arrays.asList("FilterService 1", "TestService 0"), system.runAll());
    assertTrue(Prefs.getBoolean(app, "filter_on", false));
    View overlay = system.filter.get().overlay;
    assertTrue(shown(overlay));
    // Preset 0 at the default 30%: alpha 180×0.3=54, red 200−190×0.3=143, green 180−170×0.3=129,
    // blue 60−60×0.3=42.
    assertEquals(Color.argb(54, 143, 129, 42), overlayColor());
    assertEquals(app.getString(R.string.turn_off), notificationText());

    // The notification body sends the same command 1, so the filter turns off and the service
    // stops itself, leaving filter null.
    notification().contentIntent.send();
    assertEquals(Arrays.asList("FilterService 1"), system.runAll());
    assertFalse(Prefs.getBoolean(app, "filter_on", true));
    assertNull(system.filter);
    assertFalse(shown(overlay));
    // The notification stays up, since show_notification defaults to true, and now offers to turn
    // on.
    assertEquals(app.getString(R.string.turn_on), notificationText());
  }

  private void drag(SeekBar bar, int action, float x) {
    // Touches at the bar's vertical middle, x pixels from its left edge.
    bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void sliderPreviewsWhileDraggingAndSavesOnRelease() {
    open();
    click(R.id.filter);
    system.runAll();
    SeekBar bar = activity.findViewById(R.id.opacity);
    drag(bar, MotionEvent.ACTION_DOWN, 0);
    drag(bar, MotionEvent.ACTION_MOVE, bar.getWidth());
    // Dragging to full width previews 100%, preset 0's far endpoint, while filter_capacity stays
    // unsaved at the −1 default.
    assertEquals(Color.argb(180, 10, 10, 0), overlayColor());
    assertEquals(-1, Prefs.getInt(app, "filter_capacity", -1));
    drag(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
    int saved = Prefs.getInt(app, "filter_capacity", -1);
    assertEquals(bar.getProgress(), saved);
    // Releasing at mid-width gives a percent near 50; the range allows for the bar's padding.
    assertTrue(saved > 30 && saved < 70);
    assertEquals(system.filter.get().computeColor(saved), overlayColor());
  }

  @Test
  public void choosingAPresetRecoloursTheFilter() {
    open();
    click(R.id.filter);
    system.runAll();
    ((RadioGroup) activity.findViewById(R.id.colors)).getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, Prefs.getInt(app, "filter_color", -1));
    // filter_capacity is unset, so preset 1 is drawn at the default 30%.
    assertEquals(Color.argb(54, 102, 0, 0), overlayColor());
  }

  @Test
  public void checkBoxShowsAndHidesTheNotification() {
    Prefs.putBoolean(app, "show_notification", false);
    open();
    click(R.id.notification);
    // With the filter off, command 7 posts a "turn on" notification and the service stops itself,
    // so no filter is left running.
    assertEquals(Arrays.asList("FilterService 7"), system.runAll());
    assertTrue(Prefs.getBoolean(app, "show_notification", false));
    assertEquals(app.getString(R.string.turn_on), notificationText());
    assertNull(system.filter);

    // Inflates the notification's remote layout so its settings button can be clicked.
    View notificationView = notification().contentView.apply(app, new FrameLayout(app));
    notificationView.findViewById(R.id.setting).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    click(R.id.notification);
    assertEquals(Arrays.asList("FilterService 6"), system.runAll());
    assertFalse(Prefs.getBoolean(app, "show_notification", true));
    assertNull(notification());
    assertNull(system.filter);
  }

  @Test
  public void watchdogRestartsTheFilterUntilItIsTurnedOff() throws Exception {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    open();
    click(R.id.filter);
    system.runAll();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    // The watchdog alarm is due about 3000 ms ahead, with 500 ms slack.
    assertEquals(3000, alarm.triggerAtTime - System.currentTimeMillis(), 500);

    // kill destroys the service and reports it stopped to the ActivityManager, as if the system
    // had killed it.
    system.kill();
    alarm.operation.send();
    // The alarm starts TestService, which restarts the filter with command 3.
    assertEquals(Arrays.asList("TestService 0", "FilterService 3"), system.runAll());
    assertTrue(shown(system.filter.get().overlay));

    click(R.id.filter);
    system.runAll();
    alarms.getNextScheduledAlarm().operation.send();
    // Once the filter is off, the alarm's run sends command 2; the service stops and no alarm is
    // set again.
    assertEquals(Arrays.asList("TestService 0", "FilterService 2"), system.runAll());
    assertNull(system.filter);
    assertNull(alarms.peekNextScheduledAlarm());
  }

  @Test
  public void reportsUseAndHandsCrashesOn() throws Exception {
    List<Throwable> handedOn = new ArrayList<>();
    // The handler open finds already set; CrashHandler must pass each crash on to it.
    Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
    open();
    click(R.id.filter);
    String event = hit("event");
    assertTrue(event, event.contains("ea=toggle, ec=filter, el=on"));

    RuntimeException crash = new RuntimeException("boom");
    // Calls the default handler directly instead of crashing a thread.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
    String exception = hit("exception");
    assertTrue(exception, exception.contains("exd=crash:boom\njava.lang.RuntimeException: boom"));
    // The previous handler receives the crash exactly once.
    assertEquals(Arrays.asList(crash), handedOn);
  }

}
