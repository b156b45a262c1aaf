/*
 * Wraps the file stream an Editor writes cache values through, turning every IOException from
 * write, flush or close into the editor's hasError flag instead of throwing. Editor.commit reads
 * that flag later to decide between committing and removing the entry.
 */
package com.xiaomi.mms.mx.cache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class FaultHidingOutputStream extends FilterOutputStream {

    final Editor editor;

    FaultHidingOutputStream(Editor editor, OutputStream out) {
        super(out);
        this.editor = editor;
    }

    /**
     * A failed write is silently swallowed here; the caller learns of it only through the editor
     * flag when it commits.
     */
    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            editor.hasError = true;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            editor.hasError = true;
        }
    }

    /**
     * A failure while closing also marks the edit as failed, since buffered bytes may not have
     * reached the file.
     */
    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            editor.hasError = true;
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            editor.hasError = true;
        }
    }

}
