package org.jallerex.utils.xml.rpc;

import org.jallerex.utils.xml.IElementHandler;
import org.xml.sax.Attributes;

/**
 * Decodes the element registered under its tag with ResponseParser.register.
 */
public interface StructureFactory {
    /**
     * Called at the start of the element. The factory puts the decoded Structure into result[0],
     * from the attributes or from the returned handler, which receives the element's content.
     */
    IElementHandler buildStructure(Attributes attributes, Object[] result);
}
