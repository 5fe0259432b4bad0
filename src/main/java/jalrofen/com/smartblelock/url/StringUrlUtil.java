/*
 * Builds server endpoint URLs from one base address and sends POST requests through Volley,
 * passing the results to an OnNetDataReceiveListener. The base address comes from the
 * smartblelock.server system property, with a fixed fallback, and is read once when the class
 * loads. A StringUrlUtil must be constructed before Request is called, because the constructor
 * creates the queue that Request adds to.
 */
package jalrofen.com.smartblelock.url;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;

public class StringUrlUtil {
	/**
	 * The constants below are concatenated when the class initialises, so setting the property
	 * later does not change them.
	 */
	private static String head = System.getProperty("smartblelock.server", "http://203.0.113.10:8080/insu-web/");
	public static String LOGIN_URL	= head+"t_user_app/login?";    //登录
	public static String REGISTER_URL	= head+"t_user_app/register?"; //注册
	public static String GET_CHECK_URL	= head+"t_user_app/getIdentify?"; //获取验证码
	public static String FIND_PWD_URL	= head+"t_user_app/findPwd?";  //找回密码
	public static String BIND_BLE_LOCK	= head+"t_device_app/bindingDevice?"; //绑定智能门
	public static String UPDATE_DEVICE_NAME	= head+"t_device_app/updateDeviceMsg?"; //修改设备名称
	public static String UPDATE_DEVICE_PWD	= head+"t_device_app/updateDevicePwd?"; //修改密码
	public static String GET_DEVICE_LIST	= head+"t_user_app/getBlueLocks?"; //获取设备列表
	public static String CANCEL_BIND_DEVICE	= head+"t_device_app/cancelBinding?"; //解除设备绑定
	public static String cancelAuthUsers	= head+"t_user_app/cancelAuthUsers?"; //解除用户解绑
	public static String GET_ALL_USER	= head+"t_user_app/getAuthUsers?"; //获取所有用户
	public static String GET_ALL_USER_ALL	= head+"t_user_app/getAuthUsersAll?"; //用户列表返回所有用户包括新增加

	public static String UPDATE_GRANT	= head+"t_device_app/updatezhao?"; //更新授权
	public static String FIND_LOCK_RECORD	= head+"t_device_app/findrecord?"; //查询蓝牙门锁锁的开开锁记录
	public static String ADD_LOCK_RECORD	= head+"t_device_app/insertrecord?"; //添加蓝牙门锁锁的开开锁记录
	public static String DELETE_LOCK_RECORD	= head+"t_device_app/deleterecord?"; //清除蓝牙门锁锁的开开锁记录
	public static String MASTER_CANCEL_DEVICE	= head+"t_device_app/glyjiebang?"; //管理员解绑设备
	public static String DEVICE_RESET	= head+"t_device_app/huifuchuchang?"; //恢复出厂设置
	/**
	 * Does not use head; it ends with the query key, so callers append the value for that
	 * parameter.
	 */
	public static String WEATHER_URL	= "http://apis.baidu.com/apistore/weatherservice/weather?citypinyin=";
	public static String RE_DEVICE_STATE	= head+"t_device_app/updateLink";


	private Context context;
	public StringUrlUtil(Context context) {
		this.context=context;
		mRequestQueue = Volley.newRequestQueue(context);
	}
	/**
	 * Static, so every instance shares it; each new StringUrlUtil replaces it with a fresh queue.
	 */
	static RequestQueue mRequestQueue ;

	/**
	 * map must be non-null, since its toString is logged first. Volley delivers both callbacks on
	 * the main thread.
	 */
	public void Request(final OnNetDataReceiveListener receiveListener, String url, Map<String, Object> map) {
		Log.e("获取验证码了--------------》", map.toString());
		JsonObjectPostRequest stringRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("返回数据了--------------》", response.toString());
						receiveListener.onNetDataReceive(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Falls back to the error's toString when it has no message, so
						// errDataReceive always receives a non-null string.
						if (error.getMessage() != null) {
							receiveListener.errDataReceive(error.getMessage());
						} else {
							receiveListener.errDataReceive(error.toString());
						}
					}
				}, map);
		Log.e("json请求--------------》", stringRequest + "");
		// Adding the request to the queue starts it asynchronously, so this method returns before
		// either callback runs.
		mRequestQueue.add(stringRequest);
	}

}
