package org.jallerex.utils.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.lang.OptionsCache;

/**
 * {@link JComboBox} variant with the following features:
 * <ul>
 * <li>has {@code preferredSizeByContent} flag which, when set, indicates 
 * 	 the preferred size is defined by content size rather than by the 
 *   default algorithm, which simply sets width to minimum required and
 *   height to the height of the first element.</li>
 * <li>when a key is set by {@link #setCacheKey}, the control value is stored to 
 *   {@link OptionsCache} upon value change.
 * <li>fixed bug when fired selection event for current selected value.</li>
 * </ul>
 */
public class MyComboBox extends JComboBox {
	
	public MyComboBox() {
		super();
		init();
		// Content-defined preferred size seems to have more sense in most cases
		preferredSizeByContent = true;
	}
	
	/**
	 * @param preferredSizeByContent if {@code true} then this combo box will
	 * set preferred size to the size of its content
	 */
	public MyComboBox(boolean preferredSizeByContent, Object[] items) {
		super(items);
		init();
		this.preferredSizeByContent = preferredSizeByContent;
	}
	
	public MyComboBox(Object[] items) {
		this(true, items);
	}
	
	/**
	 * The implicit super() leaves preferredSizeByContent false, unlike the no-argument
	 * constructor.
	 */
	public MyComboBox(List<?> items) {
		init();
		setModel(new ListComboModel(items));
	}
	
	public MyComboBox(ComboBoxModel model) {
		super(model);
		init();
	}
	
	/**
	 * Dedicated type necessary to distinguish explicit combo box change events
	 * from spurious changes of the selected object mandated by
	 * {@link JComboBox} itself (upon add or remove items). 
	 */
	public interface SelectionListener {
		void selectionChanged(Object oldValue, Object newValue);
	}
	
	private ArrayList<SelectionListener> listeners =	new ArrayList<SelectionListener>();
	
	public void addSelectionListener(SelectionListener l) {
		listeners.add(l);
	}	
	
	@Override
	public void setModel(ComboBoxModel aModel) {
		// original algorithm doesn't assure reset of explicit 
		// last value, so we force it
		super.setModel(aModel);
		prefSize = null;
		// Cleared after the swap so that the next selection from the new model is reported even if
		// it equals the old value.
		lastValue = null;
	}
	
	@Override
	public void intervalAdded(ListDataEvent e) {
		prefSize = null;
		super.intervalAdded(e);
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		prefSize = null;
		super.intervalRemoved(e);
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		prefSize = null;
		super.contentsChanged(e);
	}

	private void init() {
		setRenderer(new SimpleListCellRenderer());
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Object selected = getSelectedItem();
				// do nothing if this is "fake" state change
				if (DefaultComparator.equal(lastValue, selected)) return;
				fireSelectionChanged(selected);
				// Updated after the listeners run, so they receive the previous selection as
				// oldValue.
				lastValue = selected;
			}
		});
	}

	/**
	 * Enable storing/retrieving user settings to/from {@link OptionsCache}.
	 */
	public MyComboBox setCacheKey(String key) {
		this.key = key;
		// Selects the first item whose toString() matches the cached text; with no entry or no
		// match the selection stays as it is.
		String value = OptionsCache.get(key);
		if (value == null) return this;
		ComboBoxModel model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Object v = model.getElementAt(i);
			if ((v != null) && v.toString().equals(value)) {
				setSelectedItem(v);
				break;
			}
		}
		return this;
	}
	
	/*
	 * Properties 
	 */
	protected boolean preferredSizeByContent;
	protected Object	lastValue;
	
    /*
	 * Internals
	 */
	private String key;
	
    private Dimension prefSize;

	private void fireSelectionChanged(Object selected) {
		Object v = getSelectedItem();
		// store most recent setting if possible
		if ((key != null) && (v != null)) {
			OptionsCache.put(key, v.toString());
		}
		for (SelectionListener l : listeners) {
			l.selectionChanged(lastValue, selected);
		}
	}

	@Override
	public void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
	}
	
	/**
	 * Selects the item without notifying the selection listeners.
	 * @param anObject
	 */
	public void setSelectedItemExplicit(Object anObject) {
		// Set first, so the item listener sees an equal value and stays silent.
		lastValue = anObject;
		super.setSelectedItem(anObject);
	}

	/**
	 * Defines the preferred size. When {@link #preferredSizeByContent()} is set,
	 * it is computed from the rendered items and cached.
	 */
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) return super.getPreferredSize();
		if (preferredSizeByContent()) {
			// calculating preferredSize if it does not exist,
			// the same way as BasicComboBoxUI does it
			if (prefSize == null) {
				ComboBoxModel model = getModel();
				ListCellRenderer renderer = getRenderer();
				JList list = new JList();
				prefSize  = null;
				Component comp;
				for (int i = 0; i < model.getSize(); i++) {
					comp = renderer.getListCellRendererComponent(list, model.getElementAt(i), i, false, false);
					Dimension d = comp.getPreferredSize();
					if (prefSize == null) prefSize = d; else 
						prefSize = new Dimension(Math.max(prefSize.width, d.width), Math.max(prefSize.height, d.height));
				}
				Insets insets = getInsets();
				// An empty model falls back to the size of a one-item combo box.
				if (prefSize == null) prefSize = 
					(new JComboBox(new String[] {"A"})).getPreferredSize();
				// Adds the minimum width of an empty combo box to the widest item, plus the
				// vertical insets: an item of 80 by 16, that width 30 and insets 2 and 2 give 110
				// by 20.
				prefSize = new Dimension(
				 prefSize.width + (new JComboBox()).getMinimumSize().width, 
				 prefSize.height + insets.top + insets.bottom);
			}
			return prefSize;
		} else {
			return new Dimension(getMinimumSize().width, getMinimumSize().height);
		}
	}
	
	@Override
	public Dimension getMaximumSize() {
		// Maximum equals preferred, so layouts never stretch the box beyond its content.
		return new Dimension(getPreferredSize().width, getPreferredSize().height);
	}
	
	protected boolean preferredSizeByContent() {
		return preferredSizeByContent;
	}

	public MyComboBox setPreferredSizeByContent(boolean preferredSizeByContent) {
		this.preferredSizeByContent = preferredSizeByContent;
		return this;
	}
	
}
