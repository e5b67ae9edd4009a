/*
 * Scans `text` with a cursor `offset`, records a text style for each character range, and works
 * out which ranges differ from an earlier pass. The cursor helpers (peek, next, skip, follows,
 * skipWhite, skipLine) move `offset` forward. addAttribute and addNext store ranges in a table and
 * may call the editor's flush with this highlighter once the table grows. commit compares the
 * sorted new ranges with those in `oldAttributes` and returns only the new or changed ones. apply
 * then writes such a map into a StyledDocument, and resetAttributes hands over the current table
 * and starts an empty one.
 */
package org.jallerex.utils.swing;

import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jallerex.utils.lang.IntRange;
import org.jallerex.utils.lang.StringUtils;

public class Highlighter {
	protected FlowSyntaxHighlightingEditor editor;
	public void initialize() {
		
	}
	
	private static AttributeSet BASIC_ATTRIBUTES = attributeSet(new Color(0, 0, 0));
	protected AttributeSet getBasicAttributes() {
		return BASIC_ATTRIBUTES;
	}

	/**
	 * italic, underline and bold change the set they are given rather than copying it, so the set
	 * must be a MutableAttributeSet. Passing the shared BASIC_ATTRIBUTES to them would restyle it
	 * for every highlighter.
	 */
	protected static AttributeSet italic(AttributeSet set){
		StyleConstants.setItalic((MutableAttributeSet) set, true);
		return set;
	}
	
	protected static AttributeSet underline(AttributeSet set){
		StyleConstants.setUnderline((MutableAttributeSet) set, true);
		return set;
	}
	
	protected static AttributeSet bold(AttributeSet set){
		StyleConstants.setBold((MutableAttributeSet) set, true);
		return set;
	}
	
	
	protected static AttributeSet attributeSet(Color color){
		MutableAttributeSet mas = new SimpleAttributeSet();
		StyleConstants.setForeground(mas, color);
		return mas;
	}
	
	protected static AttributeSet attributeSetUnderline(Color color){
		MutableAttributeSet mas = new SimpleAttributeSet();
		StyleConstants.setForeground(mas, color);
		StyleConstants.setUnderline(mas, true);
		return mas;
	}
	
	
	/**
	 * Maps each range to its style. Ranges whose start is not below their end never get in,
	 * because addAttribute filters them out.
	 */
	private Hashtable<IntRange, AttributeSet> attributes = new Hashtable<IntRange, AttributeSet>();
	
	protected String text;
	protected int offset;
	private Map<IntRange, AttributeSet> oldAttributes;
	

	public Highlighter(FlowSyntaxHighlightingEditor editor, String text, Map<IntRange, AttributeSet> oldAttributes){
		this.text = text;
		this.editor = editor;
		this.oldAttributes = oldAttributes;
	}

	public void parse(){
		oldAttributes = attributes;
	}
	
	protected void skipWhite() {
		while(!end() && Character.isWhitespace(peek())) offset++;
	}
	
	/**
	 * Moves past the next "\n", including it, or to the end of the text if no newline is left.
	 */
	protected void skipLine(){
		while(!end() && !follows("\n")) skip();
		if(!end()) skip();
	}
	
	/**
	 * Reads the character at the cursor without moving it. At the end of the text this throws
	 * StringIndexOutOfBoundsException, so callers check end() first.
	 */
	protected char peek(){
		return text.charAt(offset);
	}
	protected char next(){
		return text.charAt(offset++);
	}
	
	protected boolean end() {
		if(offset >= text.length()) return true;
		return false;
	}

	protected boolean follows(String token){
		return StringUtils.follows(text, offset, token);
	}
	
	
	protected boolean follows(char c){
		if(offset < text.length() && text.charAt(offset) == c) return true;
		return false;
	}
	
	public synchronized void addAttribute(IntRange range, AttributeSet set){
		addAttribute(range.getFrom(), range.getTo(), set);
	}
	
	/**
	 * An empty or inverted range such as (5, 5) is ignored. The size check still runs in that
	 * case, so the editor can be flushed once more than 50 ranges are held and its
	 * incrementalHighlight() returns true.
	 */
	public synchronized void addAttribute(int from, int to, AttributeSet set){
		if(from < to){
			attributes.put(new IntRange(from, to), set);
		}
		if(attributes.size() > 50 && editor.incrementalHighlight()) {
			editor.flush(this);
		}
	}
	/**
	 * Styles `count` characters starting at the cursor and moves the cursor past them. For
	 * example, at offset 10 with count 3 it records 10..13 and leaves offset at 13.
	 */
	public void addNext(int count, AttributeSet set){
		addAttribute(offset, offset + count, set);
		offset += count;
	}
	public void addNext(AttributeSet set){
		addNext(1, set);
	}
	

	/**
	 * Each range is written with its width as the length, and passing true replaces the
	 * characters' existing attributes instead of merging with them.
	 */
	public synchronized void apply(StyledDocument document,
			Map<IntRange, AttributeSet> change) {
		for(IntRange r: change.keySet()){
			document.setCharacterAttributes(r.getFrom(), r.getWidth(), change.get(r), true);
		}
	}
	
	/**
	 * Both key arrays are sorted with IntRange's own ordering, and a single iterator walks the old
	 * keys forward only, once across all the new ranges. A new range is left out only when an
	 * equal old range is found and its style equals the new one. Otherwise it is put into the
	 * result, and the LinkedHashMap keeps the sorted order.
	 */
	public synchronized Map<IntRange, AttributeSet> commit(){
		// A null baseline is treated as empty, so every current range counts as changed.
		IntRange[] oldKeys = oldAttributes != null ? oldAttributes.keySet().toArray(new IntRange[oldAttributes.size()]) : new IntRange[0];
		IntRange[] newKeys = attributes.keySet().toArray(new IntRange[attributes.size()]);
		Arrays.sort(oldKeys);
		Arrays.sort(newKeys);
		int from = -1;
		int to = -1;
		LinkedHashMap<IntRange, AttributeSet> change = new LinkedHashMap<IntRange, AttributeSet>();
		Iterator<IntRange> it = Arrays.asList(oldKeys).iterator();
		for(IntRange r: newKeys){
			// first of all search for range in old attributes list
			IntRange o = it.hasNext() ? it.next() : null;
			// When the old keys run out, c becomes 1, which means "not found" and makes the range
			// count as changed.
			int c = o != null ? o.compareTo(r) : 1;
			while(c < 0 && o != null) {
				o = it.hasNext() ? it.next() : null;
				c = o != null ? o.compareTo(r) : 1;
			}
			boolean c2 = c == 0;
			if(c2){
				AttributeSet aOld = oldAttributes.get(o);
				AttributeSet aNew = attributes.get(r);
				if(aOld.equals(aNew)){
					continue;
				}
			}
			if(from == -1) from = r.getFrom(); 
			to = Math.max(to, r.getTo()); 
			change.put(r, attributes.get(r));
		}
		return change;
	}

	/**
	 * Not synchronized, unlike addAttribute, so callers must not run it while another thread is
	 * adding ranges.
	 */
	public Map<IntRange, AttributeSet> resetAttributes() {
		Hashtable<IntRange, AttributeSet> a = attributes;
		attributes = new Hashtable<IntRange, AttributeSet>();
		return a;
	}

	protected void skip() {
		offset++;
	}

	/**
	 * Moves forward only when the character matches. Like peek, it throws at the end of the text.
	 */
	protected void skip(char c) {
		if(c == peek()) offset++;
	}

	protected void skip(String text) {
		if(follows(text)) offset+=text.length();
	}

	protected String remaining() {
		return text.substring(offset);
	}

	/**
	 * The default is null, meaning no menu.
	 */
	public JMenu createMenu() {
		return null;
	}

	
}
