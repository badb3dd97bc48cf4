/*
 * Copies the bytes at a URL into a file in a given directory, blocking the calling thread, and
 * returns that file.
 */
package com.draletia.buildingexam.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImgDownloadUtils {

    /**
     * Downloads the image into dirPath under the last segment of its url (blocking).
     */
    public static File download(String url, String dirPath) throws IOException {
        // The name is the text after the last '/', so "a/b.png?x=1" gives "b.png?x=1"; any
        // existing file of that name is overwritten.
        File file = new File(dirPath, url.substring(url.lastIndexOf('/') + 1));
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
