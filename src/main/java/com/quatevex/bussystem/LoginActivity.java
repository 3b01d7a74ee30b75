/*
 * Login screen. It checks the account and password fields, then calls loginTask.connect and sends
 * a login request with the password passed through PasswordEncryptor. Replies come back through
 * onResponse as a chain keyed by request id. The school-list reply keeps or picks a school and bus
 * and asks for that school's info, the school-info reply asks for its bus lines, and the bus-list
 * reply stores the session and lines and opens HomeActivity. A failed step posts
 * LoginFailedRunnable, every reply posts LoginResponseRunnable, and a retrieve-password intent can
 * fill the fields and log in at once.
 */
package com.quatevex.bussystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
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

import com.network.api.NetworkController;
import com.quatevex.bussystem.connect.BusConnector;
import com.quatevex.data.BusDataManager;
import com.quatevex.model.Bus;
import com.quatevex.model.BusInfo;
import com.quatevex.model.BusLine;
import com.quatevex.model.response.BusListResponse;
import com.quatevex.model.response.SchoolInfoResponse;
import com.quatevex.model.response.SchoolsResponse;
import com.quatevex.store.BusRecordStore;
import com.quatevex.util.AccountValidator;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PasswordEncryptor;
import com.quatevex.util.PrefsHelper;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Filled by validateInput or by the retrieve-password extras, and read by the login request.
	 */
	String account;
	String password;
	/**
	 * When true at the bus-list reply, guide and hint flags are stored under keys built from the
	 * saved account.
	 */
	boolean showGuide;

	NetworkController loginRequest;
	BusConnector loginTask = new BusConnector();
	/**
	 * The account field takes AccountInputFilter and at most 11 characters.
	 */
	private InputFilter[] inputFilters = { new AccountInputFilter(this), new LengthFilter(11) };
	TextView errorView;

	/**
	 * Posts to the UI thread, so it may be called from any thread.
	 */
	private void showMessage(int resId) {
		runOnUiThread(new ShowMessageRunnable(this, resId));
	}

	private void shakeView(int viewId) {
		Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.layout_shake);
		findViewById(viewId).startAnimation(shakeAnimation);
	}

	private void initListeners() {
		TextView txtForget = (TextView) findViewById(R.id.txt_forget);
		txtForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		txtForget.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.txt_forget).setOnClickListener(this);
		((EditText) findViewById(R.id.txt_account)).setFilters(inputFilters);
		findViewById(R.id.btn_clear_account).setOnClickListener(new ClearAccountListener(this));
		findViewById(R.id.btn_clear_password).setOnClickListener(new ClearPasswordListener(this));
		((EditText) findViewById(R.id.txt_account)).addTextChangedListener(new AccountWatcher(this));
		((EditText) findViewById(R.id.txt_password)).addTextChangedListener(new PasswordWatcher(this));

		// Prefills the account field with the value saved under "Saccount".
		PrefsHelper sp = new PrefsHelper(this);
		String Saccount = sp.getString("Saccount");

		if (!TextUtils.isEmpty(Saccount)) {
			EditText accountEdit = ((EditText) findViewById(R.id.txt_account));
			accountEdit.setText(Saccount);
		}

		((EditText) findViewById(R.id.txt_password)).setOnEditorActionListener(new LoginEditorActionListener(this));
	}

	/**
	 * Trims both fields into account and password and hides any earlier error text. It then
	 * checks, in order, for an empty account, an account AccountValidator rejects and an empty
	 * password; the first failure shows its message, shakes that field and returns false.
	 */
	private boolean validateInput() {
		account = ((EditText) findViewById(R.id.txt_account)).getText().toString().trim();
		password = ((EditText) findViewById(R.id.txt_password)).getText().toString().trim();

		// The error view is looked up once and then cached.
		if (errorView == null)
			errorView = (TextView) findViewById(R.id.txt_login_error);
		if (errorView.getVisibility() != View.GONE) {
			findViewById(R.id.txt_login_error).setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(account)) {
			showMessage(R.string.error_empty_account);
			shakeView(R.id.txt_account);
			return false;
		}

		if (!AccountValidator.validate(account)) {
			showMessage(R.string.error_invalid_account);
			shakeView(R.id.txt_account);
			return false;
		}

		if (TextUtils.isEmpty(password)) {
			showMessage(R.string.error_empty_password);
			shakeView(R.id.txt_password);
			return false;
		}

		return true;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
		loginRequest = new NetworkController();
		loginRequest.setListener(this);
		initListeners();
		PrefsHelper sp = new PrefsHelper(this);
		String Saccount = sp.getString("Saccount");
		// With a saved account, the cursor goes to the end of the account text and focus moves to
		// the password field.
		if (!TextUtils.isEmpty(Saccount)) {
			EditText accountEdit = ((EditText) findViewById(R.id.txt_account));
			EditText passwordEdit = ((EditText) findViewById(R.id.txt_password));
			accountEdit.setText(Saccount);
			CharSequence text = ((EditText) findViewById(R.id.txt_account)).getText();
			if (text instanceof Spannable) {
				Spannable spText = (Spannable) text;
				Selection.setSelection(spText, text.length());
			}
			passwordEdit.setFocusable(true);
			passwordEdit.setFocusableInTouchMode(true);
			passwordEdit.requestFocus();
		}
		Bundle bundle = getIntent().getExtras();// 获得Bundle对象提供的数据
		// An intent carrying RetrievePwd logs in with its username and password without
		// validateInput, passing true as login's third argument where doLogin passes false.
		if (bundle != null && bundle.containsKey("RetrievePwd")) {
			account = bundle.getString("username");
			password = bundle.getString("password");
			EditText accountEdit = ((EditText) findViewById(R.id.txt_account));
			EditText passwordEdit = ((EditText) findViewById(R.id.txt_password));
			accountEdit.setText(account);
			passwordEdit.setText(password);
			loginTask.connect(LoginActivity.this);
			loginRequest.login(account, PasswordEncryptor.encrypt(password), true);
		}

		hideKeyboard(findViewById(R.id.txt_password));
	}

	@Override
	public void onResponse(int requestId, String errorCode, Object data) {
		// Only the handled request ids set this; any other id leaves it false.
		boolean error = false;
		switch (requestId) {
		case 6008:
			// Success needs both errorCode -30000 and reply code 10000; anything else marks the
			// step failed.
			if ("-30000".equals(errorCode)) {
				BusListResponse response = (BusListResponse) data;
				if ("10000".equals(response.getCode())) {
					PrefsHelper sp = new PrefsHelper(this);
					// The session value is written before HomeActivity starts; handleErrorCode
					// removes it for some error codes.
					sp.putString("Ssession", "session");
					if (showGuide) {
						sp.putBoolean(sp.getString("Saccount") + "Guide", true);
						sp.putBoolean(sp.getString("Saccount") + "Hint", true);
					}
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
					finish();
					
					// The lines go to the line store with the reply's update time, and each line
					// goes to BusRecordStore. This happens after finish is requested, which does
					// not stop the method.
					ArrayList<BusLine> BusLineList= response.getLines();
					BusDataManager.getInstance().getLineStore().save(BusLineList, response.getUpdateTime(), true);
					for (BusLine l : BusLineList) {
						BusRecordStore.getInstance().save(l, false);
					}
				} else {
					error = true;
				}
			} else {
				error = true;
			}
			break;
		case 6013:
			if ("-30000".equals(errorCode)) {
				SchoolsResponse response = (SchoolsResponse) data;
				if ("10000".equals(response.getCode())) {
					ArrayList<BusInfo> busInfos = response.getBusInfos();

					if (busInfos.size() > 0) {
						BusApplication.getInstance().setBusInfos(response.getBusInfos());
						PrefsHelper sp = new PrefsHelper(this);
						// The saved school and bus are kept only if that school is in the list and
						// contains that bus id; the search stops at the first match.
						int saveBusId = sp.getInt("school_busid");
						String saveID = sp.getString("school_id");
						boolean isFounded = false;
						// every school is checked until the saved one is found
						for (BusInfo info : busInfos) {
							if (info.getId().equals(saveID)) {
								for (Bus bus : info.getBusList()) {
									if (bus.getId() == saveBusId) {
										isFounded = true;
										break;
									}
								}
							}
							if (isFounded)
								break;
						}
						// Otherwise only the first school in the list is examined. If it has
						// buses, it and its first bus become the saved choice, and the loop ends
						// after that school either way.
						if (!isFounded) {
							for (BusInfo info : busInfos) {
								if (info.getBusList() != null && !info.getBusList().isEmpty()) {
									saveID = info.getId();
									sp.putString("school_id", info.getId());
									sp.putString("school_name", info.getName());
									sp.putString("school_logo", info.getLogo());
									sp.putInt("school_busid", info.getBusList().get(0).getId());
									sp.putString("school_busno", info.getBusList().get(0).getNo());
								}
								break;
							}
						}
						// School info is then requested for saveID, which changes only when a new
						// school was just chosen.
						loginRequest.getSchoolInfo("", saveID);
					} else {
						error = false;
					}
				} else {
					error = true;
				}
			} else {
				error = true;
			}
			break;
		case 6014:
			if ("-30000".equals(errorCode)) {
				SchoolInfoResponse response = (SchoolInfoResponse) data;
				if ("10000".equals(response.getCode())) {
					BusInfo info = response.getBusInfo();
					BusApplication.getInstance().setBusInfo(info);
					// Bus lines are requested with the school id from this reply.
					loginRequest.getBusLines("", 0, "", response.getBusInfo().getId());
				} else {
					error = true;
				}
			} else {
				error = true;
			}
			break;
		default:
			break;
		}
		// A failed step posts LoginFailedRunnable before the general LoginResponseRunnable, which
		// is posted for every reply.
		if (error) {
			runOnUiThread(new LoginFailedRunnable(this, data));
		}
		runOnUiThread(new LoginResponseRunnable(this, requestId, errorCode, data));
	}

	@Override
	protected void handleFinishIntent(Intent intent) {
		finish();
	}

	/**
	 * Hides the soft keyboard attached to v's window; it is called on every click and at the end
	 * of initView.
	 */
	protected void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	protected void doLogin() {
		if (validateInput()) {
			// connect runs before the login request, the same order as the retrieve-password path.
			loginTask.connect(this);
			loginRequest.login(account, PasswordEncryptor.encrypt(password), false);
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard(v);
		switch (v.getId()) {
		case R.id.txt_forget:
			Intent intent = new Intent(this, RetrievePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		default:
			break;
		}
	}

}
