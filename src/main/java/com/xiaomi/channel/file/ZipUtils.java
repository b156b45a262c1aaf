/*
 * Writes files and directory trees into a ZipOutputStream supplied by the caller, and closes
 * streams while ignoring their IOExceptions. addToZip recurses through directories: a directory
 * first adds its own entry ending in the separator, then each listed child under the parent's name
 * as a path prefix. A file copies its bytes into a new entry. IOExceptions are logged, not
 * rethrown, and the zip stream is left open for the caller.
 */
package com.xiaomi.channel.file;

import android.text.TextUtils;

import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utilities for zipping.
 */
@SuppressWarnings({"ConstantConditions"})
public class ZipUtils {
  // Lower-case extensions, given without a leading dot.
  public static final String[] IMAGE_SUFFIXES = new String[]{
      "jpg", "png", "bmp", "gif", "webp"};

  public static void closeQuietly(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  // Flushes before closing so buffered bytes get written; each step ignores its own IOException,
  // so close still runs after a failed flush.
  public static void closeQuietly(OutputStream out) {
    if (out != null) {
      try {
        out.flush();
      } catch (IOException e) {
        //ignored;
      }
      try {
        out.close();
      } catch (IOException e) {
        //ignored;
      }
    }
  }

  /**
   * @param out      zip to write to
   * @param root     item to zip
   * @param name     name of the item
   * @param includes file filter
   */
  public static void addToZip(ZipOutputStream out, File root, String name, FileFilter includes) {
    // A null name becomes empty, so at the top level a directory's children go in at the zip root
    // and a lone file gets a timestamp name.
    if (name == null) {
      name = "";
    }
    FileInputStream input = null;
    try {
      if (root.isDirectory()) {
        File[] files = null;
        if (includes != null) {
          files = root.listFiles(includes);
        } else {
          files = root.listFiles();
        }

        // An entry is written even when the name is empty, and that entry is then just the
        // separator.
        ZipEntry zipEntry = new ZipEntry(name + File.separator);
        out.putNextEntry(zipEntry);
        String newName = "";
        // Children of an unnamed directory get no prefix; with name "docs", child "a.txt" and "/"
        // as separator, the entry becomes "docs/a.txt".
        if (!TextUtils.isEmpty(name)) {
          newName = name + File.separator;
        }
        // listFiles returns null when root cannot be listed, and the null check then skips the
        // loop.
        for (int i = 0; files != null && i < files.length; i++) {
          addToZip(out, files[i], newName + files[i].getName(), null);
        }

        // With a filter, every subdirectory is visited again with it, so the filter also applies
        // at deeper levels. Without one, the loop above has already zipped them.
        files = includes != null ? root.listFiles(new DirectoryFilter()) : null;
        if (files != null) {
          for (File file : files) {
            addToZip(out, file, newName + file.getName(), includes);
          }
        }
      } else {
        if (!TextUtils.isEmpty(name)) {
          ZipEntry zipEntry = new ZipEntry(name);
          out.putNextEntry(zipEntry);
        } else {
          Date date = new Date();
          // Without a name, the entry is named after the current epoch milliseconds plus ".txt".
          ZipEntry zipEntry = new ZipEntry(String.valueOf(date.getTime()) + ".txt");
          out.putNextEntry(zipEntry);
        }

        input = new FileInputStream(root);
        // Copies in 1024-byte chunks until read returns -1; the entry stays open until the next
        // putNextEntry closes it.
        byte[] buf = new byte[1024];
        int len;
        while ((len = input.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
      }
    } catch (IOException e) {
      LogHelper.error("zipFiction failed with exception:" + e.toString());
    } finally {
      // Only the file input is closed here; the zip stream belongs to the caller.
      closeQuietly(input);
    }
  }
}
