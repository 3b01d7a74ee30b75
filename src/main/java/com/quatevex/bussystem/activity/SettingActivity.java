/*
 * Settings screen that shows the cache size and this month's data use and opens screens for
 * profile, password change, usage and upload mode. On creation it asks the server for the
 * about-page address, with the reply going to onResult, and asks CacheManager to size the cache,
 * with the result going to SettingCacheListener. Logout clears the stored session and cached
 * lists, broadcasts the finish action so listening activities close, stops record upload and opens
 * login. The logout and message dialogs share the logoutDialog field, so only one of them can be
 * open at a time.
 */
package com.quatevex.bussystem.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.app.api.ApiClient;
import com.quatevex.bussystem.R;
import com.quatevex.takecard.RecordUploadManager;
import com.quatevex.util.BusApplication;
import com.quatevex.util.CacheManager;
import com.quatevex.util.DeviceUtil;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.TrafficRecord;
import com.quatevex.util.TrafficRecorder;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * <p>Title: com.quatevex.bussystem.activity.SettingActivity</p>
 * <p>Description:设置管理器  </p>
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

    @SuppressLint("HandlerLeak")
    public Handler handler = new SettingHandler(this);

    TextView cacheSizeView;
    /**
     * This field is shared by the logout confirmation and showMessageDialog, so while either one
     * is open, the other will not open.
     */
    Dialog logoutDialog;

    /**
     * 格式化显示大小
     */
    String formatMegabytes(long bytes) {
        // The byte count is divided by 1048576 and shown with two decimals: 1572864 bytes gives
        // "1.50 M" and 0 gives "0.00 M".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format((double) bytes / (1024 * 1024)) + " M";
    }

    /**
     * 初始化界面
     */
    @SuppressWarnings("deprecation")
    private void initItemViews() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.setting);

        // This only asks CacheManager to calculate the cache, and the result goes to
        // SettingCacheListener.
        calculateCache();
        // refreshFlowUsage also runs in onResume, so the figure is updated when the user returns
        // from another screen.
        refreshFlowUsage();

        findViewById(R.id.logout_button).setOnClickListener(this);
        findViewById(R.id.button_finish).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);

        findViewById(R.id.user_info_layout).setOnClickListener(this);
        findViewById(R.id.modify_password_layout).setOnClickListener(this);

        findViewById(R.id.trace_data_layout).setOnClickListener(this);
        findViewById(R.id.use_state_layout).setOnClickListener(this);

        findViewById(R.id.use_help_layout).setOnClickListener(this);
    }

    /**
     * 初始化信息
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_setting);

        cacheSizeView = (TextView) findViewById(R.id.version_info);
        // 6016 stores the about page's base URL in "school_about_us" before about_layout is tapped.
        ApiClient aboutClient = new ApiClient();
        aboutClient.setListener(this);
        // If the about item is tapped before this reply arrives, the URL is built from whatever
        // value the preference already holds.
        aboutClient.fetchAboutUs();

        initItemViews();
    }

    /**
     * 计算缓存
     */
    final void calculateCache() {
        CacheManager.getInstance().calculateCache(new SettingCacheListener(this));
    }

    /**
     * 显示注销确认
     */
    @SuppressLint("InflateParams")
    private void showLogoutDialog() {
        // This also returns while the message dialog is open, because both dialogs are held in
        // logoutDialog.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.logout_confirm_msg);
        OnClickListener listener = new SettingLogoutClickListener(this);
        view.findViewById(R.id.left_button).setOnClickListener(listener);
        view.findViewById(R.id.right_button).setOnClickListener(listener);
        logoutDialog = new Dialog(this, R.style.my_dialog_style);
        logoutDialog.setContentView(view);
        logoutDialog.getWindow().setWindowAnimations(R.style.my_dialog_anim);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        logoutDialog.getWindow().setLayout(
                (int) (metrics.widthPixels * 0.75), LayoutParams.WRAP_CONTENT);
        logoutDialog.show();
    }

    /**
     * 注销
     */
    final void logout() {
        BusApplication.getInstance().logout();
        PrefsHelper helper = new PrefsHelper(getApplication());
        // WelcomeActivity.checkSession treats a missing Ssession as logged out and goes to login,
        // and loadLocalData reads the family_list and school_list keys removed here.
        helper.removeKey("Ssession");
        helper.removeKey("family_list");
        helper.removeKey("school_list");
        Intent intent = new Intent();
        intent.setAction("activity.finish.receiver");
        // Activities that listen through FinishReceiver finish in handleIntent, and this screen is
        // one of them; the login screen is started only after the broadcast.
        sendBroadcast(intent);
        BusApplication.getInstance().setEnabled(false);
        RecordUploadManager.getInstance().stop();
        intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * @Title: showMessageDialog
     * @Description: 显示提示语
     */
    @SuppressLint("InflateParams")
    protected void showMessageDialog(int resId) {
        // Any exception while building or showing the dialog is printed, and no dialog is shown.
        try {
            if (logoutDialog != null && logoutDialog.isShowing()) {
                return;
            }
            View view = getLayoutInflater().inflate(R.layout.dialog_layout,
                    null);
            ((TextView) view.findViewById(R.id.dialog_message)).setText(resId);
            OnClickListener listener = new SettingClickListener(this);
            view.findViewById(R.id.left_button)
                    .setOnClickListener(listener);
            view.findViewById(R.id.right_button)
                    .setOnClickListener(listener);
            logoutDialog = new Dialog(
                    this, R.style.my_dialog_style);
            logoutDialog.setContentView(view);
            logoutDialog.getWindow()
                    .setWindowAnimations(R.style.my_dialog_anim);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // This dialog is wider than the logout one: 90% of the screen width, for example 972
            // px on a 1080 px display.
            logoutDialog
                    .getWindow()
                    .setLayout((int) (metrics.widthPixels * 0.9),
                            LayoutParams.WRAP_CONTENT);
            logoutDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新使用流量
     */
    private void refreshFlowUsage() {
        // Calendar.MONTH is zero-based, so adding 1 passes 1 for January through 12 for December.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        TrafficRecord record = TrafficRecorder.getInstance().getRecord(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1);
        if (record != null) {
            // Wi-Fi and non-Wi-Fi bytes are added together; when there is no record for the month,
            // the view shows "0.00 M".
            long total = record.wifiSize + record.notWifiSize;
            ((TextView) findViewById(R.id.use_flow_view))
                    .setText(formatMegabytes(total));
        } else {
            ((TextView) findViewById(R.id.use_flow_view))
                    .setText(formatMegabytes(0));
        }
    }

    @Override
    protected void onResume() {
        refreshFlowUsage();
        super.onResume();
    }

    /**
     * Error code -30000 is passed over without any base handling, and every other code goes to
     * super.onResult.
     */
    @Override
    public void onResult(int method, String errorCode, Object data) {
        // Only 6016 reports here; its reply just stores the about page's address, so a success
        // shows nothing.
        if (!"-30000".equals(errorCode))
            super.onResult(method, errorCode, data);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The screen closes on the finish broadcast, which includes the one that logout sends.
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.logout_button:// 注销
                showLogoutDialog();
                break;
            case R.id.button_finish:// 返回
                finish();
                break;
            case R.id.about_layout:// 关于
                PrefsHelper helper = new PrefsHelper(this);
                // The parameters are appended right after the stored value, so that value must
                // already end where a query parameter can begin, such as after ? or &.
                String url = helper.getString("school_about_us") + "typeId=3&id="
                        + BusApplication.getInstance().getCurrentLineName()
                        + "&appVersion=V"
                        + DeviceUtil.getVersionName(this);
                // With isFinish false, back steps through the page's history instead of closing
                // the screen.
                WebViewActivity.start(this, url, getString(R.string.about_us), false, false);
                break;
            case R.id.user_info_layout:// 个人信息
                intent = new Intent(this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_password_layout:// 修改密码
                intent = new Intent(this, RetrievePwdActivity.class);
                // isModify true makes the password screen show its change-password title on the
                // first step.
                intent.putExtra("isModify", true);
                startActivity(intent);
                break;
            case R.id.trace_data_layout:// 跟踪数据
                showMessageDialog(R.string.about_message);
                break;
            case R.id.use_state_layout:// 使用情况
                intent = new Intent(this, UseFlowActivity.class);
                startActivity(intent);
                break;
            case R.id.use_help_layout:// 上传模式设置
                intent = new Intent(this, UploadModeSetActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

}
