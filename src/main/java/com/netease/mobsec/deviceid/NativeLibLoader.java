/*
 * Loads a native library at most once per loader instance. It tries System.loadLibrary first; if
 * that fails, it loads from a private app directory, and has the LibExtractor write the file there
 * when it is absent. load checks its arguments, then runs loadLibrary either on the caller's
 * thread or, when a callback is given, on a new thread that reports success or failure. File names
 * come from the LibNameMapper, with an optional suffix appended.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NativeLibLoader {
    public static final String libDirName = decode(new char[]{}, "");
    
    public final LibNameMapper libNameMapper;
    public final LibExtractor libExtractor;
    /**
     * Keyed by the logical name. It is read and written without locking from whichever thread runs
     * loadLibrary.
     */
    public final Set<String> loadedLibs = new HashSet<>();
    
    public void load(final Context context, final String libName, final String librarySuffix, final LoadCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException(decode(new char[]{}, ""));
        }
        
        if (DeviceIdentifier.isNullOrEmpty(libName)) {
            throw new IllegalArgumentException(decode(new char[]{}, ""));
        }
        
        String.format(Locale.US, decode(new char[]{}, ""), libName);
        
        // Without a callback, UnsatisfiedLinkError and LibLoadException reach the caller directly.
        if (callback == null) {
            loadLibrary(context, libName, librarySuffix);
            return;
        }
        
        // Each asynchronous call starts its own thread. Throwables other than the two caught types
        // end that thread and are not passed to the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadLibrary(context, libName, librarySuffix);
                    callback.onSuccess();
                } catch (UnsatisfiedLinkError | LibLoadException e) {
                    callback.onFailure(e);
                }
            }
        }).start();
    }
    
    public final void loadLibrary(Context context, String libName, String librarySuffix) {
        // A name loaded once returns early, even when a different suffix is requested.
        if (loadedLibs.contains(libName)) {
            String.format(Locale.US, decode(new char[]{}, ""), libName);
            return;
        }
        try {
            System.loadLibrary(libName);
            loadedLibs.add(libName);
            String.format(Locale.US, decode(new char[]{}, ""), libName, librarySuffix);
        } catch (UnsatisfiedLinkError e) {
            String.format(Locale.US, decode(new char[]{}, ""), Log.getStackTraceString(e));
            String.format(Locale.US, decode(new char[]{}, ""), libName, librarySuffix);
            File libFile = getLibFile(context, libName, librarySuffix);
            // An existing file is loaded as it is. Only when it is absent are other copies deleted
            // and extraction run.
            if (!libFile.exists()) {
                File libDir = getLibDir(context);
                File targetFile = getLibFile(context, libName, librarySuffix);
                // Deletes every file in the directory whose name begins with the mapped name,
                // except the target path. Copies written under other suffixes are therefore
                // removed before the new one is extracted.
                File[] files = libDir.listFiles(new LibPrefixFilter(this, libNameMapper.mapLibName(libName)));
                if (files != null) {
                    for (File existingFile : files) {
                        if (!existingFile.getAbsolutePath().equals(targetFile.getAbsolutePath())) {
                            existingFile.delete();
                        }
                    }
                }
                // Fall back to the legacy ABI fields when SUPPORTED_ABIS is empty
                String[] abis = Build.SUPPORTED_ABIS;
                if (abis.length <= 0) {
                    String secondaryAbi = Build.CPU_ABI2;
                    if (!DeviceIdentifier.isNullOrEmpty(secondaryAbi)) {
                        // The primary ABI is listed first and the secondary one after it.
                        abis = new String[]{Build.CPU_ABI, secondaryAbi};
                    } else {
                        abis = new String[]{Build.CPU_ABI};
                    }
                }
                // The extractor is expected to create libFile. If it does not, System.load below
                // throws UnsatisfiedLinkError, which leaves this method.
                libExtractor.extract(context, abis, libNameMapper.mapLibName(libName), libFile, this);
            }
            
            System.load(libFile.getAbsolutePath());
            // The name is recorded only after a load succeeds, so a failed attempt can be retried.
            loadedLibs.add(libName);
            String.format(Locale.US, decode(new char[]{}, ""),
                    libName, librarySuffix);
        }
    }
    
    public File getLibFile(Context context, String libName, String librarySuffix) {
        String libFileName = libNameMapper.mapLibName(libName);
        // Without a suffix the file is the mapped name alone; otherwise it is the mapped name, a
        // decoded separator and the suffix.
        if (DeviceIdentifier.isNullOrEmpty(librarySuffix)) {
            return new File(getLibDir(context), libFileName);
        }
        return new File(getLibDir(context), libFileName + decode(new char[]{}, "") + librarySuffix);
    }
    
    public File getLibDir(Context context) {
        // Context.getDir creates the directory if needed, inside the app's private data area.
        return context.getDir(libDirName, Context.MODE_PRIVATE);
    }
    
    public NativeLibLoader(LibNameMapper libNameMapper, LibExtractor libExtractor) {
        this.libNameMapper = libNameMapper;
        this.libExtractor = libExtractor;
    }
    
    // Decodes an obfuscated string constant
    public static String decode(char[] chars, String key) {
        int keyLength = key.length();
        for (int index = 0; index < chars.length; index++) {
            char ch = chars[index];
            if (ch > '\u00ff') {
                chars[index] = (char) ((ch ^ key.charAt(index % keyLength) & 0xff) & 0xffff);
            } else {
                // Same transform as in the other classes; only the constants 188 and 68 differ.
                int step1 = ((((ch >> 1 | ch << 7) & 0xff) + index & 0xff ^ index) & 0xff) + 188 & 0xff;
                int step2 = ((step1 >> 1 & 0xff ^ step1 << 7 & 0xff) & 0xff) - 68 & 0xff;
                chars[index] = (char) (((step2 >> 3 & 0xff | step2 << 5 & 0xff) & 0xff ^ key.charAt(index % keyLength)) & 0xff);
            }
        }
        return new String(chars);
    }
}
