/*
 * Copies an input stream into a file, creating parent directories with mode 0775, then closes both
 * streams and stamps the file's modification time.
 */
package miui.zip;

import android.os.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import miui.file.DirUtils;
import org.apache.http.entity.InputStreamEntity;

public class StreamFileWriter {

    public static void writeStream(InputStream is, String fileName) {
        try {
		    DirUtils.mkdirs(new File(fileName).getParentFile(), 0775, -1, -1);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Length -1 marks the size as unknown, so writeTo copies until the stream ends.
            InputStreamEntity streamEntity = new InputStreamEntity(bis, -1);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
		    FileUtils.setPermissions(fileName, 0775, -1, -1);
            streamEntity.writeTo(bos);
            bos.close();
            is.close();
            new File(fileName).setLastModified(System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
