/*
 * Accepts directory entries whose file name starts with a given prefix; the native loader uses it
 * to find earlier copies of a library.
 */
package com.netease.mobsec.deviceid;

import java.io.File;
import java.io.FilenameFilter;

public class LibPrefixFilter implements FilenameFilter {
    public final String prefix;
    
    public LibPrefixFilter(NativeLibLoader nativeLibLoader, String prefix) {
        this.prefix = prefix;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        // The match is a case-sensitive prefix test on the bare file name, not the path.
        return name.startsWith(prefix);
    }
}
