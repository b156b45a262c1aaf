package app.util;

import android.os.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

	public static int setPermissions(String path, int mode, int uid, int gid) {
		return FileUtils.setPermissions(path, mode, uid, gid);
	}

	/**
	 * Make dirs according to permissions given. All non-existing parents will be created.
	 * @param path Path to be created.
	 * @param mode Mode to be applied.
	 * @param uid Owner uid to be applied.
	 * @param gid Owner gid to be applied.
	 * @return boolean True if directory is created, false otherwise.
	 */
	public static boolean mkdirsWithPermissions(final File path, final int mode, final int uid, final int gid) {
		boolean result = false;

		// Returns false when the path already exists. Otherwise missing parents are created first,
		// each with the same mode, uid and gid.
		if (path.exists() == false) {
			final String parent = path.getParent();

			if (parent != null) {
				File parentFile = new File(parent);
				// The parent's result is ignored. If the parent was not created, mkdir below fails
				// too.
				mkdirsWithPermissions(parentFile, mode, uid, gid);
			}

			if (path.mkdir() == true) {
				FileUtils.setPermissions(path.getPath(), mode, uid, gid);
				result = true;
			}
		}

		return result;
	}
	public static boolean writeStreamToFile(InputStream stream, File output) {
		boolean success = false;

		try {
			// Attempt to delete any existing file before writing it.
			if (output.exists())
				output.delete();

			// A failed delete is ignored, and opening the stream then truncates the old file.
			FileOutputStream fs = new FileOutputStream(output);
			try {
				byte[] buffer = new byte[32*1024];
				int amt;

				// Reads until the stream returns -1. The input stream is never closed here, so the
				// caller owns it.
				while ((amt=stream.read(buffer)) >= 0)
					fs.write(buffer, 0, amt);
				
			} finally {
				fs.flush();
				try {
					// sync forces the data to storage before close. A sync failure does not fail
					// the write.
					fs.getFD().sync();
					
				} catch (IOException e) {
					/* unimportant */
				}
				fs.close();
			}
			// Any IOException, including one from flush or close, makes the method return false.
			success = true;
		} catch (IOException e) {
			// nothing to do
		}

		return success;
	}
}
