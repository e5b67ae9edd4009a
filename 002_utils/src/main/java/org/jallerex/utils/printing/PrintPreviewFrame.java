/*
 * Shows a Pageable as a two-page spread in a frame. It loads the book from a file through a
 * BookFactory and reloads it when the file's modification time advances while the frame is
 * inactive. setFile and updateBook form the central path: the factory lazily builds a
 * FilePlaybackPageable from the file, and updateBook reads the job title from it, wraps it in a
 * RangePageable when a page range is set, and hands the result and its element page map to both
 * preview components. The page combo and both components stay in step through a shared listener
 * and a combo model that reads and sets comp1's page index. Each page rendered from the file book
 * gets its link areas drawn over it in red.
 */
package org.jallerex.utils.printing;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jallerex.utils.geom.geom2d.Insets;
import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.IntRange;
import org.jallerex.utils.lang.OptionsCache;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.lang.TitleProvider;
import org.jallerex.utils.math.MathUtils;
import org.jallerex.utils.swing.LeftPanel;
import org.jallerex.utils.swing.ListListModel;
import org.jallerex.utils.swing.LowButton;
import org.jallerex.utils.swing.MyDialog;
import org.jallerex.utils.swing.MyFrame;

public class PrintPreviewFrame extends MyFrame {
    public static final String PRINT_EXT = "kprn.zip";

    /**
     * Modification time of currentFile when it was last loaded, or -1 when no file is set;
     * windowActivated compares against it, and updateBook skips reading a title when it is -1.
     */
    private long timeStamp;
    private File currentFile;
    /**
     * The book both components show; updateBook clears it so the factory's lazy getter rebuilds it
     * from the file, then replaces it with the possibly range-wrapped result.
     */
    protected Pageable pageable;
    private JComboBox pageNo;
    /**
     * Left half of the spread, kept on an even zero-based page index; comp2 shows the page after
     * it.
     */
    private PrintPreviewComponent comp1;
    protected String jobTitle;
    private PrintPreviewComponent comp2;
    /**
     * Built per file by createFactory, because it captures the file; its methods read and write
     * the pageable and jobTitle fields.
     */
    private BookFactory factory;

    public PrintPreviewFrame() {
        this(null);
    }

    public PrintPreviewFrame(final File file) {

        super();
        factory = createFactory(file);
        JPanel panel = new JPanel(new GridLayout(1, 2, 2, 2));


        // Both components must exist before the toolbar is built, because updateComboModel reads
        // comp1's page count and index.
        comp1 = new PrintPreviewComponent(0);
        comp2 = new PrintPreviewComponent(1);

        PrintPreviewListener listener = new PrintPreviewListener() {
            @Override
            public void pageChanged(int pageIndex) {
                // Turns the zero-based index into the 1-based number the combo lists; setting it
                // goes through the model's setSelectedItem, which realigns both components onto an
                // even spread.
                pageNo.setSelectedItem(MathUtils.fix(pageIndex + 1, 1, getPageCount()));
            }
        };
        comp1.addPrintPreviewListener(listener);
        comp2.addPrintPreviewListener(listener);

        jobTitle = null;
        updateTitle();

        panel.add(comp1);
        panel.add(comp2);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(createToolbar(), BorderLayout.PAGE_START);

        // A false result means no saved frame state was applied, so pack gives the frame its
        // preferred size.
        if (!OptionsCache.restoreFrameState(this)) {
            pack();
        }
        setVisible(true);

        // reload the book when the file was changed while the frame was inactive
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                if (currentFile != null) {
                    final long thisTimeStamp = currentFile.lastModified();
                    // Only a strictly newer time triggers a reload, and timeStamp is updated
                    // first, so activating the frame again without a change does nothing.
                    if (thisTimeStamp > timeStamp) {
                        timeStamp = thisTimeStamp;
                        updateBook();
                    }
                }
            }

        });
        comp1.requestFocusInWindow();

        // The book is loaded only after the frame is visible; setFile rebuilds the factory and
        // calls updateBook.
        setFile(file);
    }

    protected int getPageCount() {
        return pageable.getNumberOfPages();
    }

    private BookFactory createFactory(final File file) {
        return new BookFactory() {
            @Override
            public Pageable createPageable() {
                // Range wrapping is applied only when the file book exists; with no file this
                // returns null.
                Pageable pageable2 = getPageable();
                return pageable2 != null ? transformPageable(pageable2) : null;
            }

            @Override
            public String getTitle() {
                // Reads the title from the untransformed file book, using TitleProvider with the
                // frame's locale when available and toString otherwise, and refreshes the window
                // title as a side effect.
                jobTitle = getPageable() instanceof TitleProvider ? ((TitleProvider) getPageable()).getTitle(getLocale()) : (getPageable()).toString();
                updateTitle();
                return jobTitle;
            }

            private Pageable getPageable() {
                // A new book is built only while the pageable field is null, so updateBook must
                // clear that field to pick up a changed file.
                if (pageable == null && file != null) {
                    pageable = new FilePlaybackPageable(file) {
                        @Override
                        public Printable getPrintable(final int pageIndex) throws IndexOutOfBoundsException {
                            final Printable printable = super.getPrintable(pageIndex);
                            // Wraps each page's Printable so that, after a page prints
                            // successfully, its link areas are drawn on the same Graphics; a
                            // missing printable reports NO_SUCH_PAGE.
                            return new Printable() {
                                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                                    int result;
                                    if (printable != null) {
                                        result = printable.print(graphics, pageFormat, pageIndex);
                                        if (result == PAGE_EXISTS) {
                                            showHyperlinks(graphics, pageFormat, pageIndex);
                                        }
                                    } else {
                                        result = NO_SUCH_PAGE;
                                    }
                                    return result;
                                }
                            };
                        }
                    };
                }
                return pageable;
            }


        };
    }

    /**
     * Fills each link rectangle of the page with a faint red (alpha 16 of 255), then outlines it
     * in opaque red with a 0.25 stroke; nothing is drawn unless the pageable field holds a
     * FilePlaybackPageable with a page map.
     */
    private void showHyperlinks(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageable instanceof FilePlaybackPageable) {
            FilePlaybackPageable fpPageable = (FilePlaybackPageable) pageable;
            ElementPageMap pageMap = fpPageable.getPageMap();
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setStroke(new BasicStroke(0.25f));
            if (pageMap != null) {
                for (ElementPageMap.LinkSource s : pageMap.getLinkSources(pageIndex)) {
                    g2.setColor(new Color(255, 0, 0, 16));
                    g2.fill(s.getRect().toAwt());
                    g2.setColor(new Color(255, 0, 0));
                    g2.draw(s.getRect().toAwt());
                }
            }

        }

    }

    /**
     * The -1 timestamp marks the absence of a file for updateBook.
     */
    public void setFile(File file) {
        currentFile = file;
        factory = createFactory(file);
        if (file != null) {
            timeStamp = file.lastModified();
        } else {
            timeStamp = -1;
        }
        updateBook();
    }

    /**
     * FULL is compared by identity in transformPageable, so wrapping happens only after a range
     * has been entered through the Range button.
     */
    private IntRange pageRange = IntRange.FULL;
    private String subTitle;

    private Component createToolbar() {
        LeftPanel bar = new LeftPanel();
        bar.add(pageNo = new JComboBox());
        pageNo.setMaximumRowCount(30);
        pageNo.setEditable(true);
        // Sizes the editable combo to the preferred size of a text field holding five digits.
        Dimension size = new JTextField("99999").getPreferredSize();
        pageNo.setPreferredSize(size);
        pageNo.setMaximumSize(size);

        updateComboModel();
        pageNo.setSelectedItem(1);

        bar.add(new LowButton(new AbstractAction("Range") {
            public void actionPerformed(ActionEvent e) {
                // The dialog shows the stored zero-based range shifted to a 1-based closed form,
                // and the typed text is parsed back with the same offset; a cancelled dialog
                // returns null, fails the instanceof test and leaves the range unchanged.
                Object newRange = JOptionPane.showInputDialog(PrintPreviewFrame.this,
                        "Enter Page Range", pageRange.offset(1).toStringClosed());
                if (newRange instanceof String) {
                    pageRange = IntRange.parseRangeClosedOffset((String) newRange);
                    updateBook();
                }
            }
        }));
        bar.add(new LowButton(new AbstractAction("Collapse Margins") {
            public void actionPerformed(ActionEvent e) {
                // The panel starts from the first page's format when a book is loaded; on OK the
                // same insets go to both components so the two halves match.
                CollapseMarginsPanel panel = new CollapseMarginsPanel(pageable != null ? pageable.getPageFormat(0) : null);
                if (MyDialog.launchOkCancelDialog(PrintPreviewFrame.this, "Collapse margins", panel)) {
                    Insets collapseBorders = panel.getMarginInsets();
                    comp1.setCollapseBorders(collapseBorders);
                    comp2.setCollapseBorders(collapseBorders);
                }
            }
        }));

        return bar;

    }

    private void updateComboModel() {
        // Rebuilt after each book change because its list is derived from comp1's current page
        // count; the selected item is not stored but read from comp1 each time.
        pageNo.setModel(new ListListModel<Integer>(ArrayUtils.asList(ArrayUtils.createIntegerSeries(1, 1, comp1.getNumberOfPages()))) {

            @Override
            public Integer getSelectedItem() {
                return comp1.getPageIndex() + 1;

            }

            @Override
            public void setSelectedItem(Object anItem) {
                // Example: entering 5 gives index 4, which stays 4, so the spread shows pages 5
                // and 6; entering 4 gives index 3, rounded down to 2, so it shows pages 3 and 4.
                int index = ((Integer) anItem).intValue() - 1;
                // the left component always shows an even page index
                index = index / 2 * 2;
                comp1.setPageIndex(index);
                comp2.setPageIndex(index + 1);
                fireItemsChanged(-1, -1);
                comp1.requestFocusInWindow();
            }
        });
    }

    private void updateTitle() {
        // For jobTitle "Report" and subTitle "draft", title0 is "Report [draft]" and the frame
        // title is that followed by a dash and "Print Preview"; either part is left out when it is
        // null.
        final String title0 = (jobTitle != null ? jobTitle + " " : "") +
                         (subTitle != null ? ("[" + subTitle + "]") : "").trim();
        final String title1 = StringUtils.consolidateWhitespaces(
                (title0.length() > 0) ? title0 + " - " : ""
        ) + " Print Preview";
        setTitle(title1);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        updateTitle();
    }


    private Pageable transformPageable(Pageable pageable) {
        if (pageRange != IntRange.FULL) {
            return new RangePageable(pageRange, pageable);
        }
        return pageable;
    }

    private void updateBook() {
        // Clearing the field forces the factory's getter to reload from the file; without a file
        // that getter returns null and getTitle would dereference it, so the title step is
        // skipped.
        pageable = null;
        // The title comes from the book in the file, before a page range wraps it.
        if (timeStamp != -1)
            factory.getTitle();
        // createPageable applies the page range, and its result replaces the field, so with a
        // range set the field holds the RangePageable from here on.
        pageable = factory.createPageable();

        updateTitle();
        ElementPageMap pageMap = null;
        // The element page map is taken only when the shown book is the file book itself;
        // otherwise both components receive null.
        if(pageable instanceof FilePlaybackPageable) {
            FilePlaybackPageable fpPageable = (FilePlaybackPageable)pageable;
            pageMap = fpPageable.getPageMap();
        }
        comp1.setPageable(pageable, pageMap);
        comp2.setPageable(pageable, pageMap);
        // The combo list is rebuilt because the page count may have changed with the new book.
        updateComboModel();
    }

}
