/*
 * A read-only string set loaded from a text resource named after the concrete subclass, which is
 * its short class name plus ".txt". getInstance creates, loads and caches one instance per
 * subclass, and the reading methods of Set are forwarded to the loaded data.
 */
package org.jallerex.utils.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class KeySet extends AbstractSet<String> {
    private static Hashtable<String, KeySet> instances = new Hashtable<String, KeySet>();

    protected HashSet<String> data = new HashSet<String>();

    /**
     * Caching happens only after a successful load, so a failure is retried on the next call.
     * Errors are rethrown unchecked through Exceptions.wrap.
     */
    protected static <T extends KeySet> KeySet getInstance(Class<T> cls) {
        KeySet instance = instances.get(cls.getName());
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
     * Each trimmed, non-empty line becomes one member, and repeated lines collapse into one.
     */
    protected void load() throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(ResourceManager.getReader(ClassUtils.getShortClassName(getClass())+".txt",getClass()));
            String line;
            while((line=reader.readLine())!=null) {
                line = line.trim();
                if(line.length()>0) {
                    data.add(line);
                }
            }
        } finally {
            if(reader!=null) {
                reader.close();
            }
        }
    }

    /**
     * add is not overridden, so the inherited add throws UnsupportedOperationException.
     */
    @Override
    public int size() {
        return data.size();
    }

    @Override
    public boolean contains(Object o) {
       return data.contains(o);
    }

    @Override
    public Iterator<String> iterator() {
        return data.iterator();
    }

}
