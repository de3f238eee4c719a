/*
 * Stand-in for libmsaoaidsec, the native library of the MSA OAID SDK that OaidV2SDK loads
 * (System.loadLibrary("msaoaidsec")). The real one can't be had; this one holds no functions: the
 * SDK's stand-in in stubs/com/bun/miitmdid is plain Java. The build makes
 * target/native/libmsaoaidsec.so from it with gcc.
 */
