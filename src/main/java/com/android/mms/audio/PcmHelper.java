/*
 * Builds a coarse volume envelope from a file of raw 16-bit little-endian PCM samples. getVolumes
 * splits the samples into p consecutive segments, keeps the loudest absolute sample of each, and
 * then volumeDataFormat rescales those peaks linearly into the range q to r.
 */
package com.android.mms.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PcmHelper {
    private static final int FILTER = 3;

    public static int[] getVolumes(String filename, int p, int q, int r) {
        File f = new File(filename);
        // Each sample is two bytes, so a 1003-sample file gives dataLength 1003.
        int dataLength = (int) f.length() / 2;
        int[] results = null;
        BufferedInputStream input;
        try {
            input = new BufferedInputStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            return results;
        }
        int index = 0;
        double tmp = 0L;
        double[] dArray = new double[p];
        // With 1003 samples and p 10, each segment takes 100 samples and the last one takes 103.
        int unit = dataLength / p;
        double maxValue = -Double.MAX_VALUE;
        int count = 0;
        byte[] sample = new byte[2];
        // Each segment's peak starts at the lowest double so its first sample always replaces it.
        dArray[0] = maxValue;
        while (true) {
            if (unit == count) {
                count = 0;
                index++;
                // The loop ends only after all p segments are filled; results stays null if the
                // file cannot be opened.
                if (index == p) {
                    results = volumeDataFormat(dArray, q, r);
                    break;
                }
                maxValue = -Double.MAX_VALUE;
                dArray[index] = maxValue;
                // the last segment also takes the remaining samples
                if (index == p - 1)
                    unit += dataLength % p;
            }
            tmp = 0.0D;
            try {
                input.read(sample);
                // The high byte keeps its sign and the low byte is masked to unsigned, so bytes
                // 0x34, 0x12 decode to 4660.
                tmp = Math.abs((double) ((sample[1] << 8) + (sample[0] & 0xff)));
            } catch (IOException e) {
                // a failed read counts as silence
            }
            if (dArray[index] < tmp) {
                dArray[index] = tmp;
            }
            count++;

        }
        try {
            input.close();
        } catch (IOException e) {
            // nothing to do
        }

        return results;
    }

    private static int[] volumeDataFormat(double[] volumes, int q, int r) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        int[] results = new int[volumes.length];
        // Min and max skip the first FILTER segments, and those segments are then raised to at
        // least min.
        for (int i = FILTER; i < volumes.length; i++) {
            if (max < volumes[i]) {
                max = volumes[i];
            }
            if (min > volumes[i]) {
                min = volumes[i];
            }
        }
        for (int i = 0; i < FILTER; i++) {
            if (volumes[i] < min) {
                volumes[i] = min;
            }
        }
        // With min 100, max 1100, q 0 and r 40 the factor is 0.04, so a peak of 600 maps to 20.
        double factor = (r - q) / (max - min);
        for (int i = 0; i < volumes.length; i++) {
            results[i] = (int) ((volumes[i] - min) * factor + q);
        }
        return results;
    }
}
