/*
 * Runs a two-page password reset, reused for password change when the isModify extra is true. Page
 * 0 collects the phone and verification code: send_code calls sendVerifyCode, and the bottom
 * button calls checkVerifyCode with a transaction index. Page 1 collects the new password, which
 * is encrypted and sent with the same index to resetPassword. Replies arrive in onResponse and are
 * posted to the UI thread as a RetrievePwdResponseTask built with this activity. The back key,
 * title back and back_password move from page 1 to page 0, and on page 0 they open an exit
 * confirmation dialog.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.network.NetworkController;
import com.quatevex.bussystem.helper.BusConnector;
import com.quatevex.util.AccountValidator;
import com.quatevex.util.PasswordEncryptor;
import com.quatevex.util.PrefsHelper;

/**
 * 找回或修改密码
 * 
 */
public class RetrievePwdActivity extends BaseActivity implements
		View.OnClickListener {

	public static int flowStep;
	private boolean isModify;
	/**
	 * 0 is the phone page and 1 the password page. It must match the flipper's shown child, since
	 * onClick and onSwipeLeft branch on it.
	 */
	private int currentPage = 0;
	/**
	 * Set only when validatePhone runs with checkVerifyCode true.
	 */
	private String verifyCode;
	private ViewFlipper flipper;
	private TextView sendCodeView;
	Dialog dialog;
	String phone, transactionIndex, newPwd;
	private NetworkController requestHelper;
	BusConnector loadingHelper = new BusConnector();

	private void shakeView(int viewId) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		findViewById(viewId).startAnimation(shake);
	}

	// 判断手机格式是否正确
	private boolean validatePhone(boolean checkVerifyCode) {
		// The phone number is trimmed before the checks, so surrounding spaces are ignored; the
		// code and password fields are not trimmed.
		phone = ((EditText) findViewById(R.id.phone)).getText().toString()
				.trim();
		if (TextUtils.isEmpty(phone)) {
			showToast(false, R.string.phone_num_null);
			shakeView(R.id.phone);
			return false;
		}

		if (!AccountValidator.isValidPhone(phone)) {
			showToast(false, R.string.correct_phone);
			shakeView(R.id.phone);
			return false;
		}

		// The code is required only for the submit step; requestCode passes false and skips this
		// check.
		if (checkVerifyCode) {
			verifyCode = ((EditText) findViewById(R.id.verify_code)).getText()
					.toString();
			if (TextUtils.isEmpty(verifyCode)) {
				showToast(false, R.string.verify_code_input);
				shakeView(R.id.verify_code);
				return false;
			}
		}
		return true;
	}

	// / 设置验证码按钮倒计时
	final void updateCountdown(int seconds) {
		// Zero or less re-enables the button and restores its label. Otherwise the label shows the
		// seconds left and countdownTask is posted 1000 ms later; for example, 60 shows the label
		// with (60) and runs the task a second later.
		if (seconds <= 0) {
			sendCodeView.setEnabled(true);
			sendCodeView.setText(R.string.get_verify_code);
		} else {
			sendCodeView.setEnabled(false);
			sendCodeView.setText(getString(R.string.get_verify_code) + "("
					+ seconds + ")");
			sendCodeView.postDelayed(countdownTask, 1000);
		}
	}

	/**
	 * Built with this activity and posted on sendCodeView by updateCountdown.
	 */
	private Runnable countdownTask = new CountdownTask(this);

	// / 初始化界面
	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(isModify ? R.string.modify_pwd
						: R.string.retrieve_pwd);

		Button button = ((Button) findViewById(R.id.bottom_button));
		button.setText(R.string.next_step);
		button.setOnClickListener(this);

		sendCodeView = (TextView) findViewById(R.id.send_code);
		sendCodeView.setOnClickListener(this);
		findViewById(R.id.back_password).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Starts on page 0, since currentPage begins at 0.
		flipper.setDisplayedChild(currentPage);
	}

	// /// 退出时的确认提示
	@SuppressLint("InflateParams")
	private void showCodeDialog() {
		// Returns while the dialog is already showing, so repeated back presses open only one.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		View mView = getLayoutInflater().inflate(R.layout.dialog_code, null);
		((TextView) mView.findViewById(R.id.title))
				.setText(R.string.get_roll_off);

		mView.findViewById(R.id.cancel).setOnClickListener(
				new ExitCancelListener(this));
		mView.findViewById(R.id.confirm).setOnClickListener(
				new ExitConfirmListener(this));

		dialog = new Dialog(this, R.style.dialog_translucent_background_confirm);
		dialog.setContentView(mView);
		dialog.getWindow().setWindowAnimations(R.style.route_line_animation);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutParams params = new LayoutParams();
		// The width is 75% of the screen, e.g. 1080 pixels gives 810, and the height wraps the
		// content.
		params.width = (int) (dm.widthPixels * 0.75);
		params.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(params.width, params.height);
		dialog.show();
	}

	// / 显示第一步
	private void showPhoneStep() {
		// Page 0 slides in from the left, the reverse of showPasswordStep, so the motion matches
		// going back a step.
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right));
		currentPage = 0;
		((TextView) findViewById(R.id.title_text))
				.setText(isModify ? R.string.modify_pwd
						: R.string.retrieve_pwd);
		((Button) findViewById(R.id.bottom_button))
				.setText(R.string.next_step);
		flipper.setDisplayedChild(currentPage);
	}

	// / 显示第二步
	final void showPasswordStep() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left));
		currentPage = 1;
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.input_password);
		((Button) findViewById(R.id.bottom_button))
				.setText(R.string.finish_step);
		flipper.setDisplayedChild(currentPage);
	}

	// / 提交新密码数据到服务端
	private void submitNewPassword() {
		if (validateNewPassword()) {
			// The password is encrypted before sending. An empty transactionIndex is first filled
			// from the saved sTransactionindex preference.
			String encryptedPwd = PasswordEncryptor.encrypt(newPwd);
			loadingHelper.showLoading(this);
			if (TextUtils.isEmpty(transactionIndex)) {
				transactionIndex = new PrefsHelper(this).getString("sTransactionindex");
			}
			requestHelper.resetPassword("", transactionIndex, encryptedPwd);
		}
	}

	// 判断密码格式
	private boolean validateNewPassword() {
		newPwd = ((EditText) findViewById(R.id.pwd)).getText().toString();
		String confirmPwd = ((EditText) findViewById(R.id.retrieve_confirm_pwd))
				.getText().toString();

		// Checks stop at the first failure, and a mismatch shows a toast without shaking a field.
		if (TextUtils.isEmpty(newPwd)) {
			showToast(false, R.string.reg_pwd_empty);
			shakeView(R.id.pwd);
			return false;
		}

		if (!AccountValidator.isValidPassword(newPwd)) {
			showToast(false, R.string.login_pwd_err);
			shakeView(R.id.pwd);
			return false;
		}

		if (TextUtils.isEmpty(confirmPwd)) {
			showToast(false, R.string.reg_confirm_empty);
			shakeView(R.id.retrieve_confirm_pwd);
			return false;
		}

		if (!AccountValidator.isValidPassword(confirmPwd)) {
			showToast(false, R.string.login_pwd_err);
			shakeView(R.id.retrieve_confirm_pwd);
			return false;
		}

		if (!newPwd.equals(confirmPwd)) {
			showToast(false, R.string.reg_input_inconsistent);
			return false;
		}
		return true;
	}

	// 提交第一部数据到服务端
	private void submitWithCode() {
		if (validatePhone(true)) {
			loadingHelper.showLoading(this);
			// Uses the index already held if there is one, otherwise the stored sTransactionindex
			// value.
			if (TextUtils.isEmpty(transactionIndex)) {
				transactionIndex = new PrefsHelper(this).getString("sTransactionindex");
			}
			requestHelper.checkVerifyCode("", transactionIndex, verifyCode);
		}
	}

	// 请求验证码
	private void requestCode() {
		if (validatePhone(false)) {
			loadingHelper.showLoading(this);
			requestHelper.sendVerifyCode("", phone);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_retrieve_password);
		// Resets the inherited loading flag to false when the screen is built.
		loading = false;
		isModify = getIntent().getBooleanExtra("isModify", false);
		requestHelper = new NetworkController();
		requestHelper.setListener(this);
		initViews();
	}

	@Override
	public void onResponse(int requestType, final String errorCode, Object data) {
		// Runs the response handling on the UI thread; the base class still receives the response
		// afterwards.
		runOnUiThread(new RetrievePwdResponseTask(this, requestType, errorCode,
				data));
		super.onResponse(requestType, errorCode, data);
	}

	@Override
	protected void handleFinishIntent(Intent intent) {
		finish();
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onSwipeLeft() {
		// On page 0, back asks to confirm leaving; on page 1, it returns to page 0 without sending
		// any request.
		if (currentPage == 0) {
			showCodeDialog();

		} else {
			showPhoneStep();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same path as the swipe, so this method never finishes
		// the activity directly.
		onSwipeLeft();
	}

	@Override
	public void onClick(View v) {
		hideKeyboard(v);
		switch (v.getId()) {
		case R.id.bottom_button:
			// The bottom button's action depends on the page: the code check on page 0, the new
			// password on page 1.
			if (currentPage == 0) {
				submitWithCode();

			} else {
				submitNewPassword();
			}
			break;

		case R.id.send_code:
			requestCode();
			break;

		case R.id.back_password:
		case R.id.title_back:
			onSwipeLeft();
			break;
		default:
			break;
		}
	}

}
