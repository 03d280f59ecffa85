/*
 * Sends analytics hits (events, screen views and exception reports) through one lazily created
 * tracker held by a process-wide singleton. Each public send first calls initTracker, which builds
 * the tracker from the application context on first use, and then builds and sends its hit. Every
 * send catches both Exception and Error and only prints them, so reporting never throws into the
 * caller.
 */
package com.telvolor.eyeprotector10.analytics;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Analytics {

  private static Analytics instance;

  private Tracker tracker;

  private Analytics() {
  }

  /**
   * Synchronized so that concurrent first calls create only one instance; the tracker field is
   * later set without a lock.
   */
  public static synchronized Analytics getInstance() {
    if (instance == null) {
      instance = new Analytics();
    }
    return instance;
  }

  public final void sendEvent(Context context, String category, String action, String label) {
    try {
      if (initTracker(context)) {
        HitBuilders.EventBuilder aBuilder = new HitBuilders.EventBuilder();
        aBuilder.setCategory(category);
        aBuilder.setAction(action);
        aBuilder.setLabel(label);
        tracker.send(aBuilder.build());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  public final void sendScreenView(Context context) {
    try {
      if (initTracker(context)) {
        // The screen name is the simple class name of the passed context, so passing an Activity
        // reports that Activity's class.
        tracker.setScreenName(context.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  public final void sendException(Context context, String description, Throwable throwable) {
    try {
      if (initTracker(context)) {
        HitBuilders.ExceptionBuilder aBuilder = new HitBuilders.ExceptionBuilder();
        StringWriter errors = new StringWriter();
        throwable.printStackTrace(new PrintWriter(errors));
        // Joins the caller's label, the throwable's message and its full stack trace, e.g.
        // "crash:boom" followed by a newline and the trace lines; a null throwable fails above and
        // is swallowed below.
        aBuilder.setDescription(description + ":" + throwable.getMessage() + "\n" + errors.toString());
        aBuilder.setNewSession();
        tracker.send(aBuilder.build());
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  private boolean initTracker(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
      if (tracker == null) {
    	tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker("UA-00000000-0");
      }
      return tracker != null;
    } else {
      return false;
    }
  }

}
