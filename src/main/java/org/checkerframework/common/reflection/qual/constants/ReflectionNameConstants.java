/*
 * Holds a flat set of public static String fields that act as one shared, globally mutable table
 * of values. No field has an initializer and nothing here assigns them, so each reads as null
 * until some other code stores a value. Readers therefore depend on that assignment happening
 * first.
 */
package org.checkerframework.common.reflection.qual.constants;

/**
 * Only static members are declared, so the class is used through its name. The implicit public
 * constructor creates instances that carry no state of their own.
 */
public class ReflectionNameConstants {
  public static String constant01;
  public static String constant02;
  public static String constant03;
  public static String constant04;
  public static String constant05;
  public static String constant06;
  public static String constant07;
  public static String constant08;
  public static String constant09;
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
  /**
   * nameMessage sits among the numbered fields and follows the same rules: it starts as null and
   * any code can reassign it.
   */
  public static String nameMessage;
  public static String constant34;
  public static String constant35;
  public static String constant36;
  public static String constant37;
  public static String constant38;
  public static String constant39;
  public static String constant40;
  public static String constant41;
  public static String constant43;
  public static String constant44;
  public static String nameValue;
}
