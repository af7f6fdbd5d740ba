/*
 * Builds a themed dialog from one inflated layout that holds a message or a custom view, an
 * optional success or error image, and no buttons, one button or two buttons. The Builder owns one
 * dialog and its layout for its whole life. Setters only store values, and one of the three create
 * methods applies them, sets which buttons are visible and what they say, and returns that same
 * dialog every time. setDuration posts a delayed message to the dialog's own Handler, which later
 * dismisses the dialog.
 */
package com.tencent.tmgp.yxyfk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.R;

/**
 * 提示信息弹窗Dialog
 * 
 */
public class CustomMessageDialog extends Dialog {
	private static final int CLOSE_ALERTDIALOG = 0x00;
	private static final int CLOSE_SAMPLE_VIEW = 0x01;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this dialog, so the
	 * dialog must be built on a thread that has one. Only CLOSE_ALERTDIALOG is handled: it dismisses mDialog,
	 * and only while this dialog is showing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_ALERTDIALOG:
				if (isShowing()) {
					mDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * The dialog the handler dismisses. setDuration points it at the dialog itself, so it stays
	 * null until setDuration is called.
	 */
	private CustomMessageDialog mDialog;

	public CustomMessageDialog(Context context) {
		super(context);
	}

	public CustomMessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setDialog(CustomMessageDialog dialog) {
		mDialog = dialog;
	}

	public static class Builder {
		/**
		 * Made once in the constructor and returned by every create call, so values set earlier
		 * (message, image flag, labels, listeners) carry over into later dialogs unless they are
		 * overwritten.
		 */
		private CustomMessageDialog dialog;
		private View layout;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String singleButtonText;
		private View.OnClickListener positiveButtonClickListener;
		private View.OnClickListener negativeButtonClickListener;
		private View.OnClickListener singleButtonClickListener;
		private View contentView;
		private boolean usedImageFlag = false;
		private boolean imageFlag;

		/**
		 * Must run on a thread with a Looper, because building the dialog also builds its Handler.
		 * The layout is added as content right away, so dialog.findViewById can reach the image
		 * views before any create method runs.
		 */
		public Builder(final Context context) {
			dialog = new CustomMessageDialog(context, R.style.Dialog);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置Dialog的显示时长 单位ms
		 * 
		 * @param time
		 */
		public Builder setDuration(int time) {
			// The countdown starts here, not at show(). For example, setDuration(3000) followed by
			// show() one second later leaves the dialog up for about two seconds.
			dialog.setDialog(dialog);
			dialog.mHandler.sendEmptyMessageDelayed(CLOSE_ALERTDIALOG, time);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Only after this call does showImage change the images: true shows the success image,
		 * false the error image.
		 */
		public Builder setImage(boolean success) {
			this.imageFlag = success;
			usedImageFlag = true;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, View.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, View.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setSingleButton(String singleButtonText, View.OnClickListener listener) {
			this.singleButtonText = singleButtonText;
			this.singleButtonClickListener = listener;
			return this;
		}

		/**
		 * Message-only variant: the button row is hidden, so the dialog closes only by the back
		 * key or by setDuration.
		 */
		public CustomMessageDialog createMessageDialog() {
			hideButton();
			showImage();
			create();
			return dialog;
		}

		public CustomMessageDialog createSingleButtonDialog() {
			showSingleButton();
			// A null listener leaves the button with no click action. Clicking never dismisses the
			// dialog unless the listener does it.
			layout.findViewById(R.id.singleButton).setOnClickListener(singleButtonClickListener);
			// Without text from setSingleButton, the default label below is used.
			if (singleButtonText != null) {
				((Button) (layout.findViewById(R.id.singleButton))).setText(singleButtonText);
			} else {
				((Button) (layout.findViewById(R.id.singleButton))).setText("返回");
			}
			create();
			return dialog;
		}

		/**
		 * Each button gets its stored listener and label, and null text falls back to the defaults
		 * below. Neither button dismisses the dialog by itself.
		 */
		public CustomMessageDialog createTwoButtonDialog() {
			showTwoButton();
			layout.findViewById(R.id.positiveButton).setOnClickListener(positiveButtonClickListener);
			layout.findViewById(R.id.negativeButton).setOnClickListener(negativeButtonClickListener);
			if (positiveButtonText != null) {
				((Button) (layout.findViewById(R.id.positiveButton))).setText(positiveButtonText);
			} else {
				((Button) (layout.findViewById(R.id.positiveButton))).setText("是");
			}
			if (negativeButtonText != null) {
				((Button) (layout.findViewById(R.id.negativeButton))).setText(negativeButtonText);
			} else {
				((Button) (layout.findViewById(R.id.negativeButton))).setText("否");
			}
			create();
			return dialog;
		}

		private void create() {
			// The message takes precedence: if both are set, only the text is applied and the
			// content area keeps its inflated children.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			dialog.setContentView(layout);
			// The back key cancels the dialog, but taps outside it do not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}

		private void showTwoButton() {
			// Runs showImage so the image choice also applies to button dialogs.
			showImage();
			layout.findViewById(R.id.singleButtonLayout).setVisibility(View.GONE);
			layout.findViewById(R.id.twoButtonLayout).setVisibility(View.VISIBLE);
		}

		private void showSingleButton() {
			showImage();
			layout.findViewById(R.id.singleButtonLayout).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.twoButtonLayout).setVisibility(View.GONE);
		}

		/**
		 * Changes nothing if setImage was never called, so the layout's own image visibility
		 * stays. Once set, it shows the chosen image, hides the other and zeroes the content
		 * padding.
		 */
		private void showImage() {
			if (usedImageFlag) {
				if (imageFlag) {
					dialog.findViewById(R.id.success_image).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.error_image).setVisibility(View.GONE);
				} else {
					dialog.findViewById(R.id.error_image).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.success_image).setVisibility(View.GONE);
				}
				LinearLayout contentLayout = dialog.findViewById(R.id.content);
				contentLayout.setPadding(0, 0, 0, 0);
			}
		}

		/**
		 * Clears the flag so later create calls leave the images alone, and hides both images at
		 * once.
		 */
		public void hideImage() {
			usedImageFlag = false;
			dialog.findViewById(R.id.success_image).setVisibility(View.GONE);
			dialog.findViewById(R.id.error_image).setVisibility(View.GONE);
		}

		private void hideButton() {
			layout.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
		}
	}
}
