package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for microlog4android (not served): writes entries as lines to a file under the
 * external storage directory, while it is open.
 */
public class FileAppender implements Appender {
    private String fileName = "microlog.txt";
    private boolean append;
    private PrintWriter writer;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public synchronized void open() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        file.getParentFile().mkdirs();
        writer = new PrintWriter(new FileWriter(file, append));
    }

    @Override
    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    @Override
    public synchronized void doLog(String name, Level level, Object message, Throwable t) {
        if (writer == null) {
            return;
        }
        writer.println(level + " " + name + " " + message);
        if (t != null) {
            t.printStackTrace(writer);
        }
        writer.flush();
    }
}
