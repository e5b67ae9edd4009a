/*
 * Slider that maps a range of real numbers onto a fixed integer scale from 0 to MAX, either
 * linearly or logarithmically, and can drive a linked text field. setRange rebuilds the end and
 * middle labels and resets the position to 0. setRealValue and getRealValue convert between real
 * values and positions using the chosen mapping. createField links a text field in both
 * directions, and the shared updating flag stops each listener from reacting to the change the
 * other one just made.
 */
package org.jallerex.utils.swing;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.jallerex.utils.lang.DoubleRange;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.text.Format;

public class MySlider extends JSlider {

  /**
   * Integer resolution of the slider; positions run from 0 to MAX.
   */
  public static final int MAX = 10000;
  
  private DoubleRange range = DoubleRange.EMPTY;
  private boolean linear;
  private MyTextField field;
  
  public MySlider() {
    
  }

  public MySlider(DoubleRange range, boolean linear) {
    setRange(range, linear);
  }

  public MySlider(DoubleRange range) {
    setRange(range);
  }

  public void setRange(DoubleRange range) {
    setRange(range, true);
  }

  public DoubleRange getRange() {
    return range;
  }

  public void setRange(DoubleRange range, boolean linear) {
    this.range = range;
    this.linear = linear;

    Hashtable<Integer, JLabel> map = new Hashtable<Integer, JLabel>();
    
    map.put(0, new JLabel(String.valueOf(range.getFrom())));
    // The middle label is the value that position MAX/2 maps back to: the arithmetic mean when
    // linear, the geometric mean when logarithmic (range 1..100 gives 10).
    map.put(MAX / 2, new JLabel(String.valueOf(linear ? 
      (range.getFrom() + range.getTo()) / 2 : 
      Math.sqrt(range.getFrom() * range.getTo()))));
    map.put(MAX, new JLabel(String.valueOf(range.getTo())));
    setLabelTable(map);
    
    setPaintLabels(true);
    
    this.setMaximum(MAX);
    this.setMinimum(0);
    this.setValue(0);
    
    this.setMajorTickSpacing(1000);
    this.setMinorTickSpacing(100);
  }

  public MySlider setRealValue(double value) {
    // Values outside the range are clamped to the nearest end.
    if (value < range.getFrom()) {
      setValue(0);
    } else if (value > range.getTo()) {
      setValue(MAX);
    } else {
      double intValue;
      if (linear) {
        // Linear example: range 0..10 and value 2.5 give 10000 * 2.5 / 10 = 2500.
        intValue = MAX * (value - range.getFrom()) / range.getWidth();
      } else {
        // Logarithmic example: range 1..100 and value 10 give 10000 * log(10) / log(100) = 5000.
        intValue = MAX * Math.log(value/range.getFrom()) / Math.log(range.getTo()/range.getFrom());
      }
      setValue(MathUtils.round(intValue));
    }
    return this;
  }

  public double getRealValue() {
    int intValue = getValue();
    if (linear) {
      return range.getFrom() + range.getWidth() * intValue / MAX;
    } else {
      // Inverse of the log mapping, from * (to/from)^(position/MAX): position 5000 on 1..100 gives
      // 1 * 100^0.5 = 10.
      return range.getFrom() * Math.exp(Math.log(range.getTo()/range.getFrom()) * intValue / MAX);
    }
  }
  
  /**
   * English symbols make the decimal separator a dot whatever the default locale is.
   */
  private DecimalFormat format = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
  protected boolean updating;
  public void setFormat(String format) {
    this.format = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
  }

  public void setFormat(DecimalFormat format) {
    this.format = format;
  }

  public MyTextField createField() {
    field = new MyTextField();
    // The field's width is fixed by measuring a sample string, so it does not resize as its text
    // changes.
    field.setPreferredSize(new MyTextField("99.9999").getPreferredSize());
    this.addChangeListener(new ChangeListener() {
      
      public void stateChanged(ChangeEvent e) {
        if (updating) return;
        updating = true;
        updateField();
        updating = false;
      }
    });
    // Fills the field once so it shows the current value before any change event arrives.
    updateField();
    field.getDocument().addDocumentListener(new SimpleDocumentAdapter() {

      @Override
      public void update(DocumentEvent e) {
        if (updating) return;
        updating = true;
        try {
          // Text that cannot be parsed leaves the slider where it is; parsed values move it
          // through setRealValue and are clamped there.
          Number d = format.parse(field.getText());
          setRealValue(d.doubleValue());
        } catch (ParseException e1) {
        }
        updating = false;
      }
    });
    return field;
  }

  private void updateField() {
    field.setText(format.format(this.getRealValue()));
  }
  
}
