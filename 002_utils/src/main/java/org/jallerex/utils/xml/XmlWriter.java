/*
 * Streams XML to a PrintWriter while tracking open elements as a linked stack of Element nodes,
 * whose top is stackPeek. Opening an element only records its name and attributes; the "<name
 * ...>" text is deferred until a child, text, comment or end tag arrives, so attributes can still
 * be added until then. Each child write marks the parent as having content and calls
 * writeStartTags, which walks up the parent chain and prints any start tag not yet written.
 * writeEndElement must name the top element; finish then emits either an empty tag or a closing
 * tag. Indentation and newlines appear only around children of NODES-type elements, and only when
 * format is on.
 */
package org.jallerex.utils.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.regex.FindReplaceEngine;
import org.xml.sax.Attributes;

public class XmlWriter{
	protected PrintWriter writer;
	private boolean format = true;
	private boolean shortEmptyTags = true;

	public void close() throws IOException{
		writer.close();
	}

	/**
	 * Throws while any element is still open; the message lists the open chain from the root down,
	 * e.g. " <a> <b>".
	 */
	public void check() throws IOException{
		if(stackPeek != null){
			throw new IOException("there are unclosed elements:\n" + stackPeek.printStack());
		}
	}
	
	/**
	 * Rethrows the checked IOException from close as an unchecked RuntimeException; it does not
	 * check for open elements first.
	 */
	public void silentClose(){
		try{
			close();
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	public XmlWriter(String pathName) throws IOException{
		// Opens the file through a buffered UTF-8 writer and writes a declaration with
		// standalone='yes'.
		this(createWriter(pathName), true, true);
	}
	
	public XmlWriter(String pathName, boolean standalone, boolean writeXmlDecl) throws IOException{
		this(createWriter(pathName), standalone, writeXmlDecl);
	}
	
	private static PrintWriter createWriter(String pathName) throws IOException{
		return new PrintWriter(new OutputStreamWriter(
				new BufferedOutputStream(new FileOutputStream(pathName)), StringUtils.UTF8));
	}
	
	public XmlWriter(PrintWriter writer){
		this(writer, true, true);
	}

	public XmlWriter(File file) throws IOException{
		this(new PrintWriter(new OutputStreamWriter(
				new BufferedOutputStream(new FileOutputStream(file)), StringUtils.UTF8)));
	}

	public XmlWriter(PrintWriter writer, boolean standalone){
		this(writer, standalone, true);
	}
	
	/**
	 * The declaration is printed at once, so it comes before any element output.
	 */
	public XmlWriter(PrintWriter writer, boolean standalone, boolean writeXmlDecl){
		this.writer = writer;
		if(writeXmlDecl){
			writeXmlDecl(standalone);
		}
	}

	/**
	 * Leaves writer null; a subclass must assign it before anything is written.
	 */
	protected XmlWriter(){
	}

	protected void writeXmlDecl(boolean standalone){
		writer.println("<?xml version='1.0' encoding='UTF-8'" + ( standalone ? " standalone='yes'" : "") + "?>");
	}

	/**
	 * Null passes through unchanged; otherwise line endings go through consolidateEndlines first,
	 * then the escape rules run. The self-test expects "\"&\"" to become "&quot;&amp;&quot;", so
	 * the entities produced must not be escaped a second time.
	 */
	public static String xmlEscape(String text){
		if(text == null) return text;
		return ESCAPE_ENGINE.regexReplace(StringUtils.consolidateEndlines(text, "\n"));
	}
	
	private final static FindReplaceEngine UNESCAPE_ENGINE = 
		new FindReplaceEngine(
				"&lt;", "<",
				"&gt;", ">",
				"&quot;", "\"",
				"&amp;", "&");
	
	private final static FindReplaceEngine ESCAPE_ENGINE =
		new FindReplaceEngine(
				"<", "&lt;",
				">", "&gt;",
				"\"", "&quot;",
				"&", "&amp;");

	static{
		ESCAPE_ENGINE.addRule("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "?"); // not allowed in XML 1.0
	}
	
	/**
	 * Only the four entities listed in UNESCAPE_ENGINE are decoded; any other entity reference is
	 * left as written.
	 */
	public static String xmlUnescape(String text){
		if(text == null) return text;
		return UNESCAPE_ENGINE.regexReplace(StringUtils.consolidateEndlines(text, "\n"));
	}

	/**
	 * Runs the self-checks below; the first mismatch throws InternalError with the expected and
	 * actual strings.
	 */
	public static void main(String[] args){
		testXmlUnescape();
	}

	private static void testXmlUnescape(){
		testXmlUnescape("&lt;&amp;", "<&");
		testXmlUnescape("&lt;&gt;", "<>");
		testXmlUnescape("&quot;&amp;&quot;", "\"&\"");
		testXmlEscape("<>", "&lt;&gt;");
		testXmlEscape("\"&\"", "&quot;&amp;&quot;");
	}

	private static void testXmlUnescape(String escaped, String result){
		if(!xmlUnescape(escaped).equals(result)){
			throw new InternalError(escaped + " -> " + result + " vs "
					+ xmlUnescape(escaped));
		}
	}

	private static void testXmlEscape(String unescaped, String result){
		if(!xmlEscape(unescaped).equals(result)){
			throw new InternalError(unescaped + " -> " + result + " vs "
					+ xmlEscape(unescaped));
		}
	}

	public void writeStartElement(String elementName, String... attrs){
		writeStartElement(elementName, XmlContentType.NODES, attrs);
	}

	/**
	 * Adds two attributes to the top element, so it must be called before that element's start tag
	 * is written.
	 */
	public void writeNoNamespaceSchemaLocation(String namespaceUrl){
		writeAttrs("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance","xsi:noNamespaceSchemaLocation", namespaceUrl);
	}

	public void writeStartElementRaw(String elementName, String... attrs){
		writeStartElementRaw(elementName, XmlContentType.NODES, attrs);
	}

	/**
	 * attrs and values are parallel arrays and values must be at least as long as attrs; a pair
	 * with a null value is skipped.
	 */
	public void writeStartElement(String elementName, String[] attrs, String[] values){
		writeStartElement(elementName);
		for(int i = 0; i < attrs.length; i++){
			if(values[i] != null){
				writeAttributeString(attrs[i], values[i]);
			}
		}
	}

	/**
	 * Marking the parent makes it close with a separate end tag instead of an empty tag. An odd
	 * attrs length forces TEXT, because the last string becomes the element's text. Example: ("a",
	 * "id", "1", "hi") records id="1", then prints "<a id=\"1\">hi" with no newline after the
	 * start tag. The root gets level 0 and each child its parent's level plus one.
	 */
	public void writeStartElement(String elementName, XmlContentType type, String... attrs){
		if(elementName == null) throw new NullPointerException();
		if(stackPeek != null){
			stackPeek.setHasContent();
		}
		stackPeek = new Element(stackPeek, elementName, stackPeek != null ? stackPeek.level + 1 : 0, (attrs.length & 1) ==  1 ? XmlContentType.TEXT : type);
		writeAttrs(attrs);
	}

	/**
	 * The trailing text is written unescaped, but attribute values are still escaped because
	 * writeAttrsRaw goes through writeAttributeString.
	 */
	public void writeStartElementRaw(String elementName, XmlContentType type, String... attrs){
		if(elementName == null) throw new NullPointerException();
		if(stackPeek != null){
			stackPeek.setHasContent();
		}
		stackPeek = new Element(stackPeek, elementName, stackPeek != null ? stackPeek.level + 1 : 0, (attrs.length & 1) ==  1 ? XmlContentType.TEXT : type);
		writeAttrsRaw(attrs);
	}

	/**
	 * Reads name/value pairs; with {"x", "1", "y", null} only x is added. Once the trailing text
	 * is written the start tag is out, so no further attributes can follow.
	 */
	public void writeAttrs(String... attrs){
		for(int i = 0; i < attrs.length / 2; i++){
			String value = attrs[i * 2 + 1];
			if(value != null){ // null values are ignored
				writeAttributeString(attrs[i * 2], value);
			}
		}
		if((attrs.length & 1) == 1) writeString(attrs[attrs.length - 1]); // XmlContentType.TEXT if odd number of attrs
	}

	private void writeAttrsRaw(String[] attrs){
		for(int i = 0; i < attrs.length / 2; i++){
			String value = attrs[i * 2 + 1];
			if(value != null){ // null values are ignored
				writeAttributeString(attrs[i * 2], value);
			}
		}
		if((attrs.length & 1) == 1) writeRaw(attrs[attrs.length - 1]); // XmlContentType.TEXT if odd number of attrs
	}

	/**
	 * Returns this so calls can be chained, unlike the other writeElement overloads.
	 */
	public XmlWriter writeElement(String elementName, String... attrs){
		writeStartElement(elementName, attrs);
		writeEndElement(elementName);
		return this;
	}

	public void writeElement(String elementName, XmlContentType type, String... attrs){
		writeStartElement(elementName, type, attrs);
		writeEndElement(elementName);
	}
	
	public void writeElementRaw(String elementName, String... attrs){
		writeStartElementRaw(elementName, attrs);
		writeEndElement(elementName);
	}
	
	public void writeElementRaw(String elementName, XmlContentType type, String... attrs){
		writeStartElementRaw(elementName, type, attrs);
		writeEndElement(elementName);
	}

	public void writeElement(String elementName, String[] attrs, String[] values){
		writeStartElement(elementName, attrs, values);
		writeEndElement(elementName);
	}

	/**
	 * A null value reaches writeAttributeString, which skips it. TEXT type keeps the content on
	 * the same line as the start tag.
	 */
	public void writeElement(String elementName, String[] attrs, String[] values, String content){
		writeStartElement(elementName, XmlContentType.TEXT);
		for(int i = 0; i < attrs.length; i++){
			writeAttributeString(attrs[i], values[i]);
		}
		writeString(content);
		writeEndElement(elementName);
	}

	public void flush(){
		writer.flush();
	}

	/**
	 * Valid only while the top element's start tag is unwritten, i.e. before any child, text or
	 * comment. With no element open, reading stackPeek here throws NullPointerException.
	 */
	public void writeAttributeString(String name, String value){
		if(stackPeek.startTagWritten) throw new IllegalStateException("Cannot add attribute for already opened tag <"
				+ stackPeek.name + ">");
		if(value != null){
			stackPeek.addAttribute(name, xmlEscape(value));
		}
	}	
	
	/**
	 * The value is stored as given and later printed inside double quotes, so the caller must pass
	 * text that is already escaped.
	 */
	public void writeAttributeStringRaw(String name, String value){
		if(stackPeek.startTagWritten) throw new IllegalStateException("Cannot add attribute for already opened tag <"
				+ stackPeek.name + ">");
		if(value != null){
			stackPeek.addAttribute(name, value);
		}
	}

	public void writeEndElement(){
		writeEndElement(stackPeek.getName());
	}

	/**
	 * The name check stops mismatched nesting before anything is printed. finish writes the
	 * closing markup, then the stack pops to the parent.
	 */
	public void writeEndElement(String elementName){
		if(!stackPeek.getName().equals(elementName)){
			throw new RuntimeException("tag does not match: " + elementName + " vs "
					+ stackPeek.getName() + ", tag stack is "
					+ stackPeek.printStack() + " " + stackPeek);
		}
		stackPeek.finish(writer);
		stackPeek = stackPeek.parentElement;
	}

	/**
	 * The comment text is not escaped. At document level, with no open element, it is written
	 * directly.
	 */
	public void writeComment(String comment){
		if(stackPeek != null){
			stackPeek.setHasContent();
		}
		new Comment(stackPeek, comment).write(writer);
	}
	
	/**
	 * Null or empty text writes nothing and leaves the parent unmarked, so an element that only
	 * receives "" still closes as an empty tag.
	 */
	public void writeString(String text){
		if(text != null && text.length() > 0){
			if(stackPeek != null){
				stackPeek.setHasContent();
			}
			new Text(stackPeek, text).write(writer, true /* escape! */);
		}
	}
	
	/**
	 * Formats first and then escapes the whole result, so markup characters in args are escaped as
	 * well.
	 */
	public void writeString(String pattern, Object... args){
		writeString(MessageFormat.format(pattern, args));
	}

	/**
	 * Requires an open element. The name is written as "&name;" without any check.
	 */
	public void writeEntityRef(String entity){
		stackPeek.setHasContent();
		new EntityRef(stackPeek, entity).write(writer);
	}

	/**
	 * To be used only if you know what you do. It breaks the parent-child relationship, as it writes
	 * xml directly further on the stream
	 */
	public PrintWriter getRawWriter(){
		// Prints every pending start tag first, so raw output lands inside the current element.
		stackPeek.writeStartTags(writer);
		stackPeek.setHasContent();
		return writer;
	}
	
	public void writeRaw(String text){
		if(text != null && text.length() > 0){
			if(stackPeek != null){
				stackPeek.setHasContent();
			}
			new Text(stackPeek, text).write(writer, false /* do not escape */);
		}
	}
	
	public void writeRaw(String pattern, Object... args){
		writeRaw(MessageFormat.format(pattern, args));
	}

	private static class Attribute{

		private String name;
		private String value;

		public Attribute(String name, String value){
			this.name = name;
			this.value = value;
		}

		public String getName(){
			return name;
		}

		public String getValue(){
			return value;
		}

		/**
		 * Prints the value as stored; escaping, if any, was done when the attribute was added.
		 */
		public void write(PrintWriter writer){
			writer.print(" " + name + "=\"" + value + "\"");
		}
	}

	private static abstract class Node{

		protected Element parentElement;

		public Node(Element parentElement){
			this.parentElement = parentElement;
		}

		/**
		 * Computed from the parent, so it equals the level the writer passed to the Element
		 * constructor.
		 */
		protected int level(){
			return parentElement != null ? parentElement.level + 1 : 0;
		}
	}

	private static class Text extends Node{

		private String text;

		public Text(Element parentElement, String text){
			super(parentElement);
			this.text = text;
		}

		/**
		 * Pending ancestor start tags are printed first, so the text always follows its parent's
		 * "<name>".
		 */
		public void write(PrintWriter writer, boolean escape){
			if(parentElement != null){
				parentElement.writeStartTags(writer);
			}
			writer.print(escape ? xmlEscape(text) : text);
		}
	}

	private static class Comment extends Node{

		private String text;

		public Comment(Element parentElement, String text){
			super(parentElement);
			this.text = text;
		}

		public void write(PrintWriter writer){
			if(parentElement != null){
				parentElement.writeStartTags(writer);
				parentElement.setHasContent();
			}
			// println ends the line even when format is off.
			writer.println("<!-- " + text + " -->");
		}
	}

	private static class EntityRef extends Node{

		private String id;

		public EntityRef(Element parentElement, String id){
			super(parentElement);
			this.id = id;
		}

		public void write(PrintWriter writer){
			parentElement.writeStartTags(writer);
			writer.print("&" + id + ";");
		}
	}

	/**
	 * Non-static so it can read the writer's format and shortEmptyTags settings.
	 */
	private class Element extends Node{

		private String name;
		private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		private boolean hasContent = false;
		/**
		 * Set once the "<name attrs" prefix is printed; from then on, attribute calls are
		 * rejected.
		 */
		private boolean startTagWritten;
		private int level;
		private XmlContentType type;

		public Element(Element parentElement, String name, int level, XmlContentType type){
			super(parentElement);
			this.name = name;
			this.level = level;
			this.type = type;
		}

		public String printStack(){
			StringBuilder builder = new StringBuilder();
			printStack(builder);
			return builder.toString();
		}

		/**
		 * Two spaces per level, e.g. level 2 gives four spaces.
		 */
		protected String pad(){
			return format ? StringUtils.createString("  ", level()) : "";
		}

		private void printStack(StringBuilder builder){
			if(parentElement != null){
				parentElement.printStack(builder);
			}
			builder.append(" <" + name + ">");
		}

		public String getName(){
			return name;
		}

		public void setHasContent(){
			hasContent = true;
		}

		public void addAttribute(String name, String value){
			attributes.add(new Attribute(name, value));
		}

		public void writeStartTagPrefix(PrintWriter writer){
			writer.print("<" + name);
			for(Attribute attribute : attributes){
				attribute.write(writer);
			}
			startTagWritten = true;
		}

		/**
		 * Recurses to the root first so outer tags print before inner ones; tags already written
		 * are skipped by writeCompoundStartTag.
		 */
		void writeStartTags(PrintWriter writer){
			if(parentElement != null){
				parentElement.writeStartTags(writer);
			}
			writeCompoundStartTag(writer);
		}

		/**
		 * Writes a start tag regardless to which tree level the call is coming from -- it is guaranteed that this
		 * element and previous elements in the hierarchy will have their starting tag
		 * written
		 */
		void writeCompoundStartTag(PrintWriter writer){
			if(!startTagWritten){
				// Indents only when the parent holds element children, so no whitespace is
				// inserted into the text of TEXT or MIXED parents.
				if(parentHasNodes()) writer.print(pad());
				writeStartTagPrefix(writer);
				writer.print(">");
				if(hasNodes())
					println(writer);
			}
		}

		private void println(PrintWriter writer){
			if(format) writer.println();
		}

		/**
		 * If the start tag is still pending, the prefix is printed without ">" so it can be
		 * completed as " />" or "></name>".
		 */
		public void finish(PrintWriter writer){
			if(parentElement != null){
				parentElement.writeStartTags(writer);
			}
			if(!startTagWritten){
				if(parentHasNodes()) writer.print(pad());
				writeStartTagPrefix(writer);
			}
			if(!hasContent){
				// Example: an empty NODES element with shortEmptyTags on prints "<a />", while a
				// TEXT element prints "<a></a>".
				if(!shortEmptyTags || type == XmlContentType.VERBOSE_SYNTAX || type == XmlContentType.MIXED || type == XmlContentType.TEXT){
					writer.print("></" + name + ">");
				}else{
					writer.print(" />");
				}
				if(parentHasNodes()) println(writer);
			}else{
				// Here a child write has already printed the start tag. Only NODES elements indent
				// their end tag, because their children each ended with a newline.
				if(hasNodes()) writer.print(pad());
				writer.print("</" + name + ">");
				if(parentHasNodes()) println(writer);
			}
		}

		private boolean hasNodes(){
			if(type == XmlContentType.NODES) 
				return true;
			return false;
		}

		/**
		 * If parent has nodes represented by tags -> true
		 */
		private boolean parentHasNodes(){
			// A root element with no parent counts as having node children, so top-level tags are
			// followed by a newline.
			if(parentElement != null && parentElement.type != XmlContentType.NODES) 
				return false;
			return true;
		}

		public String toString(){
			return "<" + name + "/>";
		}
	}

	public void setFormat(boolean value){
		this.format = value;
	}

	public boolean isFormat(){
		return format;
	}
	
	/**
	 * Tells the writer if empty tags must be short (<element/>) or expanded (<element></element>)
	 */
	public void setShortEmptyTags(boolean shortEmptyTags){
		this.shortEmptyTags = shortEmptyTags;
	}

	public void writeStartElement(String elementName, Attributes attributes){
		writeStartElement(elementName);
		for(int i = 0; i < attributes.getLength(); i++){
			writeAttributeString(attributes.getQName(i), attributes.getValue(i));
		}
	}

	/**
	 * Keeps what lies between the first '>' and the last '<', so "<r><a/></r>" gives "<a/>".
	 * Markup ending in " />" is an empty root and yields "".
	 */
	public static String removeRootElement(String markup){
		if(markup.endsWith(" />")) return "";
		int start = markup.indexOf('>');
		int end = markup.lastIndexOf('<');
		if(start == -1 || end == -1) return markup;
		return markup.substring(start + 1, end);
	}
	
	/**
	 * Unlike the File constructor, this wraps the file stream without a BufferedOutputStream.
	 */
	public static XmlWriter createWriter(File file) throws IOException{
		return new XmlWriter(new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StringUtils.UTF8)));
	}

	public static XmlWriter createWriter(OutputStream stream) throws IOException{
		return new XmlWriter(new PrintWriter(new OutputStreamWriter(IOUtils.buffer(stream), StringUtils.UTF8)));
	}
	
	/**
	 * Top of the open-element stack; null when no element is open.
	 */
	private Element stackPeek;
}
