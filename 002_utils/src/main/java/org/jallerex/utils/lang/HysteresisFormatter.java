package org.jallerex.utils.lang;

/**
 * Formats a changing value so that its text does not flicker. The values are split into bands by
 * nodes: band i holds the values above node i-1 up to node i. The shown value follows a new value
 * only when that leaves the shown value's band by more than a tenth of the band's width.
 */
public abstract class HysteresisFormatter {
  private static final double HYSTERESIS = 0.1;

  private long value;
  /** The band of the shown value; -1 before any value is set. */
  private int index = -1;

  public HysteresisFormatter() {
  }

  public HysteresisFormatter(long value) {
    setValue(value);
  }

  public void setValue(long value) {
    if (index >= 0) {
      long high = getValueForIndex(index);
      long low = index > 0 ? getValueForIndex(index - 1) : 0;
      double margin = HYSTERESIS * (high - low);
      if (value > low - margin && value <= high + margin) {
        return;
      }
    }
    this.value = value;
    this.index = getIndexForValue(value);
  }

  /**
   * Formats the shown value.
   */
  public String format() {
    return format(value);
  }

  public abstract String format(long value);

  /**
   * The band of value: the index of the lowest node not below it.
   */
  protected abstract int getIndexForValue(long value);

  protected abstract long getValueForIndex(int index);
}
