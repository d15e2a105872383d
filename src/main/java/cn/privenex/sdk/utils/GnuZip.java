/*
 * Wraps a byte array and gzip-compresses it each time toByteArray is called. Nothing is cached, so
 * each call repeats the compression.
 */
package cn.privenex.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GnuZip {
    /**
     * 字节数组的 gzip 压缩结果
     */
    public static class GzipByteBundle {
        private final byte[] mData;

        public GzipByteBundle(byte[] data) {
            mData = data;
        }

        public byte[] toByteArray() throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            gzip.write(mData);
            // close writes the gzip trailer; reading baos before it would give an incomplete
            // stream.
            gzip.close();
            return baos.toByteArray();
        }
    }
}
