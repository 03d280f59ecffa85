// Stand-in for Google Analytics' client library, which is not served in a form holding what
// Analytics calls: the trackers it makes write their hits to the Android log instead of sending
// them to a server.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

  private GoogleAnalytics() {
  }

  public static GoogleAnalytics getInstance(Context context) {
    return new GoogleAnalytics();
  }

  public Tracker newTracker(String trackingId) {
    return new Tracker(trackingId);
  }

}
