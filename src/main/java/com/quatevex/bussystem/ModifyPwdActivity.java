/*
 * Lets the user change their password. initView sets the layout, creates a NetworkController that
 * reports back to this activity, and wires the buttons. A tap on the bottom button hides the
 * keyboard and runs validateInput. Only when every check passes does it show the loading indicator
 * and send the old and new password through modifyPassword. The reply arrives in onResponse, which
 * posts a ModifyPwdResponseTask built from the reply to the UI thread and then hands the same
 * values to the base class.
 */
package com.quatevex.bussystem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.network.NetworkController;
import com.quatevex.bussystem.helper.BusConnector;
import com.quatevex.util.AccountValidator;

/**
 * 修改密码
 * 
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by validateInput on each submit and read by submit right after, so they hold what the
	 * fields contained at the last check.
	 */
	private String newPwd, oldPwd;
	private NetworkController modifyRequest;
	BusConnector loadingHelper = new BusConnector();

	private void shakeView(int viewId) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		findViewById(viewId).startAnimation(shake);
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.modify_pwd);
		Button button = ((Button) findViewById(R.id.bottom_button));
		button.setText((R.string.confirm));
		button.setOnClickListener(this);
		findViewById(R.id.finish_check).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	// 提交数据
	private void submit() {
		// Validation must run first because it is what loads oldPwd and newPwd from the fields;
		// the request is sent only when it returns true.
		if (validateInput()) {
			loadingHelper.showLoading(this);
			modifyRequest.modifyPassword("", oldPwd, newPwd);
		}
	}

	// 校验输入并进行提示
	private boolean validateInput() {
		oldPwd = ((EditText) findViewById(R.id.old_pwd)).getText().toString();
		newPwd = ((EditText) findViewById(R.id.new_pwd)).getText().toString();
		String confirmPwd = ((EditText) findViewById(R.id.confirm_pwd))
				.getText().toString();

		// Checks run in a fixed order and stop at the first failure, so each tap shows one toast.
		// For example, an empty old field together with a mismatched confirm reports only the
		// empty old password.
		if (TextUtils.isEmpty(oldPwd)) {
			showToast(false, R.string.modify_pwd_old_pwd_null);
			shakeView(R.id.old_pwd);
			return false;

		} else if (TextUtils.isEmpty(newPwd)) {
			showToast(false, R.string.reg_pwd_empty);
			shakeView(R.id.new_pwd);
			return false;

		} else if (!AccountValidator.isValidPassword(newPwd)) {
			showToast(false, R.string.login_pwd_err);
			shakeView(R.id.new_pwd);
			return false;

		} else if (TextUtils.isEmpty(confirmPwd)) {
			showToast(false, R.string.reg_confirm_empty);
			shakeView(R.id.confirm_pwd);
			return false;

		} else if (!AccountValidator.isValidPassword(confirmPwd)) {
			showToast(false, R.string.login_pwd_err);
			shakeView(R.id.confirm_pwd);
			return false;

		} else if (!newPwd.equals(confirmPwd)) {
			showToast(false, R.string.reg_input_inconsistent);
			return false;

		} else if (newPwd.equals(oldPwd)) {
			showToast(false, R.string.modify_pwd_new_equal_old_pwd);
			return false;

		} else {
			return true;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_pwd);
		modifyRequest = new NetworkController();
		modifyRequest.setListener(this);
		initViews();
	}

	@Override
	public void onResponse(int requestType, final String errorCode, Object data) {
		// Runs the handling task on the UI thread, so any view updates inside it happen there
		// whatever thread delivered the callback; the base class still receives the response
		// afterwards.
		runOnUiThread(new ModifyPwdResponseTask(this, requestType, errorCode, data));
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
	public void onClick(View V) {
		// The keyboard is hidden on every click, including clicks that fall through to the default
		// branch.
		hideKeyboard(V);

		switch (V.getId()) {
		case R.id.bottom_button:
			submit();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

}
