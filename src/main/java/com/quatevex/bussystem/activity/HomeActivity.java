/*
 * Runs the home screen of a bus sign-in app: a camera preview, a list of sign records, a bus route
 * panel and position reporting. initViews wires everything in a fixed order: location client,
 * request dispatcher, views, picture saving, upload managers, card list, then the Bluetooth card
 * controller and photo taker. Digits typed on a keyboard-style scanner build up in inputBuffer and
 * are handed to the photo taker on Enter. Upload events update the upload flags of records in
 * cardList, then the list and unuploaded counter are redrawn on the UI thread. The preview size
 * mode stored under "home_camera_size" (0, 1 or 2) drives the layout, back key and click handling.
 */
package com.quatevex.bussystem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.app.api.PollListener;
import com.app.api.RequestDispatcher;
import com.quatevex.audio.AudioPromptManager;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.capture.BusCardController;
import com.quatevex.bussystem.capture.PhotoTaker;
import com.quatevex.bussystem.dialog.DialogManager;
import com.quatevex.bussystem.dialog.ItemPickerDialog;
import com.quatevex.bussystem.dialog.LoadingDialog;
import com.quatevex.bussystem.event.Event;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.db.SignRecordDao;
import com.quatevex.model.BusLine;
import com.quatevex.model.LocationRecord;
import com.quatevex.model.SignRecord;
import com.quatevex.takecard.PictureSavedListener;
import com.quatevex.takecard.PictureUploader;
import com.quatevex.takecard.RecordUploadManager;
import com.quatevex.takecard.SavePicture;
import com.quatevex.takecard.PictureUploadManager;
import com.quatevex.takecard.UploadRemindListener;
import com.quatevex.util.AppConfig;
import com.quatevex.util.BusApplication;
import com.quatevex.util.DensityUtils;
import com.quatevex.util.AppLogger;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.StorageUtil;
import com.quatevex.util.ToastUtil;
import com.ui.adapter.MediaListAdapter;
import com.ui.base.SearchBleImageView;
import com.ui.base.update.OrientationCallback;
import com.ui.base.update.OrientationMonitor;
import com.widget.schoolbusview.SchoolbusView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener, PollListener, AMapLocationListener, PictureSavedListener, UploadRemindListener, OrientationCallback {
	private PowerManager.WakeLock wakeLock = null;//onResume时获取，onPause时释放
	/**
	 * Stored under "Camera.CameraInfo" and passed to Camera.open in openCamera; switchCamera sets
	 * it to the facing constant of the camera it opened.
	 */
	int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	Camera camera;
	
	PhotoTaker photoTaker;
	private SurfaceView previewView;
	private LinearLayout previewContainer;
	private SurfaceHolder previewHolder;
	
	MediaListAdapter cardAdapter;
	/**
	 * Backing list shared with cardAdapter; the upload callbacks change its elements in place and
	 * then call refreshCardList so the adapter redraws.
	 */
	ArrayList<SignRecord> cardList = new ArrayList<SignRecord>();
	ListView listView;
	View emptyView;
	
	ImageView busIconView;
	TextView schoolNoText;
	SchoolbusView schoolbusView;
	ItemPickerDialog pickerDialog;
		
	SignRecordDao signRecordDao;
	/**
	 * Last degree reported by onOrientationChanged.
	 */
	int orientation = 0;
	SearchBleImageView searchButton;
	
	private OrientationMonitor orientationMonitor;
	BusCardController bleScanner;
	PrefsHelper settings;
	
	private AMapLocationClient locationClient = null;
	//声明AMapLocationClientOption对象
	private AMapLocationClientOption locationOption = null;
	
	/**
	 * Receives this activity as its PollListener, so onReady, onIntervalChanged, onWifiRequired
	 * and onNoNetwork arrive from it; stopped in onDestroy.
	 */
	RequestDispatcher requestDispatcher = null;
	
	private BroadcastReceiver resetReceiver = new HomeResetReceiver(this);
	
	private HomeViewCallback bleCallback = new HomeViewListener(this);
	
	private HomeScanCallback cardCallback = new HomeCardEventListener(this);
	
	// 扫码枪输入的数字，回车时提交
	String inputBuffer = "";
	
	@Override
	protected boolean needsEventRegistry() {
		return true;
	}
	
	@Override
	protected void initViews() {
		// Keeps the display on while this window is showing, independent of the wake lock taken in
		// onResume.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_home);
		
		// 定位客户端须在请求线程取得上报间隔之前创建
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		
		requestDispatcher = new RequestDispatcher();
		requestDispatcher.setListener(this);
		// An intent with needRefresh=true wakes the dispatcher instead of starting its thread.
		if(this.getIntent().getBooleanExtra("needRefresh", false)){
			requestDispatcher.wake();
		} else{
			requestDispatcher.startThread();
		}
		// Registered here and unregistered in onDestroy, so the two stay paired over the
		// activity's life.
		IntentFilter filter = new IntentFilter("reset.get.info");
		registerReceiver(resetReceiver, filter);
		
		// Must exist before initContentViews and refreshBusStatus, which both read "school_busno"
		// from it.
		settings = new PrefsHelper(this);
		initContentViews();
		SavePicture.getInstance().setOnSavePictureListener(this);
		SavePicture.getInstance().startWritePicTask();
		
		signRecordDao = DatabaseHelper.getInstance().getSignRecordDao();
		
		RecordUploadManager.getInstance().setListener(this);
		RecordUploadManager.getInstance().start();
		PictureUploadManager.getInstance().setListener(this);
		PictureUploadManager.getInstance().start();
		// Needs listView, which initContentViews has just looked up.
		initCardList();
		orientationMonitor = new OrientationMonitor(this);
		orientationMonitor.setListener(this);
		
		swipeBackEnabled = false;
		findViewById(R.id.upload).setOnClickListener(this);
		findViewById(R.id.home_setting).setOnClickListener(this);
		findViewById(R.id.school_bus).setOnClickListener(this);
		findViewById(R.id.bus_layout).setOnClickListener(this);
		findViewById(R.id.bus_info).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		findViewById(R.id.camera_switch).setOnClickListener(this);
		findViewById(R.id.camera_size_small).setOnClickListener(this);
		findViewById(R.id.camera_size_middle).setOnClickListener(this);
		findViewById(R.id.cam_preview).setOnClickListener(this);
		// The start button gets its own HomeClickListener rather than this activity's onClick.
		searchButton = (SearchBleImageView) findViewById(R.id.bus_start);
		searchButton.setOnClickListener(new HomeClickListener(this));
		
		PictureUploader.getInstance().resume();
		AudioPromptManager.getInstance().loadDefaultPrompts();
		
		refreshBusStatus(settings.getString("school_busno"));
		
		bleScanner = new BusCardController(bleCallback);
		// When binding fails the process exits at once, so nothing below runs and photoTaker stays
		// null.
		if(!bleScanner.bind(getApplication())) {
			ToastUtil.show("您的手机型号不支持蓝牙4.0");
			System.exit(0);
		}
		photoTaker = new PhotoTaker(cardCallback);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter submits the digits gathered by onKeyDown and is consumed here, so it never reaches
		// onKeyDown or focused views. Keys 1, 2, 3 then Enter call startCapture("123"); an empty
		// buffer captures nothing, and the buffer is cleared either way.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if(!TextUtils.isEmpty(inputBuffer) && photoTaker != null) {
				photoTaker.startCapture(inputBuffer);
			}
			inputBuffer = "";
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 数字键依次追加到输入缓存
		if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Subtracting KEYCODE_0 gives the digit itself, so KEYCODE_7 appends "7"; other keys
			// pass through without touching the buffer.
			inputBuffer = inputBuffer + (keyCode - KeyEvent.KEYCODE_0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Does nothing when no bus number is set. Free space picks the branch: under 30 MB shows the
	 * second confirm dialog, 30 to 499 MB shows the confirm dialog, and 500 MB or more starts the
	 * record uploader again, so 200 MB shows the confirm dialog.
	 */
	private void refreshBusStatus(String busno) {
		if(!TextUtils.isEmpty(busno)) {
			int leftMB = StorageUtil.getAvailableSdCardMb();
			
			if(leftMB < 30) {
				DialogManager.getInstance(this).showSecondConfirmDialog(new HomeBusCallback(this));
				
			} else if(leftMB < 500) {
				DialogManager.getInstance(this).showConfirmDialog(new HomeBusStopCallback(this));
				
			} else {
				RecordUploadManager.getInstance().start();
			}
		}
	}
	
	/**
	 * Runs when showing, or when hiding a panel that is visible; a hide request on a hidden panel
	 * does nothing.
	 */
	private void animateBusPanel(boolean toShow) {
		if(toShow || findViewById(R.id.bus_info).getVisibility() == View.VISIBLE) {
			findViewById(R.id.bus_route_view).clearAnimation();
			busIconView = (ImageView)findViewById(R.id.bus_icon);
			busIconView.clearAnimation();
			
			// The slide distance is 96 dp per bus line, capped at three lines, so five lines slide
			// 288 dp.
			float offsetUnit = DensityUtils.dpToPx(this, 96.0f);
			int busLineNum = BusApplication.getInstance().getBusLines().size();
			if(busLineNum > 3) {
				busLineNum = 3;
			}
			
			float value = busLineNum * offsetUnit;
			Animation iconAnim;
			TranslateAnimation routeAnim;
			// Showing refreshes the routes and makes the panel visible before it slides down from
			// -value to 0; hiding slides it from 0 up to -value.
			if(toShow) {
				ArrayList<BusLine> busLines = BusApplication.getInstance().getBusLines();
				String schoolNo = settings.getString("school_busno");
				schoolbusView.setRoutes(this, busLines, schoolNo);
				routeAnim = new TranslateAnimation(0, 0, -value, 0);
				findViewById(R.id.bus_info).setVisibility(View.VISIBLE);
				iconAnim = AnimationUtils.loadAnimation(this, R.anim.throw_bus);
			} else {
				routeAnim = new TranslateAnimation(0, 0, 0, -value);
				iconAnim = AnimationUtils.loadAnimation(this, R.anim.throw_bus);
			}
			
			busIconView.startAnimation(iconAnim);
			routeAnim.setDuration(400);
			schoolbusView.startAnimation(routeAnim);
			routeAnim.setAnimationListener(new PanelAnimationListener(this, toShow));
			iconAnim.setAnimationListener(new HomeAnimationListener(this, toShow));
		}
	}
	
	/**
	 * A running client is stopped first so the new interval applies on the fresh start.
	 */
	private void restartLocation(int interval) {
		if(locationClient.isStarted()) {
			locationClient.stopLocation();
		}
		
		//不返回逆地址信息
		locationOption.setNeedAddress(false);
		//持续定位
		locationOption.setOnceLocation(false);
		//设置定位间隔，单位毫秒
		locationOption.setInterval(interval);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}
	
	/**
	 * Reloads the route view and the bus number label from the current lines and the
	 * "school_busno" setting, read after ensureDefaultBusno.
	 */
	final void refreshBusList() {
		ArrayList<BusLine> busLines = BusApplication.getInstance().getBusLines();
		BusApplication.getInstance().ensureDefaultBusno();
		String schoolNo = settings.getString("school_busno");
		schoolbusView.setRoutes(this, busLines, schoolNo);
		schoolNoText.setText(settings.getStringOrDefault("school_busno", ""));
	}
	
	/**
	 * Views may only be touched on the main thread, so calls from other threads are posted there
	 * with runOnUiThread.
	 */
	void setBusCounterVisible(boolean visible) {
		if(Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new VisibilityUpdater(this, visible));
		} else {
			findViewById(R.id.bus_counter).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Looks up the views the rest of the class uses, so it must run before initCardList and
	 * refreshBusStatus.
	 */
	private void initContentViews() {
		updateDateText();
		
		previewView = (SurfaceView) findViewById(R.id.cam_preview);
		previewContainer = (LinearLayout) findViewById(R.id.home_preview_container);
		schoolNoText = (TextView) findViewById(R.id.school_no);
		schoolNoText.setText(settings.getStringOrDefault("school_busno", ""));
		busIconView = (ImageView) findViewById(R.id.bus_icon);
		busIconView.setImageResource(R.drawable.bus_bubble_bg);
		listView = (ListView) findViewById(R.id.datalist);
		emptyView = findViewById(R.id.empty_layout);
		schoolbusView = (SchoolbusView) findViewById(R.id.bus_route_view);
		schoolbusView.setOnItemSelectListener(new SchoolBusSelectListener(this));
		refreshBusList();
	}
	
	/**
	 * Shows the surface and registers surfaceCallback each time; the camera itself is opened only
	 * when none is held.
	 */
	private void openCamera() {
		previewView.setVisibility(View.VISIBLE);
		previewHolder = previewView.getHolder();
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		previewHolder.addCallback(surfaceCallback);
		if(camera == null) {
			int cameraCount = Camera.getNumberOfCameras();
			int savedCameraId = settings.getIntOrDefault("Camera.CameraInfo", Camera.CameraInfo.CAMERA_FACING_FRONT);
			
			try {
				// With a single camera the back camera is opened and "Camera.open(0)" is set true,
				// which makes the camera_switch button do nothing; otherwise the saved id is used,
				// defaulting to the front camera.
				if(cameraCount == 1) {
					cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
					settings.setBoolean("Camera.open(0)", true);
					camera = Camera.open(cameraId);
				} else {
					settings.setBoolean("Camera.open(0)", false);
					cameraId = savedCameraId;
					camera = Camera.open(cameraId);
				}
				settings.setInt("Camera.CameraInfo", cameraId);
				
				configurePreviewSize();
				updateCameraLayout();
			} catch(Exception e) {
				// Any open failure shows the loading dialog, which onResume dismisses on the next
				// resume.
				LoadingDialog.getInstance().show(this);
			}
		}
	}
	
	/**
	 * Requires an open camera, since the sizes come from its preview size. Mode 2 passes false to
	 * setFullScreen, which sets FLAG_FULLSCREEN; modes 0 and 1 clear it.
	 */
	private void updateCameraLayout() {
		setFullScreen(2 != settings.getInt("home_camera_size"));
		RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) previewView.getLayoutParams();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int previewWidth = camera.getParameters().getPreviewSize().width;
		int previewHeight = camera.getParameters().getPreviewSize().height;
		
		float smallScale = 1.0f;
		int smallWidth = 0;
		int smallHeight = 0;
		switch(settings.getInt("home_camera_size")) {
			case 0:
				findViewById(R.id.cam_overlay_switch).setVisibility(View.VISIBLE);
				containerParam.height = 1;
				containerParam.width = 1;
				containerParam.setMargins(0, 0, 0, 0);
				param.height = 1;
				param.width = 1;
				param.setMargins(0, 0, 0, 0);
				break;
			case 1:
				findViewById(R.id.cam_overlay_switch).setVisibility(View.VISIBLE);
				// The small window is a third of the screen width less 40 px, with height kept at
				// the preview's aspect: 1080 px wide and a 640x480 preview give 320x240.
				smallWidth = metrics.widthPixels / 3 - 40;
				smallHeight = smallWidth * previewHeight / previewWidth;
				containerParam.height = smallHeight;
				containerParam.width = smallWidth;
				param.height = smallHeight;
				param.width = smallWidth;
				containerParam.setMargins(0, 0, 20, 20);
				break;
			case 2:
				findViewById(R.id.cam_overlay_switch).setVisibility(View.GONE);
				// Full mode scales by the smaller of the width and height ratios so the whole
				// preview fits: 1920x1080 with 640x480 gives min(3.0, 2.25) = 2.25, so 1440x1080.
				smallScale = metrics.widthPixels * 1.0f / previewWidth;
				if(smallScale > metrics.heightPixels * 1.0f / previewHeight) {
					smallScale = metrics.heightPixels * 1.0f / previewHeight;
				}
				containerParam.height = metrics.heightPixels;
				containerParam.width = metrics.widthPixels;
				containerParam.setMargins(0, 0, 0, 0);
				param.height = (int) (smallScale * previewHeight);
				param.width = (int) (smallScale * previewWidth);
				param.setMargins(0, 0, 0, 0);
				break;
		}
		previewView.setLayoutParams(param);
		previewContainer.setLayoutParams(containerParam);
	}
	
	/**
	 * Posts itself to the main thread when called from elsewhere; on the main thread it redraws,
	 * scrolls to the first row, and shows the empty view only when cardList is empty.
	 */
	final void refreshCardList() {
		if(Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new HomeRefreshRunnable(this));
		} else {
			cardAdapter.notifyDataSetChanged();
			if(cardList.size() > 0) {
				listView.setSelection(0);
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Clears the preview callback before stopping and releasing, and nulls the field so openCamera
	 * opens again; any exception is swallowed.
	 */
	final void releaseCamera() {
		try {
			if(camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Hides the size chooser, stores the new mode and reapplies the layout at once.
	 */
	private void saveCameraSize(int type) {
		findViewById(R.id.camera_size).setVisibility(View.GONE);
		settings.setInt("home_camera_size", type);
		updateCameraLayout();
	}
	
	/**
	 * Switches to mode 2 and shows the size chooser so the user can pick a smaller size again.
	 */
	private void showCameraFull() {
		if(findViewById(R.id.preview).getVisibility() != View.GONE) {
			findViewById(R.id.preview).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.camera_size).setVisibility(View.VISIBLE);
		settings.setInt("home_camera_size", 2);
		updateCameraLayout();
	}
	
	/**
	 * Looks through the cameras for the first one facing the other way, releases the current one
	 * and opens that index; if none is found the current camera is kept.
	 */
	private void switchCamera() {
		try {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for(int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camera = Camera.open(i);
						cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
						configurePreviewSize();
						startPreview(previewHolder);
						break;
					}
				} else {
					if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camera = Camera.open(i);
						cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
						configurePreviewSize();
						startPreview(previewHolder);
						break;
					}
				}
			}
			settings.setInt("Camera.CameraInfo", cameraId);
		} catch(Exception e) {
			LoadingDialog.getInstance().show(this);
		}
	}
	
	// 优先使用640x480，否则取面积最小的预览尺寸
	private void configurePreviewSize() {
		// 640x480 ends the search as soon as it is seen; otherwise the smallest area wins, so
		// sizes 1280x720 and 320x240 give 320x240. The choice is also stored under the thumbWidth
		// and thumbHeight keys. With an empty list, the parameters are set back unchanged.
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> list = parameters.getSupportedPreviewSizes();
		Camera.Size bestSize = null;
		int minArea = Integer.MAX_VALUE;
		
		for(int i = 0; i < list.size(); i++) {
			Camera.Size t = list.get(i);
			if(t.width == 640 && t.height == 480) {
				bestSize = t;
				break;
			}
			int size = t.width * t.height;
			if(size < minArea) {
				minArea = size;
				bestSize = t;
			}
		}
		if(bestSize != null) {
			parameters.setPreviewSize(bestSize.width, bestSize.height);
			settings.setInt(AppConfig.thumbWidth + "", bestSize.width);
			settings.setInt(AppConfig.thumbHeight + "", bestSize.height);
		}
		camera.setParameters(parameters);
	}
	
	/**
	 * Helper callbacks that receive this activity so they can reach its camera and views.
	 */
	final Camera.PreviewCallback previewCallback = new HomePreviewCallback(this);
	
	SurfaceHolder.Callback surfaceCallback = new HomeSurfaceCallback(this);
	
	/**
	 * Reapplies the preview size each start. A failed setPreviewDisplay is only logged and the
	 * preview is still started; any other exception is swallowed.
	 */
	void startPreview(SurfaceHolder holder) {
		try {
			configurePreviewSize();
			camera.setDisplayOrientation(0);
			try {
				camera.setPreviewDisplay(holder);
			} catch(IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
		} catch(Exception e) {
		}
	}
	
	public void updateDateText() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		String weekday = null;
		try {
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so index 0 falls to the Sunday default
			// and Wednesday (4) gives index 3.
			int index = c.get(Calendar.DAY_OF_WEEK) - 1;
			switch(index) {
				case 1:
					weekday = getString(R.string.monday);
					break;
				case 2:
					weekday = getString(R.string.tuesday);
					break;
				case 3:
					weekday = getString(R.string.wednesday);
					break;
				case 4:
					weekday = getString(R.string.thursday);
					break;
				case 5:
					weekday = getString(R.string.friday);
					break;
				case 6:
					weekday = getString(R.string.saturday);
					break;
				default:
					weekday = getString(R.string.sunday);
					break;
			}
			
			weekday = getString(R.string.xingqi) + weekday;
		} catch(Exception e) {
			weekday = getString(R.string.floseid);
		} finally {
			((TextView)findViewById(R.id.date)).setText(c.get(Calendar.DAY_OF_MONTH) + "");
			((TextView)findViewById(R.id.weekday)).setText(weekday);
		}
	}
	
	/**
	 * The adapter is created only once, so repeated calls only start a new loading thread on
	 * SchoolBusLoader.
	 */
	public void initCardList() {
		if(cardAdapter == null) {
			cardAdapter = new MediaListAdapter(this, R.layout.list_item, cardList, false);
			listView.setAdapter(cardAdapter);
		}
		
		new Thread(new SchoolBusLoader(this)).start();
	}
	
	@Override
	public void onReady() {
		AppLogger.info("initinfo", "GetInfo Reset Callback!!");

		// onReady, onWifiRequired and onNoNetwork hand their work to the UI thread, so
		// the tasks may touch views.
		runOnUiThread(new HomeRefreshTask(this));
	}
	
	@Override
	public void onIntervalChanged(int interval) {
		AppLogger.info("gps", "onRestartGps" + interval);
		restartLocation(interval);
	}
	
	@Override
	public void onWifiRequired() {
		runOnUiThread(new ParentBusReleaseTask(this));
	}
	
	@Override
	public void onNoNetwork() {
		runOnUiThread(new BusStartTask(this));
	}
	
	@Override
	public void onOrientationChanged(int degree, int type) {
		orientation = degree;
	}
	
	/**
	 * Takes a new screen-bright lock only when none is held, so repeated onResume calls do not
	 * stack locks.
	 */
	public void acquireWakeLock(Context context) {
		if(wakeLock == null) {
			PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			wakeLock.acquire();
		}
	}
	
	/**
	 * Nulling the field lets the next acquireWakeLock create a fresh lock.
	 */
	public void releaseWakeLock() {
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result for request code 1 shows the unsupported-Bluetooth toast instead of
		// the base handling.
		if(requestCode == 1 && resultCode == RESULT_CANCELED) {
			showToast(false, R.string.bus_ble_not_support);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// In full preview mode Back shrinks the preview to mode 1 instead of leaving; otherwise
		// the card controller is stopped and the activity finishes.
		if(settings.getInt("home_camera_size") == 2) {
			findViewById(R.id.preview).setVisibility(View.GONE);
			saveCameraSize(1);
		} else {
			if(bleScanner != null) {
				bleScanner.stop();
			}
			finish();
		}
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		finish();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.bus_info:
				animateBusPanel(false);
				break;
			case R.id.confirm:
				findViewById(R.id.warn_layout).setVisibility(View.GONE);
				// The hint flag is keyed per account as "<Saccount>Hint"; after clearing it,
				// control falls through into the preview cases below.
				settings.setBoolean(settings.getString("Saccount") + "Hint", false);
				// 继续按点击预览处理
			case R.id.cam_preview:
				// A preview tap in full mode does nothing; in smaller modes it falls through into
				// the preview case and enlarges the preview.
				if(settings.getInt("home_camera_size") == 2) {
					break;
				}
			case R.id.preview:
				showCameraFull();
				break;
			case R.id.camera_size_middle:
				findViewById(R.id.preview).setVisibility(View.GONE);
				saveCameraSize(1);
				break;
			case R.id.camera_size_small:
				saveCameraSize(0);
				// Shrinking to mode 0 shows the warning panel while the account's hint flag is
				// set, and binds the confirm button to this listener.
				if(settings.getBooleanOrDefault(settings.getString("Saccount") + "Hint", false)) {
					findViewById(R.id.warn_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.camera_size).setVisibility(View.GONE);
					findViewById(R.id.confirm).setOnClickListener(this);
				} else {
					findViewById(R.id.preview).setVisibility(View.VISIBLE);
				}
				break;
			case R.id.camera_switch:
				// The flag is true when openCamera found a single camera, so switching is skipped
				// then.
				if(!settings.getBooleanOrDefault("Camera.open(0)", false)) {
					switchCamera();
				}
				break;
			case R.id.school_bus:
				startActivity(new Intent(this, RecordUploadActivity.class));
				break;
			case R.id.bus_layout:
				animateBusPanel(findViewById(R.id.bus_info).getVisibility() != View.VISIBLE);
				break;
			case R.id.home_setting:
				startActivity(new Intent(this, SettingActivity.class));
				break;
		}
	}
	
	@Override
	protected void onResume() {
		LoadingDialog.getInstance().dismiss();
		// Mode 1 is forced on every resume, so a full or tiny preview from before never survives a
		// pause.
		settings.setInt("home_camera_size", 1);
		openCamera();
		new Thread(new HomeUpdateTask(this)).start();
		acquireWakeLock(this);
		if(bleScanner != null) {
			bleScanner.setEnabled(true);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The controller is disabled and the wake lock released on pause, mirroring what onResume
		// turned on.
		super.onPause();
		if(bleScanner != null) {
			bleScanner.setEnabled(false);
		}
		releaseWakeLock();
	}
	
	@Override
	protected void onDestroy() {
		// Stops each worker that initViews started and unregisters the reset receiver before the
		// base class tears down.
		if(locationClient != null){
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		
		if(photoTaker != null) {
			photoTaker.stop();
		}
		
		SavePicture.getInstance().stopWritePicTask();
		PictureUploader.getInstance().stop();
		if(orientationMonitor != null) {
			orientationMonitor.stopListening();
		}
		if(bleScanner != null) {
			bleScanner.stop();
		}
		RecordUploadManager.getInstance().stop();
		PictureUploadManager.getInstance().stop();
		requestDispatcher.stop();
		unregisterReceiver(resetReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onEvent(Event e) {
		super.onEvent(e);
		// Code 101 carries a list of uploaded records and code 102 a single record whose picture
		// was uploaded.
		if(e.getCode() == 101) {
			onRecordsUploaded((ArrayList<SignRecord>)e.getData());
		} else if(e.getCode() == 102) {
			onPictureUploaded((SignRecord)e.getData());
		}
	}
	
	/**
	 * Marks each record found in cardList by equals as uploaded, copying a -1 picture state, and
	 * stops at the first match for each record.
	 */
	public void onRecordsUploaded(ArrayList<SignRecord> records) {
		for(SignRecord record : records) {
			for(int i = 0; i < cardList.size(); i++) {
				if(record.equals(cardList.get(i))) {
					cardList.get(i).setUploadrecord(1);
					if(record.getUploadpic() == -1) {
						cardList.get(i).setUploadpic(-1);
					}
					break;
				}
			}
		}
		refreshBusCount();
		refreshCardList();
	}
	
	/**
	 * Marks only the first matching list entry as having its picture uploaded.
	 */
	public void onPictureUploaded(SignRecord record) {
		for(SignRecord item : cardList) {
			if(item.equals(record)) {
				item.setUploadpic(1);
				break;
			}
		}
		refreshBusCount();
		refreshCardList();
	}
	
	/**
	 * The counter is shown only while the current bus still has unuploaded records.
	 */
	public void refreshBusCount() {
		String busno = settings.getString("school_busno");
		int count = signRecordDao.countUnuploaded(busno);
		
		setBusCounterVisible(count > 0);
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only fixes with error code 0 are queued, but the last-report time is updated on every
		// callback.
		if(amapLocation.getErrorCode() == 0) {
			LocationRecord locationRecord = new LocationRecord();
			locationRecord.setLatitude(amapLocation.getLatitude());
			locationRecord.setLongitude(amapLocation.getLongitude());
			requestDispatcher.enqueueGps(locationRecord);
		}
		requestDispatcher.updateLastReport();
	}
	
	@Override
	public void onPictureSaved(String path) {
		refreshCardList();
	}
	
	@Override
	public void onFailure(String message, Object result) {
		super.onResult(0, message, result);
	}
	
	/**
	 * true clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; false sets both.
	 */
	public void setFullScreen(boolean isFull) {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if(isFull) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
}
