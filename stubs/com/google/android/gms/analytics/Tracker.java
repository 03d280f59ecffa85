// Stand-in for Google Analytics' tracker: send() writes each hit as one line to the Android log,
// tag "Analytics", instead of sending it to a server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

  private final String trackingId;
  private String screenName;

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  public void send(Map<String, String> params) {
    Map<String, String> hit = new LinkedHashMap<String, String>();
    hit.put("tid", trackingId);
    hit.put("screen", screenName);
    hit.putAll(params);
    Log.i("Analytics", hit.toString());
  }

}
