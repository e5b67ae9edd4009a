/*
 * File chooser filter that turns a simple wildcard mask into a regex and accepts directories plus
 * files whose short name matches it.
 */
package org.jallerex.utils.gui.chooser;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.StringUtils;

public class ChooserFileFilter extends FileFilter {

    public static final ChooserFileFilter ALL = new ChooserFileFilter("All Files", "*.*");
    private String description;
    private String mask;
    private Pattern pattern;

    public ChooserFileFilter(String description, String mask) {
        this.description = description;
        this.mask = mask;
        // The original mask is already stored for the description, so only the local copy is
        // rewritten; for example "*.txt" becomes ".*\.txt", which matches "notes.txt".
        mask = StringUtils.simpleReplace(mask, ".", "\\.");
        mask = StringUtils.simpleReplace(mask, "*", ".*");
        this.pattern = Pattern.compile(mask);
    }
    
    @Override
    public boolean accept(File f) {
        // Directories always pass, so the user can still browse into them.
        if (f.isDirectory())
            return true;
        return pattern.matcher(PathUtils.getShortName(f.getAbsolutePath(), true)).matches();
    }

    @Override
    public String getDescription() {
        return description + " (" + mask +")";
    }

}
