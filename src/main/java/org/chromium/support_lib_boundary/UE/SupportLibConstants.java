/*
 * Declares a class whose only content is public static String fields, shared by all code that can
 * see the class. None is final or initialized, so every field starts as null. Any writer may
 * overwrite a field at any time, and the latest store wins.
 */
package org.chromium.support_lib_boundary.UE;

public class SupportLibConstants {
  public static String constant01;
  public static String constant02;
  public static String constant03;

  /**
   * Like its neighbours, extraValueOne has no default, so code that reads it before an assignment
   * gets null.
   */
  public static String extraValueOne;
  public static String constant05;
  public static String constant06;
  public static String constant07;
  /**
   * extraValueTwo and extraValueThree also start as null and are replaced only by outside
   * assignment.
   */
  public static String extraValueTwo;
  public static String extraValueThree;
  public static String constant10;
  public static String constant11;
  public static String constant12;
  public static String constant13;
  public static String constant14;
  public static String constant15;
  public static String constant16;
  public static String constant17;
  public static String constant18;
  public static String constant19;
  public static String constant20;
  public static String constant21;
  public static String constant22;
  public static String constant23;
  public static String constant24;
  public static String constant25;
  public static String constant26;
  public static String constant27;
  public static String constant28;
  public static String constant29;
  public static String constant30;
  public static String constant31;
  public static String constant32;
  public static String constant33;
  public static String constant34;
  public static String constant35;
  public static String constant36;
  public static String constant37;
  public static String constant38;
  public static String constant39;
  public static String constant40;
}
