/*
 * Keeps user-defined stop words as one word array per Locale and answers whether a word is a stop
 * word for a locale. getInstance caches one instance per File in a table reached through a
 * SoftReference, and it loads the file only when that file has no cached instance. Loading turns
 * nested stopList, language and word elements into the map, and save writes the map back in that
 * same element layout.
 */
package org.jallerex.utils.lemmatizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.Exceptions;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.xml.ElementHandlerAdapter;
import org.jallerex.utils.xml.IElementHandler;
import org.jallerex.utils.xml.RecursiveDescentSaxHandler;
import org.jallerex.utils.xml.XmlWriter;
import org.xml.sax.Attributes;

public class UserStopList
{
    public static final File            FILE = new File(Lemmatizer.DIR + "/userStop.xml");

    /**
     * The whole table is softly referenced. When the collector clears it, every cached instance
     * goes at once, and the next getInstance call reads the file again without any words that were
     * added but not saved.
     */
    private static SoftReference<Hashtable<File, UserStopList>> instanceRef;

    /**
     * LinkedHashMap keeps locales in first-insertion order, which save uses for the order of
     * language elements; replacing a locale's array keeps its position.
     */
    private LinkedHashMap<Locale, String[]> stopLists = new LinkedHashMap<Locale, String[]>();
    private File        file;

    public UserStopList(File file)
    {
        this.file = file;
    }

    public static UserStopList getInstance()
    {
        return getInstance(FILE);
    }

    public static UserStopList getInstance(File file)
    {
        UserStopList instance = null;

        Hashtable<File, UserStopList> table = null;
        if (instanceRef != null)
        {
            table = instanceRef.get();
        }
        
        if (table != null)
        {
            instance = table.get(file);
        }

        if (instance == null)
        {
            try
            {
                instance = load(file);
            }
            catch (IOException e)
            {
                // getInstance declares no checked exception, so the IOException leaves as the
                // unchecked throwable built by Exceptions.wrap, and nothing is cached for the
                // file.
                throw Exceptions.wrap(e);
            }

            if (table == null)
            {
                table = new Hashtable<File, UserStopList>();
                instanceRef = new SoftReference<Hashtable<File, UserStopList>>(table);
            }
            
            table.put(file, instance);
        }
        return instance;
    }

    private static UserStopList load(File file) throws IOException
    {
        UserStopList instance = new UserStopList(file);

        // A missing file, or a path that is a directory, gives an empty instance rather than an
        // error; the instance still holds the file, so save() can create it later.
        if (file.isFile())
        {
            RecursiveDescentSaxHandler.parse(file, instance.new XmlHandler());
        }

        return instance;
    }
    
    public void save() throws IOException
    {
        save(file);
    }

    public void save(File file) throws IOException
    {
        XmlWriter writer = null;
        try
        {
            IOUtils.mkdirs(file);
            // Words are encoded as UTF-8 whatever the platform default charset is.
            writer = new XmlWriter(new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), StringUtils.UTF8)));
            writer.writeStartElement("stopList");
            
            for (Locale locale : stopLists.keySet())
            {
                writer.writeStartElement("language", "value", locale.toString());
                
                for (String word : stopLists.get(locale))
                {
                    writer.writeElement("word", "value", word);
                }
                writer.writeEndElement("language");
            }
            writer.writeEndElement("stopList");
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
        }
    }

    /**
     * Each handler level returns the handler for the level below it: the root accepts only
     * stopList, stopList accepts only language, and language accepts only word; any other tag
     * fails through unexpectedTag.
     */
    private class XmlHandler extends ElementHandlerAdapter
    {
        @Override
        public IElementHandler startChildElement(final String tagName, final Attributes attributes)
        {
            if ("stopList".equals(tagName))
            {
                return new ElementHandlerAdapter()
                {
                    @Override
                    public IElementHandler startChildElement(final String tagName, final Attributes attributes)
                    {
                        if ("language".equals(tagName))
                        {
                            final Locale locale = StringUtils.getLocale(attributes.getValue("value"));
                            final ArrayList<String> words = new ArrayList<String>();

                            return new ElementHandlerAdapter()
                            {
                                @Override
                                public IElementHandler startChildElement(final String tagName, final Attributes attributes)
                                {
                                    if ("word".equals(tagName))
                                    {
                                        words.add(attributes.getValue("value"));
                                        return NOP;
                                    }
                                    throw unexpectedTag(tagName);
                                }

                                @Override
                                public void endElement(String tagName)
                                {
                                    // A locale that appears twice in the file keeps only the words
                                    // of its last language element, since put replaces rather than
                                    // merges.
                                    stopLists.put(locale, words.toArray(new String[words.size()]));
                                }                                
                            };
                        }
                        throw unexpectedTag(tagName);
                    }
                };
            }
            throw unexpectedTag(tagName);
        }
    }    
    
    public void addStopWord(String word, Locale locale)
    {
        String[] stopWords = stopLists.get(locale);
        // stopWords is null when the locale has no list yet and is passed to ArrayUtils.addValue
        // as is; no check for a word already present is made.
        stopWords = ArrayUtils.addValue(stopWords, word, String.class);
        // Sorting after every insert keeps the array in natural String order, which the binary
        // search in isStopWord depends on.
        Arrays.sort(stopWords);
        stopLists.put(locale, stopWords);
    }
    
    public boolean isStopWord(String word, Locale locale)
    {
        // A locale without a list has no stop words; otherwise the word counts as found whenever
        // CollectionUtils.binarySearch returns anything other than -1.
        String[] stopWords = stopLists.get(locale);
        if (stopWords == null)
        {
            return false;
        }
        else
        if (CollectionUtils.binarySearch(Arrays.asList(stopWords), word) != -1)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the live map, not a copy, so changes made through it affect isStopWord and save.
     */
    public LinkedHashMap<Locale, String[]> getStopLists()
    {
        return stopLists;
    }
}
