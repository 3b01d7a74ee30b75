/*
 * Runs the main screen of a bus card-swipe terminal. It shows the selected school and bus, lists
 * swipe records, keeps a camera preview open to photograph each swipe, and reports the device
 * location every 30 seconds. initView loads or repairs the saved school and bus in preferences,
 * starts the card helper and upload client, clears the card and record caches, then connects to
 * the bus reader by a path chosen from CommunicationFactory.getType() and opens Bluetooth. Swipes
 * arrive as digit key events flushed on Enter, or through CardListener callbacks; each record with
 * data is queued in pendingPictures and photographed with the one shared camera. The preference
 * home_camera_size (0 one-pixel, 1 corner window, 2 full screen) drives the preview layout and the
 * back button.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.network.client.NetworkController;
import com.quatevex.bean.Bus;
import com.quatevex.bean.BusInfo;
import com.quatevex.bean.CardRecord;
import com.quatevex.bluetooth.BluetoothConnectListener;
import com.quatevex.bluetooth.BluetoothManager;
import com.quatevex.bluetooth.BluetoothStateListener;
import com.quatevex.bussystem.helper.BluetoothTaskRunner;
import com.quatevex.bussystem.helper.BusConnector;
import com.quatevex.bussystem.helper.ErrorHandler;
import com.quatevex.db.BusDataManager;
import com.quatevex.db.BusDataStore;
import com.quatevex.report.BusRecordStore;
import com.quatevex.report.ReportManager;
import com.quatevex.takecard.CardCache;
import com.quatevex.takecard.CardHelper;
import com.quatevex.takecard.CardListener;
import com.quatevex.takecard.CardManager;
import com.quatevex.takecard.CardReadListener;
import com.quatevex.takecard.CardStateListener;
import com.quatevex.takecard.CardUpdateListener;
import com.quatevex.takecard.SavePicture;
import com.quatevex.util.BusApplication;
import com.quatevex.util.CommunicationFactory;
import com.quatevex.util.DateManager;
import com.quatevex.util.DensityUtil;
import com.quatevex.util.LogUtil;
import com.quatevex.util.PrefKeys;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.Tools;
import com.ui.adapter.RecordAdapter;
import com.ui.base.dialog.DialogHelper;
import com.ui.base.dialog.DialogListener;
import com.widget.mypicker.PickerBuilder;
import com.widget.mypicker.PickerView;
import com.widget.schoolbusview.SchoolbusView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for its own clicks, location fixes, card events, reader state, record
 * updates and dialog buttons, so all these callbacks share the fields below; those that touch
 * views do it through runOnUiThread.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener, CardListener, CardStateListener, CardReadListener, CardUpdateListener, DialogListener {
    /**
     * Taken in onResume and released in onPause; null means none is held, which acquireWakeLock
     * checks so it never takes a second one.
     */
    private PowerManager.WakeLock wakeLock = null;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Shared with the surface callback, picture callback and timeout task. Stays null when no
     * camera could be opened, which onCardSwiped checks before taking a picture.
     */
    Camera camera;
    /**
     * openCamera sets it to a facing constant, while switchCamera stores the list index it opened;
     * switchCamera compares it with the back-facing constant to choose the direction of the next
     * switch.
     */
    int cameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private ListView busListView;
    private PickerView pickerView;
    SchoolbusView schoolBusView;
    private TextView schoolNameText;
    private TextView busNoText;
    private ImageView toggleImage;
    private View emptyView;
    Dialog pickerDialog;
    ImageView expandImage;
    ImageView slideImage;
    RecordAdapter adapter;
    /**
     * In-memory copy of the bus's records from loadBusRecords. The two record-update callbacks
     * mark entries here, while the shown list is reloaded from the store by refreshRecords.
     */
    ArrayList<CardRecord> records = new ArrayList<CardRecord>();
    BusConnector busConnector = new BusConnector();
    int selectedPosition = 0;
    CardHelper cardHelper;
    PrefsHelper preferences;
    CardManager cardManager;
    /**
     * Preview size for the corner window (mode 1); null until choosePreviewSize picks one, and
     * reset to null by switchCamera.
     */
    private Size previewSize;
    NetworkController uploadClient;
    private DialogHelper dialogHelper;
    
    /** 定位及上报位置 **/
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Shown by onBackPressed while Bluetooth is closing.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Both Bluetooth listeners are built with this activity and registered with BluetoothManager
	 * in initView.
	 */
	private BluetoothConnectListener bluetoothConnectListener = new HomeBluetoothConnectListener(this);
	private BluetoothStateListener bluetoothStateListener = new HomeBluetoothStateListener(this);
	
	Handler handler = new Handler();

	int[] iconIds = {2130837525, 2130837526, 2130837527};

    /**
     * Order matters here: preferences must exist before initSchoolInfo reads the saved school, and
     * busDataStore must be set before loadBusRecords queries it.
     */
    @Override
    protected void initView() {
        // Keeps the display on as long as this window is shown, separately from the wake lock
        // taken in onResume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.home);

        // Calendar months are zero-based, hence the +1: March gives 2 and is stored as 3.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        DateManager.getInstance().setYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);

        preferences = new PrefsHelper(this);
        initSchoolInfo();

        SavePicture.getInstance().init();
        SavePicture.getInstance().setOnSavePictureListener(this);
        cardManager = CardManager.getInstance();
        busDataStore = BusDataManager.getInstance().getBusDataStore();

        // 添加卡片事件监听器
        cardManager.setOnCardUpdateListener((CardUpdateListener)this);

        // dispatchKeyEvent hands each typed card number to this helper.
        cardHelper = new CardHelper(this);
        cardHelper.start();

        uploadClient = new NetworkController();
        uploadClient.init(this);

        loadBusRecords();
        dialogHelper = new DialogHelper(this);
		dialogHelper.setListener(this);
        loading = false;

        findViewById(R.id.home_btn_start).setOnClickListener(this);
        findViewById(R.id.home_btn_picker).setOnClickListener(this);
        findViewById(R.id.home_btn_cfg).setOnClickListener(this);
        findViewById(2131296375).setOnClickListener(this);
        findViewById(R.id.layout_bus).setOnClickListener(this);
        findViewById(R.id.layout_schoolbus).setOnClickListener(this);
        findViewById(R.id.camera_preview_info).setOnClickListener(this);
        findViewById(2131296347).setOnClickListener(this);
        findViewById(R.id.button_camera_size0).setOnClickListener(this);
        findViewById(R.id.button_camera_size1).setOnClickListener(this);
        findViewById(R.id.surface_camera_preview).setOnClickListener(this);

        infoView = findViewById(2131296305);
        busNoText = (TextView)findViewById(R.id.text_current_bus);
        // Falls back to an empty bus number when none is saved.
        busNoText.setText("当前校车：" + preferences.getString("school_busno", ""));
        
        toggleImage = (ImageView)findViewById(R.id.image_toggle);
        toggleImage.setOnClickListener(new ToggleImageClickListener(this));
        
        expandImage = (ImageView)findViewById(R.id.image_expand);
        expandImage.setOnClickListener(new ExpandImageClickListener(this));

        // 清空缓存中的所有卡片
        CardCache.getInstance().clear();
        // 清空缓存中的打卡记录
        BusRecordStore.getInstance().clear();
        
        // Uses the selection that initSchoolInfo may have just rewritten; connectBus does nothing
        // when the school id is empty or the bus id is 0.
        connectBus(preferences.getString("school_id"), preferences.getInt("school_busid"));
        
		// 首先检查手机是否支持蓝牙功能
		BluetoothManager bluetoothManager = BluetoothManager.getInstance();
		// When BluetoothManager reports no support, a toast is queued and the process exits.
		if (!bluetoothManager.isSupported(this)) {
			Tools.showToast("您的手机型号不支持蓝牙打卡");
			System.exit(0);
		}
        
		// 添加蓝牙连接监听器
		bluetoothManager.addConnectListener(bluetoothConnectListener);
		// 添加蓝牙状态监听器
		bluetoothManager.addStateListener(bluetoothStateListener);
		// 启动蓝牙设备
		bluetoothManager.open();
		
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		// 30 * 1000 ms gives one fix every 30 seconds, each uploaded by onLocationChanged.
		startLocationUpdates(30 * 1000);
		
		uploadClient.connect("");
    }

    @Override
    public void onSelectionChanged(int position, int busId) {
        selectedPosition = position;
    }

    @Override
    public void onVersionChecked(int lastestVersion, String versionName, Object obj) {
        // Hands the view work for the version result to the UI thread, then lets the base class
        // handle the result as well.
        runOnUiThread(new VersionCheckRunnable(this, lastestVersion, versionName, obj));
        super.onVersionChecked(lastestVersion, versionName, obj);
    }

    /**
     * Takes a screen-bright wake lock only when the field is null; releaseWakeLock clears the
     * field, so the next onResume takes a fresh lock.
     */
    public void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)context
                    .getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
            this.wakeLock.acquire();
        }
    }

    @Override
    protected void handleFinishIntent(Intent intent) {
        finish();
    }
    
    @Override
    public void onRecordUpdated(CardRecord record) {
    	// Matches on both record id and card id; every matching entry gets picture state 1, so
    	// duplicates are all marked.
    	for(int index = 0; index < records.size(); index++) {
    		if(record.getId() == records.get(index).getId() && record.getCardId().equals(records.get(index).getCardId())) {
    			records.get(index).setPictureState(1);
    		}
    	}
    	
    	runOnUiThread(new RecordStateRunnable(this));
    	
    	// The shown list is reloaded from the database, so the marks made above change only the
    	// in-memory records.
    	refreshRecords();
    }

    @Override
    public void onCardError(String errMsg) {
        runOnUiThread(new CardErrorRunnable(this));
    }
    
    @Override
    public void onRecordsUpdated(ArrayList<CardRecord> recordList) {
    	// For each uploaded record, every entry with the same id and card id is marked as uploaded
    	// (state 1); the work grows as list size times records size.
    	for(CardRecord r : recordList) {
    		for(int index = 0; index < records.size(); index++) {
    			if(r.getId() == records.get(index).getId() && r.getCardId().equals(records.get(index).getCardId())) {
    				records.get(index).setUploadState(1);
    			}
    		} 	
    	}
    	
    	runOnUiThread(new RecordListStateRunnable(this));
    	
    	refreshRecords();
    }

    /**
     * Passing true removes the full-screen and no-limits flags, false adds them.
     * updatePreviewLayout passes false only for size mode 2, so the window goes full screen only
     * with the full preview.
     */
    public void setFullScreen(boolean enable) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (enable) {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onDialogConfirm() {

    }

    protected void setStatusVisible(boolean visible) {
        // Posts to the UI thread, so callers on other threads can use it.
        runOnUiThread(new StatusVisibleRunnable(this, visible));
    }

    @Override
    public void onDialogCancel() {

    }

    public void updateDateDisplay() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        String weekText = null;
        String weekdayName = null;

        try {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); minus 1 gives 1 to 6 for Monday to
            // Saturday and 0 for Sunday, which falls to default. A Wednesday gives 4 - 1 = 3.
            int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
            switch (weekDay) {
                case 1:
                    weekdayName = getString(R.string.text_monday);
                    break;
                case 2:
                    weekdayName = getString(R.string.text_tuesday);
                    break;
                case 3:
                    weekdayName = getString(R.string.text_wednesday);
                    break;
                case 4:
                    weekdayName = getString(R.string.text_thursday);
                    break;
                case 5:
                    weekdayName = getString(R.string.text_friday);
                    break;
                case 6:
                    weekdayName = getString(R.string.text_saturday);
                    break;
                default:
                    weekdayName = getString(R.string.text_sunday);
                    break;
            }

            weekText = getString(R.string.text_today) + weekdayName;

        } catch (Exception e) {
            // If a string lookup fails, the fallback text is shown; the finally block still sets
            // the day of month and week text in either case.
            weekText = getString(R.string.text_today_error);
        } finally {
            ((TextView)findViewById(R.id.date_str)).setText(c
                    .get(Calendar.DAY_OF_MONTH) + "");
            ((TextView)findViewById(R.id.week_str)).setText(weekText);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter ends a card number built digit by digit in keyBuffer by onKeyDown. Because Enter
        // returns before super.dispatchKeyEvent, onKeyDown never sees it, and the event is
        // consumed even with an empty buffer.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (!TextUtils.isEmpty(keyBuffer)) {
                // A number already recorded as swiped for the saved school is reported with code
                // -4 and not handled again; any other goes to cardHelper with type 0.
                if (BusDataManager.getInstance().getCardDao()
                        .isCardSwiped(keyBuffer, preferences.getString("school_id"))) {
                    ReportManager.getInstance().report(null, "-4", System.currentTimeMillis());
                } else {
                    cardHelper.handleCard(keyBuffer, 0);
                }
            }
            keyBuffer = "";
            return true;
        }
        // All other keys take the normal path, which calls onKeyDown for digit keys.
        return super.dispatchKeyEvent(event);
    }

    public void loadBusRecords() {
        String sn = preferences.getString("school_id");
        int busId = preferences.getInt("school_busid");
        // Replaces the records field with the store's full list for the saved school and bus, then
        // shows a copy of it.
        records = busDataStore.getAllRecords(sn, busId);
        updateRecordList(records);
    }

    /**
     * Finds the view references used later and makes sure the saved bus still exists in some
     * school before the picker is filled.
     */
    private void initSchoolInfo() {
        updateDateDisplay();
        surfaceView = ((SurfaceView)findViewById(R.id.surface_camera_preview));
        schoolNameText = (TextView)findViewById(R.id.text_school_name);
        schoolNameText.setText(preferences.getString("school_name", ""));
        slideImage = (ImageView)findViewById(R.id.image_slide);
        slideImage.setImageResource(R.drawable.arrow_down);
        busListView = (ListView)findViewById(R.id.list_bus_records);

        emptyView = findViewById(R.id.empty_bus_records);
        schoolBusView = (SchoolbusView)findViewById(2131296309);
        schoolBusView.setOnItemSelectListener(new SchoolbusSelectListener(this));
        
        ArrayList<BusInfo> buses = BusApplication.getInstance().getSchools();
        int busId = preferences.getInt("school_busid");
        boolean isBusExists = false;
        
        for(BusInfo bi : buses) {
			if(bi.hasBus(busId)) {
				isBusExists = true;
				break;
			}
		}
        
        // When the saved bus is in no school, falls back to the first school and its first bus;
        // with a first school that has no buses, bus id 0 and an empty number are saved. A saved
        // bus 7 that is gone, with a first school holding buses 3 and 5, gives bus 3.
        if(!isBusExists) {
        	if(buses != null && !buses.isEmpty()) {
        		preferences.putString("school_id", buses.get(0).getId());
        		preferences.putString("school_name", buses.get(0).getName());
        		preferences.putString("school_logo", buses.get(0).getLogo());
        		
        		ArrayList<Bus> bis = buses.get(0).getBuses();
        		
        		if(bis != null && !bis.isEmpty()) {
        			Bus b = bis.get(0);
        			preferences.putInt("school_busid", b.getId());
        			preferences.putString("school_busno", b.getBusNo());
        			busId = b.getId();
        		} else {
        			preferences.putInt("school_busid", 0);
        			preferences.putString("school_busno", "");
        		}
        	}
        }

        // The picker gets the saved school id and the possibly corrected local busId.
        schoolBusView.setData(this, buses, preferences
                .getString("school_id", ""), busId);
    }

    View infoView;

    /**
     * Shows the preview surface, registers the surface callback, and opens a camera only if none
     * is open. Open failures show the camera error and leave camera null.
     */
    private void openCamera() {
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
        if (camera == null) {
            // With a single camera it is opened as back-facing and a flag is saved that onClick
            // reads to skip camera switching; otherwise the front-facing camera is opened.
            if (Camera.getNumberOfCameras() == 1) {
                try {
                	cameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
                	new PrefsHelper(null).putBoolean("Camera.open(0)", true);
                    camera = Camera.open(cameraIndex);
                }catch (Exception e) {
                    ErrorHandler.getInstance().showCameraError(this);
                }
            } else {
                try {
                    cameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    camera = Camera.open(cameraIndex);
                } catch (Exception e) {
                    ErrorHandler.getInstance().showCameraError(this);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updatePreviewLayout() {
        setFullScreen(2 != preferences.getInt("home_camera_size"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)surfaceView
                .getLayoutParams();
        switch (preferences.getInt("home_camera_size")) {
            case 0:
                params.height = 1;
                params.width = 1;
                break;
            case 1:
                // Width is a third of the screen minus 40 px: 1080 px gives 320. A 640x480 preview
                // gives ratio 1.333 and height 240; without a preview size the height is 320 * 0.6
                // = 192.
                int displayWidth = getResources().getDisplayMetrics().widthPixels / 3 - 40;
                float wantedRatio;
                if (previewSize == null) {
                    choosePreviewSize();
                }
                if (previewSize != null) {
                    wantedRatio = (float)previewSize.width / previewSize.height;
                    params.height = (int)(displayWidth / wantedRatio);
                } else {
                    params.height = (int)(displayWidth * 0.6);
                }

                params.width = displayWidth;
                params.setMargins(0, 0, 20, 20);
                break;
            case 2:
                params.height = -1;
                params.width = -1;
                params.setMargins(0, 0, 0, 0);
                break;
            default:
                break;
        }
        surfaceView.setLayoutParams(params);
    }

    private void setCameraSize(int size) {
    	// Hides the view, then saves the mode before relayout, since updatePreviewLayout reads the
    	// mode back from preferences.
    	findViewById(2131296344).setVisibility(View.GONE);
        preferences.putInt("home_camera_size", size);
        updatePreviewLayout();
    }
    
	/**
	 * Card ids already uploaded as card errors, so each unknown card is uploaded once while the
	 * activity lives.
	 */
	private ArrayList<String> reportedErrors = new ArrayList<String>();

    private void showFullPreview() {
        if (findViewById(R.id.camera_preview_info).getVisibility() != View.GONE) {
            findViewById(R.id.camera_preview_info).setVisibility(View.VISIBLE);
        }
        findViewById(2131296344).setVisibility(View.VISIBLE);
        // Saves mode 2 before relayout, so the window goes full screen too.
        preferences.putInt("home_camera_size", 2);
        updatePreviewLayout();
    }

    @SuppressLint("InflateParams")
	private void showPickerDialog() {
        try {
            if (pickerDialog == null || !pickerDialog.isShowing()) {
                View rootView = LayoutInflater.from(this).inflate(R.layout.picker_layout, null);
                PickerBuilder pb = new PickerBuilder(this);
                pickerView = new PickerView(this, rootView);
                pickerView.screenHeight = pb.getScreenHeight();
                pickerView.init();
                PickerClickListener pickerClickListener = new PickerClickListener(this);
                rootView.findViewById(R.id.picker_text_ok).setOnClickListener(pickerClickListener);
                rootView.findViewById(R.id.picker_text_cancel).setOnClickListener(pickerClickListener);
                pickerDialog = new Dialog(this, R.style.transparent_dialog);
                pickerDialog.setContentView(rootView);
                WindowManager.LayoutParams params = pickerDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                params.width = pb.getScreenWidth();
                pickerDialog.getWindow().setAttributes(params);
                pickerDialog.getWindow().setWindowAnimations(R.style.PickDialogAnim);
                pickerDialog.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first 4:3 preview size in list order, or the middle entry when none is 4:3. It
     * does nothing without an open camera. Its callers check for null first, so a chosen size is
     * not replaced until a camera switch clears it.
     */
    private void choosePreviewSize() {
        if (camera != null) {
            List<Size> supportedPreviewSize = camera.getParameters().getSupportedPreviewSizes();
            if (supportedPreviewSize != null && supportedPreviewSize.size() > 0) {
                for (Size size : supportedPreviewSize) {
                    double ratio = (double)size.height / size.width;
                    // A height to width ratio of exactly 0.75 is 4:3, e.g. 480/640.
                    if (ratio == 0.75) {
                        previewSize = size;
                        break;
                    }
                    else 
                    	if (size.width == 640 && size.height == 480) {
                        previewSize = size;
                    }
                }
                if (previewSize == null) {
                    // Integer division picks the middle entry: with 5 sizes, index 2.
                    previewSize = supportedPreviewSize.get(supportedPreviewSize.size() / 2);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1, a result code of 0 (RESULT_CANCELED) shows a tip instead of going to the
        // base class.
        if (requestCode == 1 && resultCode == 0) {
            showTip(false, 2131165352);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (preferences.getInt("home_camera_size") == 2) {
            findViewById(R.id.camera_preview_info).setVisibility(View.GONE);
            setCameraSize(1);
        }else {
        	if(BluetoothManager.getInstance().isOpen()) {
        		progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在关闭蓝牙...");
				progressDialog.show();
        		BluetoothManager.getInstance().close();
        	}else {
        		super.onBackPressed();
        	}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296375 :
                startActivity(new Intent(this, RecordUploadActivity.class));
                break;
            case R.id.home_btn_picker :
                showPickerDialog();
                break;
            case R.id.home_btn_start :
                startServices();
                break;
            case R.id.home_btn_cfg :
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case 2131296347 :
                // Switching is skipped once openCamera has saved the single-camera flag.
                if (!new PrefsHelper(null).getBoolean("Camera.open(0)", false)) {
                    switchCamera();
                }
				break;
            case R.id.button_camera_size0 :
                setCameraSize(0);
                // The hint flag is keyed by the saved account followed by Hint, so each account
                // sees the hint on its own.
                if (preferences.getBoolean(preferences.getString("Saccount") + "Hint", false)) {
                    findViewById(R.id.camera_preview_hint).setVisibility(View.VISIBLE);
                    findViewById(2131296344).setVisibility(View.GONE);
                    findViewById(R.id.button_camera_preview_hint).setOnClickListener(this);
                } else {
                    findViewById(R.id.camera_preview_info).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_camera_preview_hint :
                findViewById(R.id.camera_preview_hint).setVisibility(View.GONE);
                preferences.putBoolean(preferences.getString("Saccount") + "Hint", false);
                // falls through
            case R.id.surface_camera_preview :
                if (preferences.getInt("home_camera_size") == 2)
                    return;
                // falls through
            case R.id.camera_preview_info :
                showFullPreview();
                break;
            case R.id.button_camera_size1 :
                findViewById(R.id.camera_preview_info).setVisibility(View.GONE);
                setCameraSize(1);
                break;
            case R.id.layout_bus :
                // Opens the bus panel when it is hidden and closes it otherwise.
                toggleBusPanel((findViewById(R.id.layout_schoolbus).getVisibility() == View.VISIBLE
                        ? false
                        : true));
                break;
            case R.id.layout_schoolbus :
                toggleBusPanel(false);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when asked to close a panel that is already hidden. Opening refills the picker
     * from preferences and shows it before the slide starts; both listeners are told the direction
     * once the 400 ms animations run.
     */
    private void toggleBusPanel(boolean isOpen) {
        if (isOpen||findViewById(R.id.layout_schoolbus).getVisibility() == View.VISIBLE) {
            findViewById(2131296309).clearAnimation();
            slideImage = (ImageView)findViewById(R.id.image_slide);
            slideImage.clearAnimation();

            // Slide distance covers at most 3 rows of 96 dp: 5 schools give 3 × 96 dp, 2 schools
            // give 2 × 96 dp.
            float maxHeight = (BusApplication.getInstance().getSchools().size() > 3
                    ? 3
                    : BusApplication.getInstance().getSchools().size())
                    * DensityUtil.dip2px(this, 96.0F);

            TranslateAnimation slideAnimation = null;
            Animation slideImageAnimation = null;
            if (isOpen) {
                ArrayList<BusInfo> bis = BusApplication.getInstance().getSchools();

                String sn = preferences.getString("school_id", "");
                int bn = preferences.getInt("school_busid", 0);
                schoolBusView.setData(this, bis, sn, bn);
                slideAnimation = new TranslateAnimation(0, 0, -maxHeight, 0);
                findViewById(R.id.layout_schoolbus).setVisibility(View.VISIBLE);
                slideImageAnimation = AnimationUtils
                        .loadAnimation(this, 2130968585);
            } else {
                slideAnimation = new TranslateAnimation(0, 0, 0, -maxHeight);
                slideImageAnimation = AnimationUtils
                        .loadAnimation(this, 2130968585);
            }
            slideImage
                    .startAnimation(slideImageAnimation);
            slideAnimation.setDuration(400);
            schoolBusView.startAnimation(slideAnimation);
            slideAnimation
                    .setAnimationListener(new BusPanelAnimationListener(this, isOpen));
            slideImageAnimation
                    .setAnimationListener(new SlideImageAnimationListener(this, isOpen));
        }
    }

    /**
     * Starts the bus connector and turns the upload client on before starting it.
     */
    private void startServices() {
        busConnector.start(this);
        uploadClient.setEnabled(true);
        uploadClient.start();
    }

    /**
     * The adapter gets a new list holding the same records, so later changes to the caller's list
     * need another call here to show. It scrolls to the top when non-empty and shows the empty
     * view otherwise; exceptions are printed and swallowed.
     */
    private void updateRecordList(ArrayList<CardRecord> list) {
        try {
            ArrayList<CardRecord> tempList = new ArrayList<CardRecord>();
            tempList.addAll(list);
            if (adapter == null) {
                adapter = new RecordAdapter(this, R.layout.bus_record_item, tempList, false);
                busListView.setAdapter(adapter);
            } else {
                adapter.setData(tempList);
            }
            if (tempList.size() > 0) {
                busListView.setSelection(0);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
        
        if (cardHelper != null) {
            cardHelper.stop();
        }
        SavePicture.getInstance().release();
        CardCache.getInstance().release();
		if (dialogHelper != null) {
			dialogHelper.dismiss();
		}
		
        BluetoothManager.getInstance().release();
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
			keyBuffer += "0";
			break;
		case KeyEvent.KEYCODE_1:
			keyBuffer += "1";
			break;
		case KeyEvent.KEYCODE_2:
			keyBuffer += "2";
			break;
		case KeyEvent.KEYCODE_3:
			keyBuffer += "3";
			break;
		case KeyEvent.KEYCODE_4:
			keyBuffer += "4";
			break;
		case KeyEvent.KEYCODE_5:
			keyBuffer += "5";
			break;
		case KeyEvent.KEYCODE_6:
			keyBuffer += "6";
			break;
		case KeyEvent.KEYCODE_7:
			keyBuffer += "7";
			break;
		case KeyEvent.KEYCODE_8:
			keyBuffer += "8";
			break;
		case KeyEvent.KEYCODE_9:
			keyBuffer += "9";
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Digits typed since the last Enter; dispatchKeyEvent reads and clears it.
	 */
	String keyBuffer = "";

	@Override
	public void onLocationChanged(AMapLocation location) {
        //解析定位结果
		if(location.getErrorCode() == 0){
            LogUtil.d("3219", "定位：经度= "+location.getLongitude()+" ,纬度="+location.getLatitude());

			uploadClient.uploadLocation(
					"", preferences.getInt("school_busid"),
					location.getLongitude(), location.getLatitude());
		}else{
            LogUtil.d("3219", "定位失败 : "+location.getErrorCode());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BluetoothManager.getInstance().pause();
		releaseWakeLock();
	}

	@Override
	protected void onResume() {
		ErrorHandler.getInstance().reset();
		preferences.putInt("home_camera_size", 1);
		openCamera();
		updatePreviewLayout();
		refreshRecords();
		super.onResume();
		
		 acquireWakeLock(this);
		 
	     BluetoothManager.getInstance().resume();
		 
	}
	
    /**
     * Clears the field after release, so acquireWakeLock can take a new lock later.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
        	wakeLock.release();
            wakeLock = null;
        }
    }
    
	/**
	 * 开始连接校车
	 */
	private void connectBus(String strSnid, int busid) {

		if (!TextUtils.isEmpty(strSnid) && busid != 0) {
			// The path is chosen from the type value: below 30 starts a Bluetooth connect task at
			// once, 30 to 499 queues one, 500 and above connects through CardManager with this
			// activity as the card-read listener. Type 120, for example, queues a task.
			int type = CommunicationFactory.getType();

			if (type < 30) {
				BluetoothTaskRunner.getInstance(this).startTask(new BluetoothConnectTask(this, strSnid, busid));
			} else{

				if (type < 500) {
					BluetoothTaskRunner.getInstance(this).queueTask(
							new BluetoothQueueTask(this, strSnid, busid));
				} else {
					cardManager.setOnCardReadListener((CardReadListener) this);
					cardManager.connect(strSnid, busid);			
				}
			}

		}
		}
    
	@Override
	public void onReaderConnected() {
		runOnUiThread(new ReaderConnectedRunnable(this));
	}

	@Override
	public void onReaderDisconnected() {
    	runOnUiThread(new ReaderDisconnectedRunnable(this));
	}

	@Override
	public void refreshRecords() {
		// 从数据库读取要显示的打卡记录
		String sn = preferences.getString("school_id");
		int busId = preferences.getInt("school_busid");
		ArrayList<CardRecord> records = busDataStore.getDisplayRecords(sn,
				busId);
		runOnUiThread(new RecordListRefreshRunnable(this, records));
	}
	
	private void startLocationUpdates(int interval) {
		// Stops a running client first so the new interval applies; the client then runs
		// continuously without address lookup.
		if(locationClient.isStarted()) {
			locationClient.stopLocation();
		}
		locationOption.setNeedAddress(false);
		locationOption.setOnceLocation(false);
		locationOption.setInterval(interval);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}
	
    /**
     * Guards the single takePicture call; onCardSwiped sets it before starting a capture.
     */
    boolean capturing = false;
    private final PictureCallback pictureCallback = new HomePictureCallback(this);
	private BusDataStore busDataStore;
	
	@Override
	public void onCardSwiped(String cardId, int type, boolean success, CardRecord record) {
		LogUtil.d("pic", "打卡回调，通知更新数据并拍照" + cardId);
		if(record != null) {
			ReportManager.getInstance().report(record.getReportId(), "1", System.currentTimeMillis());
			
	    	// Additions happen under the list's own lock.
	    	synchronized (pendingPictures) {
	    		pendingPictures.add(record);
			}
	    	
	        // Only one takePicture runs at a time; swipes arriving meanwhile just join the queue.
	        // Without an open camera the record only waits in the queue.
	        if (!capturing && camera != null) {
	        	capturing = true;
	            camera.takePicture(null, null, pictureCallback);
	        }
			// A timeout task is posted for every record, including ones that only joined the
			// queue.
			timeoutHandler.postDelayed(timeoutTask, 5000);
			
			if(success) {
				runOnUiThread(new CardSwipeRunnable(this, record));
			}
		}else {
			ReportManager.getInstance().report(null, "0", System.currentTimeMillis());
			
			// An unknown card swiped three times is uploaded once; later swipes only report code
			// 0.
			if(!reportedErrors.contains(cardId)) {
				reportedErrors.add(cardId);
				
		        uploadClient.uploadCardError("", 2, cardId, preferences.getString("school_id"));
			}
				        
		}
		
	}
	
    Runnable timeoutTask = new PictureTimeoutTask(this);

    Handler timeoutHandler = new Handler();

    /**
     * Records waiting for a photo, appended in swipe order.
     */
    ArrayList<CardRecord> pendingPictures = new ArrayList<CardRecord>();
    
	SurfaceHolder.Callback surfaceCallback = new HomeSurfaceCallback(this);
	
    /**
     * Picks a JPEG picture size, then a preview size, applies both, binds holder and starts the
     * preview. Any exception leaves the method silently, skipping the steps after it.
     */
    private void configureCamera(SurfaceHolder holder) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            List<Size> pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes != null && pictureSizes.size() > 0) {
                Size closestSize = null;
                Size foundMin = null;
                Size hdSize = null;
                int minSize = PrefKeys.pictureWidth; 
                // Walks the list from last to first; since the smallest width wins, the order only
                // matters between equal widths.
                for (int i = pictureSizes.size() - 1; i >= 0; i--) {
                    Size size = pictureSizes.get(i);
                    double ratio = (double)size.height / size.width;
                    // smallest 4:3 size that is at least the configured width
                    if (ratio == 0.75 && (closestSize == null || size.width < closestSize.width)
                            && size.width >= minSize) {
                        closestSize = size;
                    }
                    // Notes 640x480 and 1280x720 on the way for the fallbacks below.
                    if(size.width == 640 && size.height == 480) {
                    	foundMin = size;
                    } else if(size.width == 1280 && size.height == 720) {
                    	hdSize = size;
                    }
                }
                
                // With no match, prefers 640x480, then 1280x720, then the middle entry. A match
                // narrower than 640 or wider than 1280 is swapped for those two when present. If
                // the minimum were 800, 4:3 sizes 1024x768 and 2048x1536 would give 1024x768, kept
                // as it lies within 640 to 1280.
                if (closestSize == null) {
                	if(foundMin != null) {
                		closestSize = foundMin;
                	}else if(hdSize != null) {
                		closestSize = hdSize;
                	}else {
                    	closestSize = pictureSizes.get(pictureSizes.size() / 2);
                	}
                }else if(closestSize.width < 640 || closestSize.width > 1280) {
                	if(foundMin != null) {
                		closestSize = foundMin;
                	}else if(hdSize != null) {
                		closestSize = hdSize;
                	}
                }
                parameters.setPictureSize(closestSize.width, closestSize.height);
                
                // Saves the chosen size, keyed by the two constants turned into strings.
                preferences.putInt(PrefKeys.pictureWidth+"", closestSize.width);
                preferences.putInt(PrefKeys.pictureHeight+"", closestSize.height);
            }

            // Only size mode 1 uses previewSize, which choosePreviewSize fills while laying out
            // that mode, or here after a camera switch. The other modes take the widest supported
            // preview size.
            if (preferences.getInt("home_camera_size") != 1) {
                List<Size> previewSizes = parameters.getSupportedPreviewSizes();
                if (previewSizes != null && previewSizes.size() > 0) {               	
                    // Keeps the first entry of greatest width; later entries of equal width do not
                    // replace it.
                    Size foundMax = previewSizes.get(0);
                    
                    for (Size size : previewSizes) {
                    	if(foundMax.width < size.width) {
                    		foundMax = size;
                    	}
                    }
                    parameters.setPreviewSize(foundMax.width, foundMax.height);                   
                }
            } else {
            	if (previewSize == null) {
            		choosePreviewSize();
            	}
            	parameters.setPreviewSize(previewSize.width, previewSize.height);          	
            }

            // Orientation 0 shows the preview without rotation.
            camera.setDisplayOrientation(0);
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private void switchCamera() {
        try {
            // The other camera chooses its own preview size.
            previewSize = null;
            CameraInfo cameraInfo = new CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(i);
                        configureCamera(surfaceHolder);
                        // Stores the list index, which the next switch compares with the
                        // back-facing constant.
                        cameraIndex = i;
                        break;
                    }
                }else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(i);
                        configureCamera(surfaceHolder);
                        cameraIndex = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandler.getInstance().showCameraError(this);
        }
    }

    /**
     * Clears the preview callback before stopping so no frame arrives after release; null camera
     * is a no-op and errors are ignored.
     */
    final void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * postScale(-1, 1) negates x, and createBitmap returns a new w×h bitmap flipped left to right;
     * the input bitmap is neither changed nor recycled.
     */
    public Bitmap mirrorBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // 镜像水平翻转
        matrix.postScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap;
    }
}
