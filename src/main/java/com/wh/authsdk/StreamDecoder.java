/*
 * Reads an input stream to its end and returns the bytes as UTF-8 text. The stream is not closed
 * here, so the caller still owns it.
 */
package com.wh.authsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * The strings that callers pass in are hidden on purpose. This class does not decode them: it hands
 * back the stream's text exactly as stored.
 */
public class StreamDecoder {
    public static String decode(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer size changes only how many reads occur, not the result.
        byte[] buffer = new byte[256];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
