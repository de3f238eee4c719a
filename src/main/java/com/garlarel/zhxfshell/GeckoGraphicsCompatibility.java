/*
 * Decides from the device ABI list whether Gecko should draw Canvas2D in software and, if so,
 * writes a small YAML prefs file whose path the caller passes to the runtime settings; otherwise
 * it writes nothing and returns null.
 */
package com.garlarel.zhxfshell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class GeckoGraphicsCompatibility {

    private GeckoGraphicsCompatibility() {
    }

    static boolean needsSoftwareCanvas(String[] supportedAbis) {
        if (supportedAbis == null) return false;
        for (String abi : supportedAbis) {
            if ("x86_64".equals(abi) || "x86".equals(abi)) return true;
        }
        return false;
    }

    static File prepareConfig(File noBackupFilesDir, String[] supportedAbis) throws IOException {
        if (!needsSoftwareCanvas(supportedAbis)) return null;
        // Turns off accelerated Canvas2D on x86/x86_64 devices.
        File config = new File(noBackupFilesDir, "gecko-x86-graphics.yaml");
        // Overwrites any earlier file on each call.
        try (FileOutputStream output = new FileOutputStream(config)) {
            output.write("prefs:\n  gfx.canvas.accelerated: false\n"
                .getBytes(StandardCharsets.UTF_8));
        }
        return config;
    }
}
