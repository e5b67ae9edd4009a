/*
 * Holds one document: a track list, a schedule that refers to those tracks, and mixing settings,
 * bound to a file that may be null. save() writes the root element with mixingInfo, tracks and
 * schedule in that order. open() parses with nested element handlers, which share one
 * name-to-Track map. The tracks handler fills that map and the schedule handler resolves item
 * track names against it, so tracks must come before schedule in the file for the references to
 * resolve.
 */
package jmgr.doc;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class JingleDocument {
    private File file;

    private Tracks tracks = new Tracks();
    private Schedule schedule = new Schedule();
    private MixingInfo mixingInfo = new MixingInfo();

    /**
     * Only open() uses this constructor, so an opened document remembers its file. The public
     * constructor leaves file null, so the first save() asks the user for a file.
     */
    private JingleDocument(File file) {
        this.file = file;
    }

    public JingleDocument() {
    }

    public Tracks getTracks() {
        return tracks;
    }

    public Schedule getSchedule() {
        return schedule;
    }
    
    public MixingInfo getMixingInfo() {
        return mixingInfo;
    }

    /**
     * The writer is closed even when one of the section writers throws. If createWriter itself
     * fails, writer stays null and there is nothing to close.
     */
    private void save(File file) throws IOException {
        XmlWriter writer = null;
        try {
            writer = XmlWriter.createWriter(file);
            writer.writeStartElement("jingleDocument");

            mixingInfo.writeXml(writer);
            tracks.writeXml(writer);
            schedule.writeXml(writer);

            writer.writeEndElement("jingleDocument");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * An unsaved document has no file yet, so this falls through to saveAs, which prompts the
     * user.
     */
    public void save() throws IOException {
        if (file != null) {
            save(file);
        } else {
            saveAs();
        }
    }

    /**
     * Cancelling the dialog returns null, and then the document keeps its old file and nothing is
     * written.
     */
    public void saveAs() throws IOException {
        File file = MySwingUtils.askForFileSave(null, this.file);
        if (file != null) {
            this.file = file;
            save(file);
        }
    }

    public static JingleDocument open(File file) throws IOException {
        final JingleDocument doc = new JingleDocument(file);

        // The outer handler accepts only the jingleDocument root. Any other top-level tag throws
        // whatever unexpectedTag returns.
        RecursiveDescentSaxHandler.parse(file, new ElementHandlerAdapter() {
            public IElementHandler startChildElement(String tagName, Attributes attributes) {
                if ("jingleDocument".equals(tagName)) {
                    // The map is created per root element and shared by the tracks and schedule
                    // handlers below. A schedule item naming a track that was not yet read gets a
                    // null track.
                    final Hashtable<String, Track> map = new Hashtable<String, Track>();
                    return new ElementHandlerAdapter() {
                        public IElementHandler startChildElement(String tagName, Attributes attributes) {
                            if ("mixingInfo".equals(tagName)) {
                                return doc.getMixingInfo().new XmlHandler();
                            } else if ("tracks".equals(tagName)) {
                                return doc.getTracks().new XmlHandler(map);
                            } else if ("schedule".equals(tagName)) {
                                return doc.getSchedule().new XmlHandler(map);
                            } else {
                                throw unexpectedTag(tagName);
                            }
                        }
                    };
                } else {
                    throw unexpectedTag(tagName);
                }
            }
        });

        return doc;
    }

    public File getFile() {
        return file;
    }
}
