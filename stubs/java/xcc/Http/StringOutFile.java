// Stand-in for the xcc.Http library, written here: only the members this app calls.
package xcc.Http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Writes pages into the folder JHTTP serves. */
public class StringOutFile {
    private StringOutFile() {
    }

    /**
     * Writes content as UTF-8 to fileName inside the served folder (created if needed), replacing
     * any earlier file. A null content writes an empty file. Failures are logged, not thrown.
     */
    public static void writeHtml(String content, String fileName) {
        try {
            File root = JHTTP.rootDir();
            File f = JHTTP.resolve(root, fileName);
            if (f == null) {
                System.out.println("[StringOutFile] refused file name: " + fileName);
                return;
            }
            File dir = f.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(f)) {
                out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.out.println("[StringOutFile] write failed: " + e);
        }
    }
}
