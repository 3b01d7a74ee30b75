/*
 * Splash screen that prepares the server URL and cached school data, then sends the user to home
 * or login. It first checks for an app update at most once every 24 hours, and otherwise checks
 * the login. Network results come back through onResult by request code: 6001 is the login result,
 * 6013 the school list, 6014 a school's details and 6008 the bus list. The school handlers chain
 * further requests on success. On failure they make onResult reload cached schools and open home.
 * Navigation goes through a Handler message (what 0, obj an Intent), which is held back until at
 * least 2 seconds after startup.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.net.request.NetworkController;
import com.quatevex.bean.Bus;
import com.quatevex.bean.BusInfo;
import com.quatevex.bean.BusLine;
import com.quatevex.bean.response.BusListResponse;
import com.quatevex.bean.response.SchoolInfoResponse;
import com.quatevex.bean.response.SchoolsResponse;
import com.quatevex.data.BusDataManager;
import com.quatevex.record.BusRecordStore;
import com.quatevex.util.BusApplication;
import com.quatevex.util.LogUtil;
import com.quatevex.util.PrefKeys;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.SystemUtil;
import com.ui.base.callback.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity
{
	private NetworkController networkController;
	/**
	 * Set in initView and read by gotoHome and gotoLogin to enforce the 2-second minimum on the
	 * splash screen.
	 */
	long startTime = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		// A message with what 0 starts the Intent it carries and then finishes this screen.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				Intent i = (Intent) msg.obj;
				startActivity(i);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	ResultCallback resultCallback = new WelcomeResultCallback(this);

	/**
	 * Data is saved only when the status is "-30000" and the response code is "10000". The lines
	 * go into the bus-line table under the response's list key, and each line is also saved to
	 * BusRecordStore. onResult opens home whatever the outcome.
	 */
	private void saveBusList(String status, Object obj)
	{
		if ("-30000".equals(status))
		{
			BusListResponse response = (BusListResponse) obj;
			if ("10000".equals(response.getCode()))
			{
				ArrayList<BusLine> list = response.getBusLines();
				BusDataManager.getInstance().getBusLineTable().saveAll(list, response.getListKey(), true);
				for (BusLine line : list)
				{
					BusRecordStore.getInstance().save(line, false);
				}
			}
		}
	}

	/**
	 * Returns true on a bad status or response code, so onResult falls back to the cached schools
	 * and home. On success it stores the school and requests its bus list, then returns false so
	 * onResult does not navigate from here.
	 */
	private boolean saveSchoolInfo(String status, Object object)
	{
		if ("-30000".equals(status))
		{
			SchoolInfoResponse response = (SchoolInfoResponse) object;
			if ("10000".equals(response.getCode()))
			{
				BusInfo info = response.getSchool();
				BusApplication.getInstance().setSchoolInfo(info);
				networkController.requestBusList("", 0, "", response.getSchool().getSchoolId());
			} else
			{
				return true;
			}
		} else
		{
			return true;
		}
		return false;
	}

	/**
	 * On success it stores the list, makes sure a default selection exists, requests details for
	 * the selected school and returns false. An empty list or a bad status or code returns true,
	 * which triggers the cached fallback.
	 */
	private boolean saveSchoolList(String status, Object object)
	{
		if ("-30000".equals(status))
		{

			SchoolsResponse response = (SchoolsResponse) object;
			if ("10000".equals(response.getCode()))
			{
				ArrayList<BusInfo> list = response.getSchools();
				// With an empty list nothing is stored or requested, and true is returned, so the
				// cached schools are loaded and home opens.
				if (list.size() > 0)
				{
					BusApplication.getInstance().setSchoolList(list);
					PrefsHelper prefs = new PrefsHelper(this);
					// When no bus is saved yet ("school_busid" is 0), the first school and its
					// first bus, if it has any, become the stored selection.
					if (prefs.getInt("school_busid") == 0 && list != null && !list.isEmpty())
					{
						prefs.putString("school_id", list.get(0).getSchoolId());
						prefs.putString("school_name", list.get(0).getSchoolName());
						prefs.putString("school_logo", list.get(0).getLogoUrl());
						ArrayList<Bus> busList = list.get(0).getBusList();
						if (busList != null && !busList.isEmpty())
						{
							prefs.putInt("school_busid", busList.get(0).getBusId());
							prefs.putString("school_busno", busList.get(0).getBusNo());
						}
					}
					String id = prefs.getString("school_id");
					// If no school id has been stored, details are requested for the first school
					// in the response.
					networkController.requestSchoolInfo("", TextUtils.isEmpty(id) ? response.getSchools().get(0).getSchoolId() : id);
				} else
				{
					return true;
				}
			} else
			{
				return true;
			}
		} else
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns "" if the package lookup throws, so checkUpdate still gets a string.
	 */
	private String getVersionName()
	{
		String v = "";
		try
		{
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			v = info.versionName;
			LogUtil.debug("home", "version:" + v);
		} catch (Exception e)
		{
			LogUtil.debug("home", "version error");
			e.printStackTrace();
			v = "";
		}
		return v;
	}

	/**
	 * Status "10000" means the login succeeded and leads home; any other status leads to login. If
	 * posting to the UI thread throws, the login check is run again.
	 */
	private void handleResultOnUi(final String status, final Object object)
	{
		try
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if ("10000".equals(status))
					{// 自动登陆
						gotoHome();
					} else
					{
						LogUtil.debug("welcome", "session error");
						// 失败跳转到登陆页面
						gotoLogin();
					}
				}
			});
		} catch (Exception e)
		{
			checkLogin();
			e.printStackTrace();
		}
	}

	/**
	 * An empty stored "Ssession" goes straight to login; otherwise networkController.autoLogin is
	 * called.
	 */
	final void checkLogin()
	{
		PrefsHelper prefs = new PrefsHelper(this);
		if (TextUtils.isEmpty(prefs.getString("Ssession")))
		{
			// 跳转到登陆页面
			gotoLogin();
		} else
		{
			networkController.autoLogin();
		}
	}

	private void gotoHome()
	{
		Message message = new Message();
		message.what = 0;
		Intent intent = new Intent(this, HomeActivity.class);
		message.obj = intent;
		// The delay tops the wait up to 2 seconds. For example, 500 ms after start the message is
		// delayed by 1500 ms; after 2 seconds it is sent at once.
		if (System.currentTimeMillis() - startTime < 2000)
		{
			handler.sendMessageDelayed(message, 2000 - (System.currentTimeMillis() - startTime));
		} else
		{
			handler.sendMessage(message);
		}
	}

	private void gotoLogin()
	{
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		Message message = new Message();
		message.what = 0;
		message.obj = i;
		if (System.currentTimeMillis() - startTime < 2000)
		{
			handler.sendMessageDelayed(message, 2000 - (System.currentTimeMillis() - startTime));
		} else
		{
			handler.sendMessage(message);
		}
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_welcome);
		BusDataManager.getInstance().init();
		// The cached schools are parsed off the UI thread so the splash layout is not held up. The
		// failure path in onResult runs the same load again.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loadLocalSchools();
			}
		}).start();
		startTime = System.currentTimeMillis();
		PrefsHelper helper = new PrefsHelper(this);
		// The check is case-sensitive and looks for "Meizu" anywhere in the brand string.
		if (Build.BRAND.contains("Meizu"))
		{
			helper.putBoolean("Meizu", true);
		}
		helper.putBoolean("newStart", true);
		// When SystemUtil returns an empty URL, a fixed default server URL is used.
		String url = SystemUtil.getServerUrl();
		if (!TextUtils.isEmpty(url))
		{
			PrefKeys.serverUrl = url;
		} else
		{
			PrefKeys.serverUrl = "http://api.example:8076/BusServer";
		}
		// Registering this activity routes every network result into onResult.
		networkController = new NetworkController();
		networkController.setCallback(this);

		// 超过一天则检查APP更新
		PrefsHelper prefs = new PrefsHelper(this);
		// 1000 * 60 * 60 * 24 is 86400000 ms, which fits in an int. If the stored update time is
		// older than that, an update check is made instead of calling checkLogin here.
		if (prefs.getLong("updateTime") < System.currentTimeMillis() - 1000 * 60 * 60 * 24)
		{
			networkController.checkUpdate(getVersionName());
		} else
		{
			checkLogin();
		}
		networkController.setEnabled(true);
	}

	@Override
	public void onResult(int requestCode, String status, Object object)
	{
		// Only the school handlers (6013, 6014) can set this flag, and they set it on failure to
		// trigger the cached fallback below.
		boolean loadLocalSchools = false;
		switch (requestCode)
		{
		case 6001:
			handleResultOnUi(status, object);
			break;
		case 6008:
			saveBusList(status, object);
			gotoHome();
			break;
		case 6013:
			loadLocalSchools = saveSchoolList(status, object);
			break;
		case 6014:
			loadLocalSchools = saveSchoolInfo(status, object);
			break;
		default:
			break;
		}

		if (loadLocalSchools)
		{
			loadLocalSchools();
			gotoHome();
		}
	}

	@Override
	protected void handleFinishIntent(Intent intent)
	{
		finish();
	}

	protected void loadLocalSchools()
	{
		PrefsHelper prefsHelper = new PrefsHelper(null);
		ArrayList<BusInfo> schoolInfoList = new ArrayList<BusInfo>();
		BusInfo localInfo = new BusInfo();
		try
		{
			// Any failure in the outer parse, such as a missing or malformed "school_list" value,
			// ends in the outer catch. The finally block still publishes whatever was parsed
			// before that point.
			JSONObject joChild = new JSONObject(prefsHelper.getString("school_list"));
			JSONArray jaSchools = joChild.optJSONArray("schoolinfolist");
			for (int i = 0; i < jaSchools.length(); i++)
			{
				BusInfo busInfo = new BusInfo();
				JSONObject jo = jaSchools.optJSONObject(i);

				busInfo.setLogoUrl(jo.optString("logourl"));
				busInfo.setLastTime(jo.optString("lasttime"));
				busInfo.setSchoolId(jo.optString("schoolid"));
				busInfo.setSchoolName(jo.optString("schoolname"));
				try
				{
					// A school whose "buslist" is missing fails only this inner block. That school
					// is still added, without a bus list.
					JSONArray jaBusList = jo.optJSONArray("buslist");
					ArrayList<Bus> busList = new ArrayList<Bus>();
					for (int j = 0; j < jaBusList.length(); j++)
					{
						Bus bus = new Bus();
						JSONObject joBus = jaBusList.optJSONObject(j);
						bus.setBusId(joBus.optInt("busid"));
						bus.setBusName(joBus.optString("busname"));
						bus.setBusNo(joBus.optString("busno"));
						busList.add(bus);
					}
					busInfo.setBusList(busList);
				} catch (Exception e)
				{
				}
				schoolInfoList.add(busInfo);
			}

			// 设置当前学校信息
			if (!TextUtils.isEmpty(prefsHelper.getString("school_info" + prefsHelper.getString("school_id"))))
			{
				try
				{
					JSONObject joLocalSchool = new JSONObject(prefsHelper.getString("school_info" + prefsHelper.getString("school_id")));
					localInfo.setSchoolId(joLocalSchool.optString("schoolid"));
					localInfo.setSchoolName(joLocalSchool.optString("schoolname"));
					localInfo.setLogoUrl(joLocalSchool.optString("logourl"));
					localInfo.setSchoolTel(joLocalSchool.optString("schooltel"));
					localInfo.setIsFlag(joLocalSchool.optInt("isflag"));
				} catch (Exception e)
				{
				}
			}
		} catch (Exception e)
		{
		} finally
		{
			// The finally block means the application always receives a list and an info object,
			// even if both are empty after a parse failure.
			BusApplication.getInstance().setSchoolList(schoolInfoList);
			BusApplication.getInstance().setSchoolInfo(localInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed, so the user cannot leave the splash screen before it routes to
		// home or login.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
