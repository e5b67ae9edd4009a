/*
 * Turns a duration in milliseconds into text with one coarse unit, and gives its superclass an
 * ascending ladder of 215 millisecond steps, from one second to 49 years. The ladder is built on
 * first use and shared by all instances. getIndexForValue finds a position in it through
 * CollectionUtils, and getValueForIndex reads the value at a position. Months count as 30 days and
 * years as 360 days.
 */
package org.jallerex.utils.lang;

import java.util.ArrayList;

public class TimeSpanFormat extends HysteresisFormatter {
  /**
   * The same counts serve for both the seconds steps and the minutes steps.
   */
  private static final int[] SECOND_NODES = { 2, 3, 4, 5, 6, 8, 10, 12, 15, 18, 20, 25, 30, 45, 50, 55, 60, 70, 80, 90 };
  private static long[] nodes;

  private static final long SECOND = 1000;
  private static final long MINUTE = 60 * SECOND;
  private static final long HOUR = 60 * MINUTE;
  private static final long DAY = 24 * HOUR;
  private static final long WEEK = 7 * DAY;
  private static final long MONTH = 30 * DAY;
  private static final long YEAR = 12 * MONTH;

  public TimeSpanFormat(long value) {
    super(value);
  }

  public TimeSpanFormat() {
  }

  private static long[] getNodes() {
    if (nodes == null) nodes = getNodesImpl();
    return nodes;
  }

  @Override
  protected int getIndexForValue(long value) {
    // Math.max turns a negative lookup result into index 0, the one-second step.
    return Math.max(0, CollectionUtils.getHighestLower(getNodes(), value));
  }

  @Override
  protected long getValueForIndex(int value) {
    return getNodes()[value];
  }

  @Override
  public String format(long value) {
    // A unit is used only from two of it upward, so 90 seconds reads "90 seconds" and 45 days
    // reads "6 weeks"; integer division drops the remainder.
    if (value >= 2 * YEAR) return (value / YEAR) + " years";
    if (value >= 2 * MONTH) return (value / MONTH) + " months";
    if (value >= 2 * WEEK) return (value / WEEK) + " weeks";
    if (value >= 2 * DAY) return (value / DAY) + " days";
    if (value >= 2 * HOUR) return (value / HOUR) + " hours";
    if (value >= 2 * MINUTE) return (value / MINUTE) + " minutes";
    if (value >= 2 * SECOND) return (value / SECOND) + " seconds";
    if (value >= SECOND) return "1 second";
    return "0 seconds";
  }

  /**
   * Each block starts above the previous one (90 minutes then 2 hours, 47 hours then 2 days, 59
   * days then 2 months), which keeps the array ascending.
   */
  private static long[] getNodesImpl() {
    ArrayList <Long> list = new ArrayList<Long> ();
    list.add(SECOND); //1 second

    for (int seconds: SECOND_NODES) list.add(seconds * SECOND); //2-90 seconds

    for (int minutes: SECOND_NODES) list.add(minutes * MINUTE); //2-90 minutes

    for (int hours = 2; hours < 48; hours++) list.add(hours * HOUR); //2-47 hours

    for (int days = 2; days < 60; days++) list.add(days * DAY); //2-59 days

    for (int months = 2; months < 24; months++) list.add(months * MONTH); //2-23 months

    for (int years = 2; years < 50; years++) list.add(years * YEAR); //2-49 years

    return ArrayUtils.toLongArray(list);
  }

  public static void main(String[] args) {
    // Formats 52, then 49, then again 52 minutes on the same instance, so consecutive outputs can
    // be compared.
    TimeSpanFormat span = new TimeSpanFormat(52*60*1000);
    System.out.println(span.format());
    span.setValue(49*60*1000);
    System.out.println(span.format());
    span.setValue(52*60*1000);
    System.out.println(span.format());
  }

}
