/*
 * Shows dialogs on an Activity's UI thread for callers on any thread. Timed, loading and message
 * dialogs go through the private static CustomDialog. It holds one dialog at a time, dismisses the
 * old one when making a new one, and closes timed dialogs through a Handler that may call a
 * CloseDialogListener. Two-button prompts use a single CustomMessageDialog.Builder, made in the
 * constructor and reused for every prompt. closeMessageDialog and closeDialog each dismiss only
 * one of the two kinds.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.impl.CloseDialogListener;
import com.tencent.tmgp.yxyfk.R;
import com.tencent.tmgp.yxyfk.ui.dialog.CustomMessageDialog;

public class LibDialogUtils {
	/**
	 * The dialog last shown by showTwoButtonDialog. Because the builder is reused, this is the
	 * same object every time.
	 */
	private CustomMessageDialog mDialog;
	private CustomMessageDialog.Builder customMessageDialogBuilder;
	
	private Activity activity;
	public LibDialogUtils(Activity act){
		this.activity = act;
		// The builder is made on the UI thread so its dialog's Handler binds to the main Looper.
		// From a background thread, the builder exists only once this runnable has run;
		// showTwoButtonDialog, posted the same way, queues behind it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customMessageDialogBuilder=new CustomMessageDialog.Builder(activity);
			}
		});
	}
	public void showRunMThreadDialog(final Activity act,final String message,final int duration){
		if(act!=null){
			act.runOnUiThread(new Runnable(){
				public void run() {
					// Shows the avatar drawable with the message, then closes after duration ms;
					// for example, 2000 keeps it up for two seconds. createMessageDialog has
					// cleared the listener, so no onClose runs.
					CustomDialog.createMessageDialog(act, R.drawable.avatar, message);
					CustomDialog.showDurationDialog(duration);
				}
			});
		}
	}

	public void showTwoButtonDialog(final String alertText,final String confirmText,final String cancelText,final View.OnClickListener conFirmListener,final View.OnClickListener cancelListener) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each call overwrites the message, labels and listeners on the shared builder and
				// shows the same dialog again.
				mDialog = customMessageDialogBuilder
						.setMessage(alertText)
						.setPositiveButton(confirmText, conFirmListener)
						.setNegativeButton(cancelText, cancelListener)
						.createTwoButtonDialog();
				mDialog.show();
			}
		});
		
	}
	public void closeMessageDialog(){
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Dismisses only the two-button dialog and leaves CustomDialog's dialog alone.
				if(mDialog!=null){
					mDialog.dismiss();
				}				
			}
		});

	}
	public void showRunMThreadDialog(final Activity act,final String message,final int duration,final CloseDialogListener listener){
		if(act!=null){
			act.runOnUiThread(new Runnable(){
				public void run() {
					CustomDialog.createMessageDialog(act, R.drawable.avatar, message);
					CustomDialog.showDurationDialog(duration);
					// Must come after createMessageDialog, which clears the listener. It is set
					// before the delayed close can run, so that close calls it.
					CustomDialog.setListener(listener);
				}
			});
		}
	}
	
	public void showRunMThreadLoadingDialog(final Activity act,final String message,final int duration){
		if(act!=null){
			act.runOnUiThread(new Runnable(){
				public void run() {
					// Builds the same spinning loading_message layout as the loading message, then
					// closes it after duration ms.
					CustomDialog.createLoadingDialog(act, message);
					CustomDialog.showDurationDialog(duration);
				}
			});
		}
	}
	public void showRunMThreadLoadingMessageDialog(final Activity act,final String message) {
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					// No delayed close is posted, so this dialog stays until closeDialog runs or
					// the next dialog replaces it, and the back key cannot cancel it.
					CustomDialog.createLoadingMessage(act, message).show();
				}
			});
		}
	}
	
	public void showRunMThreadMessageDialog(final Activity act,final String message,final CloseDialogListener listener){
		if(act!=null){
			act.runOnUiThread(new Runnable(){
				public void run() {
					CustomDialog.createMessageDialog(act, R.drawable.avatar, message).show();
					// Set after creation, because creation clears the listener.
					CustomDialog.setListener(listener);
				}
			});
		}
	}
	
	/**
	 * Dismisses directly, without the handler, so no onClose runs here. A pending timed close
	 * stays queued and later dismisses again and calls the listener.
	 */
	public void closeDialog(final Activity act){
		if(act!=null){
			if(CustomDialog.getDialog()!=null){
				act.runOnUiThread(new Runnable(){
					public void run() {
						CustomDialog.getDialog().dismiss();
					}
				});
			}
		}
	}
	/**
	 * All state is static, so every LibDialogUtils instance shares one dialog, one listener and
	 * one Handler.
	 */
	private static class CustomDialog {
		
		private static CloseDialogListener mlistener;
		private static Dialog dialog;
		public static Dialog getDialog(){
			return dialog;
		}
		
		public static void setListener(CloseDialogListener listener) {
			mlistener = listener;
		}

		public static void setDuration(int duration){
			
		}
		
		private static final int DELAY_CLOSE_DIALOG = 1000;
		private static final int IMMEDIATELY_CLOSE_DIALOG = 1001;
		
		/**
		 * Binds to the Looper of the thread that first loads CustomDialog.
		 */
		private static Handler mhandler=new Handler(){
			public void handleMessage(android.os.Message message) {
				super.handleMessage(message);
				switch(message.what){
					case DELAY_CLOSE_DIALOG:
						if(dialog!=null){
							dialog.dismiss();
							if(mlistener!=null){
								mlistener.onClose();
							}
							
						}
						break;
				}
			} 
		};
		
		/**
		 * Uses the same layout and no drawable, so it builds exactly what createLoadingMessage
		 * builds.
		 */
		public static Dialog createLoadingDialog(Context context,String msg){
			dialog = _createDialog(
					context,
					R.layout.loading_message,
					R.id.loading_message_view,
					R.id.loading_message_img,
					R.id.loading_message_text,
					msg,
					0);
			return dialog;
		}
		
		public static Dialog createLoadingMessage(Context context,String msg){
			dialog = _createDialog(
					context,
					R.layout.loading_message,
					R.id.loading_message_view,
					R.id.loading_message_img,
					R.id.loading_message_text,
					msg,
					0);
			return dialog;
		}

		public static Dialog createMessageDialog(Context context,int imageDrawableID,String msg){
			dialog = _createDialog(context, R.layout.loading_message, R.id.loading_message_view, R.id.loading_message_img, R.id.loading_message_text, msg, imageDrawableID);
			return dialog;
		}
		
		private static void showDialog(int duration){
			if(null != dialog)
				dialog.dismiss();
		}
		
		private static Dialog _createDialog(Context context,int layoutID,int viewID,int imageID,int textID,String content,int imageDrawableID){
			// The previous dialog, its pending close and its listener give way to the new one.
			mhandler.removeMessages(DELAY_CLOSE_DIALOG);
			mlistener = null;
			if(dialog!=null){
				dialog.dismiss();
			}
			View view=LayoutInflater.from(context).inflate(layoutID, null);
			RelativeLayout layout=view.findViewById(viewID);
			ImageView loadingImage=view.findViewById(imageID);
			TextView tipTextView=view.findViewById(textID);
		    /*使用ImageView显示动画*/
			if(imageDrawableID==0){
				Animation loadingAnimation=AnimationUtils.loadAnimation(context, R.anim.load_animation);
		        loadingImage.startAnimation(loadingAnimation);
			}else {
				loadingImage.setImageResource(imageDrawableID);
			}
			tipTextView.setText(content);
			Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);
			// The back key cannot cancel this dialog. Only the timed message, closeDialog or the
			// next dialog removes it.
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			return loadingDialog;
		}
		
		/**
		 * Example: showDurationDialog(1500) shows the dialog, then 1.5 s later dismisses it and
		 * calls the listener if one was set after creation.
		 */
		public static void showDurationDialog(int duration){
			dialog.show();
			mhandler.sendEmptyMessageDelayed(DELAY_CLOSE_DIALOG, duration);
		}
	}
}
