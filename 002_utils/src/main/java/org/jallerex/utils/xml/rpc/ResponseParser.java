/*
 * Decodes a response string into a Java value by parsing it with a recursive-descent SAX handler
 * and storing the result in a one-slot array. The tag of each child element under the root picks
 * how it is decoded: void, bool, string, strings, array, error, or any tag registered in the
 * shared structures table through register. The typed getters cast what getValue returns, and an
 * error element is turned into a thrown ServerErrorException. Factories must be registered before
 * parsing responses that use their tags.
 */
package org.jallerex.utils.xml.rpc;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.xml.sax.Attributes;

public class ResponseParser {
    /**
     * Static and shared by every parse, keyed by element tag; Hashtable synchronizes each single
     * put and get.
     */
    static Hashtable<String, StructureFactory> structures = new Hashtable<String, StructureFactory>();

    public static boolean getBoolean(String response) {
        // A void response decodes to null, so unboxing it here throws NullPointerException.
        return (Boolean)getValue(response);
    }
    public static String getString(String response) {
        return (String)getValue(response);
    }
    public static Structure getStructure(String response) {
        return (Structure)getValue(response);
    }
    @SuppressWarnings("unchecked")
    public static <T extends Structure> T[] getStructure( String response, Class<T> clazz ) {
        // An array response decodes to Structure[], which is converted to an array typed by clazz.
        return (T[])ArrayUtils.specializeArray((Object[])getValue(response),clazz);
    }
    public static void checkVoid(String response) {
        getValue(response);
    }
    public static <T extends Structure> void register(String tag, StructureFactory factory) {
        structures.put(tag,factory);
    }

    public static Object getValue(String response) {
        // A one-element array lets the anonymous handlers set the result, since captured locals
        // must be effectively final; it stays null if no value element appears.
        final Object[] decoded = new Object[1];
        RecursiveDescentSaxHandler.parse(new StringReader(response),new ElementHandlerAdapter() {
            public IElementHandler startChildElement(final String tag, Attributes attributes) {
                // Each child of the root overwrites the slot, so the last value element wins.
                if( "void".equals(tag) ) decoded[0] = null;
                else if( "bool".equals(tag) ) {
                    decoded[0] = Boolean.valueOf(attributes.getValue("value"));
                } else if( "string".equals(tag) ) {
                    decoded[0] = attributes.getValue("value");
                } else if( "strings".equals(tag) ) {
                    final ArrayList<String> list = new ArrayList<String>();
                    return new ElementHandlerAdapter() {
                        public IElementHandler startChildElement(String tag, Attributes attributes) {
                            if( "string".equals(tag) ) list.add(attributes.getValue("value"));
                            else throw unexpectedTag(tag);
                            return NOP;
                        }
                        public void endElement(String tag) {
                            decoded[0] = list.toArray(new String[list.size()]);
                        }
                    };
                } else if( "array".equals(tag) ) {
                    final ArrayList<Structure> list = new ArrayList<Structure>();
                    // The factory writes each built structure into this slot, and endChildElement
                    // then appends it; two child structures give a Structure[2].
                    final Structure[] current = new Structure[1];
                    return new ElementHandlerAdapter() {
                        public IElementHandler startChildElement(String tag, Attributes attributes) {
                            StructureFactory factory = structures.get(tag);
                            if( factory != null ) return factory.buildStructure(attributes,current);
                            else throw new RuntimeException("bad response: "+tag);
                        }
                        public void endChildElement(String tag) {
                            list.add(current[0]);
                        }
                        public void endElement(String tag) {
                            decoded[0] = list.toArray(new Structure[list.size()]);
                        }
                    };
                } else if( "error".equals(tag) ) {
                    return new ElementHandlerAdapter() {
                        public void characters(String text) {
                            // Literal backslash-n sequences become CRLF, and a user attribute of
                            // "true" marks a user error.
                            throw new ServerErrorException(
                                text.replace("\\n", "\r\n"), "true".equals(attributes.getValue("user")));
                        }
                    };
                } else {
                    StructureFactory factory = structures.get(tag);
                    // The factory writes the structure straight into the result slot.
                    if( factory != null ) return factory.buildStructure(attributes,decoded);
                    else throw new RuntimeException("bad response: "+tag);
                }
                return NOP;
            }
        });
        return decoded[0];
    }
}
