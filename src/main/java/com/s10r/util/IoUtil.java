package com.s10r.util;

import java.io.File;
import java.net.URL;

public class IoUtil {

    public static File getResourceFile(String name) {
        return getResourceFile(name, IoUtil.class);
    }

    /**
     * Relative names resolve against c's package, and names starting with "/" against the
     * classpath root. A missing resource or empty path throws S10RException.
     */
    public static File getResourceFile(String name, Class c) {
        URL url = c.getResource(name);
        if (url == null) {
            throw new S10RException("name (" + name + ") could not be found by getResource (class = " + c + ")");
        }
        String fileStr = url.getFile();
        if (fileStr == null || fileStr.length() == 0) {
            throw new S10RException("url (" + url + ") getFile returned empty");
        }
        return new File(fileStr);
    }
}
