package com.alritra.gamesdk.dialog.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ResourceUtil;

/***
 * Just as a super class for all normal dialog[this sdk used], a assistant.
 */
public abstract class AlriTraDialog extends Dialog implements View.OnClickListener {


	/***
	 * Close the button controls.
	 */
	private ImageView closeBtn = null;
	/***
	 * Dialog events listeners, use SDKDialog listeners set.
	 */
	private SDKDialog.Base listener = null;
	/***
	 * Close the button controls ID
	 */
	private String closeBtnId = null;
	/**
	 * Non-null only when the dialog was built with an Activity context. Otherwise the host's
	 * system UI state is never saved or restored.
	 */
	private final Activity hostActivity;
	private int hostSystemUiVisibility;
	/**
	 * True from the first save until the restore in dismiss(). While it is set, later saves are
	 * skipped, so repeated show() calls keep the value read before the dialog changed anything.
	 */
	private boolean hostSystemUiStateSaved;

	/***
	 * @return the view set as the dialog's content
	 */
	protected abstract View getContentView();

	/***
	 * Implemented by subclasses; called after the content view is set
	 */
	protected abstract void bindView();

	/**
	 * Subclasses return false to keep the dialog window out of the display cutout.
	 */
	protected boolean enableShortEdge() {
		return true;
	}

	/***
	 *
	 * @param context
	 *            When it is an Activity, its system UI visibility is
	 *            mirrored on the dialog and restored on dismiss.
	 */
	public AlriTraDialog(Context context) {
		super(context);
		hostActivity = context instanceof Activity ? (Activity) context : null;
	}

	public AlriTraDialog(Context context, int theme) {
		super(context, theme);
		hostActivity = context instanceof Activity ? (Activity) context : null;
	}

	public AlriTraDialog(Context context, boolean cancelable,
					   OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		hostActivity = context instanceof Activity ? (Activity) context : null;
	}
    /*
     * Each dialog based on the actual situation, specifically set the dialog layout and the size of the layout to specify
     * This is just a framework.
     */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Usually show() has already saved the state by this point, and the flag turns this call
		// into a no-op.
		saveHostSystemUiState();
		super.onCreate(savedInstanceState);

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		Window window = getWindow();
		// requestFeature must run before setContentView below; Android throws if it is called
		// after content is added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (enableShortEdge()) {
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		// Copies the host's visibility flags to the dialog, so an immersive host keeps its bars
		// hidden while the dialog is up.
		applyHostSystemUiToDialog(window);

		View contentView = getContentView();

		setContentView(contentView);
		bindView();

	}

	@Override
	public void show() {
		saveHostSystemUiState();
		super.show();
		// The flags are applied again after showing and in onStart, so they hold each time the
		// window comes up.
		applyHostSystemUiToDialog(getWindow());
	}

	@Override
	protected void onStart() {
		super.onStart();
		applyHostSystemUiToDialog(getWindow());
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the dialog window is gone, handing the saved flags back to the host.
		restoreHostSystemUiState();
	}

	private void saveHostSystemUiState() {
		if (hostActivity == null || hostSystemUiStateSaved) {
			return;
		}

		hostSystemUiVisibility = hostActivity.getWindow().getDecorView()
				.getSystemUiVisibility();
		hostSystemUiStateSaved = true;
	}

	private void applyHostSystemUiToDialog(Window window) {
		if (window == null || !hostSystemUiStateSaved) {
			return;
		}

		window.getDecorView().setSystemUiVisibility(hostSystemUiVisibility);
	}

	private void restoreHostSystemUiState() {
		if (!hostSystemUiStateSaved || hostActivity == null) {
			return;
		}

		// A finishing Activity is left alone. The flag is still cleared, so the next show takes a
		// fresh snapshot.
		if (!hostActivity.isFinishing()) {
			hostActivity.getWindow().getDecorView()
					.setSystemUiVisibility(hostSystemUiVisibility);
		}
		hostSystemUiStateSaved = false;
	}

	protected void bindCloseBtn(Dialog dialog, String id, SDKDialog.Base listener) {
		this.listener = listener;
		this.closeBtnId = id;
		// The view is looked up by resource name, and the cast assumes it is an ImageView.
		this.closeBtn = (ImageView) dialog.findViewById(getId(id));
	    setClickListener(closeBtn);
	}

	protected void setClickListener(View view){
		view.setOnClickListener(this);
	}

	protected void setDefaultSize(){
		WindowManager manager = SDKWrapper.getInstance().getAct().getWindowManager();
		int height = (int) (manager.getDefaultDisplay().getHeight() * 0.8);
		int width = (int) (manager.getDefaultDisplay().getWidth() * 0.7);
		setSize(width, height);
	}

	public void setSize(int width, int height) {
		Window dialogWindow = this.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = height;
			lp.width = width;
			dialogWindow.setAttributes(lp);
		}
	}

	/**
	 * Get the dialog View from Layout, based on ID
	 */
	public View findViewById(String id) {
		return super.findViewById(getId(id));
	}

	protected int getLayoutId(String id) {
		return ResourceUtil.getLayoutId(this.getContext(), id);
	}

	protected int getId(String id) {
		return ResourceUtil.getId(this.getContext(), id);
	}

	public void onClick(View v) {
		// Reacts only when a close button was bound. Other ids fall through, so subclasses handle
		// them after calling super.
		if (!TextUtils.isEmpty(closeBtnId) && v.getId() == getId(closeBtnId)) {
			if (listener != null) {
				listener.onClose();
			}
			dismiss();
		}

	}
}
