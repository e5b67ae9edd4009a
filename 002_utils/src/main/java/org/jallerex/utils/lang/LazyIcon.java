/*
 * A Swing Icon that reads its image only when first painted or measured. It resolves the file name
 * against the class's package path through that class's class loader and caches the result in
 * icon. resolve turns any Icon, lazy or not, into an ImageIcon.
 */
package org.jallerex.utils.lang;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jallerex.utils.bitmap.BitmapUtils;
import org.jallerex.utils.io.IOUtils;

/**
   An icon that's only loaded when it's required for display
*/
public class LazyIcon implements Icon {
    private Icon icon;
    private Class cls;
    private String fileName;

    public LazyIcon(Class cls, String fileName) {
        this.cls = cls;
        this.fileName = fileName;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Icon icon =  getIcon();
        if(icon!=null) {
            icon.paintIcon(c,g,x,y);
        }
    }

    /**
     * Until an image is available, the icon reports 1x1, so layout still gets a nonzero size.
     */
    public int getIconWidth() {
        Icon icon =  getIcon();
        return icon!=null?icon.getIconWidth():1;
    }

    public int getIconHeight() {
        Icon icon =  getIcon();
        return icon!=null?icon.getIconHeight():1;
    }

    /**
     * A missing resource prints a message and returns null without caching, so every later call
     * looks it up and prints again. A read or decode failure throws a RuntimeException naming the
     * class and file.
     */
    public Icon getIcon() {
        if(icon == null) {
            String name = ClassUtils.getLocalClassPath(cls)+"/"+fileName;
            URL url = cls.getClassLoader().getResource(name);
            if(url==null) {
                System.err.println("no icon "+ClassUtils.getLocalClassPath(cls)+"/"+fileName);
                return null;
            }
            try {
                byte data[] = IOUtils.loadBinaryFile(url.openStream());
                icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(data));
            } catch(Throwable t) {
                throw new RuntimeException("Failed to load icon "+cls.getName()+"#"+fileName,t);
            }
        }
        return icon;
    }

    /**
     * Returns null for null. A LazyIcon is first replaced by its loaded icon, and any icon that is
     * not an ImageIcon is drawn into a BufferedImage through BitmapUtils.
     */
    public static ImageIcon resolve(Icon icon) {
        if(icon==null) {
            return null;
        }
        if(icon instanceof LazyIcon) {
            icon = ((LazyIcon)icon).getIcon();
        }
        if(icon instanceof ImageIcon) {
            return (ImageIcon)icon;
        }
        return new ImageIcon(BitmapUtils.toBufferedImage(icon));
    }
}
