/*
 * Tests FilterService's colour maths and command handling on services built by Robolectric. start
 * only creates the service, so computeColor can be called with no command run, and tests that need
 * a command call startCommand themselves. Preferences written through Prefs feed computeColor
 * directly. JobsTest's shown and notification helpers read the window manager and notification id
 * 0.
 */
package com.telvolor.eyeprotector10.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.telvolor.eyeprotector10.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The rules FilterService's commands and colours rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {

  private final Application app = RuntimeEnvironment.getApplication();

  private ServiceController<FilterService> start(int command) {
    return Robolectric.buildService(FilterService.class, new Intent(app, FilterService.class).putExtra("command", command)).create();
  }

  @Test
  public void eachPresetBlendsItsOwnEndpoints() {
    FilterService service = start(0).get();
    // Each preset's expected colour at 50%. Preset 0 is the midpoint of its 0% and 100% colours
    // from the next test: alpha (0+180)/2=90, red (200+10)/2=105, green 95, blue 30. Array order
    // must match the radio buttons' order.
    int[] atHalf = {Color.argb(90, 105, 95, 30), Color.argb(90, 90, 0, 0), Color.argb(90, 135, 90, 30),
        Color.argb(90, 135, 135, 0), Color.argb(100, 25, 25, 0), Color.argb(0, 0, 95, 30)};
    for (int preset = 0; preset < atHalf.length; preset++) {
      Prefs.putInt(app, "filter_color", preset);
      assertEquals("preset " + preset, atHalf[preset], service.computeColor(50));
    }
  }

  @Test
  public void percentIsClampedAndMinusOneReadsTheSavedOpacity() {
    FilterService service = start(0).get();
    // -20 clamps to 0% and 150 to 100%, giving preset 0's two endpoints.
    assertEquals(Color.argb(0, 200, 180, 60), service.computeColor(-20));
    assertEquals(Color.argb(180, 10, 10, 0), service.computeColor(150));
    Prefs.putInt(app, "filter_capacity", 50);
    // -1 reads filter_capacity, here 50, so the result equals preset 0's half-way colour above.
    assertEquals(Color.argb(90, 105, 95, 30), service.computeColor(-1));
  }

  @Test
  public void repeatedCommandThreeKeepsOneOverlay() {
    ServiceController<FilterService> controller = start(3).startCommand(0, 1);
    View first = controller.get().overlay;
    // Rerunning command 3 must take down the first view before adding a new one, leaving exactly
    // one overlay.
    controller.startCommand(0, 2);
    assertFalse(JobsTest.shown(first));
    assertTrue(JobsTest.shown(controller.get().overlay));
    assertNotNull(JobsTest.notification());
  }

  @Test
  public void notificationCommandsKeepAServiceThatShowsAnOverlay() {
    ServiceController<FilterService> controller = start(3).startCommand(0, 1);
    // withIntent swaps the intent, so 6 hides and 7 restores the notification while the overlay
    // stays up.
    controller.withIntent(new Intent(app, FilterService.class).putExtra("command", 6)).startCommand(0, 2);
    assertNull(JobsTest.notification());
    controller.withIntent(new Intent(app, FilterService.class).putExtra("command", 7)).startCommand(0, 3);
    assertNotNull(JobsTest.notification());
    assertFalse(shadowOf(controller.get()).isStoppedBySelf());
  }

  @Test
  public void stickyRestartWithoutAnIntentStops() {
    FilterService service = start(0).get();
    // Android passes a null intent when it restarts a sticky service; the service must stop itself
    // and show nothing.
    service.onStartCommand(null, 0, 1);
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertNull(service.overlay);
  }

}
