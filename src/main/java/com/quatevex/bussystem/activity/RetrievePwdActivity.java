/*
 * Two-step screen for retrieving or changing a password: step 0 takes a phone number, requests an
 * SMS code and verifies it, and step 1 takes a new password, confirms it and submits it encrypted.
 * The step field is both the ViewFlipper child index and the switch that onClick and onSwipeRight
 * use to pick an action, so showStepOne and showStepTwo set it before flipping. Every request goes
 * through one ApiClient, and its replies come back through onResult, which hands them to
 * RetrievePwdResponseRunnable on the UI thread. The verification button's count-down is driven by
 * updateCountdown, which re-posts countdownTask once a second.
 */
package com.quatevex.bussystem.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.api.ApiClient;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.WaitDialog;
import com.quatevex.util.Crypto;
import com.quatevex.util.InputChecks;
import com.quatevex.util.PrefsHelper;

/**
 * @ClassName: RetrievePwdActivity
 * 类的描述：找回密码或修改密码
 */
public class RetrievePwdActivity extends BaseActivity implements OnClickListener {
    /**
     * Static, so this value is shared by every instance of the screen and is not reset when a new
     * one is created.
     */
    public static int secondsLeft = 0;
    /**
     * Set from the isModify extra; in this class it only chooses the step-0 title.
     */
    private boolean isModify;
    private TextView countdownView;
    private ViewFlipper flipper;
    private String verifyCode;
    /**
     * 0 is the phone and code page and 1 is the new-password page; the same value is the
     * ViewFlipper child index.
     */
    private int step = 0;
    private ApiClient requester;
    String password;
    String phoneNumber;
    String transactionIndex;
    WaitDialog progress = new WaitDialog();
    Dialog dialog;
    /**
     * 倒计时
     */
    private Runnable countdownTask = new RetrievePwdCountdownRunnable(this);

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_retrieve_pwd);
        swipeBackEnabled = false;
        // A missing extra defaults to false, which gives the phone-number title.
        isModify = getIntent().getBooleanExtra("isModify", false);
        requester = new ApiClient();
        // Replies to requestSmsCode, verifySmsCode and resetPassword all come back to this
        // activity's onResult.
        requester.setListener(this);
        initForm();
    }

    /**
     * 初始化界面
     */
    private void initForm() {
        TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(isModify ? R.string.input_validate_code
                : R.string.input_cellphone_number);

        Button confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setText(R.string.next_step);
        confirmButton.setOnClickListener(this);

        countdownView = (TextView) findViewById(R.id.verification_button);
        countdownView.setOnClickListener(this);

        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.button_finish).setOnClickListener(this);

        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        // step is still 0 here, so the screen opens on the phone and code page.
        flipper.setDisplayedChild(step);
    }

    /**
     * 确认是否退出
     */
    @SuppressLint("InflateParams")
    private void showConfirmDialog() {
        // Stops a second confirmation dialog from stacking up when back is pressed again while one
        // is open.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.exit_confirm_text);
        view.findViewById(R.id.left_button).setOnClickListener(
                new DismissDialogListener(this));
        view.findViewById(R.id.right_button).setOnClickListener(
                new FinishDialogListener(this));
        dialog = new Dialog(this, R.style.my_dialog_style);
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.my_dialog_anim);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width is 75% of the screen, for example 810 px on a 1080 px wide display, and the
        // height wraps the content.
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.75),
                LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * 返回第一页
     */
    private void showStepOne() {
        // The left-in and right-out animations make the change read as a backward move; they are
        // set before setDisplayedChild so they apply to this flip.
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.in_from_left));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.out_to_right));

        // Set step before setDisplayedChild, because step is the child index and onClick and
        // onSwipeRight read it.
        step = 0;

        ((TextView) findViewById(R.id.text_title)).setText(isModify ? R.string.input_validate_code
                : R.string.input_cellphone_number);
        ((Button) findViewById(R.id.button_confirm))
                .setText(R.string.next_step);
        flipper.setDisplayedChild(step);
    }

    /**
     * 输入新密码
     */
    final void showStepTwo() {
        // These forward animations mirror showStepOne, and they are likewise set before the child
        // changes.
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.in_from_right));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.out_to_left));

        step = 1;

        ((TextView) findViewById(R.id.text_title))
                .setText(R.string.password_input);
        ((Button) findViewById(R.id.button_confirm))
                .setText(R.string.finish_edit);
        flipper.setDisplayedChild(step);
    }

    /**
     * 提交新密码
     */
    private void submitModify() {
        if (!validateNewPassword()) {
            return;
        }

        // Only the encrypted form goes into the request; the plain text stays in the password
        // field.
        String encryptedPwd = Crypto.encrypt(password);
        progress.show(this);
        // When this instance has no index yet, the value stored under sTransactionindex is used
        // instead.
        if (TextUtils.isEmpty(transactionIndex)) {
            transactionIndex = new PrefsHelper(this).getString("sTransactionindex");
        }
        // The first argument is passed empty, and the reply arrives later through onResult.
        requester.resetPassword("", transactionIndex, encryptedPwd);
    }

    /**
     * 检查新密码
     */
    private boolean validateNewPassword() {
        // The value is kept in a field so that submitModify encrypts exactly the text that was
        // validated here.
        password = ((EditText) findViewById(R.id.password)).getText()
                .toString();
        String pwdConfirm = ((EditText) findViewById(R.id.confirm_password))
                .getText().toString();

        // The checks run in order and stop at the first failure, so only one toast shows at a
        // time; the mismatch case shows a toast but shakes no field.
        if (TextUtils.isEmpty(password)) {
            showToast(false, R.string.pls_input_pwd);
            shakeView(R.id.password);
            return false;
        } else if (!InputChecks.isPasswordLengthValid(password)) {
            showToast(false, R.string.password_length_tip);
            shakeView(R.id.password);
            return false;
        } else if (TextUtils.isEmpty(pwdConfirm)) {
            showToast(false, R.string.pls_input_confirm_pwd);
            shakeView(R.id.confirm_password);
            return false;
        } else if (!InputChecks.isPasswordLengthValid(pwdConfirm)) {
            showToast(false, R.string.password_length_tip);
            shakeView(R.id.confirm_password);
            return false;
        } else if (!password.equals(pwdConfirm)) {
            showToast(false, R.string.password_not_same);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 提交验证码
     */
    private void submitCode() {
        // Passing true also reads the code field and requires it to be non-empty.
        if (validateInput(true)) {
            progress.show(this);
            if (TextUtils.isEmpty(transactionIndex)) {
                transactionIndex = new PrefsHelper(this).getString("sTransactionindex");
            }

            requester.verifySmsCode("", transactionIndex, verifyCode);
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        if (validateInput(false)) {
            progress.show(this);
            // Requesting a code needs only the phone number, so validateInput(false) skips the
            // code field.
            requester.requestSmsCode("", phoneNumber);
        }
    }

    /**
     * 检查输入
     *
     * @param checkCode
     *            是否同时检查验证码
     */
    private boolean validateInput(boolean checkCode) {
        // The number is trimmed, so surrounding spaces do not fail the phone check; the code read
        // below is not trimmed.
        phoneNumber = ((EditText) findViewById(R.id.phone_number)).getText()
                .toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(false, R.string.phone_number_hint);
            shakeView(R.id.phone_number);
            return false;
        } else if (!InputChecks.isPhoneNumber(phoneNumber)) {
            showToast(false, R.string.wrong_phone_number);
            shakeView(R.id.phone_number);
            return false;
        }

        if (checkCode) {
            // The code is kept in a field because submitCode sends it right after this check
            // passes.
            verifyCode = ((EditText) findViewById(R.id.verify_code)).getText()
                    .toString();
            if (TextUtils.isEmpty(verifyCode)) {
                showToast(false, R.string.code_hint);
                shakeView(R.id.verify_code);
                return false;
            }
        }

        return true;
    }

    /**
     * 抖动
     */
    private void shakeView(int id) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(id).startAnimation(shake);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onClick(View view) {
        // The keyboard is hidden on every click, including clicks on views that no case handles.
        hideKeyboard(view);
        switch (view.getId()) {
            case R.id.button_confirm:
                // step chooses the submit: code verification on page 0, password reset on page 1.
                if (step == 0) {
                    submitCode();
                } else {
                    submitModify();
                }
                break;

            case R.id.verification_button:
                sendCode();
                break;

            case R.id.button_finish:
                // The finish button acts like back: on page 0 it asks to confirm the exit, and on
                // page 1 it returns to page 0.
                onSwipeRight();
                break;

            default:
                break;
        }
    }

    /**
     * 倒计时
     */
    final void updateCountdown(int countdown) {
        // At 0 or below, the button is enabled again and shows its plain label. Otherwise it is
        // disabled, shows a label such as "…(59)" and re-posts countdownTask after 1000 ms, so the
        // chain only stops when a value of 0 or less comes in.
        if (countdown <= 0) {
            countdownView.setEnabled(true);
            countdownView.setText(R.string.verification_code);
        } else {
            countdownView.setEnabled(false);
            countdownView.setText(getString(R.string.verification_code) + "("
                    + countdown + ")");
            countdownView.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * 返回值处理
     */
    @Override
    public void onResult(int method, String errorCode, Object data) {
        // runOnUiThread runs the handler at once when the call is already on the UI thread and
        // queues it otherwise, so it can run either before or after super.onResult.
        runOnUiThread(new RetrievePwdResponseRunnable(this, method, errorCode, data));
        super.onResult(method, errorCode, data);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // FinishReceiver calls this on the finish broadcast, and the screen closes.
        finish();
    }

    @Override
    public void onSwipeRight() {
        if (step == 0) {
            // 如果是首页
            showConfirmDialog();
        } else {
            // 如果是第二页
            showStepOne();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen from page 0 directly; it always goes through the exit
        // confirmation or back to page 0.
        onSwipeRight();
    }

}
