/*
 * Receives broadcasts that recolour the live filter overlay of its FilterService, reading the
 * service's overlay field and calling computeColor directly; it does nothing while no overlay is
 * shown.
 */
package com.telvolor.eyeprotector10.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ColorReceiver extends BroadcastReceiver {

  final FilterService service;

  ColorReceiver(FilterService service) {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    int command = intent.getIntExtra("command", 0);
    switch (command) {
      case 4: // 改变透明度
        if (null != service.overlay) {
          // A missing data extra becomes 0, which gives a fully transparent colour; command 5
          // passes -1, so the stored capacity is used instead.
          int percent = intent.getIntExtra("data", 0);
          service.overlay.setBackgroundColor(service.computeColor(percent));
        }

        break;
      case 5:
        if (null != service.overlay) {
          service.overlay.setBackgroundColor(service.computeColor(-1));
        }
        break;
    }
  }

}
