/*
 * Maps files and extensions to icons loaded through ResourceManager relative to this class: an
 * extension listed in knownExtensions gets the resource named after it plus ".png", anything else
 * gets "file.png", and folders get fixed icons.
 */
package org.jallerex.utils.swing.fileExt;

import java.io.File;

import javax.swing.Icon;

import org.jallerex.utils.lang.ArrayUtils;
import org.jallerex.utils.lang.PathUtils;
import org.jallerex.utils.lang.ResourceManager;

public class FileExtIcons {
  public static Icon getIcon(File file) {
    String ext = PathUtils.getExtension(file);
    return getIcon(ext);
  }

  public static Icon getFolderIcon() {
    return ResourceManager.getIcon("folder.png", FileExtIcons.class);
  }

  public static Icon getFolderUpIcon() {
    return ResourceManager.getIcon("folderUp.png", FileExtIcons.class);
  }

  private static final String[] knownExtensions = new String[] {
      "zip", "java", "txt", "xml", "bat", "png", "pdf"
  };

  public static boolean isKnownExtension(String ext) {
    return ArrayUtils.contains(ext, knownExtensions);
  }

  /**
   * For example "xml" loads "xml.png", while "doc" is not listed and falls back to "file.png".
   */
  public static Icon getIcon(String ext) {
    if (ArrayUtils.contains(ext, knownExtensions)) {
      return ResourceManager.getIcon(ext + ".png", FileExtIcons.class);
    } else
      return ResourceManager.getIcon("file.png", FileExtIcons.class);
  }
}
