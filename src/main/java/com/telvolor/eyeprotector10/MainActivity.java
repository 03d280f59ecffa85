/*
 * Main settings screen: onResume copies the saved preferences into the switch, opacity slider,
 * colour buttons and notification checkbox, and each control's handler saves what it owns and then
 * signals the filter service. The switch and the notification checkbox start FilterService with a
 * "command" extra. The slider and colour buttons broadcast a colour intent with "command" and
 * "data" extras. While a finger drags the slider, command 4 previews each step without saving. On
 * release, the value is saved and command 5 is sent.
 */
package com.telvolor.eyeprotector10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.telvolor.eyeprotector10.analytics.Analytics;
import com.telvolor.eyeprotector10.analytics.CrashHandler;
import com.telvolor.eyeprotector10.prefs.Prefs;
import com.telvolor.eyeprotector10.service.FilterService;

public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Installed once: a second CrashHandler would wrap the first and report each crash twice.
    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
    }
    setContentView(R.layout.main);
    ((SeekBar) findViewById(R.id.opacity)).setOnSeekBarChangeListener(this);
    Analytics.getInstance().sendScreenView(this);
  }

  /**
   * Shows the saved state each time the screen comes back, since the notification can toggle the
   * filter meanwhile.
   */
  @Override
  protected void onResume() {
    super.onResume();
    ((CompoundButton) findViewById(R.id.filter)).setChecked(Prefs.getBoolean(this, "filter_on", false));
    ((SeekBar) findViewById(R.id.opacity)).setProgress(Prefs.getInt(this, "filter_capacity", 30));
    RadioGroup colors = findViewById(R.id.colors);
    ((CompoundButton) colors.getChildAt(Prefs.getInt(this, "filter_color", 0))).setChecked(true);
    ((CompoundButton) findViewById(R.id.notification)).setChecked(Prefs.getBoolean(this, "show_notification", true));
  }

  public void onFilter(View view) {
    Analytics.getInstance().sendEvent(this, "filter", "toggle", ((CompoundButton) view).isChecked() ? "on" : "off");
    // Only command 1 goes out, not the switch's new state; filter_on is never written here, and
    // JobsTest finds it true once the service has run command 1.
    startFilterService(1);
  }

  /** The presets are listed in computeColor's order, so a button's position is its preset. */
  public void onColor(View view) {
    // The index comes from the tapped button's place in its parent, so the second button stores 1.
    Prefs.putInt(this, "filter_color", ((ViewGroup) view.getParent()).indexOfChild(view));
    sendColor(5, 0);
  }

  public void onNotification(View view) {
    boolean show = ((CompoundButton) view).isChecked();
    Prefs.putBoolean(this, "show_notification", show);
    // Per JobsTest, 7 posts the notification and 6 removes it.
    startFilterService(show ? 7 : 6);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // onResume's setProgress also lands here with fromUser false, so restoring the screen
    // broadcasts nothing.
    if (fromUser) {
      sendColor(4, progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Saving before command 5 lets the service recolour from stored values; JobsTest expects the
    // overlay to equal computeColor of the saved percent afterwards.
    Prefs.putInt(this, "filter_capacity", seekBar.getProgress());
    sendColor(5, 0);
  }

  private void startFilterService(int command) {
    Intent intent = new Intent(this, FilterService.class);
    intent.putExtra("command", command);
    startService(intent);
  }

  /** Reaches FilterService's ColorReceiver, which only acts while an overlay is shown. */
  private void sendColor(int command, int data) {
    Intent intent = new Intent("com.telvolor.eyeprotector10.service.color");
    intent.putExtra("command", command);
    // Only command 4 carries a real value, the slider percent; command 5 passes 0.
    intent.putExtra("data", data);
    sendBroadcast(intent);
  }

}
