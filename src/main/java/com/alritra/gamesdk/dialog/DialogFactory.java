/*
 * Builds and shows the SDK's dialogs at once and returns the shown Dialog, so the caller can
 * dismiss it later. The overloads without a context use SDKWrapper's current activity. Button
 * labels come from the caller, except the single confirm button, whose label is the config string
 * "ty_sdk_confirm". Clicks reach the SDKDialog listeners together with the dialog itself.
 */
package com.alritra.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Makes and shows the SDK's dialogs: the loading spinner and the one- and two-button messages.
 */
public class DialogFactory {

    public static Dialog loading() {
        return loading(SDKWrapper.getInstance().getAct());
    }

    public static Dialog loading(Context context) {
        return loading(context, null);
    }

    public static Dialog loading(Context context, String hint) {
        // Styled with "sdk_dialog_style" looked up in the given context's resources; the
        // two-argument overload passes a null hint.
        AlriTraLoadingDialog dialog = new AlriTraLoadingDialog(context, hint, null, true,
                ResourceUtil.getStyleId(context, "sdk_dialog_style"));
        dialog.show();
        return dialog;
    }

    public static Dialog createOneButtonDialog(String msg, SDKDialog.One listener) {
        return createOneButtonDialog(SDKWrapper.getInstance().getAct(), msg, listener);
    }

    /**
     * The message with a confirm button; without a listener the button just closes it.
     */
    public static Dialog createOneButtonDialog(Activity activity, String msg, final SDKDialog.One listener) {
        // The one-element array lets the click listener, built before create() returns, reach the
        // dialog; by the time a click can happen dialog[0] has been set.
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ThirdSDKManager.getString("ty_sdk_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The AlertDialog closes itself after the button click whether or not a
                        // listener is set.
                        if (listener != null) {
                            listener.onButtonClick(dialog[0]);
                        }
                    }
                })
                .create();
        dialog[0].show();
        return dialog[0];
    }

    public static Dialog createTwoButtonsDialog(Context context, String title, String msg, String btn1, String btn2,
                                                final SDKDialog.Two listener) {
        final AlertDialog[] dialog = new AlertDialog[1];
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Any button but the positive one maps to 1: the first button gives 0, the second
                // 1.
                listener.onButtonClick(dialog[0], which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
            }
        };
        dialog[0] = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btn1, click)
                .setNegativeButton(btn2, click)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onClose();
                    }
                })
                .create();
        dialog[0].show();
        return dialog[0];
    }
}
