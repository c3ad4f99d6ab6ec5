/*
 * Unpacks a zip archive into a folder by reading its entries in order from one ZipInputStream.
 * Each file entry's bytes go through a shared 8 KB buffer into a file under destDir, and folders
 * are created as the entries or the files' parents need them.
 */
package com.welrolio.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIP {

    /**
     * Unpacks every entry of zipFile under destDir, keeping the folders the entries name.
     */
    public static void decompress(String zipFile, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // getNextEntry moves the stream to the next entry's data, so the inner read loop sees
            // only that entry's bytes and gets -1 at its end.
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive can name a file without a separate entry for its folder, so the
                // parent is created here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
