/*
 * Builds the login dialog whose QQ, WeChat, guest and phone-code buttons call back into
 * MainActivity, and keeps the latest dialog and its get-code button. startCountDownTimer can be
 * called from any thread. It locks that button for 60 seconds behind a seconds label and then
 * restores it.
 */
package com.tencent.tmgp.yxyfk.ui.dialog;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmgp.yxyfk.R;
import com.tencent.tmgp.yxyfk.constants.FGLoginType;
import com.tencent.tmgp.yxyfk.ui.activity.MainActivity;

public class YYBLoginDialog {
	private Dialog dialog;
	private Button codeBtn;
	private CountDownTimer timer;

	public YYBLoginDialog() {
	}

	/**
	 * Each call builds a new dialog and replaces the stored dialog and button, so close and the
	 * countdown act only on the latest one.
	 */
	public Dialog buildDialog(final MainActivity activity, boolean canClose, String title, FGLoginType lt) {
		final Dialog d = new Dialog(activity, R.style.Dialog);
		d.setContentView(R.layout.yyb_login_dialog);
		((TextView) d.findViewById(R.id.login_title_tv)).setText(title);
		final EditText phoneEt = d.findViewById(R.id.phone_et);
		final EditText codeEt = d.findViewById(R.id.code_et);
		View close = d.findViewById(R.id.login_close_btn);
		close.setVisibility(canClose ? View.VISIBLE : View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		// canClose governs both the close button and the back key; touching outside never
		// dismisses.
		d.setCancelable(canClose);
		d.setCanceledOnTouchOutside(false);
		d.findViewById(R.id.qq_login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.QQAuth();
			}
		});
		d.findViewById(R.id.wx_login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.WXAuth();
			}
		});
		View guest = d.findViewById(R.id.guest_login_btn);
		// The guest button appears only for FGLoginType.LOGIN.
		guest.setVisibility(lt == FGLoginType.LOGIN ? View.VISIBLE : View.GONE);
		guest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.guestLogin();
			}
		});
		codeBtn = d.findViewById(R.id.get_code_btn);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = phoneEt.getText().toString().trim();
				// Only emptiness after trimming is checked; the number is not otherwise validated
				// here.
				if (phone.length() == 0) {
					Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					// Requesting a code does not start the countdown; that happens only when
					// startCountDownTimer is called.
					activity.sendValidCode(phone);
				}
			}
		});
		d.findViewById(R.id.phone_login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = phoneEt.getText().toString().trim();
				String code = codeEt.getText().toString().trim();
				if (phone.length() == 0) {
					Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (code.length() == 0) {
					Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					activity.PhoneLogin(phone, code);
				}
			}
		});
		dialog = d;
		return d;
	}

	public Dialog getLoginDialog() {
		return dialog;
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void startCountDownTimer() {
		// Reposts itself to the main looper when called from another thread, because it changes
		// views.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					startCountDownTimer();
				}
			});
			return;
		}
		if (codeBtn == null) {
			return;
		}
		// Cancels an earlier timer so two cannot both update the label.
		if (timer != null) {
			timer.cancel();
		}
		final Button btn = codeBtn;
		btn.setEnabled(false);
		btn.setText("60秒");
		timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Rounds up: 58,500 ms left shows 59秒.
				btn.setText((millisUntilFinished + 999) / 1000 + "秒");
			}

			public void onFinish() {
				btn.setEnabled(true);
				btn.setText("获取验证码");
			}
		}.start();
	}
}
