/*
 * Helpers for rethrowing a Throwable as an unchecked exception or as a chosen checked type, and
 * for finding the innermost cause of a chain, including the exception that a SAXException embeds.
 */
package org.jallerex.utils.lang;

import java.lang.reflect.Constructor;

import org.xml.sax.SAXException;

public class Exceptions {
    /**
     * Never returns normally. The return type lets callers write "throw Exceptions.wrap(x)" so
     * that the compiler sees the branch end. Errors and RuntimeExceptions are rethrown unchanged,
     * and checked exceptions are wrapped in a RuntimeException.
     */
    public static RuntimeException wrap(Throwable t) {
        if( t instanceof Error ) {
            throw (Error)t;
        }
        if( t instanceof RuntimeException ) {
            throw (RuntimeException)t;
        } else {
            throw new RuntimeException(t);
        }
    }

    /**
     * Follows SAXException.getException, or getCause for other types, down to the deepest link. A
     * SAXException wrapping an IOException that has no cause returns that IOException.
     */
    public static Throwable unwrap(Throwable exception) {
        Throwable cause=null;
        if(exception instanceof SAXException) {
            cause = ((SAXException)exception).getException();
        } else {
            cause = exception.getCause();
        }
        return cause!=null?unwrap(cause):exception;
    }

    /**
     * Checks in order: unchecked throwables are rethrown, a throwable already of type T is thrown
     * as is, and anything else is wrapped in a new T. The (Throwable) constructor is preferred
     * over the (String) one, which takes only the message. If neither can be used, a
     * RuntimeException is thrown.
     */
    public static <T extends Exception> T wrap(Throwable t, Class<T> type) throws T {
        if( t instanceof Error ) {
             throw (Error)t;
        }
        if( t instanceof RuntimeException ) {
            throw (RuntimeException)t;
        }
        if(type.isInstance(t)) {
            throw (T)t;
        }
        T wrapped;
        try {
            try {
                Constructor<T> c = type.getConstructor(Throwable.class);
                wrapped = c.newInstance(t);
            } catch(NoSuchMethodException z) {
                Constructor<T> c = type.getConstructor(String.class);
                wrapped = c.newInstance(t.getMessage());
            }
        } catch(Exception y) {
            // can't create exceptions using the constructor, return runtime
            throw new RuntimeException(t);
        }
        throw wrapped;
    }

}
