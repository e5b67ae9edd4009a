/*
 * Modal Swing editor for the i18n property files found under the host class's code base.
 * Construction scans the code base for directories holding i18n_en.properties and lists them.
 * Choosing a directory or a locale reloads that directory's English file and the matching
 * localized file into a PropertyModel shown in the table. The localized Properties object, its
 * path and the English path are shared state, and a switch, an export, a key addition and dispose
 * each first write the current localized file back through saveProps. Export zips every
 * i18n*.properties below the working directory on a background thread.
 */
package org.jallerex.utils.i18n;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jallerex.utils.gui.progress.InterruptException;
import org.jallerex.utils.gui.progress.ProgressDialog;
import org.jallerex.utils.io.DirectoryFilter;
import org.jallerex.utils.io.FileFilter;
import org.jallerex.utils.io.IOUtils;
import org.jallerex.utils.lang.LowPriorityThread;
import org.jallerex.utils.lang.ResourceManager;
import org.jallerex.utils.paragraph.Paragraph;
import org.jallerex.utils.swing.BLPanel;
import org.jallerex.utils.swing.LeftPanel;
import org.jallerex.utils.swing.ListListModel;
import org.jallerex.utils.swing.LowButton;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MySplitPane;
import org.jallerex.utils.swing.MySwingUtils;
import org.jallerex.utils.swing.MyTable;
import org.jallerex.utils.swing.SimpleListCellRenderer;
import org.jallerex.utils.swing.SimpleTableCellEditor;
import org.jallerex.utils.swing.TableUtils;
import org.jallerex.utils.swing.lang.AllLocalesSelectionDialog;

public class InterDialog extends MyDialog {
    /**
     * Supplies the locales, the host class whose code base is scanned, and the creation of new
     * languages.
     */
    private I18NEngine engine;

    private JList localeList;

    private MyTable fileTable;

    private JList fileList;

    /**
     * Root directory that ResourceManager returns for the host class; file list entries are the
     * part of a scanned path after it.
     */
    private String codeBase;

    /**
     * Localized entries of the selected directory and locale, which the table model edits in
     * place; null until the first selection, and written back to propsPathName by saveProps.
     */
    private Properties props;

    private String propsPathName;

    /**
     * English entries of the selected directory, the reference column of the table.
     */
    private Properties baseProps;

    /**
     * Path of the English file, which is also where addKey appends new keys.
     */
    private String enPropsPathName;

    public InterDialog(Frame parent, I18NEngine engine) {
        super(parent);
        this.engine = engine;
        setModal(true);
        setTitle("Internationalization");
        getContentPane().setLayout(new BorderLayout());
        getContentPane()
                .add(
                        createButtonPanel(new JButton(new AbstractAction("Close") {
                            public void actionPerformed(ActionEvent e) {
                                endDialog(0);
                            }
                        }), new JButton(new AbstractAction("Add Language") {
                            public void actionPerformed(ActionEvent e) {
                                addLanguage();
                            }
                        }), new JButton(new AbstractAction("Export") {
                            public void actionPerformed(ActionEvent e) {
                                exportFile();
                            }
                        })), BorderLayout.PAGE_END);
        getContentPane().add(splitPanel(), BorderLayout.CENTER);
        setLayoutInfo(new LayoutInfo(localeList, "localeList", 100, 100), new LayoutInfo(
                fileTable, "fileTable", 100, 100), new LayoutInfo(fileList, "fileList", 100,
                100));
        // One listener serves both lists, so changing either the directory or the locale saves the
        // current file and loads the new pair.
        ListSelectionListener lsl = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectedFileChanged();
            }
        };
        fileList.getSelectionModel().addListSelectionListener(lsl);
        localeList.getSelectionModel().addListSelectionListener(lsl);
        // This runs before the locale list has a model, so the first load has no locale and reads
        // the plain i18n.properties; setLocaleListModel below selects the first locale and loads
        // again.
        if (fileList.getModel().getSize() > 0)
            fileList.setSelectedIndex(0);
        fileTable.setDefaultRenderer(Object.class, new PropertyRenderer());

        // The editor starts from the current translation, not the English text, since each cell
        // holds a whole PropertyEntry.
        fileTable.setDefaultEditor(Object.class, new SimpleTableCellEditor() {
            @Override
            public String getEditorText(JTable table, int row, int column, Object value) {
                return ((PropertyEntry) value).getCurrentLocalized();
            }
        });
        localeList.setCellRenderer(new SimpleListCellRenderer() {
            @Override
            protected String getCellText(Object value) {
                // Entries that are not Locale objects show a single space.
                return value instanceof Locale ? ((Locale) value).getDisplayName() : " ";
            }
        });
        setLocaleListModel();
        // Closing through the window frame calls dispose, whose override saves pending edits.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
    }

    protected void exportFile() {
        // The table's edits go to their file first, so the export holds them.
        saveProps();
        ProgressDialog dialog = new ProgressDialog((Frame) getParent(), "Exporting files");
        dialog.setTitle("Exporting files, please wait...");
        // One-element array so the anonymous worker can report back; it is set only when the whole
        // tree was written without an exception.
        final boolean[] done = new boolean[1];
        final LowPriorityThread worker = new LowPriorityThread(dialog) {
            protected void innerRun() throws Exception {
                ZipOutputStream stream = null;
                try {
                    // The archive goes to i18n.zip in the process's working directory, and the
                    // walk starts at "." there, not at codeBase.
                    stream = new ZipOutputStream(new FileOutputStream("i18n.zip"));
                    exportFile(dialog, stream, ".");
                    done[0] = true;
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                    // Disposing in finally closes the progress dialog whether the export succeeded
                    // or failed.
                    dialog.dispose();
                }
            }
        };
        // The export starts once the dialog has opened, so its dispose cannot come first.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                worker.start();
            }
        });
        dialog.setVisible(true);
        // A failed or interrupted export never sets this, so no success message appears.
        if (done[0]) {
            JOptionPane.showMessageDialog(this, Paragraph.format(
                    "Internationalized files successfully exported to the file i18n.zip", 60,
                    "\r\n"), "Done", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Walks dir depth first: each subdirectory is exported before the i18n*.properties files of
     * dir itself. Entry names keep the relative path, e.g. ./org/foo/i18n_de.properties.
     */
    private void exportFile(ProgressDialog dialog, ZipOutputStream stream, String dir)
            throws IOException, InterruptException {
        // Called once per directory visited, before any of that directory's content is written.
        dialog.signalInterrupt();
        String[] list = new File(dir).list(new DirectoryFilter());
        // list is null when dir cannot be listed, which ends the loop without an error.
        for (int i = 0; list != null && i < list.length; i++) {
            exportFile(dialog, stream, dir + "/" + list[i]);
        }
        list = new File(dir).list(new FileFilter("i18n*.properties"));
        for (int i = 0; list != null && i < list.length; i++) {
            String path = dir + "/" + list[i];
            // Each putNextEntry closes the previous entry, so no explicit closeEntry is needed
            // between files.
            stream.putNextEntry(new ZipEntry(path));
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                IOUtils.copyStream(stream, inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
    }

    /**
     * A cancelled locale dialog yields null; the list is rebuilt either way and the first locale
     * is selected again.
     */
    protected void addLanguage() {
        Locale loc = AllLocalesSelectionDialog.askForLocale(this);
        if (loc != null) {
            createNewLanguage(loc);
        }
        setLocaleListModel();
    }

    private void createNewLanguage(Locale selectedLocale) {
        engine.createNewLanguage(selectedLocale);
    }

    /**
     * Nothing happens without a selected directory. Otherwise the open file is saved before props
     * is replaced, so a switch keeps the edits made so far.
     */
    protected void selectedFileChanged() {
        String file = (String) fileList.getSelectedValue();
        if (file == null)
            return;
        saveProps();

        props = new Properties();
        // Example: locale fr_FR gives .../i18n_fr_FR.properties, while no locale, or one whose
        // toString is "default", gives .../i18n.properties.
        propsPathName = codeBase + "/" + file + "/i18n";
        enPropsPathName = propsPathName + "_en.properties";
        baseProps = new Properties();
        // The English file is always read; if it is missing the error is printed and the English
        // column stays empty.
        loadProperties(baseProps, enPropsPathName);
        Locale locale = (Locale) localeList.getSelectedValue();
        if (locale != null && !locale.toString().equals("default")) {
            propsPathName = propsPathName + "_" + locale.toString();
        }
        propsPathName += ".properties";
        // A localized file that does not exist yet leaves props empty; the file is created on the
        // first save that has entries.
        if (new File(propsPathName).isFile()) {
            loadProperties(props, propsPathName);
        }
        // A fresh model over the two Properties objects, which it edits directly.
        fileTable.setModel(new PropertyModel(baseProps, props));
    }

    /**
     * Read failures are only printed, leaving the Properties partly or wholly unloaded.
     * Properties.load on a byte stream decodes ISO-8859-1 plus backslash-u escapes.
     */
    private void loadProperties(Properties props, String pathName) {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(pathName));
            props.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveProps() {
        // Ends any cell edit in progress before the entries are written.
        TableUtils.releaseEditor(fileTable);
        if (props != null) {
            // The file is deleted only when no entries remain at all, shadow keys starting with a
            // dot included.
            if (props.isEmpty()) {
                new File(propsPathName).delete();
            } else {
                BufferedOutputStream stream = null;
                try {
                    stream = new BufferedOutputStream(new FileOutputStream(propsPathName));
                    props.store(stream, "i18n file");
                } catch (IOException e) {
                    // Write failures reach the caller, such as the export or a list switch, as
                    // unchecked exceptions.
                    throw new RuntimeException(e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Saves before closing; the window frame reaches this through DISPOSE_ON_CLOSE.
        saveProps();
        super.dispose();
    }

    /**
     * Creates the three components and assigns their fields while building the layout; the
     * constructor relies on those fields being set when it wires listeners afterwards.
     */
    private JComponent splitPanel() {
        return new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(
                localeList = localeList()), new MySplitPane(
                JSplitPane.VERTICAL_SPLIT,
                new JScrollPane(fileList = fileList()), new BLPanel().top(
                        createTableButtonPanel()).center(
                        new JScrollPane(fileTable = fileTable()))));
    }

    private LeftPanel createTableButtonPanel() {
        return new LeftPanel(new LowButton(new AbstractAction("Add Key") {
            public void actionPerformed(ActionEvent e) {
                addKey();
            }
        }), new LowButton(new AbstractAction("Add Inflection") {
            public void actionPerformed(ActionEvent e) {
                addInflection();
            }
        }));
    }

    protected void addInflection() {
        // Does nothing without a selected row.
        int row = fileTable.getSelectedRow();
        if (row == -1)
            return;
        Inflection inf = MySwingUtils.askForValue(this, "Get inflection type",
                Inflection.values(), Inflection.loc);
        if (inf != null) {
            PropertyModel model = (PropertyModel) fileTable.getModel();
            PropertyEntry prop = model.getValueAt(row, 0);
            // The new key is the row's key, a dot and the chosen inflection. It is seeded with the
            // row's current translation (or its English text) and stored only in the localized file. PropertyModel keeps
            // it editable because its prefix is an English key.
            model.addKey(prop.getCurrentLocalized() != null ? prop.getCurrentLocalized()
                    : prop.getCurrentMaster(), prop.getKey() + "." + inf);
        }
    }

    /**
     * The pair is appended to the English file with CRLF. loadProperties reads ISO-8859-1, so
     * characters beyond ASCII are escaped with backslash, u and four hex digits, as Properties.store
     * does; other Properties escaping is not applied. The view is then reloaded so the key shows.
     */
    protected void addKey() {
        String key = MySwingUtils.askForString(this, "Enter key name", "key");
        if (key != null) {
            String value = MySwingUtils.askForString(this, "Enter value", key);
            if (value != null) {
                StringBuilder pair = new StringBuilder();
                // Characters above 0x7e become backslash-u escapes; for example é (0xE9) is
                // written as backslash, u, 00E9, while ASCII passes unchanged.
                for (char c : (key + "=" + value).toCharArray())
                    pair.append(c > 0x7e ? String.format("\\u%04X", (int) c) : String.valueOf(c));
                try {
                    // Saving first keeps pending translations. props is then cleared so the
                    // reload's own saveProps does not write the same file again, and the reload
                    // rereads the English file with the new key.
                    saveProps();
                    IOUtils.appendTextFile(new File(enPropsPathName), pair + "\r\n");
                    props = null;
                    selectedFileChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, "The key could not be added: "
                            + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private JList localeList() {
        JList list = new JList();
        return list;
    }

    /**
     * The model reads straight from the engine's array. Selecting index 0 fires the list listener
     * and reloads the table for that locale; with no locales, nothing is selected.
     */
    private void setLocaleListModel() {
        final Locale[] locales = engine.getLocales();
        localeList.setModel(new ListListModel<Locale>(Arrays.asList(locales)) {
            @Override
            public int getSize() {
                return locales.length;
            }

            @Override
            public Locale getElementAt(int i) {
                return locales[i];
            }
        });
        localeList.setSelectedIndex(0);
    }

    private JList fileList() {
        return new JList(scanForFiles());
    }

    /**
     * Reads the code base before the recursive scan, which needs it to make paths relative. The
     * TreeSet returns the directories sorted and without duplicates.
     */
    private Object[] scanForFiles() {
        TreeSet<String> files = new TreeSet<String>();
        codeBase = ResourceManager.getCodeBase(engine.getHostClass());
        scanForFiles(files, codeBase);
        return files.toArray();
    }

    /**
     * Depth first. A directory is listed when it directly holds i18n_en.properties, recorded as
     * the text after codeBase: codeBase /app/classes and dir /app/classes/org/foo give /org/foo,
     * and codeBase itself gives the empty string.
     */
    private void scanForFiles(TreeSet<String> files, String dir) {
        String ds[] = new File(dir).list(new DirectoryFilter());
        if (ds != null) {
            for (int i = 0; i < ds.length; i++) {
                scanForFiles(files, dir + "/" + ds[i]);
            }
        }
        File i18n = new File(dir + "/i18n_en.properties");
        if (i18n.isFile()) {
            files.add(dir.substring(codeBase.length()));
        }
    }

    private MyTable fileTable() {
        MyTable table = new MyTable();
        return table;
    }

}
