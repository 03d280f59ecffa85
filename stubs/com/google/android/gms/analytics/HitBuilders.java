// Stand-in for Google Analytics' hit builders: each builds the plain map of fields that the
// Tracker stand-in logs.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

  static class HitBuilder {

    final Map<String, String> fields = new LinkedHashMap<String, String>();

    HitBuilder(String type) {
      fields.put("type", type);
    }

    public Map<String, String> build() {
      return new LinkedHashMap<String, String>(fields);
    }

  }

  public static class EventBuilder extends HitBuilder {

    public EventBuilder() {
      super("event");
    }

    public EventBuilder setCategory(String category) {
      fields.put("category", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      fields.put("action", action);
      return this;
    }

    public EventBuilder setLabel(String label) {
      fields.put("label", label);
      return this;
    }

  }

  public static class ScreenViewBuilder extends HitBuilder {

    public ScreenViewBuilder() {
      super("screenview");
    }

  }

  public static class ExceptionBuilder extends HitBuilder {

    public ExceptionBuilder() {
      super("exception");
    }

    public ExceptionBuilder setDescription(String description) {
      fields.put("description", description);
      return this;
    }

    /** Kept as Analytics calls it; the stand-in gives it no meaning. */
    public ExceptionBuilder b() {
      return this;
    }

  }

}
