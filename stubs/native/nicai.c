/*
 * Stand-in for libnicai, the native library SDKWrapper loads (System.loadLibrary("nicai")). The
 * real one can't be had; this one holds no functions: the SDK's own Java does the work (the
 * request sign in AlriTraUtil). The build makes target/native/libnicai.so from it with gcc.
 */
