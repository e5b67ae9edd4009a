/*
 * Records where link targets and link sources land in printed output, grouped into independent
 * sub-report domains, and uses that record to decide whether a domain must be printed again. Each
 * Domain is an inner object bound to the map that created it. It keeps its own tables of targets
 * and sources and also copies every registration into the owning map's page-keyed tables, which
 * serve the lookups. The map is written as XML entry pageMap.xml with one domain element per start
 * page. load rebuilds it through nested SAX handlers that replay the same register calls. A
 * freshly built map is compared against one from an earlier run through needsReprint, which looks
 * for changed target pages or texts.
 */
package org.jallerex.utils.printing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.geom.geom2d.Rectangle;
import org.jallerex.utils.io.DataProvider;
import org.jallerex.utils.io.IInputStreamFactory;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.io.IOutputStreamFactory;
import org.jallerex.utils.io.ZipOutputStreamFactory;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.PublicCloneable;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.logging.LoggerUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

/**
 * A data structure to help with page-internal, intra and interdocument attribute resolving.
 * Possible attributes are: page, x, y and text.
 * <p>
 * An independent sub-report is called a "domain". Within a domain one sees:<br>
 * - link target of type &lt;a id="someid"&gt; containing the page number, the y position and text<br>
 * - sources with reference to the target positioned to a particular page.<br>
 * 
 * <p>
 * The page map also remembers which domains exist and where they start.
 */
public class ElementPageMap implements Cloneable {
    
    /**
     * Targets of every domain keyed by id, filled through Domain.registerTarget; an id registered
     * again, even from another domain, replaces the earlier target here.
     */
    private Hashtable<String, LinkTarget> linkTargets = new Hashtable<String, LinkTarget>();
    
    /**
     * Page-keyed source lists merged across all domains; each Domain register method appends here
     * as well as to its own table, so getLinkSources and getUriSources answer per page without
     * visiting domains.
     */
    private Hashtable<Integer, ArrayList<LinkSource>> textLinkSources = new Hashtable<Integer, ArrayList<LinkSource>>();
    private Hashtable<Integer, ArrayList<LinkSource>> pageLinkSources = new Hashtable<Integer, ArrayList<LinkSource>>();
    private Hashtable<Integer, ArrayList<UriLinkSource>> uriLinkSources = new Hashtable<Integer, ArrayList<UriLinkSource>>();
    
    /**
     * Resolved position of a link target: page number, vertical position y and the target's text.
     */
    public static class LinkTarget {
        @SuppressWarnings("hiding")
        private int page;
        private String text;
        private double y;
        
        public LinkTarget(int page, double y, String text) {
            this.page = page;
            this.y = y;
            this.text = text;
        }
        
        /**
         * y is rounded to one decimal by FORMAT, so a reload can return a slightly different y,
         * e.g. 12.345 is written as 12.3.
         */
        public void write(XmlWriter writer, String id) {
            writer.writeElement("target",
                    "id", id,
                    "page", String.valueOf(page), 
                    "y", FORMAT.format(y),
                    "text", text);
                
        }

        /**
         * Equality ignores text and compares page and y as formatted to one decimal, so y values
         * 40.04 and 39.96 both give "40.0" and count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LinkTarget)) {
                return false;
            }
            LinkTarget peer = (LinkTarget) obj;
            if (peer.page != page || !FORMAT.format(y).equals(FORMAT.format(peer.y))) {
                return false;
            }
            return true;
        }

        public String getText() {
            return text;
        }
        
        public int getPageNo() {
            return page;
        }
        
        public double getY() {
            return y;
        }
        
        @Override
        public String toString() {
            return "(" + page + ")" + y + " [" + text + "]";
        }
    }
    
    /**
     * Clickable area that refers to a target by id; whether it acts as a text or a page link
     * depends only on which table holds it.
     */
    public static class LinkSource {
        private String id;
        private Rectangle rect;
        
        public LinkSource(String id, Rectangle rect) {
            this.id = id;
            this.rect = rect;
        }
        
        /**
         * The page is passed in because the source does not store it; it is the key under which
         * the source was registered.
         */
        public void write(XmlWriter writer, String type, int p) {
            writer.writeElement("source",
                    "type", type,
                    "page", String.valueOf(p),
                    "id", id,
                    "x", FORMAT.format(rect.getLeft()),
                    "y", FORMAT.format(rect.getTop()),
                    "w", FORMAT.format(rect.getWidth()),
                    "h", FORMAT.format(rect.getHeight()));
        }
        
        @Override
        public String toString() {
            return "{" + id + ": " + rect + "}";
        }

        /**
         * Equal when ids match and the rectangles agree after rounding to one decimal, see
         * compareRect.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LinkSource)) {
                return false;
            }
            LinkSource peer = (LinkSource) obj;
            if (!peer.id.equals(id) || !compareRect(rect, peer.rect)) {
                return false;
            }
            return true;
        }

        public String getId() {
            return id;
        }
        
        public Rectangle getRect() {
            return rect;
        }
    }
    
    /**
     * Clickable area that refers to a URI string instead of a target id.
     */
    public static class UriLinkSource {
        @SuppressWarnings("hiding")
        protected String uri;
        protected Rectangle rect;
        
        public UriLinkSource(String uri, Rectangle rect) {
            this.uri = uri;
            this.rect = rect;
        }
        
        public void write(XmlWriter writer, int p) {
            writer.writeElement("uriSource",
                    "page", String.valueOf(p),
                    "uri", uri,
                    "x", FORMAT.format(rect.getLeft()),
                    "y", FORMAT.format(rect.getTop()),
                    "w", FORMAT.format(rect.getWidth()),
                    "h", FORMAT.format(rect.getHeight()));
        }
        
        @Override
        public String toString() {
            return "{" + uri + ": " + rect + "}";
        }
        
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof UriLinkSource)) {
                return false;
            }
            UriLinkSource peer = (UriLinkSource) obj;
            if (!peer.uri.equals(uri) || !compareRect(rect, peer.rect)) {
                return false;
            }
            return true;
        }
        
        public String getUri() {
            return uri;
        }
        
        public Rectangle getRect() {
            return rect;
        }
    }
    
    /**
     * Compares left, top, width and height as FORMAT strings, so differences that vanish at one
     * decimal are ignored; both rectangles must be non-null.
     */
    private static boolean compareRect(Rectangle rect, Rectangle prect) {
        if (FORMAT.format(rect.getLeft()).equals(FORMAT.format(prect.getLeft()))
                && FORMAT.format(rect.getTop()).equals(FORMAT.format(prect.getTop()))
                && FORMAT.format(rect.getWidth()).equals(FORMAT.format(prect.getWidth())) 
                && FORMAT.format(rect.getHeight()).equals(FORMAT.format(prect.getHeight()))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * These register methods delegate to the domain, which stores the entry in its own table and
     * in the tables of the map that created it; that map is this one only when the domain came
     * from this map's createPrintDomain.
     */
    public void registerLinkTarget(Domain domain, String id, int pageNo, double y, String text) {
        domain.registerTarget(id, new LinkTarget(pageNo, y, text));
    }
    
    public void registerTextLinkSource(Domain domain, String targetId, int pageNo, Rectangle rectangle) {
        domain.registerTextLinkTextSource(pageNo, new LinkSource(targetId, rectangle));
    }
    
    public void registerUriSource(Domain domain, String uri, int pageNo, Rectangle rectangle) {
        domain.registerUriSource(pageNo, new UriLinkSource(uri, rectangle));
    }
    
    public void registerPageLinkSource(Domain domain, String id, int pageNo, Rectangle rectangle) {
        domain.registerPageLinkSource(pageNo, new LinkSource(id, rectangle));
    }
    
    /**
     * A created stream is always handed back to factory.closeStream in finally, even when writing
     * fails.
     */
    public void write(IOutputStreamFactory factory) throws IOException {
        OutputStream stream = null;
        try {
            stream = factory.createFile("pageMap.xml");
            write(stream);
        } finally {
            if (stream != null) {
                factory.closeStream(stream);
            }
            
        }
    }
    
    private void write(OutputStream stream) {
        // Encodes as UTF-8 regardless of the platform default charset.
        XmlWriter writer = new XmlWriter(new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), StringUtils.UTF8)));
        write(writer);
        // Flushes rather than closes, so buffered data reaches the stream while closing stays with
        // the caller that owns it, the factory or the zip appender.
        writer.flush();
    }
    
    public void write(File file) throws IOException {
        // When IOUtils.isZipFile reports a zip archive the XML is appended as entry pageMap.xml;
        // otherwise FileOutputStream truncates the file and the writer is closed in finally.
        if (IOUtils.isZipFile(file)) {
            ZipOutputStreamFactory.append(file, "pageMap.xml", new DataProvider() {
                @Override
                public void provideData(OutputStream stream) {
                    write(stream);
                }                
            });
        } else {
            XmlWriter writer = null;
            try {
                writer = new XmlWriter(new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(file), StringUtils.UTF8)));
                write(writer);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /**
     * Writes the pageMap root with the page count, then each domain in ascending start-page order
     * because domainPages is a TreeMap; a page holds one id, the one registered last for it.
     */
    public void write(XmlWriter writer) {
        writer.writeStartElement("pageMap", "pages", String.valueOf(pageCount));
        for (String domainId : domainPages.values()) {
            Domain domain = domains.get(domainId);
            if (domain == null) {
                continue;
            }
            domain.writeXml(writer);
        }
        writer.writeEndElement("pageMap");
    }
    
    /**
     * The stream obtained from the factory is returned to factory.closeStream in finally.
     */
    public static ElementPageMap load(IInputStreamFactory factory) throws IOException {
        InputStream stream = null;
        try {
            stream  = factory.getInputStream("pageMap.xml");
            return load(stream);
        } finally {
            if (stream != null) {
                factory.closeStream(stream);
            }
        }
    }
    
    public static ElementPageMap load(File file) throws IOException {
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            return load(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
    
    /**
     * XmlHandler replays every stored target and source through the same register paths used while
     * printing, so both the domain tables and the merged page tables are filled again.
     */
    public static ElementPageMap load(InputStream stream) {
        ElementPageMap map = new ElementPageMap();
        RecursiveDescentSaxHandler.parse(stream, map.new XmlHandler());
        return map;
    }
    
    public LinkTarget getLinkTarget(String id) {
        return linkTargets.get(id);
    }
    
    public Domain getDomain(String domainId) {
        return domains.get(domainId);
    }
    
    /**
     * @return sources having either page link, or being text link to same text target
     */
    public Iterable<LinkSource> getLinkSources(int pageNo) {
        // Text and page sources of the page come back as one iterable; when only one kind exists
        // that list itself is returned, the map's own list and not a copy, and a page with none
        // yields an empty list.
        ArrayList<LinkSource> text = textLinkSources.get(pageNo);        
        ArrayList<LinkSource> page = pageLinkSources.get(pageNo);
        if (text != null && page != null) {
            return CollectionUtils.concatenatedCollectionIterable(text, page);
        } else if (text != null) {
            return text;
        } else if (page != null) {
            return page;
        } else {
            return Collections.emptyList();
        }
    }
    
    public Iterable<UriLinkSource> getUriSources(int pageNo) {
        ArrayList<UriLinkSource> sources = uriLinkSources.get(pageNo);        
        if (sources != null) {
            return sources;
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Registers the domain under its id and its start page; an existing id or page entry is
     * replaced, while sources already merged into the page tables stay there.
     */
    public Domain createPrintDomain(String id, int pageNo) {
        Domain domain = new Domain(id, pageNo);
        domains.put(id, domain);
        domainPages.put(pageNo, id);
        return domain;
    }

    /**
     * Root handler for load: accepts only a pageMap element, reads its optional pages attribute
     * and accepts only domain children; any other tag throws the exception built by unexpectedTag.
     */
    public class XmlHandler extends ElementHandlerAdapter implements IElementHandler {
        @Override
        public IElementHandler startChildElement(String tagName, Attributes attributes) {
            if ("pageMap".equals(tagName)) {
                if (attributes.getValue("pages") != null) {
                    pageCount = Integer.parseInt(attributes.getValue("pages"));
                }
                return new ElementHandlerAdapter() {
                    @Override
                    public IElementHandler startChildElement(String tagName, Attributes attributes) {
                        if ("domain".equals(tagName)) {
                            // Each domain element creates a domain on this map, and its Handler
                            // then registers the domain's targets and sources.
                            Domain domain = createPrintDomain(
                                    attributes.getValue("id"), Integer.parseInt(attributes.getValue("page")));
                            return domain.new Handler();
                        } else {
                            throw unexpectedTag(tagName);
                        }
                    }
                };
            } else {
                throw unexpectedTag(tagName);
            }
        }
    }
    
    /**
     * One-decimal, point-separated format shared by XML output and all equality checks,
     * independent of the default locale.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Domains sorted by id; their Domain.equals is what map equality compares.
     */
    private TreeMap<String, Domain> domains = new TreeMap<String, Domain>();
    /**
     * Start page to domain id, sorted by page; drives the order in which write emits domains.
     */
    private TreeMap<Integer, String> domainPages = new TreeMap<Integer, String>();

    /**
     * Total page count, written as the pages attribute and compared in equals.
     */
    private int pageCount;
    
    /**
     * Independent sub-report starting at page; it is non-static so every registration can also
     * update the owning map, reached as ElementPageMap.this.
     */
    public class Domain implements PublicCloneable {
        
        private String id;
        private int page;
        
        public Domain(String id, int page) {
            this.id = id;
            this.page = page;
        }
        
        
        public int getPage() {
            return page;
        }


        @Override
        public String toString() {
            return id + " (" + page + ")";
        }
        
        /**
         * Per-domain tables used for writing, equality and reprint checks; the TreeMaps emit ids
         * and pages in sorted order, while uriLinkSources is a Hashtable with no defined order.
         */
        private TreeMap<String, LinkTarget> linkTargets = new TreeMap<String, LinkTarget>();
        private TreeMap<Integer, ArrayList<LinkSource>> textLinkSources = new TreeMap<Integer, ArrayList<LinkSource>>();
        private Hashtable<Integer, ArrayList<UriLinkSource>> uriLinkSources = new Hashtable<Integer, ArrayList<UriLinkSource>>();                
        private TreeMap<Integer, ArrayList<LinkSource>> pageLinkSources = new TreeMap<Integer, ArrayList<LinkSource>>();
        
        /**
         * Also records the target in the owning map, so sources in any domain of that map can
         * resolve it by id.
         */
        public void registerTarget(String id, LinkTarget target) {
            linkTargets.put(id, target);
            ElementPageMap.this.linkTargets.put(id, target);
        }

        private void registerTextLinkTextSource(int page, LinkSource linkSource) {            
            CollectionUtils.addToArrayListMap(textLinkSources, page, linkSource);
            CollectionUtils.addToArrayListMap(ElementPageMap.this.textLinkSources, page, linkSource);
        }
        
        private void registerUriSource(int page, UriLinkSource linkSource) {            
            CollectionUtils.addToArrayListMap(uriLinkSources, page, linkSource);
            CollectionUtils.addToArrayListMap(ElementPageMap.this.uriLinkSources, page, linkSource);
        }
        
        private void registerPageLinkSource(int page, LinkSource linkSource) {            
            CollectionUtils.addToArrayListMap(pageLinkSources, page, linkSource);
            CollectionUtils.addToArrayListMap(ElementPageMap.this.pageLinkSources, page, linkSource);
        }
        
        /**
         * Writes targets, then text, page and URI sources, each source tagged with the page it was
         * registered on; Handler reads the same element names back.
         */
        public void writeXml(XmlWriter writer) {
            writer.writeStartElement("domain",
                    "id", id,
                    "page", String.valueOf(page));
            for (Map.Entry<String, LinkTarget> e : linkTargets.entrySet()) {
                e.getValue().write(writer, e.getKey());
            }
            for (Integer p : textLinkSources.keySet()) {
                for (LinkSource s : textLinkSources.get(p)) {
                    s.write(writer, "text", p);
                }
            }
            for (Integer p : pageLinkSources.keySet()) {
                for (LinkSource s : pageLinkSources.get(p)) {
                    s.write(writer, "page", p);
                }
            }
            for (Integer p : uriLinkSources.keySet()) {
                for (UriLinkSource s : uriLinkSources.get(p)) {
                    s.write(writer, p);
                }
            }
            writer.writeEndElement("domain");
        }
        
        /**
         * Parses the children of one domain element into this domain.
         */
        private class Handler extends ElementHandlerAdapter {

            @Override
            public IElementHandler startChildElement(String tagName, Attributes attributes) {
                if ("target".equals(tagName)) {
                    registerTarget(attributes.getValue("id"),
                            new LinkTarget(Integer.parseInt(attributes.getValue("page")), 
                                    Double.parseDouble(attributes.getValue("y")), attributes.getValue("text")));
                    return NOP;
                } else if ("source".equals(tagName)) {
                    int page = Integer.parseInt(attributes.getValue("page"));
                    Rectangle rectangle = parseRectangle(attributes);
                    // Type "text" becomes a text link; any other value, including a missing one,
                    // becomes a page link, matching the "page" type writeXml emits for those.
                    if ("text".equals(attributes.getValue("type"))) {
                        registerTextLinkTextSource(page, new LinkSource(attributes.getValue("id"), rectangle));
                    } else {
                        registerPageLinkSource(page, new LinkSource(attributes.getValue("id"), rectangle));
                    }
                    return NOP;
                } else if ("uriSource".equals(tagName)) {
                    int page = Integer.parseInt(attributes.getValue("page"));
                    Rectangle rectangle = parseRectangle(attributes);
                    registerUriSource(page, new UriLinkSource(attributes.getValue("uri"), rectangle));
                    return NOP;
                } else {
                    throw unexpectedTag(tagName);
                }
            }

            /**
             * A missing or non-numeric x, y, w or h attribute makes Double.parseDouble throw.
             */
            private Rectangle parseRectangle(Attributes attributes) {
                return new Rectangle(Double.parseDouble(attributes.getValue("x")),
                        Double.parseDouble(attributes.getValue("y")),
                        Double.parseDouble(attributes.getValue("w")),
                        Double.parseDouble(attributes.getValue("h")));
            }
        }

        /**
         * Compares targets, text sources and page sources only; id, start page and URI sources
         * take no part, and a target mismatch is logged at finer level.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Domain)) {
                return false;
            }
            Domain peer = (Domain) obj;
            if (!linkTargets.equals(peer.linkTargets)) {
                ElementPageMap.logMinor("targets differs: " + linkTargets + " vs " + peer.linkTargets);
                return false;
            }
            if (!textLinkSources.equals(peer.textLinkSources)) {
                return false;
            }
            if (!pageLinkSources.equals(peer.pageLinkSources)) {
                return false;
            }
            return true;
        }

        /**
         * The copy is bound to this domain's owning map but is not entered into its domains or
         * merged tables.
         */
        @Override
        public Domain clone() {
            return copyFor(ElementPageMap.this);
        }
        
        /**
         * Creating the copy as map's inner object makes later registrations on it update map; the
         * target table and per-page lists are new containers, but the LinkTarget and LinkSource
         * objects in them are shared.
         */
        private Domain copyFor(ElementPageMap map) {
            Domain copy = map.new Domain(id, page);
            copy.linkTargets.putAll(linkTargets);
            copy.uriLinkSources = CollectionUtils.deepClone(uriLinkSources);
            for (Integer p : textLinkSources.keySet()) {
                copy.textLinkSources.put(p, new ArrayList<LinkSource>(textLinkSources.get(p)));
            }
            for (Integer p : pageLinkSources.keySet()) {
                copy.pageLinkSources.put(p, new ArrayList<LinkSource>(pageLinkSources.get(p)));
            }
            return copy;
        }
        
        /**
         * Page links need their target's page unchanged and text links their target's text;
         * targets are looked up in the whole owning map and in oldPageMap, so they may belong to
         * another domain, and the first change found returns true.
         */
        public boolean needsReprint(ElementPageMap oldPageMap) {
            // page links: the referred target's page must be unchanged
            for (ArrayList<LinkSource> a : pageLinkSources.values()) {
                for (LinkSource s : a) {
                    LinkTarget oldTarget = oldPageMap.getLinkTarget(s.id);
                    if (pageReferenceChanged(s, oldTarget)) {
                        LinkTarget newTarget = getLinkTarget(s.id);
                        logMajor(id + " needs reprint, referent page changed: " 
                                + (oldTarget != null ? oldTarget.page : "?")
                                + " vs "
                                + (newTarget != null ? newTarget.page : "?"));
                        return true;
                    }
                }
            }
            // text links: the referred target's text must be unchanged
            for (ArrayList<LinkSource> a : textLinkSources.values()) {
                for (LinkSource s : a) {
                    LinkTarget oldTarget = oldPageMap.getLinkTarget(s.id);
                    if (textReferenceChanged(s, oldTarget)) {
                        logMajor("needs reprint, referent text changed " + s);
                        return true;
                    }
                }
            }
            
            return false;
        }
        
        /**
         * Changed when exactly one of the old and current targets exists or their pages differ;
         * e.g. old page 4 and new page 5 gives true, both absent gives false.
         */
        private boolean pageReferenceChanged(LinkSource linkSource, LinkTarget oldLinkTarget) {
            LinkTarget thisLinkTarget = ElementPageMap.this.linkTargets.get(linkSource.id);
            if (oldLinkTarget == null && thisLinkTarget == null) {
                // expected no target, unchanged
                return false;
            } else {
                if (oldLinkTarget == null || thisLinkTarget == null
                        || oldLinkTarget.page != thisLinkTarget.page) {
                    return true;
                }
                return false;
            }
        }
        
        /**
         * Changed only when the old run had the target and it is now missing or its text differs
         * under DefaultComparator.equal; a target that is new in this run is not a change.
         */
        private boolean textReferenceChanged(LinkSource linkSource, LinkTarget oldLinkTarget) {
            LinkTarget thisLinkTarget = ElementPageMap.this.linkTargets.get(linkSource.id);
            if (oldLinkTarget != null && (thisLinkTarget == null || !DefaultComparator.equal(
                    oldLinkTarget.text, thisLinkTarget.text))) {
                return true;
            } else {
                return false;
            }
        } 
    }
    
    /**
     * super.clone copies fields shallowly, so every table is replaced; domains are rebuilt by
     * copyFor bound to the clone, so registrations on a cloned domain reach the clone and not this
     * map.
     */
    @Override
    public ElementPageMap clone() {
        try {
            ElementPageMap clone = (ElementPageMap) super.clone();
            clone.domains = new TreeMap<String, Domain>(domains);
            // setValue on the copied TreeMap swaps each shared Domain for a copy owned by clone.
            for (Map.Entry<String, Domain> e : clone.domains.entrySet()) {
                e.setValue(e.getValue().copyFor(clone));
            }
            clone.domainPages = new TreeMap<Integer, String>(domainPages);
            // The merged tables are copied separately because copyFor registers nothing into the
            // clone's merged tables.
            clone.uriLinkSources = CollectionUtils.deepClone(uriLinkSources);
            clone.linkTargets = CollectionUtils.deepClone(linkTargets);
            clone.textLinkSources = CollectionUtils.deepClone(textLinkSources);
            clone.pageLinkSources = CollectionUtils.deepClone(pageLinkSources);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }


    private static void logMajor(String message) {
        LoggerUtils.fine(ElementPageMap.class, message);
    }

    
    private static void logMinor(String message) {
        LoggerUtils.finer(ElementPageMap.class, message);
    }


    /**
     * An unknown domain id always needs reprinting; otherwise the domain checks its links against
     * oldPageMap.
     */
    public boolean needsReprint(String domainId, ElementPageMap oldPageMap) {
        Domain domain = domains.get(domainId);
        if (domain != null) {
            if (!domain.needsReprint(oldPageMap)) {
                return false;
            }
            
        }
        return true;
    }
    
    /**
     * Compares page count, then domains by id through Domain.equals; the merged page tables are
     * not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElementPageMap)) {
            return false;
        }
        ElementPageMap peer = (ElementPageMap) obj;
        if (pageCount != peer.pageCount) {
            logMinor("page count differs: " + pageCount + " vs " + peer.pageCount);
            return false;
        }
        return domains.equals(peer.domains);
    }


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }


    /**
     * @return the pageCount
     */
    public int getPageCount() {
        return pageCount;
    }
}
