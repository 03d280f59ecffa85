/*
 * Launches the app's launcher activity under Robolectric and prints its title and view tree to
 * standard output. start resolves the launch intent to an Activity class, drives it through setup,
 * and hands the content frame to print. print walks the tree depth first, indenting two spaces per
 * level and adding text, checked state or progress where a view has them.
 */
package com.telvolor.eyeprotector10;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher does and prints what its screen shows. Not a test:
 * run it by name with mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // asSubclass throws ClassCastException if the launcher component is not an Activity.
    Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup runs the lifecycle through resume, so the controls already show the saved preferences.
    Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
    System.out.println(activity.getTitle() + " (" + screen.getSimpleName() + ")");
    print(activity.findViewById(android.R.id.content), "");
  }

  private static void print(View view, String indent) {
    String line = indent + view.getClass().getSimpleName();
    if (view instanceof TextView) {
      line += " \"" + ((TextView) view).getText() + "\"";
    }
    // CompoundButton extends TextView, so a checkbox line carries both its label and its state.
    if (view instanceof CompoundButton) {
      line += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
    }
    if (view instanceof ProgressBar) {
      // A SeekBar is a ProgressBar; an unset content description prints as "null".
      line += " " + view.getContentDescription() + " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }

}
