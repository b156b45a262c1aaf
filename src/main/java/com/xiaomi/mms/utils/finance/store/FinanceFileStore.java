/*
 * Reads a finance report saved as a text file named by message id under the image cache root's
 * finance folder. It returns null when the file is missing or reading fails.
 */
package com.xiaomi.mms.utils.finance.store;

import android.content.Context;

import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.utils.finance.FinanceReportData;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FinanceFileStore extends BaseFinanceStore {
    public FinanceFileStore(Context context) {
        super(context);
    }

    public FinanceReportData loadFromFile(long msgId) {
        File file = new File(fileNameFor(msgId));
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                // The buffer is sized from the file length, then decoded with the platform default
                // charset before FinanceReportData parses it.
                byte[] dat = new byte[(int) file.length()];
                in.read(dat);
                in.close();
                String data = new String(dat);
                return new FinanceReportData(data);
            } catch (IOException e) {
                LogHelper.error(e.getMessage());
            }
        }
        return null;
    }

    private String fileNameFor(long id) {
        // E.g. id 42 gives "<root>/finance/finance.42.data".
        return getDataDir() + "/finance." + id + ".data";
    }

    private String getDataDir() {
        String s = ImageCache.getRootDir() + "/finance";
        File f = new File(s);
        if (!f.exists()) {
            f.mkdirs();
        }
        return s;
    }
}
