/*
 * An ordered, modifiable list of ScheduleItems that delegates to an ArrayList and adds new-item
 * creation, sorting by time and XML read and write. writeXml writes one item element per entry.
 * The inner XmlHandler rebuilds items from those elements, resolving track names through a map
 * filled earlier by Tracks.XmlHandler.
 */
package jmgr.doc;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class Schedule extends AbstractList<ScheduleItem> {
    private ArrayList<ScheduleItem> items = new ArrayList<ScheduleItem>();

    public int size() {
        return items.size();
    }

    public ScheduleItem get(int index) {
        return items.get(index);
    }

    /**
     * Appends an item with null time and null track and returns its index, which is always the
     * last position.
     */
    public int createNewItem() {
        items.add(new ScheduleItem((String) null, (Track) null));
        return size()-1;
    }

    public ScheduleItem remove(int index) {
        return items.remove(index);
    }
    
    /**
     * ScheduleItem does not override equals, so this finds the position of this exact instance.
     */
    public int indexOf(ScheduleItem item) {
        return items.indexOf(item);
    }

    public boolean add(ScheduleItem e) {
        return items.add(e);
    }
    
    /**
     * Orders by time in minutes. Items whose time is null or unparseable count as -1 and move to
     * the front. Collections.sort is stable, so items with the same time keep their order.
     */
    public void sort() {
        Collections.sort(items);
    }

    public void writeXml(XmlWriter writer) {
        writer.writeStartElement("schedule");

        for (ScheduleItem i: items) {
            i.writeXml(writer);
        }

        writer.writeEndElement("schedule");
    }

    public class
            XmlHandler extends ElementHandlerAdapter {
        /**
         * The name-to-Track map shared with Tracks.XmlHandler during one open().
         */
        private Hashtable<String, Track> map;

        public XmlHandler(Hashtable<String, Track> map) {
            this.map = map;
        }

        public IElementHandler startChildElement(String tagName, 
                Attributes attributes) 
        {
            if ("item".equals(tagName)) {
                // Appended directly to the backing list.
                items.add(new ScheduleItem(attributes, map));
            } else {
                throw unexpectedTag(tagName);
            }

            return NOP;
        }
    }
}
