/*
 * Plain holder of four public fields, with no behaviour of its own.
 */
package com.telvolor.eyeprotector10.prefs;

public final class Setting {

  public int level;
  public String label;
  public String summary;
  public int order;

}
