/*
 * Reads a word-list file into memory, expanding brace alternatives and splitting each word into a
 * value and a flag string, then indexes the entries three ways: by value, under each flag
 * character, and in a list of entries without flags. load passes each token to processLine, which
 * recurses until no brace group is left and hands each finished word to addEntry. printStatistics,
 * getEntry and writeXml then read those indexes, and writeXml emits entries sorted
 * case-insensitively. Loading more files into one instance adds to the same indexes, since nothing
 * clears them.
 */
package org.jallerex.utils.spell;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeSet;

import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.XmlWriter;

public class DatabaseFile {   
  
  /**
   * Keyed by value; a later entry with the same value replaces the earlier one here, while the
   * per-flag lists and unflagged keep both.
   */
  private Hashtable<String, DatabaseFileEntry> entries; 
  private Hashtable<Character, ArrayList<DatabaseFileEntry>> entriesByFlag;
  private ArrayList<DatabaseFileEntry> unflagged;
  /**
   * Sorted set of every flag character seen, which fixes the order of the per-flag sections in
   * printStatistics.
   */
  private TreeSet<Character> flags;
  
  public DatabaseFile() {
    entries = new Hashtable<String, DatabaseFileEntry>();
    entriesByFlag = new Hashtable<Character, ArrayList<DatabaseFileEntry>>();
    unflagged = new ArrayList<DatabaseFileEntry>();
    flags = new TreeSet<Character>();
  }
  
  public static DatabaseFile loadFile(String file, String charset) throws IOException {
    DatabaseFile d = new DatabaseFile();
    d.load(file, charset);
    return d;
  }

  public void load(String file, String charset) throws UnsupportedEncodingException, FileNotFoundException,
      IOException {
    BufferedReader input = null;
    FileInputStream stream = null;
    try {
      stream = new FileInputStream(file);
      input = new BufferedReader(new InputStreamReader(stream, charset));
      String line;
      while ((line = input.readLine()) != null) {
        // A line may hold several space-separated words. Runs of spaces, or a blank line, yield
        // empty tokens, which are skipped.
        String parts[] = line.trim().split(" ");
        for (int i = 0; i < parts.length; i++) {
          if (parts[i].length() > 0) {
            processLine(parts[i]);
          }
        }
      }
    } finally {
      // Closing the reader also closes the stream beneath it; the stream is closed directly only
      // when the reader was never built, as when the charset name is rejected.
      if (input != null) {
        input.close();
      } else if (stream != null) {
        stream.close();
      }
    }
  }
  
  private void processLine(String line) {
    int s, e;
    // Expands the first brace group up to the first closing brace after it, and recurses so later
    // groups expand too: walk{s,ed}/V becomes walks/V and walked/V. A leading empty alternative as
    // in {,s} yields the bare stem, but split drops a trailing one as in {s,}.
    if ((s = line.indexOf('{')) != -1 && (e = line.indexOf('}', s)) != -1) {
      String[] parts = line.substring(s + 1, e).split(",");
      String start = line.substring(0, s);
      String end = line.substring(e + 1);
      for (int i = 0; i < parts.length; i++) {
        String part = parts[i].trim();
        processLine(start + part + end);
      }
    } else {
      int x;
      // The first slash separates the word from its flags; the entry strips any further slashes
      // from the flag string.
      if ((x = line.indexOf('/')) == -1) {
        addEntry(new DatabaseFileEntry(line));
      } else {
        addEntry(new DatabaseFileEntry(line.substring(0, x), line.substring(x + 1)));
      }
    }
  }

  private void addEntry(DatabaseFileEntry entry) {
    entries.put(entry.getValue(), entry);
    if (entry.flagSet().contains('/')) {
      System.out.println();
    }
    // Each flag character files the entry under that character, so an entry with flags AB appears
    // in both lists.
    for (char flag : entry.flagSet()) {
      CollectionUtils.addToArrayListMap(entriesByFlag, flag, entry);
      flags.add(flag);
    }
    if (entry.flagSet().isEmpty()) {
      unflagged.add(entry);
    }
  }

  
  public void printStatistics(String file) throws IOException {
    PrintWriter out = null;
    try {
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StringUtils.UTF8));
      printStatistics(out);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }
  
  public void printStatistics(PrintWriter out) {
    out.println("Total entries: " + entries.size());
    // The counts are taken from the map, so they count distinct values.
    int flagged = 0;
    for (DatabaseFileEntry e : entries.values()) {
      if (!e.flagSet().isEmpty()) {
        flagged++;
      }
    }
    out.println("Flagged/unflaged: " + flagged + "/" + (entries.size() - flagged));
    out.println("Flags: " +  flags.size() + ": " + StringUtils.join(flags, ""));
    out.println();
    
    // For each flag, prints the list size, which includes repeated values, then one sample entry
    // per distinct flag string, tracked in h.
    for (Character f : flags) {
      HashSet<String> h = new HashSet<String>();
      ArrayList<DatabaseFileEntry> l = entriesByFlag.get(f);
      out.println("Flag: " + f + ": " + l.size());
      for (DatabaseFileEntry e : l) {
        if (!h.contains(e.getFlags())) {
          h.add(e.getFlags());
          out.println(e);
        }
      }      
      out.println();
    }
    
    
  }
  
  public DatabaseFileEntry getEntry(String baseForm) {
    return entries.get(baseForm);
  }

  public void save(String file) throws IOException {
    XmlWriter out = null;
    try {
      out = new XmlWriter(new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StringUtils.UTF8)));
      writeXml(out);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  public void writeXml(XmlWriter out) {
    out.writeStartElement("databaseFile");
    // Copies the values so that sorting them by case-insensitive value through compareTo leaves
    // the map untouched.
    ArrayList<DatabaseFileEntry> result = new ArrayList<DatabaseFileEntry>(entries.values());
    Collections.sort(result);
    for (DatabaseFileEntry e : result) {
      e.writeXml(out);
    }
    out.writeEndElement("databaseFile");
  }

}
