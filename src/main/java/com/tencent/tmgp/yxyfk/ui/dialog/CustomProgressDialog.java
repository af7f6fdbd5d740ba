/*
 * Keeps one loading or message dialog at a time in static fields. Each dialog is built from a
 * layout with an image and a text, and the message layout also has a close button and an optional
 * switch-account link. Each create method replaces the stored dialog, and showDialog or
 * showDurationDialog shows it and posts a delayed close. A static Handler dismisses the dialog and
 * calls the listener from setListener. In countdown mode it also ends the countdown through
 * ICountDownEnd, either after three seconds or when the close button is tapped.
 */
package com.tencent.tmgp.yxyfk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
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

import com.tencent.tmgp.yxyfk.R;
import com.tencent.tmgp.yxyfk.impl.CloseDialogListener;

public class CustomProgressDialog {
	
	/**
	 * Kept across dialogs: creating a new dialog does not clear it, so a listener set for one
	 * dialog also fires when a later dialog closes through the handler.
	 */
	private static CloseDialogListener mlistener;
	private static Dialog dialog;
	public static Dialog getDialog(){
		return dialog;
	}
	
	public static void setListener(CloseDialogListener listener) {
		mlistener = listener;
	}

	private static int duration=0;
	private static boolean isClick = false;
	
	private static final int DELAY_CLOSE_DIALOG = 1000;
	private static final int IMMEDIATELY_CLOSE_DIALOG = 1001;
	private static final int OTHER = 1002;
	
	/**
	 * Created when the class is first loaded, so it runs on that thread's Looper, and every
	 * dismiss and onClose below happens there.
	 */
	private static Handler mhandler=new Handler(){
		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			switch(message.what){
				// A dialog closed with the back key never reaches this case, so onClose is not
				// called for it.
				case DELAY_CLOSE_DIALOG:
					if(dialog!=null){
						dialog.dismiss();
						if(mlistener!=null){
							mlistener.onClose();
						}
						
					}
					break;
				case OTHER:
					// isClick is set by the switch-account tap and cleared when the next countdown
					// dialog is created. After such a tap, this dialog's OTHER does nothing.
					if (!isClick) {
						if(countDownlistener!=null) {
							countDownlistener.finish();
							// Clearing the listener means finish runs at most once per countdown:
							// a later OTHER from the close button finds it null.
							countDownlistener = null;
							isClick = false;
							if (dialog != null) {
								dialog.dismiss();
								if (mlistener != null) {
									mlistener.onClose();
								}
							}
						}
					}
					break;
			}
		} 
	};
	
	/**
	 * Uses the loading_dialog layout, which skips the close-button and switch-link setup below.
	 * The image spins because no drawable is given.
	 */
	public static Dialog createLoadingDialog(Context context,String msg){
		dialog = _createDialog(
				context,
				R.layout.loading_dialog,
				R.id.dialog_view,
				R.id.img,
				R.id.tipTextView,
				msg,
				0, false, null);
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
				0, false, null);
		return dialog;
	}

	/**
	 * A non-zero drawable replaces the spinning animation with a still image.
	 */
	public static Dialog createMessageDialog(Context context,int imageDrawableID,String msg){
		dialog = _createDialog(context, R.layout.loading_message, R.id.loading_message_view, R.id.loading_message_img, R.id.loading_message_text, msg, imageDrawableID, false, null);
		return dialog;
	}
	
	public static Dialog createLoadingMessage(Context context,String msg, boolean showSwitch, View.OnClickListener listener, ICountDownEnd lis){
		// Stores lis for the OTHER case and resets isClick so this dialog's countdown can end.
		// Example: if nobody taps within three seconds, lis.finish() runs, the dialog is dismissed
		// and onClose is called.
		countDownlistener = lis;
		isClick = false;
		dialog = _createDialog(
				context,
				R.layout.loading_message,
				R.id.loading_message_view,
				R.id.loading_message_img,
				R.id.loading_message_text,
				msg,
				0, showSwitch, listener);
		return dialog;
	}
	
	private static Dialog _createDialog(final Context context,int layoutID,int viewID,int imageID,int textID,String content,int imageDrawableID, final boolean showSwitch, final View.OnClickListener listener){
		// A close or countdown still pending belongs to the previous dialog.
		mhandler.removeMessages(DELAY_CLOSE_DIALOG);
		mhandler.removeMessages(OTHER);
		View v=LayoutInflater.from(context).inflate(layoutID, null);
		RelativeLayout layout=v.findViewById(viewID);
		ImageView loadingImage=v.findViewById(imageID);
		TextView tipTextView=v.findViewById(textID);
	    /*使用ImageView显示动画*/
		if(imageDrawableID==0){
			Animation loadingAnimation=AnimationUtils.loadAnimation(context, R.anim.load_animation);
	        loadingImage.startAnimation(loadingAnimation);
		}else{
			loadingImage.setImageResource(imageDrawableID);
		}
		tipTextView.setText(content);
		Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);
		// Only the loading_message layout gets the close button and switch-link handling.
		if(R.layout.loading_message==layoutID){
			ImageView closeBtn=v.findViewById(R.id.loading_message_close_btn);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// In countdown mode, the close button ends the countdown at once through
					// OTHER. Otherwise it closes the dialog the same way a timed close does.
					if (showSwitch) {
						mhandler.sendEmptyMessage(OTHER);
					} else {
						mhandler.sendEmptyMessage(DELAY_CLOSE_DIALOG);
					}
				}
			});

			//切换账号按钮
			TextView switchAccountTv = v.findViewById(R.id.switch_account_tv);
			if (showSwitch) {
				//添加下划线
				switchAccountTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				switchAccountTv.setVisibility(View.VISIBLE);

				// Posted at creation, not at show(), so the three seconds count from here.
				Message message = new Message();
				message.what = OTHER;
				mhandler.sendMessageDelayed(message, 3*1000);

				switchAccountTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before queuing so the pending OTHER is ignored. The close is only
						// queued, so listener.onClick runs before the dialog is actually
						// dismissed.
						isClick = true;
						mhandler.sendEmptyMessage(DELAY_CLOSE_DIALOG);
						listener.onClick(v);
					}
				});
			} else {
				switchAccountTv.setVisibility(View.GONE);
			}
		}
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	/**
	 * Example: showDialog(2000) dismisses the stored dialog two seconds later and calls the
	 * listener if one is set. Nothing happens if no dialog was ever created.
	 */
	public static void showDialog(int duration){
		if(null != dialog) {
			dialog.show();
			mhandler.sendEmptyMessageDelayed(DELAY_CLOSE_DIALOG, duration);
		}
	}
	
	public static void showDurationDialog(int duration){
		dialog.show();
		mhandler.sendEmptyMessageDelayed(DELAY_CLOSE_DIALOG, duration);
	}


	/**
	 * Set only by the countdown version of createLoadingMessage, and cleared when OTHER ends the
	 * countdown.
	 */
	private static ICountDownEnd countDownlistener;

	public interface ICountDownEnd {
		void finish();
	}
	

}
