package com.alritra.gamesdk.dialog;

import android.app.Dialog;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * The listeners of the SDK's dialogs; onClose is the close button (or back).
 */
public class SDKDialog {

    public interface Base {
        void onClose();
    }

    public interface One extends Base {
        void onButtonClick(Dialog dialog);
    }

    /**
     * position 0 is the first button, 1 the second.
     */
    public interface Two extends Base {
        void onButtonClick(Dialog dialog, int position);
    }

    public interface Fail extends Base {
        void onButtonClick(Dialog dialog);
    }

    /**
     * A pay type was chosen (payData.payType).
     */
    public interface More extends Base {
        void onButtonClick(Dialog dialog, PayEventData.PayData payData);
    }
}
