/*
 * Turns a classpath resource into a File. The given class's getResource locates the resource, and
 * the URL is turned into a URI whose decoded path becomes the file name; an S10RException reports
 * a missing resource or a path-less URL.
 */
package com.s10r.util;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class IoUtil {

    public static File getResourceFile(String name) {
        return getResourceFile(name, IoUtil.class);
    }

    public static File getResourceFile(String name, Class c) {
        URL url = c.getResource(name);
        if (url == null) {
            throw new S10RException("name (" + name + ") could not be found by getResource (class = " + c + ")");
        }
        // The URI's path has its escapes (such as %20 for a space) decoded.
        String fileStr = URI.create(url.toString()).getPath();
        // A jar: URL gives an opaque URI whose path is null, so only resources on the file system
        // yield a File.
        if (fileStr == null || fileStr.length() == 0) {
            throw new S10RException("url (" + url + ") has no file path");
        }
        return new File(fileStr);
    }
}
