package com.xiaomi.channel.file;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Test
    public void zipsEachFileOnceUnderItsPath() throws Exception {
        File root = tree();
        assertEquals(Arrays.asList("logs/", "logs/a.txt", "logs/sub/", "logs/sub/b.log"), entries(root, null));
    }

    @Test
    public void filterAppliesAtEveryLevel() throws Exception {
        File root = tree();
        FileFilter logs = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".log");
            }
        };
        assertEquals(Arrays.asList("logs/", "logs/sub/", "logs/sub/b.log"), entries(root, logs));
    }

    private static File tree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "logs");
        new File(root, "sub").mkdirs();
        write(new File(root, "a.txt"));
        write(new File(root, "sub/b.log"));
        return root;
    }

    private static void write(File file) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(file.getName());
        writer.close();
    }

    private static List<String> entries(File root, FileFilter filter) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        ZipUtils.addToZip(out, root, "logs", filter);
        out.close();
        List<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            names.add(entry.getName());
        }
        Collections.sort(names);
        return names;
    }
}
