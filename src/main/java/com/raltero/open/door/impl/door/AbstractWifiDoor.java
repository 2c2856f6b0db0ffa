/*
 * Drives a door opening over Wi-Fi. openDoor stores the target SSID. prepareOpen re-registers the
 * broadcast receiver, saves the network the phone is on and adds the door's network.
 * isEnvironmentOk checks that Wi-Fi can be used, and connect either opens at once or forces a
 * switch to the door network. Broadcasts then carry the flow on: Wi-Fi turning on re-runs the
 * checks, and a connection to the door network calls openWifiDoor, which starts a 10-second
 * timeout before the subclass's startOpen. Results come back as handler messages, go to onResponse
 * and, in most branches, restore the earlier network through resetWifi.
 */
package com.raltero.open.door.impl.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.exception.SegiDoorSystemException;
import com.raltero.open.door.utils.MyLog;
import com.raltero.open.door.utils.WifiHelper;

/**
 * 抽象的wifi开门类
 */
public abstract class AbstractWifiDoor extends AbstractDoor implements Handler.Callback {

	/**
	 * WIFI业务类
	 */
	private WifiManager wifiManager;
	
	/**
	 * 网络连接的业务类
	 */
	private ConnectivityManager connectivityManager;
	
	/**
	 * WIFI状态的监听
	 */
	private WifiStateReceiver wifiReceiver;
	
	/**
	 * 目标wifi的SSID
	 */
	private String targetSsid;
	
	/**
	 * 开门之前的WIFI的id
	 */
	private int lastNetworkId;
	
	/**
	 * 目标WIFI的id
	 */
	private int targetNetworkId = -1;
	
	/**
	 * 广播注册的过滤器
	 */
	private IntentFilter intentFilter;
	
	/**
	 * context
	 */
	protected Context context;
	
	/**
	 * 是否需要强制重连目标wifi
	 */
	boolean wifiConnectPending = false;
	
    /**
     * Created in initDoor with this class as its callback, so timeout and result messages run
     * through handleMessage on the looper of the thread that called initDoor.
     */
    protected volatile Handler handler = null;

	/**
	 * WIFI广播的回调
	 */
	WifiStateReceiver.WifiActionListener wifiActionListener = new WifiStateReceiver.WifiActionListener(){
		// Runs when Wi-Fi has been switched on. It does nothing when no door is set; otherwise it
		// repeats the environment check and connects, which lets an attempt that had to switch
		// Wi-Fi on go on.
		@Override
		public void checkDevice() {
			if(AbstractWifiDoor.this.getDoorInfo() == null){
				return;
			}
			if(!isEnvironmentOk()){
				return;
			}
			connect();
		}

		@Override
		public boolean isDeviceConnected() {
			return AbstractWifiDoor.this.isDeviceConnected();
		}

		@Override
		public void openDoorByWifi() {
			openWifiDoor();
		}
	};

	/*
	 * 初始化WIFI服务、网络服务和广播过滤器
	 */
	@Override
	public void initDoor(Context context) {
		// Must run before openDoor, because the other methods use the managers, handler and filter
		// set here. The receiver is only built and given its filter here; prepareOpen registers
		// it.
		this.context = context;
		this.handler =  new Handler(this);
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    wifiReceiver = new WifiStateReceiver();
	    wifiReceiver.setWifiActionListener(wifiActionListener);
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}
	
	/**
	 * 重新注册WIFI广播
	 */
	private void rebindWifiReceiver() {
		if (context == null || wifiReceiver == null) {
			return;
		}
		// Unregistering first keeps the receiver registered only once. unregisterReceiver throws
		// IllegalArgumentException when the receiver is not registered, as on the first open; that
		// is caught so the registration in finally still runs.
		try {
			context.unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (intentFilter != null) {
				context.registerReceiver(wifiReceiver, intentFilter);
			}
		}
	}
	
	/**
	 * 取消注册
	 */
	private void unregisterWifiReceiver() {
		if (context == null || wifiReceiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 尝试强制重连wifi
	 */
	private void retryWifiConnect() {
		// Acts once per prepareOpen, because the flag is cleared after the switch. The 10-second
		// timeout is restarted before enableNetwork, whose second argument disables the other
		// saved networks so the phone joins the door network.
		if (wifiConnectPending) {
			MyLog.e("TAG", "wifi强制重连");
			// 29762: 超时
			handler.removeMessages(29762);
			handler.sendEmptyMessageDelayed(29762, 10*1000);
			wifiManager.enableNetwork(targetNetworkId, true);
			wifiConnectPending = false;
		}
	}

	/**
	 * 回复原来的Wifi
	 */
	protected void resetWifi() {
		// Disconnects from the door network and rejoins the network saved by prepareOpen or
		// isEnvironmentOk. A saved id of -1 means the phone was on the door network or had no
		// connection, so nothing is rejoined. Clearing targetSsid makes a later isEnvironmentOk
		// post 29763 until openDoor sets a new SSID.
		WifiHelper.disConnect(wifiManager, targetSsid);
		if(lastNetworkId != -1){
			// 把开门前连接的WIFI连接上
			wifiManager.enableNetwork(lastNetworkId, true);
		}
		targetSsid = "";
	}
	
	/**
	 * 手机是否真正连上WIFI
	 */
	public boolean isDeviceConnected() {
		if (doorInfo != null) {
			String cruentSSID = getSSID();
			String gateway = getGateway();
			MyLog.e("TAG", "wifi已连上  cruentSSID："+cruentSSID);
			if(("\"" + targetSsid + "\"").equals(cruentSSID) ||
					targetSsid.equals(cruentSSID)){
				if("0.0.0.0".equals(gateway)){
					return false;
				}
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 获取连上wifi的网关
	 */
	public String getGateway(){
		return WifiHelper.getGateway(wifiManager);
	}
	
	/**
	 * 获取连上wifi的SSID
	 */
	public String getSSID(){
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
		return wifiInfo == null ? null : wifiInfo.getSSID();
	}

	/**
	 * 将wifi中获取的地址转换成ip
	 * @param ipAddress
	 * @return
	 */
	public static String intToIp(int ipAddress) {
		// Takes the lowest byte first, and each shift happens before its mask. Example: 0x0100A8C0
		// gives 192.168.0.1.
		return (ipAddress & 0xFF) + "." + (0xFF & ipAddress >> 8) + "."
				+ (0xFF & ipAddress >> 16) + "." + (0xFF & ipAddress >> 24);
	}

	/**
	 * wifi是否已连接
	 * @return true为已连接
	 */
	public boolean isWifiConnected() {
		return WifiHelper.isWifiConnected(connectivityManager);
	}

	@Override
    public void onPause() {
        // The receiver stays registered, but onReceive ignores broadcasts until onResume sets the
        // flag again.
        if (wifiReceiver != null && wifiReceiver.listening) {
            wifiReceiver.listening = false;
        }
    }
	
	@Override
	protected void unRegist(){
    	unregisterWifiReceiver();
    }
	
	@Override
	public void onDestroy() {
		unregisterWifiReceiver();
		// With context null, rebindWifiReceiver and unregisterWifiReceiver return early from now
		// on.
		context = null;
		targetSsid = "";
	}
	
	@Override
	public void onResume() {
        if (wifiReceiver == null) {
            return;
        }
        if (!wifiReceiver.listening) {
            wifiReceiver.listening = true;
        }
    }
    
    /**
     * WiFi 开关及WiFi连接状态Listener.<br>
     * 用于监听Wifi的开和关，及监听WiFi网络连接状态.
     */
    public static final class WifiStateReceiver extends BroadcastReceiver {
        public volatile boolean listening = true;

        private WifiActionListener listener;

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Drops every broadcast while the door is paused.
        	if (!listening) {
				return;
			}
            String action = intent.getAction();
            if (!TextUtils.isEmpty(intent.getAction())) {
                switch (action) {
                    // A missing state extra counts as disabled. Only the enabled state acts,
                    // calling checkDevice; this is how the flow continues after isEnvironmentOk
                    // has switched Wi-Fi on.
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        // 获取WiFi开关状态
                        int wifiState = intent.getIntExtra(
                                WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_DISABLED);

                        MyLog.e("TAG","WIFI 开关变化:" + wifiState);

                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_DISABLED:
                            case WifiManager.WIFI_STATE_DISABLING:
                            case WifiManager.WIFI_STATE_ENABLING:

                                break;
                            case WifiManager.WIFI_STATE_ENABLED:
                                // 当wifi被打开
                                MyLog.e("TAG", "WIFI已打开");
                                if (listener != null) {
                                    listener.checkDevice();
                                }
                                break;
                        }

                        break;
                    // Acts only on a connected network, and opens only when isDeviceConnected
                    // confirms it is the door network with a gateway, so joining any other network
                    // is ignored.
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // 网络连接发生变化时
                        NetworkInfo info = intent
                                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        MyLog.e("TAG", "ConnectivityManager.CONNECTIVITY_ACTION " + info.getState().toString());
                        if (info.isConnected()) {
                            MyLog.e("WIFI连上了");
                            if (listener == null || !listener.isDeviceConnected()) {
                                return;
                            }
                            listener.openDoorByWifi();
                        }

                        break;
                }
            }
        }

        public void setWifiActionListener(WifiActionListener paraListener){
            this.listener = paraListener;
        }

        public interface WifiActionListener {
            /**
             * 检测设备是否可用
             */
            public void checkDevice();

            /**
             * wifi是否已连接到门禁
             * @return
             */
            public boolean isDeviceConnected();

            /**
             * 用wifi开门
             */
            public void openDoorByWifi();
        }

    }

	@Override
	public boolean handleMessage(Message msg) {
			// Returning false lets Handler also run its own handleMessage. Only the success (4097)
			// and 29765 branches cancel the pending timeout. Branches 4099 and 8198 report without
			// calling resetWifi, so the phone is not moved back to the earlier network.
			switch (msg.what) {
			/** *****************开门成功**************************************************************** */
			case 4097:
				handler.removeMessages(29762);
				resetWifi();
				onResponse(1);
				break;
			case 4099:  // 无WIFI服务
				onResponse(-1);
				break;
			case 4102:
			case 29763: // 无门禁ID
				resetWifi();
				onResponse(4);
				// 无break, 继续执行以下分支
			case 29764:
				resetWifi();
				onResponse(2);
				// 无break, 继续执行以下分支
			case 29765:
				handler.removeMessages(29762);
				resetWifi();
				onResponse(0);
				break;
			case 8198:  // 连接目标WIFI异常
				openListener.onHandlerStatus(13, doorInfo);
				onResponse(3);
				break;
			case 29762: // 超时
				resetWifi();
				onResponse(3);
				break;
			default:
				break;
			}
			return false;
	}
	
	/**
	 * 直接开门, 并开始超时计时
	 */
	public void openWifiDoor(){
		// The timeout is cancelled only by the 4097 or 29765 messages. Otherwise, after 10
		// seconds, it restores the old network and reports state 3.
		MyLog.e("TAG", "直接开门");
        handler.removeMessages(29762);
        handler.sendEmptyMessageDelayed(29762, 10*1000);

        startOpen(); // 直接开门
	}
	
	/**
	 * 子类实现该方法，进行开门.
	 */
	public abstract void startOpen();

	@Override
	public void connect() {
		
        // When the phone is already on the door network, it opens immediately. Otherwise it forces
        // the switch and leaves the connectivity broadcast to call openWifiDoor later.
        if (isDeviceConnected()) {
        	openWifiDoor();
        } else {
            retryWifiConnect();
        }
	}
	
	@Override
	public final void openDoor(DoorInfo info) {
		// targetSsid must be set before prepareOpen, because prepareOpen compares the current
		// network with it when saving lastNetworkId.
		super.openDoor(info);
         targetSsid = info.getDoorStr();
		 prepareOpen();
        // 先判断开门的环境是否满足,如果满足，则连接并开门
 		if (!isEnvironmentOk()) {
 			return;
		}
 		// 重连,并打开门禁
        connect();
    }

	/**
	 * 开门前重新注册广播, 记录当前的WIFI并连接目标WIFI
	 */
	@Override
	public void prepareOpen() {
		rebindWifiReceiver();
		if (openListener != null) {
			openListener.onPrepareOpen(doorInfo.getDoorCategory().toString());
		}
		if (wifiManager == null) {
			handler.sendEmptyMessage(4099);
		} else {
			WifiInfo currentWifi = wifiManager.getConnectionInfo();
			// Saves the current network only when it is not the door network in either quoted
			// form. Otherwise it stores -1, so resetWifi will not rejoin the door network.
			lastNetworkId = currentWifi != null
					&& !currentWifi.getSSID().equals("\"" + targetSsid + "\"")
					&& !currentWifi.getSSID().equals(targetSsid) ? currentWifi.getNetworkId() : -1;
			try {
				// 使用wifi连接目标SSID，并返回连接id
				targetNetworkId = WifiHelper.connectBySSIDAndPassword(wifiManager, doorInfo.getDoorStr(), doorInfo.getDeviceId());
			} catch (SegiDoorSystemException e) {
				e.printStackTrace();
				targetNetworkId = -1;
				// With the id at -1, isEnvironmentOk returns false and no connection is tried. The
				// 8198 message then reports status 13 and state 3.
				handler.sendEmptyMessage(8198);
			}
			MyLog.e("TAG", "开门前的WIFI SSID = " + (currentWifi == null ? null : currentWifi.getSSID())
					+ "\nlastNetworkId = " + lastNetworkId 
					+ "\ntargetNetworkId = " + targetNetworkId);
			// Set even when adding the network failed; retryWifiConnect uses it up once.
			wifiConnectPending = true;
		}
	}

	/**
	 * 开门的系统环境是否满足
	 */
	@Override
	public boolean isEnvironmentOk() {
		// Returns true only when the Wi-Fi service exists, a target SSID is set, Wi-Fi is on and
		// the door network was added. When Wi-Fi is off it is switched on and false is returned,
		// and the enabled broadcast later re-runs this check through checkDevice.
		boolean isEnvironmentOk = false;
        if (wifiManager == null){
	    	 handler.sendEmptyMessage(4099);
        }else if(targetSsid==null||"".equals(targetSsid)){
	    	 handler.sendEmptyMessage(29763);// 无门禁ID
        }else if(!wifiManager.isWifiEnabled()){
            // 如果wifi开关没有打开，则打开开关
            wifiManager.setWifiEnabled(true);
        }else{
    		WifiInfo currentWifi = wifiManager.getConnectionInfo();
            if (currentWifi != null
                    && (!targetSsid.equals(currentWifi.getSSID()))
                    && (!("\"" + targetSsid + "\"").equals(currentWifi.getSSID()))) {
                // Refreshes the saved network in case the phone has moved since prepareOpen, still
                // skipping the door network.
                lastNetworkId = wifiManager.getConnectionInfo().getNetworkId();
            }
            if (targetNetworkId != -1) {
                isEnvironmentOk = true;
            }
        }
		return isEnvironmentOk;
	}

	@Override
	public void onResponse(int state) {
		// Sends the message for the state to both listener callbacks, then clears doorInfo and
		// unregisters the receiver. Because doorInfo is cleared, any later call in the same
		// attempt reaches no listener and only unregisters again. Unknown states such as -1 notify
		// nothing.
		if (doorInfo != null) {
	      synchronized (doorInfo) {
	    	  if (openListener != null) {
	       	switch (state) {
	       	 case 1: //1， 开门成功
	       		openListener.onOpenResult(doorInfo, "开门成功", state);
	       		openListener.onAfterOpenResult(doorInfo, "开门成功", state);
	       	   break;
	       	 case 4: //4, 门禁信息异常或操作太频繁
	      		openListener.onOpenResult(doorInfo, "门禁信息异常或操作太频繁", state);
	      		openListener.onAfterOpenResult(doorInfo, "门禁信息异常或操作太频繁", state);
	       		break;
	       	case 3: // 3, 超时
	       		openListener.onOpenResult(doorInfo, "Wifi连接超时", state);
	       		openListener.onAfterOpenResult(doorInfo, "Wifi连接超时", state);
	       	   break;
	       	case 2: // 2, 没有搜索到门禁
	       		openListener.onOpenResult(doorInfo, "没有搜索到你要开的门哦", state);
	       		openListener.onAfterOpenResult(doorInfo, "没有搜索到你要开的门哦", state);
	       	   break;
	       	case 0: //0，开门失败
	       		openListener.onOpenResult(doorInfo, "开门失败", state);
	       		openListener.onAfterOpenResult(doorInfo, "开门失败", state);
	       	   break;
	       	default:
	       	   break;
			}
	    	  }
	       	doorInfo = null;
	      }
		}
		unRegist();
	}
	
}
