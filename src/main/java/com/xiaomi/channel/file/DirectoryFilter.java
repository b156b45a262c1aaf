/*
 * Filter that accepts only directories, used to list the subfolders of a path.
 */
package com.xiaomi.channel.file;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {

  @Override
  public boolean accept(File pathname) {
    return pathname.isDirectory();
  }
}
