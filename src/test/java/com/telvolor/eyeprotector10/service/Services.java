package com.telvolor.eyeprotector10.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the system's part in the tests: runs each intent the app passes to startService, keeps one
 * FilterService alive between commands until it stops itself, and reports it to the
 * ActivityManager as running meanwhile.
 */
final class Services {

  private final Application app = RuntimeEnvironment.getApplication();

  ServiceController<FilterService> filter;

  /** Runs every started intent, including those the services start, and returns their commands. */
  List<String> runAll() {
    List<String> ran = new ArrayList<>();
    // Runs until none is left, so intents started by services during the loop are run as well.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      String name = intent.getComponent().getShortClassName();
      // The short class name can begin with a dot, so only the part after the last dot is kept.
      ran.add(name.substring(name.lastIndexOf('.') + 1) + " " + intent.getIntExtra("command", 0));
      if (name.endsWith("TestService")) {
        // TestService gets a fresh instance for each intent and is destroyed straight after it.
        Robolectric.buildService(TestService.class, intent).create().startCommand(0, 1).destroy();
      } else {
        // The live controller is reused, so later commands reach the same instance, as they would
        // on a device.
        filter = filter == null ? Robolectric.buildService(FilterService.class, intent).create() : filter.withIntent(intent);
        filter.startCommand(0, 1);
        if (shadowOf(filter.get()).isStoppedBySelf()) {
          // A stopSelf is carried out here by destroying the service, as the system would.
          kill();
        }
      }
      // ActivityManager lists FilterService only while a controller is live;
      // ServiceUtils.isServiceRunning reads this list.
      setRunning(filter != null);
    }
    return ran;
  }

  void kill() {
    filter.destroy();
    filter = null;
    setRunning(false);
  }

  private void setRunning(boolean running) {
    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
    info.service = new ComponentName(app, FilterService.class);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
  }

}
