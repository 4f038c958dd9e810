package g.optional.voice;

import java.io.File;

public class PathUtils {

    /** The directory as a path prefix, ending in a separator; "" stays "". */
    public static String getFilePath(String dir) {
        if (dir.isEmpty()) {
            return "";
        }
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
