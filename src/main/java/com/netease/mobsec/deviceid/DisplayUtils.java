/*
 * Keeps a set of display ids reported by DisplayManager callbacks and publishes, in static
 * volatile fields, the id of a tracked non-default display that the manager can no longer resolve.
 * Each callback changes the set under the listener's monitor and then recomputes missingDisplayId
 * from scratch. decode is the same keyed character transform used by the other classes, with its
 * own constants.
 */
package com.netease.mobsec.deviceid;

import android.hardware.display.DisplayManager;

import java.util.HashSet;
import java.util.Set;

public class DisplayUtils {
    public static volatile boolean externalDisplayFlag;
    /**
     * Zero means the last pass found no missing display; zero is also never a candidate, because
     * id 0 is skipped.
     */
    public static volatile int missingDisplayId;
    
    // Decodes an obfuscated string constant
    public static String decode(char[] chars, String key) {
        int keyLength = key.length();
        for (int index = 0; index < chars.length; index++) {
            char ch = chars[index];
            if (ch > '\u00ff') {
                chars[index] = (char) ((ch ^ key.charAt(index % keyLength) & 0xff) & 0xffff);
            } else {
                int step1 = ((((ch >> 1 | ch << 7) & 0xff) + index & 0xff ^ index) & 0xff) + 139 & 0xff;
                int step2 = ((step1 >> 1 & 0xff ^ step1 << 7 & 0xff) & 0xff) - 117 & 0xff;
                chars[index] = (char) (((step2 >> 3 & 0xff | step2 << 5 & 0xff) & 0xff ^ key.charAt(index % keyLength)) & 0xff);
            }
        }
        return new String(chars);
    }
    
    public static class DisplayListenerImpl implements DisplayManager.DisplayListener {
        /**
         * Holds ids seen through added or changed events, minus removed ones; the callbacks only
         * touch it inside synchronized(this).
         */
        public final Set<Integer> displayIds = new HashSet<>();
        public final DisplayManager displayManager;
        
        public DisplayListenerImpl(DisplayManager displayManager) {
            this.displayManager = displayManager;
        }
        
        // Records the last known non-default display id that the DisplayManager no longer reports
        public final void updateMissingDisplay() {
            // Reset first, so a display that has come back clears the value. If several ids are
            // missing, the last one iterated wins, and HashSet order is unspecified.
            DisplayUtils.missingDisplayId = 0;
            // Iterates a snapshot, so the loop never runs over the live set while it is being
            // changed.
            Set<Integer> tmp = new HashSet<>(displayIds);
            if (tmp.size() > 0) {
                for (Integer id : tmp) {
                    // Id 0, the default display, is never checked.
                    if (id.intValue() != 0) {
                        try {
                            // getDisplay returns null for an id that is no longer valid. For
                            // example, with the set {0, 3} and display 3 gone, missingDisplayId
                            // ends at 3.
                            if (displayManager.getDisplay(id.intValue()) == null) {
                                DisplayUtils.missingDisplayId = id.intValue();
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
        
        @Override
        public void onDisplayAdded(int displayId) {
            synchronized (this) {
                try {
                    // Change events also add the id, so a display first seen through
                    // onDisplayChanged is tracked as well.
                    displayIds.add(displayId);
                    updateMissingDisplay();
                } catch (Exception ignore) {
                }
            }
        }
        
        @Override
        public void onDisplayChanged(int displayId) {
            synchronized (this) {
                try {
                    displayIds.add(displayId);
                    updateMissingDisplay();
                } catch (Exception ignore) {
                }
            }
        }
        
        @Override
        public void onDisplayRemoved(int displayId) {
            synchronized (this) {
                try {
                    // A removed id leaves the set before the recomputation. Only displays that
                    // vanish without a removal callback can therefore be reported as missing.
                    displayIds.remove(displayId);
                    updateMissingDisplay();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
