/*
 * A read-only string map loaded from a text resource named after the concrete subclass, which is
 * its short class name plus ".txt", looked up through ResourceManager. getInstance keeps one
 * loaded instance per subclass in a static table: it builds the instance with the public
 * no-argument constructor, loads it, then caches it. Only the reading methods of Map are forwarded
 * to the loaded data.
 */
package org.jallerex.utils.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class KeyMap extends AbstractMap<String, String> {
    private static Hashtable<String, KeyMap> instances = new Hashtable<String, KeyMap>();

    protected Map<String, String> data = new Hashtable<String,String>();

    /**
     * An instance is cached only after load succeeds, so a failed load is retried on the next
     * call. Constructor and IO failures come back as unchecked exceptions from Exceptions.wrap.
     */
    protected static <T extends KeyMap> KeyMap getInstance(Class<T> cls) {
        KeyMap instance = instances.get(cls.getName());
        if(instance==null) {
            try {
                try {
                    instance = cls.getConstructor().newInstance();
                } catch(Exception x) {
                    throw Exceptions.wrap(x);
                }
                instance.load();
                instances.put(cls.getName(),instance);
            } catch(IOException x) {
                throw Exceptions.wrap(x);
            }
        }
        return instance;
    }

    /**
     * Splits each line at its first space into key and trimmed value: "color red " gives key
     * "color" and value "red". Lines with no space or an empty value are skipped, and a repeated
     * key keeps its last value.
     */
    protected void load() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(ResourceManager.getReader(ClassUtils.getShortClassName(getClass())+".txt",getClass()));
            String line;
            while((line=reader.readLine())!=null) {
                int x = line.indexOf(' ');
                if(x!=-1) {
                    String key = line.substring(0,x);
                    String value = line.substring(x+1).trim();
                    if(value.length()>0) {
                        data.put(key, value);
                    }
                }
            }
        } finally {
            if(reader!=null) {
                reader.close();
            }
        }
    }

    /**
     * put is not overridden, so AbstractMap's put throws UnsupportedOperationException and the
     * loaded data cannot be changed through the map.
     */
    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        return data.entrySet();
    }

    @Override
    public Set<String> keySet() {
       return data.keySet();
    }

    @Override
    public Collection<String> values() {
        return data.values();
    }

    @Override
    public String get(Object key) {
        return data.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return data.containsKey(key);
    }

    @Override
    public int size() {
        return data.size();
    }
}
