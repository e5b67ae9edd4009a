/*
 * Prints keyed trace and error lines to two writers through static methods that go through the
 * most recently constructed Tracer. A trace line prints only when its key starts with one of the
 * configured prefixes, or in every case when no prefixes were given. Error lines skip that filter.
 * Until a Tracer is built every call does nothing.
 */
package org.jallerex.utils.lang;

import java.io.PrintWriter;

/**
 * A simple debugging tool.
 */
public class Tracer {
  private static Tracer instance;
  private PrintWriter out;
  private PrintWriter error;
  private String[] keys;
  
  public Tracer(PrintWriter out, PrintWriter error) {
    // Each construction replaces the shared instance.
    instance = this;
    this.out = out;
    this.error = error;
  }
  
  public Tracer(PrintWriter out, PrintWriter error, String[] keys) {
    instance = this;
    this.out = out;
    this.error = error;
    this.keys = keys;
  }
  
  public static boolean keyEnabled(String keyArg) {
    return instance != null ? keyEnabled(keyArg, instance.keys) : false;
  }
  
  public static boolean keyEnabled(String keyArg, String[] keysArg) {
    // Null prefixes enable every key; an empty array enables none.
    if (keysArg == null) return true;
    for (int i = 0; i < keysArg.length; i++) {
      if (keyArg.startsWith(keysArg[i])) return true;
    }
    return false;
  }
  
  private synchronized void println(PrintWriter writer, String key, String text, String[] keysArg) {
    // A null writer silently drops output of that kind.
    if (writer == null) return;
    if (keyEnabled(key, keysArg)) {
      writer.println("[" + key + "] " + text);
      // Flushing after each line keeps it from waiting in the writer's buffer.
      writer.flush();
    }
  }
  
  public static synchronized void println(String key, String text) {
    if (instance != null) instance.println(instance.out, key, text, instance.keys);
  }
  
  public static synchronized void error(String key, String text) {
    // Null prefixes make error lines bypass the key filter.
    if (instance != null) instance.println(instance.error, key, text, null);
  }
  
  public static synchronized void error(String key, Exception e) {
    if (instance != null) instance.println(instance.error, key, e.toString(), null);
  }
  
  @Override
  protected void finalize() {
    if (out != null) out.close();
    if (error != null) error.close();
  }
}
