/*
 * Turns a logical library name into the file name used on disk. Names that already start and end
 * with the two decoded constants pass through unchanged; every other name goes through
 * System.mapLibraryName.
 */
package com.netease.mobsec.deviceid;

public final class DefaultLibNameMapper implements LibNameMapper {
    // Decodes an obfuscated string constant
    public static String decode(char[] chars, String key) {
        // Overwrites chars in place. A char above 0xff is XORed with the low byte of the key char
        // at index % keyLength. Smaller chars are rotated, shifted by the index and two constants,
        // rotated again and XORed with that key byte. The key must be non-empty whenever chars is
        // non-empty, or the modulo divides by zero.
        int keyLength = key.length();
        for (int index = 0; index < chars.length; index++) {
            char ch = chars[index];
            if (ch > '\u00ff') {
                chars[index] = (char) ((ch ^ key.charAt(index % keyLength) & 0xff) & 0xffff);
            } else {
                int step1 = ((((ch >> 1 | ch << 7) & 0xff) + index & 0xff ^ index) & 0xff) + 46 & 0xff;
                int step2 = ((step1 >> 1 & 0xff ^ step1 << 7 & 0xff) & 0xff) - 210 & 0xff;
                chars[index] = (char) (((step2 >> 3 & 0xff | step2 << 5 & 0xff) & 0xff ^ key.charAt(index % keyLength)) & 0xff);
            }
        }
        return new String(chars);
    }
    
    public String mapLibName(String libName) {
        // Both checks must pass; a name matching only one of them is still mapped.
        return libName.startsWith(decode(new char[]{}, "")) && libName.endsWith(decode(new char[]{}, ""))
                ? libName : System.mapLibraryName(libName);
    }
}
