/*
 * Plain public fields with no checks; ActivityResult packs the three onActivityResult arguments
 * into one object, and its no-argument constructor leaves both codes 0 and data null.
 */
package com.alritra.gamesdk.event.data;

import android.content.Intent;

public class GameEventData {

    /**
     * The game activity's onActivityResult, handed to the plug-ins.
     */
    public static class ActivityResult {
        public int requestCode;
        public int resultCode;
        public Intent data;

        public ActivityResult() {
        }

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
