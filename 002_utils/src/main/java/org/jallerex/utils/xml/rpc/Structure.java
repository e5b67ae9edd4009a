package org.jallerex.utils.xml.rpc;

/**
 * A value decoded from a response element by a StructureFactory registered with ResponseParser.
 */
public interface Structure {
}
