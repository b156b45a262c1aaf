/*
 * Looks up the pinyin readings of Chinese characters in a dictionary file shipped as an asset. The
 * lazily created singleton copies the asset into app storage once, then opens it with
 * DictionaryReader. toPinyin() turns a character into a table offset and splits the stored
 * comma-separated readings.
 */
package mifx.miui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.context.AppContext;

public class PinyinHelper {
    private static PinyinHelper instance = null;
    private DictionaryReader dictionary;
    private PinyinHelper() {
        this.loadDictionary();
    }
    private void loadDictionary() {
        try {
            Context context = AppContext.getAppContext();
            // check whether the dictionary is ready
            File dictfile = new File(context.getFilesDir(), "pinyinindex.idf");
            // copy it only once
            if (!dictfile.exists()) {
                // The copy is written under a temporary name and renamed only at the end, so an
                // interrupted copy leaves no file under the final name and the next start copies
                // again.
                File tmpfile = new File(context.getFilesDir(), "pinyinindex.idf.tmp");
                FileOutputStream fos = new FileOutputStream(tmpfile);
                InputStream is = context.getAssets().open("t9/pinyinindex.idf");
                byte[] buffer = new byte[40960];
                int readLen = 0;
                while ((readLen = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readLen);
                }
                fos.flush();
                fos.close();
                is.close();
                tmpfile.renameTo(dictfile);
            }
        } catch (Exception ioex) {
            Log.e("HanziToPinyinHelper", "copy pinyinindex.idf error");
        }
       // Runs even when copying failed, and leaves dictionary null when the file cannot be opened.
       try {
            dictionary = new DictionaryReader("pinyinindex.idf");
        } catch (Exception ioex) {
            Log.e("HanziToPinyinHelper", "Init resource IOException");
        }
    }

    /**
     * Returns null when the dictionary did not load or has no entry for the character; otherwise
     * it returns one string per reading.
     */
    public String[] toPinyin(char hanzi) {
        if(this.dictionary == null) {
            return null;
        }

        // Offsets count from U+4E00, the start of the CJK Unified Ideographs block, so that
        // character maps to entry 0.
        String pinyins = (String) this.dictionary.lookup(0, hanzi - 0x4e00, 0);
        if(TextUtils.isEmpty(pinyins)) {
            Log.e("HanziToPinyinHelper",
                "The HanziToPinyin dictionary is not correct, need rebuild or reset the ROM.");
            return null;
        }

        return pinyins.split(",");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and copy the file only
     * once.
     */
    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        if(this.dictionary != null) {
            try {
                this.dictionary.close();
            } catch(IOException ex) {
                Log.e("HanziToPinyinHelper", "finalize IOException");
            }
        }

        super.finalize();
    }
}
