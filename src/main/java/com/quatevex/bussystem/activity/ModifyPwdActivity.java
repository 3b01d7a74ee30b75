/*
 * Lets the user change their password. initViews sets the layout, creates an ApiClient with this
 * activity as listener, and wires the title bar. Tapping the action button runs validateInput,
 * which stores the old and new passwords in fields. On success, submit shows the wait dialog and
 * calls changePassword. Replies reach onResult, which posts ModifyPwdResponseRunnable to the UI
 * thread and then passes them on to the base class.
 */
package com.quatevex.bussystem.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.ApiClient;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.WaitDialog;
import com.quatevex.util.InputChecks;

public class ModifyPwdActivity extends BaseActivity implements OnClickListener {
	/**
	 * Created in initViews, with this activity as listener, so changePassword replies reach
	 * onResult.
	 */
	private ApiClient apiClient;
	/**
	 * Shown in submit before the request is sent.
	 */
	WaitDialog progressHelper = new WaitDialog();

	/**
	 * Any delivered intent closes the screen.
	 */
	@Override 
	protected void handleIntent(Intent intent) {
		finish();
	}

    /**
     * Needs a view attached to a window, because the window token is taken from it.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	/**
	 * Reuses the shared title bar: it sets the banner text, relabels action_button as OK and
	 * points the clicks at onClick. A tap on modify_form only hides the keyboard, since onClick
	 * has no case for it.
	 */
	private void initTitleBar() {
		TextView banner = (TextView) findViewById(R.id.banner_message);
		banner.setText(getString(R.string.actionTextModifyPassword));
		Button submit = (Button) findViewById(R.id.action_button);
		submit.setText(getString(R.string.action_ok));
		submit.setOnClickListener(this);
		findViewById(R.id.modify_form).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_modify_password);
		apiClient = new ApiClient();
		apiClient.setListener(this);
		initTitleBar();
	}

	/**
	 * Hides the keyboard for every tapped view before acting on it.
	 */
	@Override
	public void onClick(View v) {
        hideKeyboard(v);
		switch (v.getId()) {
		case R.id.action_button:
			submit();
			break;
		case R.id.btn_back:
			finish();
            break;
		default:
			break;
		}

	}

	/**
	 * Sends the values validateInput has just stored; when validation fails nothing is sent and no
	 * dialog appears.
	 */
	private void submit() {
		// 验证
		if (validateInput()) {
			// 发送服务器
			progressHelper.show(this);
			// 向服务器发送请求
			
			// 调用服务器接口请求数据
			apiClient.changePassword("", oldPassword, newPassword);
		}
	}

	private void shakeView(int id) {
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        View view = findViewById(id);
        view.startAnimation(shake);
	}

	/**
	 * <p>当前密码
	 * 
	 */
	private String oldPassword;

	/**
	 * <p>新密码
	 * 
	 */
	private String newPassword;

    /**
     * Reads the three fields without trimming, so spaces count as characters. Checks run in order,
     * and the first failure shows a toast and returns false; only the empty and length checks
     * shake a field. Example: old "abc123" with new and repeat "abc123" passes every check until
     * the last, which rejects it as unchanged.
     */
    private boolean validateInput() {

        // 新密码与重复密码一致性校验
        String reNewPassword;

        EditText oldP = (EditText) findViewById(R.id.old_password);
        oldPassword = oldP.getText().toString();

        EditText newP = (EditText) findViewById(R.id.new_password);
        newPassword = newP.getText().toString();

        EditText reNewP = (EditText) findViewById(R.id.renew_password);
        reNewPassword = reNewP.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            showToast(false, R.string.forgotten_password_oldpassword_empty);
            shakeView(R.id.old_password);
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            showToast(false, R.string.forgotten_password_newpassword_empty);
            shakeView(R.id.new_password);
            return false;
        }
        if (!InputChecks.isPasswordLengthValid(newPassword)) {
            showToast(false, R.string.login_warning_password_error);
            shakeView(R.id.new_password);
            return false;
        }
        if (TextUtils.isEmpty(reNewPassword)) {
            showToast(false, R.string.forgotten_password_repeatpassword_empty);
            shakeView(R.id.renew_password);
            return false;
        }
        if (!InputChecks.isPasswordLengthValid(reNewPassword)) {
            showToast(false, R.string.login_warning_password_error);
            shakeView(R.id.renew_password);
            return false;
        }
        // A mismatch between the new and repeated password is reported without shaking either
        // field.
        if (!newPassword.equals(reNewPassword)) {
            showToast(false, R.string.forgotten_password_newpassword_not_equals_repeatpassword);
            return false;
        }
        if (newPassword.equals(oldPassword)) {
            showToast(false, R.string.forgotten_password_oldandnew_password_same);
            return false;
        }
        return true;
    }

    /**
     * Posts the reply to the UI thread first, then hands the same values to the base class.
     */
    @Override
    public void onResult(final int method, final String errorCode, final Object data) {
        runOnUiThread(new ModifyPwdResponseRunnable(this, method, errorCode, data));
        super.onResult(method, errorCode, data);
    }
}
