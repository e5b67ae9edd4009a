/*
 * Mixing settings for a document: master volume, the two volume-ramp durations and the jingle
 * delay, with defaults set on the fields. writeXml emits one child element per setting, each with
 * a "value" attribute. The inner XmlHandler reads those same elements back into the enclosing
 * instance's fields.
 */
package jmgr.doc;

import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class MixingInfo {
    /**
     * Defaults to 255. The getter and setter are the only code here that reads or changes it.
     */
    private int masterVolume = 255;
    private int increaseVolumeDuration = 1000;
    private int decreaseVolumeDuration = 2000;
    private int jingleDelay = 1000;

    public int getMasterVolume() {
        return masterVolume;
    }

    public void setMasterVolume(int masterVolume) {
        this.masterVolume = masterVolume;
    }

    public int getIncreaseVolumeDuration() {
        return increaseVolumeDuration;
    }

    public void setIncreaseVolumeDuration(int increaseVolumeDuration) {
        this.increaseVolumeDuration = increaseVolumeDuration;
    }

    public int getDecreaseVolumeDuration() {
        return decreaseVolumeDuration;
    }

    public void setDecreaseVolumeDuration(int decreaseVolumeDuration) {
        this.decreaseVolumeDuration = decreaseVolumeDuration;
    }

    public int getJingleDelay() {
        return jingleDelay;
    }

    public void setJingleDelay(int jingleDelay) {
        this.jingleDelay = jingleDelay;
    }

    public void writeXml(XmlWriter writer) {
        writer.writeStartElement("mixingInfo");

        // The tag is "increasingVolumeDuration" while the field is increaseVolumeDuration.
        // XmlHandler matches this exact tag, so the two must change together.
        writer.writeElement("increasingVolumeDuration", 
                "value", String.valueOf(increaseVolumeDuration)
        );
        writer.writeElement("decreaseVolumeDuration", 
                "value", String.valueOf(decreaseVolumeDuration)
        );
        writer.writeElement("jingleDelay", 
                "value", String.valueOf(jingleDelay)
        );

        writer.writeEndElement("mixingInfo");
    }

    /**
     * An inner class, so each handler writes straight into the MixingInfo that created it, as in
     * doc.getMixingInfo().new XmlHandler().
     */
    public class XmlHandler extends ElementHandlerAdapter {
        public IElementHandler startChildElement(String tagName, 
                Attributes attributes) 
        {
            if ("increasingVolumeDuration".equals(tagName)) {
                // Integer.parseInt throws NumberFormatException when the value attribute is
                // missing or not an integer, which aborts the parse.
                increaseVolumeDuration = Integer.parseInt(attributes.getValue("value"));
            } else if ("decreaseVolumeDuration".equals(tagName)) {
                decreaseVolumeDuration = Integer.parseInt(attributes.getValue("value"));
            } else if ("jingleDelay".equals(tagName)) {
                jingleDelay = Integer.parseInt(attributes.getValue("value"));
            } else {
                throw unexpectedTag(tagName);
            }

            // Returns NOP because these elements carry all their data in attributes and have no
            // children to handle.
            return NOP;
        }
    }
}
