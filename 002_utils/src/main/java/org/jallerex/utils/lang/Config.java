/*
 * Loads an XML configuration with SAX into a table. Each property element is stored under the
 * dotted path of its enclosing elements plus its name. A repeated name turns its entry into a list
 * of values, and values have $NAME references expanded. Every constructor records itself in a
 * static instance before loading, and getMainDirectory and _getInstance read that instance, so the
 * most recently constructed Config wins.
 */
package org.jallerex.utils.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jallerex.utils.logging.LoggerUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Config {
	/**
	 * The stack holds the names of currently open non-property elements and forms the key prefix.
	 */
	private class Handler extends DefaultHandler {

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			if (qName.equals("property")) {
				String name = attributes.getValue("name");
				String value = interpretValue(attributes.getValue("value"));
				// For example, a property named url inside config then db gets the key
				// "config.db.url".
				String fullName = StringUtils.join(stack, ".") + "." + name;
				Object oldValue = table.get(fullName);
				// The first value is stored as a String and a second converts the entry to an
				// ArrayList; getValues accepts both forms.
				if (oldValue == null) {
					table.put(fullName, value);
				} else {
					if (oldValue instanceof String) {
						ArrayList<String> list = new ArrayList<String>();
						list.add((String) oldValue);
						list.add(value);
						table.put(fullName, list);
					} else {
						ArrayList<String> list = (ArrayList<String>) oldValue;
						list.add(value);
					}
				}
			} else {
				stack.push(qName);
			}
		}

		public void endElement(String uri, String localName, String qName) {
			// Property elements are never pushed, so skipping the pop for them keeps the stack
			// balanced.
			if (!qName.equals("property")) {
				stack.pop();
			}
		}

		private Stack<String> stack = new Stack<String>();
	}

	/**
	 * Replaces $NAME references by the main directory (for MAIN) or by the
	 * value of the environment variable of that name.
	 */
	public String interpretValue(String value) {
		// x always points just past a '$'. Names made of letters, digits and '_' are replaced,
		// e.g. "$MAIN/lib" becomes "/app/lib" when mainDir is /app. Unknown names stay as written.
		int x = 0;
		while ((x = value.indexOf("$", x)) != -1) {
			if (x == value.length() - 1)
				break;
			int y = ++x;
			while (y < value.length() && isTokenChar(value.charAt(y))) {
				y++;
			}
			// A '$' not followed by a name character is kept literally and scanning goes on.
			if (y == x)
				continue;
			String varName = value.substring(x, y);
			String varValue = varName.equals("MAIN") ? mainDir.getPath() : System.getenv(varName);
			if (varValue != null) {
				// x is not moved past the inserted text, so the substituted value is itself
				// scanned for further '$' references.
				value = value.substring(0, x - 1) + varValue + value.substring(y);
			}
		}
		return value;
	}

	private boolean isTokenChar(char c) {
		if (!Character.isLetterOrDigit(c) && c != '_')
			return false;
		return true;
	}

	public Config() throws ConfigException {
		// The static instance is set before loading, so even if loading throws, it still refers to
		// this partly loaded object.
		instance = this;
		load(FILE_NAME);
	}

	public Config(File file) throws ConfigException {
		instance = this;
		load(file);
	}

	public String[] getValues(String key) {
		Object value = table.get(key);
		if (value == null)
			return new String[] {};
		if (value instanceof String) {
			return new String[] { (String) value };
		} else {
			return ((ArrayList<String>) value).toArray(new String[] {});
		}
	}

	protected static Config _getInstance() {
		return instance;
	}

	protected String absolutizePath(String path) {
		if (path == null)
			return null;
		String expanded = StringUtils.simpleReplace(path, "$MAIN", mainDir.toString());
		// A path counts as absolute if it starts with '/' or '\' or has a drive letter at index 1
		// followed by more text. Anything else, e.g. "data", becomes mainDir + "/data".
		if (!expanded.startsWith("/") && !expanded.startsWith("\\") && (expanded.length() <= 2 || expanded.charAt(1) != ':')) {
			fine(path + " expanded to " + expanded);
			expanded = mainDir + "/" + expanded;
		}
		return expanded;
	}

	public static File getMainDirectory() {
		// This requires some Config to have been constructed first.
		return instance.mainDir;
	}

	/**
	 * The default file is resolved against the working directory.
	 */
	private static final File FILE_NAME = new File("config.xml");

	protected Hashtable<String, Object> table = new Hashtable<String, Object>();

	private File mainDir;

	private static Config instance;

	protected void fine(String msg) {
		LoggerUtils.fine(this.getClass(), msg);
	}

	public Config(InputStream inStream, File mainDir) throws ConfigException {
		instance = this;
		load(inStream, mainDir);
	}

	public void load(File file) throws ConfigException {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			// The file's parent directory becomes mainDir and the base for $MAIN.
			load(stream, file.getAbsoluteFile().getParentFile());
		} catch (IOException e) {
			throw new ConfigException("error during parsing configuration file", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void load(InputStream in, File dir) throws ConfigException {
		try {
			// mainDir must be set before parsing because the handler expands $MAIN while reading
			// values.
			mainDir = dir;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// The table is not cleared, so loading again merges in the new entries and turns
			// repeated keys into lists.
			saxParser.parse(new InputSource(in), new Handler());
			fine("loaded configuration file, mainDir is " + dir);
		} catch (Exception e) {
			throw new ConfigException("error during parsing configuration file", e);
		}
	}
}
