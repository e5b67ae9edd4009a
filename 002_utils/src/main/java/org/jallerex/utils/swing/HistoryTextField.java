/*
 * An editable combo box whose drop-down lists recently used texts, newest first, holding at most
 * 20. Entries are kept in OptionsCache under `key` followed by 0, 1, 2 and so on, and the last
 * entered text is kept under `key` itself. The constructor loads this history and restores the
 * last text, or the given default. commit and disposed push the current text into the history, and
 * disposed also writes the list back.
 */
package org.jallerex.utils.swing;

import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jallerex.utils.lang.OptionsCache;

public class HistoryTextField extends JComboBox implements DisposeListener {
	final private static int HISTORY_SIZE = 20;
	private LinkedList<String> history = new LinkedList<String>();
	private String key;
	private ListComboModel<String> model;
	
	public HistoryTextField(String key){
		this(key, null);
	}
	
	/**
	 * The key is the class name joined to `key`, so a class pkg.Foo with key "q" stores its values
	 * under "pkg.Foo.q".
	 */
	public HistoryTextField(Class clazz, String key, String text){
		this(clazz.getName() + "." + key, text);
	}
	
	public HistoryTextField(String key, String text){
		setEditable(true);
		this.key = key;
		loadHistory();
		setModel(model = new ListComboModel<String>(history));
		String lastText = OptionsCache.get(key);
		setText(lastText != null ? lastText : text);
	}
	
	public HistoryTextField setText(String text){
		getField().setText(text);
		return this;
	}
	
	public String getText(){
		return getField().getText();
	}

	public HistoryTextField selectAll() {
		getField().selectAll();
		return this;
	}

	private JTextField getField() {
		return (JTextField)getEditor().getEditorComponent();
	}

	@Override
	public void disposed() {
		addToHistory();
		saveHistory();
	}

	/**
	 * Stops at the first missing index, so an entry after a gap is never loaded.
	 */
	private void loadHistory() {
		for(int i = 0; i < HISTORY_SIZE; i++){
			String value = OptionsCache.get(key + i);
			if(value == null) break;
			history.add(value);
		}
	}

	/**
	 * Writes indices 0 to size-1 only, and a higher index saved earlier keeps its old value.
	 */
	private void saveHistory() {
		int i = 0;
		for(String token: history){
			OptionsCache.put(key + i, token);
			i++;
		}
	}

	/**
	 * An empty text is stored as the last text but is never added to the history. A text that is
	 * already listed is moved to the front, not duplicated.
	 */
	private void addToHistory() {
		String text = getText();
		OptionsCache.put(key, text);
		if(text.length() > 0){
			history.remove(text);
			history.addFirst(text);
			while(history.size() > HISTORY_SIZE) history.removeLast();
		}
		model.fireListChanged();
		setText(text);
	}

	public void commit() {
		addToHistory();
	}
}
