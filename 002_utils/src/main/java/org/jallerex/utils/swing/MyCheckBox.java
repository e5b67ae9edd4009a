package org.jallerex.utils.swing;

import java.awt.Dimension;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

import org.jallerex.utils.i18n.MyLocalizable;
import org.jallerex.utils.lang.OptionsCache;

/**
 * A {@link JCheckBox} variant which has the following properties:
 * <ul>
 * <li>When created with a class, a key and a text, the check box is not opaque.</li>
 * <li>If and only if a class and a localization key is defined, the check box
 *   picks up and stores its setting from/to the cache system.</li>
 * </ul>
 *
 */
public class MyCheckBox extends JCheckBox implements DisposeListener {
	public MyCheckBox() {
		super();
	}
	
	public MyCheckBox(String key, Class clazz, Locale l) {
		super(MyLocalizable.s(clazz, l, key));
		// Starts checked only when the cache holds exactly "true"; a missing entry leaves it
		// unchecked.
		setSelected("true".equals(OptionsCache.get(clazz, key)));
		this.clazz = clazz;
		this.key = key;
	}
	
	public MyCheckBox(String key, Class clazz, String text) {
		super(text);
		setSelected("true".equals(OptionsCache.get(clazz, key)));
		this.clazz = clazz;
		this.key = key;
		this.setOpaque(false);
	}
	
	public MyCheckBox(String text, JToggleButton.ToggleButtonModel model) {
		super(text);
		setModel(model);
	}

	public MyCheckBox(String text) {
		super(text);
	}

	public MyCheckBox(Class clazz, String key) {
		// The key also serves as the label text.
		this(key, clazz, key);
	}

	@Override
	public void disposed() {
		// Only the keyed constructors set clazz, so other check boxes never write to the cache.
		// The value is stored as "true" or "false", matching the read.
		if (clazz != null) {
			OptionsCache.put(clazz, key, String.valueOf(isSelected()));
		}
	}

	/**
	 * A 'fluent' wrapper of {@link #setMnemonic}
     */	
	public MyCheckBox setMnemonicKey(int key) {
	   	super.setMnemonic(key);
	   	return this;
	}

	/**
	 * A 'fluent' wrapper of {@link #setPreferredSize}
     */	
	public MyCheckBox setPrefSize(Dimension pref) {
	   	super.setPreferredSize(pref);
	   	return this;
    }

    /*
	 * Fields
	 */
	private Class clazz;
	
	/**
	 * If defined, the state is stored on {@link #disposed}.
	 */
	
    private String key;
}
