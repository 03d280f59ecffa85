package com.telvolor.eyeprotector10.prefs;

import android.content.Context;

public final class Prefs {

  /**
   * @param context The request {@linkplain Context}.
   * @param name    The name of the preference being retrieved.
   * @param value   Returned if this preference does not exist.
   *
   * @return The value of preference specified in {@code name} if it exists, and {@code value} otherwise.
   */
  public static int getInt(Context context, String name, int value) {
    // Every helper reads the same private file "ColorFitler", so keys written here are the ones
    // FilterService and TestService read back.
    return context.getSharedPreferences("ColorFitler", Context.MODE_PRIVATE).getInt(name, value);
  }

  /**
   * @param context The request {@linkplain Context}.
   * @param name    The name of the preference modified.
   * @param value   The new value for the preference.
   */
  public static void putInt(Context context, String name, int value) {
    // commit() writes synchronously before returning, so a service started right after sees the
    // new value.
    context.getSharedPreferences("ColorFitler", Context.MODE_PRIVATE).edit().putInt(name, value).commit();
  }

  /**
   * @param context The request {@linkplain Context}.
   * @param name    The name of the preference being retrieved.
   * @param value   Returned if this preference does not exist.
   *
   * @return The value of preference specified in {@code name} if it exists, and {@code value} otherwise.
   */
  public static boolean getBoolean(Context context, String name, boolean value) {
    return context.getSharedPreferences("ColorFitler", Context.MODE_PRIVATE).getBoolean(name, value);
  }

  /**
   * @param context The request {@linkplain Context}.
   * @param name    The name of the preference modified.
   * @param value   The new value for the preference.
   */
  public static void putBoolean(Context context, String name, boolean value) {
    // Synchronous commit matters here: TestService reads "filter_on" immediately after
    // FilterService toggles it.
    context.getSharedPreferences("ColorFitler", Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
  }

}
