/*
 * The APK zip is searched for lib/<abi>/<mappedName>, trying abis in order, and the first match is
 * written to libFile; any failure, or no match at all, ends in LibLoadException carrying
 * mappedName.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// Extracts a native library that System.loadLibrary did not find from the app's own APK.
public class LibInstaller implements LibExtractor {
    @Override
    public void extract(Context context, String[] abis, String mappedName, File libFile, NativeLibLoader loader) {
        // The zip is closed on every path, including the early return.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            for (String abi : abis) {
                ZipEntry entry = apk.getEntry("lib/" + abi + "/" + mappedName);
                if (entry != null) {
                    try (InputStream in = apk.getInputStream(entry)) {
                        Files.write(libFile.toPath(), DeviceIdentifier.readAllBytes(in));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            throw new LibLoadException(mappedName, e);
        }
        // Reached only when no ABI had the entry, so this exception has no cause.
        throw new LibLoadException(mappedName, null);
    }
}
