package com.app.lib.core;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZlibTools {
    /** Inflates zlib data from src into dst (at most size bytes); returns the number of bytes written. */
    public static int uncompress(byte[] src, byte[] dst, int size) throws DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(src);
            int n = 0;
            while (n < size && !inflater.finished()) {
                int r = inflater.inflate(dst, n, size - n);
                if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += r;
            }
            return n;
        } finally {
            inflater.end();
        }
    }
}
