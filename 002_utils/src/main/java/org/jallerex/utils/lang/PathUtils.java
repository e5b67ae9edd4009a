package org.jallerex.utils.lang;

import java.io.File;

import org.jallerex.utils.algorithms.ArgConditional;

public class PathUtils {

    public static String getShortName(File file, boolean keepExtension) {
        return file == null ? null : getShortName(file.getPath(), keepExtension);
    }

    /**
     * Unlike the String overload, this one drops the extension.
     */
    public static String getShortName(File file) {
        return file == null ? null : getShortName(file, false);
    }

    public static String getShortName(String pathname) {
        return getShortName(pathname, true);
    }

    /**
     * Returns short name of a pathname.
     * Intended usage: extract short name of a file or a directory.
     * A trailing slash is ignored and either "/" or "\" is interpreted as directory separator.
     * @param pathname full pathname
     * @return short name
     */
    public static String getShortName(String pathname, boolean keepExtension) {
        if (pathname == null)
            return null;

        // The regex matches a single backslash, so both "\" and "/" are treated as separators from
        // here on.
        String r = pathname.replaceAll("\\\\", "/");

        // Only one trailing separator is removed: "a/b/" gives "b", but "a/b//" gives "".
        if (r.endsWith("/"))
            r = r.substring(0, r.length() - 1);
        int x = r.lastIndexOf('/');
        if (x != -1)
            r = r.substring(x + 1);
        if (!keepExtension) {
            // Only the short name is searched for the dot, so dots in directory names are ignored:
            // "d.x/c.tar.gz" gives "c.tar". ".cfg" gives "".
            x = r.lastIndexOf('.');
            if (x != -1)
                r = r.substring(0, x);
        }
        return r;
    }

    public static File getBackupName(File file) {
        String ext = getExtension(file);
        file = removeExtension(file);
        int i = 1;
        while (true) {
            // "a.txt" gives "a.bak.txt", then "a.bak2.txt", "a.bak3.txt"; the loop has no upper
            // bound and stops at the first name that is not an existing file.
            File f = new File(file + ".bak" + (i > 1 ? String.valueOf(i) : "") + ((ext != null) ? "." + ext : ""));
            if (!f.isFile())
                return f;
            i++;
        }
    }

    /**
     * Returns last directory and short name of a pathname, for example:
     * For "c:/a/b/c.txt" will return "b/c.txt".
     * Intended usage: extract short name of file permitting detecting path.
     * 
     * <p>
     * Be aware that it returns last two (or one, for files in root) items of hierarchy
     * (not of absoluteFile) which may produce undesired results, e.g.
     * for "../a/b" it will return "a/b"
     * </p>
     * 
     * 
     * @return refined short name that contains both last dir and name
     */
    public static String getLastDirName(String pathname) {
        String name = getShortName(pathname, true);
        String dir = getDir(pathname);
        // "c:/a/b/c.txt" gives "b" + "/" + "c.txt". For "/c.txt" the dir is "", so the result is
        // "/c.txt".
        return dir != null ? getShortName(dir, true) + "/" + name : name;
    }

    /**
     * returns last dir name of (potentially nonexistent) pathname
     * e.g.
     * "/a/b" -> "a"
     * "a/b -> "a"
     * "/a" -> ""
     * "a" -> null
     * @param pathname
     * @return last dir name (see description) 
     */
    public static String getLastDir(String pathname) {
        String dir = getDir(pathname);
        // getShortName(String) keeps the extension, so "x/d.v1/f" gives "d.v1".
        return dir == null ? null : getShortName(dir);
    }

    public static String getDir(String pathname) {
        if (pathname == null)
            return null;
        // The later of either separator wins, so mixed separators work. A trailing separator only
        // strips itself: "a/b/" gives "a/b".
        int x = Math.max(pathname.lastIndexOf('/'), pathname.lastIndexOf('\\'));
        return (x == -1) ? null : pathname.substring(0, x);
    }

    public static File getParent(File f) {
        // Making it absolute first gives a bare relative name such as "a.txt" a non-null parent,
        // the working directory.
        return f.getAbsoluteFile().getParentFile();
    }

    /**
     * Throws NullPointerException on null. An absolute Unix path gives "" because the first
     * separator is at index 0.
     */
    public static String getFirstDir(String pathname) {
        int x1 = pathname.indexOf('/');
        int x2 = pathname.indexOf('\\');
        if (x1 == -1 && x2 == -1)
            return null;
        if (x1 == -1)
            return pathname.substring(0, x2);
        if (x2 == -1)
            return pathname.substring(0, x1);
        return pathname.substring(0, Math.min(x1, x2));
    }

    /**
     * Returns the part after the earliest separator of either kind, or null if there is none;
     * "/a/b" gives "a/b".
     */
    public static String skipFirstDir(String pathname) {
        int x1 = pathname.indexOf('/');
        int x2 = pathname.indexOf('\\');
        if (x1 == -1 && x2 == -1)
            return null;
        if (x1 == -1)
            return pathname.substring(x2 + 1);
        if (x2 == -1)
            return pathname.substring(x1 + 1);
        return pathname.substring(Math.min(x1, x2) + 1);
    }

    /**
     * Returns last extension of a given pathname.
     * Examples:
     * "a/b/c.txt" -> "txt"
     * "a/b" -> null;
     * 
     * @param pathname
     * @return last short extension or null
     */
    public static String getExtension(String pathname) {
        int x = extensionDot(pathname);
        return (x != -1) ? pathname.substring(x + 1) : null;
    }

    public static String getExtension(File f) {
        String pathname = f.getPath();
        int x = extensionDot(pathname);
        return (x != -1) ? pathname.substring(x + 1) : null;
    }

    /**
     * Returns (possibly composite) extension of a given pathname.
     * Examples:
     * "a/b/c.tar.gz" -> "tar.gz"
     * "a/b/c.txt" -> "txt"
     * "a/b" -> defaultExt;
     * 
     * @param pathname
     * @return long extension or <code>defaultExt</code>
     */
    public static String getLongExtension(String pathname, String defaultExt) {
        // Replacing one char with one char keeps every index, so the position found in r is also
        // valid in pathname.
        String r = pathname.replaceAll("\\\\", "/");
        int x = r.lastIndexOf('/');
        if (x == -1)
            x = 0;
        // Finds the first dot after the last separator: "a/b/c.tar.gz" has its last '/' at 3, so
        // the result is "tar.gz".
        x = pathname.indexOf('.', x);
        return (x != -1) ? pathname.substring(x + 1) : defaultExt;
    }

    public static String getLongExtension(String pathname) {
        return getLongExtension(pathname, null);
    }

    public static String changeExtension(String pathname, String extension) {
        if (pathname == null)
            return null;

        int x = extensionDot(pathname);
        return ((x == -1) ? pathname : pathname.substring(0, x))
                + ((extension != null) ? "." + extension : "");
    }

    public static File removeExtension(File pathname) {
        return changeExtension(pathname, (String) null);
    }

    public static String removeExtension(String pathname) {
        return changeExtension(pathname, (String) null);
    }

    /**
     * @param pathname pathname to be modified
     * @param extension new extension (without dot)
     * @return
     */
    public static File changeExtension(File pathname, String extension) {
        if (pathname == null)
            return null;

        String pathname2 = pathname.getPath();
        int x = extensionDot(pathname2);
        return new File(((x == -1) ? pathname2 : pathname2.substring(0, x))
                + ((extension != null) ? "." + extension : ""));
    }

    /**
     * Relative paths computation
     */

    /**
     * Returns relative path of a given target (given as a File) relative to current directory.
     * Optimized version that ignores "./" at the beginning.
     * 
     * The result will always relative to current directory.
     * 
     * @param destPath the destination path to make relative to
     * @return the relative path or null
     */
    public static String getRelativePath(File destPath) {
        if (destPath == null)
            return null;

        // Leading "./" is dropped so the absolute path carries no "." component that the directory
        // comparison would treat as a real name.
        destPath = consolidatePath(destPath);

        // new File(".").getAbsolutePath() ends with separator + ".". Removing that tail leaves the
        // working directory itself.
        return getRelativePath(StringUtils.removeTail(new File(".").getAbsolutePath(), File.separator + "."),
                destPath.getAbsolutePath());
    }

    public static File consolidatePath(File destPath) {
        // Strips repeated prefixes: "././a" becomes "a". It uses File.separator, so on Windows
        // only ".\" is stripped.
        while (destPath.getPath().startsWith("." + File.separator))
            destPath = new File(destPath.getPath().substring(("." + File.separator).length()));
        return destPath;
    }

    /**
     * Returns relative path of a given target relative to given directory source.
     * 
     * @param src the source path to make relative to
     * @param dest the destination path to make relative to
     * @return the relative path
     */
    public static String getRelativePath(File src, File dest) {
        return getRelativePath(src.getAbsolutePath(), dest.getAbsolutePath());
    }

    /**
     * Returns relative path of a given target relative to given directory source.
     * 
     * @param src the source path to make relative to
     * @param dest the destination path to make relative to
     * @return the relative path
     */
    public static String getRelativePath(String src, String dest) {
        if (src.equals(dest))
            return "";
        // Removes leading components for as long as both paths share them.
        while (true) {
            String d1 = getFirstDir(src);
            String d2 = getFirstDir(dest);
            if (d1 == null && d2 == null)
                break;
            // src is down to a single name that equals dest's next component, so dest lies inside
            // src. The rest of dest is the answer.
            if (d1 == null && src.equals(d2))
                return skipFirstDir(dest);
            if (d1 != null && d1.equals(d2)) {
                src = skipFirstDir(src);
                dest = skipFirstDir(dest);
            } else {
                break;
            }
        }
        // Each remaining src component needs one "../". For src "a/b" and dest "a/c/d", "a" is
        // stripped, leaving src "b", so the result is "../c/d".
        String[] sources = src.split("\\\\|/");
        return StringUtils.createString("../", sources.length) + dest;
    }

    public static File createFileAlias(File aliasDir, File fileToBeAliased) {
        // The subdirectory is 8 hex digits of the absolute path's hash. Files with the same name
        // in different directories get separate subdirectories unless their hashes collide.
        return new File(aliasDir + "/" +
                HexEncoder.toHex(Math.abs(fileToBeAliased.getAbsolutePath().hashCode()), 8) +
                "/" +
                fileToBeAliased.getName());
    }

    /**
     * Return nonexistent filename closest to the given pattern.
     * Naming scheme is filename~[0-9]+.ext, e.g. test.txt -> test~1.txt, test~2.txt, ...
     * Algorithm does not guarantee that next call will return the same filename.
     * For example, the following scenario is possible for non-existent file test.txt:
     * 1. test~1.txt
     * 2. test~2.txt
     * 3. delete test~1.txt
     * 4. test~1.txt
     * 
     * @param file filename to be used as a pattern for search
     * @return nonexistent filename
     */
    public static File getNonexistentFile(File file) {
        // Uses exists(), so a directory also counts as taken. "test.txt" gives "test~1.txt", then
        // "test~2.txt", and so on without bound.
        if (!file.exists())
            return file;
        String ext = getExtension(file);
        file = removeExtension(file);

        int i = 1;
        while (true) {
            String name = file + "~" + i + ((ext != null) ? "." + ext : "");
            File f = new File(name);
            if (!f.exists())
                return f;
            i++;
        }
    }

    public static String findFreeName(String fileName, ArgConditional<String> isOccupied) {
        return findFreeName(fileName, isOccupied, "_");
    }

    /**
     * Find free filename based on "optional" suggestion.
     * If the suggestion is occupied, the next attempt is base + separator + "2".
     * 
     * @param fileName suggestion filename to check
     * @param isOccupied predicate that determines whether given filename is occupied
     * @return free filename (W/O checking in filesystem)
     */
    public static String findFreeName(String fileName, ArgConditional<String> isOccupied, String separator) {
        String ext = getExtension(fileName);
        String base = removeExtension(fileName);

        // The suggestion is tried first. Numbering then starts at 2: "a.txt" gives "a_2.txt", then
        // "a_3.txt".
        if (!isOccupied.evaluate(fileName))
            return fileName;
        int i = 2;
        String modified = null;
        // The assignment inside the condition keeps the last candidate tried, which is the first
        // free one.
        while (isOccupied.evaluate(modified = combine(base + separator + i, ext)))
            i++;

        return modified;
    }

    private static String combine(String str, String ext) {
        return (ext == null) ? str : str + "." + ext;
    }

    private static int extensionDot(String pathname) {
        int x = pathname.lastIndexOf('.');
        return (x > Math.max(pathname.lastIndexOf('/'), pathname.lastIndexOf('\\'))) ? x : -1;
    }
}
