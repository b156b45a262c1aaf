package com.xiaomi.channel.common.controls.ImageViewer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image file that can be read more than once, as BitmapDecoder needs.
 */
public class InputStreamSource {
    private final String path;

    public InputStreamSource(String path) {
        this.path = path;
    }

    public InputStream open() throws IOException {
        return new FileInputStream(path);
    }
}
