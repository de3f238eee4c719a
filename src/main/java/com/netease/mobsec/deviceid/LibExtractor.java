package com.netease.mobsec.deviceid;

import android.content.Context;

import java.io.File;

public interface LibExtractor {
    // Copies the library named mappedName for the first ABI that has it to libFile.
    void extract(Context context, String[] abis, String mappedName, File libFile, NativeLibLoader loader);
}
