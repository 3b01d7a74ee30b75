/*
 * Runs a phone-number-and-password sign-in screen. initViews creates the ApiClient and the
 * ConnectionManager, registers this activity as listener on both, and fills in the form. When the
 * launching intent carries a "RetrievePwd" extra, it logs in at once with the credentials it was
 * given. Otherwise submitLogin validates the fields, shows the wait dialog and sends the login. An
 * accepted reply in onResult stores the session and credentials, then starts the sync helper;
 * onSuccess finishes by opening HomeActivity. Every other reply or failure goes to postResult,
 * which runs LoginResponseRunnable on the UI thread.
 */
package com.quatevex.bussystem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.ApiClient;
import com.app.api.ConnectionManager;
import com.app.api.SyncCallback;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.WaitDialog;
import com.quatevex.api.PictureItem;
import com.quatevex.util.BusApplication;
import com.quatevex.util.Crypto;
import com.quatevex.util.InputChecks;
import com.quatevex.util.PrefsHelper;

public class LoginActivity extends BaseActivity implements
        OnClickListener, SyncCallback {

    /**
     * Sends login and reLogin requests; its replies come back to onResult and onFailure because
     * initViews sets this activity as its listener.
     */
    private ApiClient apiClient;
    /**
     * Started only from onResult, after a login reply has been accepted and stored.
     */
    private ConnectionManager syncHelper;
    /**
     * Shown before each login request and dismissed in onSuccess.
     */
    WaitDialog progressHelper = new WaitDialog();

    /**
     * <p>
     * 是否显示使用说明界面
     *
     */
    private boolean showGuide;

	/**
	 * Set from the trimmed field text by validateInput, or from the intent extras in initViews;
	 * written to prefs only after the login is accepted.
	 */
	private String account;
	
	/**
	 * Kept as typed; only its Crypto.encrypt form is passed to the API or written to prefs.
	 */
	private String password;

    /**
     * Looked up on the first validation and reused after that.
     */
    TextView errorView;

	/**
	 * Dismisses the wait dialog, records the session flag, sets the per-account guide flags when
	 * showGuide is set, then leaves for the home screen.
	 */
	@Override
	public void onSuccess() {
		progressHelper.dismiss();
		
		PrefsHelper prefs = new PrefsHelper(this);
        //记录登录信息
        prefs.setString("Ssession", "session");
        
        // The keys join the stored account and a suffix, so account "A" gives "AGuide" and
        // "AHint"; both are set only when the login reply's index was 2.
        if (showGuide) {
            prefs.setBoolean(
                    prefs.getString("Saccount") + "Guide", true);
            prefs.setBoolean(
                    prefs.getString("Saccount") + "Hint", true);
        }
        
        // goHome finishes this activity, so nothing may follow it here.
        goHome();
	}

	/**
	 * Only errorCode "-30000" leads to processing, and only for method 6002. Any other error code
	 * goes straight to postResult, and other methods under "-30000" are ignored.
	 */
	@Override
	public void onResult(int method, String errorCode, Object data) {
		// 仅 -30000 时处理返回数据
		if (!"-30000".equals(errorCode)) {
			postResult(errorCode, data);
			return;
		}
		PrefsHelper prefs = new PrefsHelper(this);
		switch (method) {
		case 6002:// 登录

		    // The cast is unchecked, so a data object of another type throws ClassCastException
		    // here.
		    PictureItem login = (PictureItem) data;

			// Only the codes "10000", "10001" and "10002" count as an accepted login; any other
			// code is reported through postResult.
			if ("10000".equals(login.getCode())
					|| "10001".equals(login
							.getCode())
					|| "10002".equals(login.getCode())) {
                // The reply's path value is used as the session id, both in the application object
                // and in prefs.
                BusApplication.getInstance().setSessionId(login.getPath());
                // onSuccess reads this later to decide whether to set the guide flags.
                showGuide = 2 == login.getIndex();
				
				// 1.本地存会话id
				prefs.setString("Ssession_id", login.getPath());
				// 2.本地存账户名
				prefs.setString("Saccount", account);
				// 3.本地存密码
				prefs.setString("Spassword", Crypto.encrypt(password));

				apiClient.reLogin();
				// 登录成功后才启动同步
				syncHelper.start();
			}else{
				postResult(errorCode, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any delivered intent simply closes this screen.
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
	 * Used for the account field: LengthFilter caps the entry at 11 characters, alongside
	 * DigitOnlyFilter.
	 */
	private InputFilter[] inputFilters = {
			new DigitOnlyFilter(this), new InputFilter.LengthFilter(11) };

	/**
	 * Wires the links and buttons to onClick, attaches the filters and watcher to the two fields,
	 * prefills the last stored account, and lets the password field's editor action trigger the
	 * login listener.
	 */
	private void initForm() {
		TextView link = (TextView) findViewById(R.id.register_retrieve_pwd);
		link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		link.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		EditText name = (EditText) findViewById(R.id.name);
		name.setFilters(inputFilters);
		EditText password = (EditText) findViewById(R.id.password);
		password.addTextChangedListener(new SpaceStrippingWatcher(this));
		
		PrefsHelper prefs = new PrefsHelper(this);
		String accountName = prefs.getString("Saccount");
		if (!TextUtils.isEmpty(accountName)) {
			name.setText(accountName);
		}
		password.setOnEditorActionListener(new LoginEditorActionListener(this));
	}
	
	
	/**
	 * Posts the message to the UI thread, so it may be called from any thread.
	 */
	private void showMessage(int id) {
        this.runOnUiThread(new ShowMessageRunnable(this, id));
	}

    private void shakeView(int id) {
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        View view = findViewById(id);
        view.startAnimation(shake);
    }

	/**
	 * Stores the trimmed text into account and password as a side effect, even when it returns
	 * false. Checks run in order (empty account, phone format, empty password); the first failure
	 * shows its message, shakes that field and stops.
	 */
	private boolean validateInput() {
		// 非空校验
        EditText userIdView = ((EditText) findViewById(R.id.name));
        EditText pwdView = ((EditText) findViewById(R.id.password));
        account = userIdView.getText().toString().trim();
        password = pwdView.getText().toString().trim();

        if(errorView==null) {
            errorView = (TextView) findViewById(R.id.error_view);
        }
        // Hides any error left over from an earlier attempt before checking again.
        if(errorView.getVisibility()!= View.GONE) {
            findViewById(R.id.error_view).setVisibility(View.GONE);
        }

		// 账号无效
		if (TextUtils.isEmpty(account)) {
			showMessage(R.string.login_warning_name_empty);
            shakeView(R.id.name);
			return false;
		}
		
		// A non-empty account that InputChecks.isPhoneNumber rejects stops here, with its own
		// message.
		if(!InputChecks.isPhoneNumber(account)){
		    showMessage(R.string.login_warning_name_cannot_empty);
		    shakeView(R.id.name);
		    return false ;
		}
        // 密码无效
		if (TextUtils.isEmpty(password)) {
			showMessage(R.string.login_warning_password_empty);
			shakeView(R.id.password);
			return false;
		}

		return true;
	}

	/**
	 * Finishing removes the login screen, so Back from the home screen does not return to it.
	 */
	private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
        finish();
	}
	
	/**
	 * Nothing is sent, and no dialog is shown, when validateInput returns false.
	 */
	protected void submitLogin() {
		// 登录验证
		if (validateInput()) {
            progressHelper.show(this);
			// 登录处理
			apiClient.login(account,
					Crypto.encrypt(password), false);
			
		}
	}

    /**
     * Runs LoginResponseRunnable on the UI thread, so callbacks from any thread can use it.
     */
    private void postResult(final String errorCode, final Object data) {
        this.runOnUiThread(new LoginResponseRunnable(this, errorCode, data));
    }

	@Override
	public void onFailure(final String errorCode, final Object data) {
		postResult(errorCode, data);
	}

	/**
	 * Both clients must exist before the reset-password branch below sends its login.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_login);
		apiClient = new ApiClient();
		apiClient.setListener(this);

        syncHelper = new ConnectionManager();
        syncHelper.setListener(this);

        initForm();

		PrefsHelper prefs = new PrefsHelper(this);
		String accountName = prefs.getString("Saccount");
		if (!TextUtils.isEmpty(accountName)) {
			((EditText) findViewById(R.id.name)).setText(accountName);
            Editable etext = ((EditText) findViewById(R.id.name)).getText();
            // Places the cursor after the prefilled account, so the user can type in the password
            // field, which gets the focus.
            if (etext instanceof Spannable) {
                Selection.setSelection((Spannable) etext, etext.length());
            }
            ((EditText) findViewById(R.id.password)).setFocusable(true);
            ((EditText) findViewById(R.id.password)).setFocusableInTouchMode(true);
            ((EditText) findViewById(R.id.password)).requestFocus();
		}

        //处理重设密码的情况
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Reset-password path: the credentials come from the "username" and "password" extras and
        // are sent without validateInput, with the last login argument set to true.
        if (bundle != null && bundle.containsKey("RetrievePwd")) {
            account = bundle.getString("username");
            password = bundle.getString("password");

            ((EditText) findViewById(R.id.name)).setText(account);
            ((EditText) findViewById(R.id.password)).setText(password);
            progressHelper.show(this);
            apiClient.login(account, Crypto.encrypt(password), true);
        }

        View editText = findViewById(R.id.password);
        hideKeyboard(editText);
	}

	/**
	 * Hides the keyboard first for every tapped view, including views with no case below.
	 */
	@Override
	public void onClick(View v) {
        hideKeyboard(v);
		switch (v.getId()) {
		case R.id.register_retrieve_pwd:
			startActivity(new Intent(this, RetrievePwdActivity.class));
			break;
		case R.id.submit:
			submitLogin();
			break;
		default:
			break;
		}

	}

}
