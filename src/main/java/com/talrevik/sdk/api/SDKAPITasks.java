/*
 * Wraps each account, payment and notification request of the SDK in a small task class that is
 * built with a Context (and usually a callback) and then run once through execute(String...). Most
 * constructors show a progress dialog, so building a task and calling execute belong together; the
 * response handlers, or the early returns in execute, hide the dialog again. Each execute puts
 * appid and the package name, plus its own fields, into a map, turns it into RequestParams through
 * HttpUtil, and sends it asynchronously through AccountClient or PaymentClient. Success handlers
 * parse the JSON with Gson, treat errorCode 0 as success, update the shared singletons
 * UserDataUtil and SDKUtils, and then call the callback. Some tasks start others: SDKInitTask
 * starts the timed-notification load, and RegisterOrderTask opens InAppBillingActivity or runs
 * RegisterThirdPartyPaymentTask; ConfirmOrderTask then closes the payment Activity.
 */
package com.talrevik.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.R;
import com.talrevik.common.utils.DeviceUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.HttpUtil;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.NotificationUitls;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.constant.SDKConstant;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.ThirdPartyPaymentActivity;
import com.talrevik.sdk.activity.WebViewCenterActivity;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack.InitSDKCallback;
import com.talrevik.sdk.center.callback.TalreVikCallBack.PayCallBack;
import com.talrevik.sdk.center.callback.TalreVikCallBack.UserCallBack;
import com.talrevik.sdk.fcm.RegistrationIntentService;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.NotificationIdBean;
import com.talrevik.user.bean.NotificationIdDataBean;
import com.talrevik.user.bean.NotificationTypeItemBean;
import com.talrevik.user.bean.NotificationTypeListBean;
import com.talrevik.user.bean.Payment;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.SDKInitBean;
import com.talrevik.user.bean.User;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works only as a holder for the static task classes and the push-type constants; it keeps no
 * state of its own, and all shared data sits in the UserDataUtil and SDKUtils singletons.
 */
public class SDKAPITasks {
	/**
	 * These strings are the values of the type parameter sent by LoadLocalNotificationByTypeTask;
	 * after a successful init, SDKInitTask sends PUSH_TYPE_TIMING.
	 */
	public static final String PUSH_TYPE_TIMING = "1";
	public static final String PUSH_TYPE_TRIGGER = "2";
	public static final String PUSH_TYPE_MANUAL_CONTROL = "3";
	
	/**
	 * Each task reads its arguments by position from this varargs array, so the order of the
	 * strings is part of each task's contract, as described at each execute.
	 */
	interface TaskInterface {
		void execute(String... params);
	}
	/**
	 * SDK初始化
	 *
	 */
	public static class SDKInitTask implements TaskInterface {
		/**
		 * Calls the init endpoint with the app's credentials and device data, stores the returned
		 * init parameters, and then starts push registration and the timed-notification load.
		 */
		static final String TAG = "SDKInitTask";
		final Context context;
		final InitSDKCallback callback;

		/**
		 * The progress dialog opens here rather than in execute, so a task that is built but never
		 * executed leaves the dialog showing.
		 */
		public SDKInitTask(Context context,
				InitSDKCallback callback) {
			this.context = context;
			this.callback = callback;

			DialogUtils.showProgressBar(context);
		}

		/**
		 * Ignores params; all request values come from SDKUtils info and DeviceUtil, so the app id
		 * and key must be set in SDKUtils before this runs.
		 */
		public void execute(String... params) {

			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("appkey", SDKUtils.getInstance().getInfo()
					.getAppKey());
			paramsMap.put("appver", DeviceUtil.getVersion(context));
			paramsMap.put("idfa", DeviceUtil.getDeviceID(context));
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			// Logs the whole parameter string, values included, unlike the login tasks, which log
			// only the key names.
			Log.i(TAG, "参数为:" + requestParams.toString());

			// The request is asynchronous: execute returns at once, and the callback and dialog
			// are handled later in one of the handler methods below.
			AccountClient.sdkInit(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					SDKInitBean initBean = null;
					// If parsing throws, initBean stays null; the code below then reports initFail
					// with an empty message instead of letting the exception escape.
					try {
						initBean = new Gson().fromJson(response
								.toString(), SDKInitBean.class);
						// Stores the parsed bean in the shared SDKUtils info so later tasks can
						// read the init parameters from it.
						SDKUtils.getInstance().getInfo()
								.setInitParams(initBean);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}

					Log.i("RCSDK", "start service RegistrationIntentService");
					
					// The push registration service is started on any HTTP success, before
					// errorCode is checked, so it starts even when the server rejects the init.
					Intent intent = new Intent(SDKInitTask.this.context, RegistrationIntentService.class);
				    context.startService(intent);

					// Only errorCode 0 counts as success. For example, a body with errorCode 3 and
					// errorMessage "bad key" gives initFail("bad key"), and a body that fails to
					// parse gives initFail("").
					if (initBean != null && initBean.getErrorCode() == 0) {
						if (callback != null)
							callback.initSucess("");
					} else {
						if (callback != null) {
							String errorMessage = initBean == null ? ""
									: initBean.getErrorMessage();
							callback.initFail(errorMessage);
						}
					}
					// The dialog is hidden before the notification load starts; that task shows no
					// dialog of its own.
					DialogUtils.hideProgressBar();
					// Runs on every HTTP success, whatever errorCode is; the failure handlers
					// below never start it.
					LoadLocalNotificationByTypeTask task = new LoadLocalNotificationByTypeTask(SDKInitTask.this.context);
					task.execute(SDKAPITasks.PUSH_TYPE_TIMING);
				}

				// android-async-http calls this overload when the error body is JSON and the
				// String overload below when it is not; both report the HTTP status, for example
				// "init call error! error code is: 500".
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					 if (callback != null) {
						 callback.initFail("init call error! error code is: "
								+ statusCode);
					 }
					 DialogUtils.hideProgressBar();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					if (callback != null) {
						 callback.initFail("init call error! error code is: "
								+ statusCode);
					 }
					 DialogUtils.hideProgressBar();
				}
			});
		}

	}

	/**
	 * SDK登陆
	 *
	 */
	public static class UserLoginTask implements TaskInterface {
		/**
		 * Logs in with email and password; on success it saves the returned user as the current
		 * user in UserDataUtil.
		 */
		static final String TAG = "UserLoginTask";
		final Context context;
		final UserCallBack callback;

		/**
		 * Shows the progress dialog at once; the failing validation path in execute and every
		 * response handler hide it.
		 */
		public UserLoginTask(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// Expects params[0] to be the email and params[1] the password; a shorter array throws
			// ArrayIndexOutOfBoundsException before any request.
			String email = params[0];
			String password = params[1];

			// Input is checked before any network call: a malformed email or an empty password
			// hides the dialog and calls loginFail(null) right away.
			if (!StringUtil.isEmail(email) || StringUtil.isEmpty(password)) {
				DialogUtils.hideProgressBar();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("email", email);
			paramsMap.put("password", password);
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			// Only the key names are logged, so the email and password values do not reach the
			// log.
			Log.i(TAG, "参数为:" + paramsMap.keySet());

			AccountClient.userLogin(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					// A body that does not parse leaves responseUser null; the callback then gets
					// a new User carrying RC_PLATFORM_LOGIN_FAIL, while the network-failure
					// handlers below pass null.
					User responseUser = null;
					try {
						responseUser = new Gson().fromJson(response.toString(),
								User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					if (responseUser == null) {
						if (callback != null) {
							User user = new User();
							user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(user);
						}
					} else {
						// On errorCode 0 the account window closes and the user is stored before
						// loginSuccess, so code run from the callback already sees the new current
						// user in UserDataUtil.
						if (responseUser.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(context);
							UserDataUtil.getInstance().setCurUser(responseUser);
							if (callback != null) {
								callback.loginSuccess(responseUser);
							}
						} else {
							// A server-side error is shown to the player as a toast and also
							// passed to loginFail, with its errorCode and message.
							DialogUtils.showToast(context,
									responseUser.getErrorMessage());
							if (callback != null) {
								callback.loginFail(responseUser);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				// Both failure overloads hide the dialog and pass null to loginFail, so callers
				// get null for transport errors and a User for parse or server errors.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}
			});
		}

	}

	/**
	 * Logs in again with the stored user id and token instead of credentials, so it depends on an
	 * earlier login having filled UserDataUtil.
	 */
	public static class QuickLoginTask implements TaskInterface {
		static final String TAG = "QuickLoginTask";
		final Context context;
		final UserCallBack callback;

		public QuickLoginTask(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		/**
		 * Ignores params; the user id, token, app id and package come from the singletons.
		 */
		public void execute(String... params) {
			// With no stored user id there is nothing to send, so the task ends at once with
			// loginFail(null) and no request.
			if (StringUtil.isEmpty(UserDataUtil.getInstance().getCurUid())) {
				DialogUtils.hideProgressBar();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			// Reads the token from the current user object; this assumes that a non-empty uid
			// always comes with a stored current user.
			paramsMap.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + paramsMap.keySet());

			// The success and failure handling below follows UserLoginTask exactly: store and
			// loginSuccess on errorCode 0, toast and loginFail on other codes, null on transport
			// errors.
			AccountClient.quickLogin(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User responseUser = null;
					try {
						responseUser = new Gson().fromJson(response.toString(),
								User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					if (responseUser == null) {
						if (callback != null) {
							User user = new User();
							user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(user);
						}
					} else {

						if (responseUser.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(context);
							UserDataUtil.getInstance().setCurUser(responseUser);
							if (callback != null) {
								callback.loginSuccess(responseUser);
							}
						} else {
							DialogUtils.showToast(context,
									responseUser.getErrorMessage());
							if (callback != null) {
								callback.loginFail(responseUser);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}
			});
		}

	}

	/**
	 * 第三方账号登陆
	 *
	 */
	public static class LoginWithThirdPartyAccount implements TaskInterface {
		/**
		 * Logs in with an account from an outside provider, whose channel, user id and token come
		 * from the caller.
		 */
		static final String TAG = "LoginThirdAccount";
		final Context context;
		final UserCallBack callback;

		public LoginWithThirdPartyAccount(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		public void execute(String... params) {
			// At least three values are required (channel, user id, token); with fewer, or a null
			// array, the task fails at once with loginFail(null).
			if (params == null || params.length < 3) {
				DialogUtils.hideProgressBar();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}
			String channel = params[0];//渠道
			String userId = params[1];
			String userToken = params[2];
			String userName = "";
			String userEmail = "";
			String businessToken = "";
			// Name and email are read only when there are five or more values, and the business
			// token only when there are six. For example, four values leave name and email empty
			// and ignore params[3], and five values leave the business token empty.
			if(params.length >= 5){
				userName = params[3];
				userEmail = params[4];
				businessToken = params.length > 5 ? params[5] : "";
			}

			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			// Missing optional values are sent as empty strings rather than left out, so the
			// server always receives all seven fields.
			paramsMap.put("channel", channel);
			paramsMap.put("thirdpartytoken", userToken);
			paramsMap.put("thirdpartyuserId", userId);
			paramsMap.put("thirdpartyuserName", userName);
			paramsMap.put("thirdpartyEmail", userEmail);
			paramsMap.put("thirdpartyBusinessToken", businessToken);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "第三方账号登陆:" + paramsMap.keySet());

			// The result handling matches the other login tasks: errorCode 0 closes the window,
			// stores the user and calls loginSuccess; other codes toast and call loginFail.
			AccountClient.loginWithThirdParty(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User responseUser = null;
					try {
						responseUser = new Gson().fromJson(response.toString(),
								User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					if (responseUser == null) {
						if (callback != null) {
							User user = new User();
							user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(user);
						}
					} else {
						if (responseUser.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(context);
							UserDataUtil.getInstance().setCurUser(responseUser);
							if (callback != null) {
								callback.loginSuccess(responseUser);
							}
						} else {
							DialogUtils.showToast(context,
									responseUser.getErrorMessage());
							if (callback != null) {
								callback.loginFail(responseUser);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}
			});
		}

	}

	/**
	 * SDK注册
	 *
	 */
	public static class RegisterTask implements TaskInterface {
		/**
		 * Creates a new account with email and password, also sending the device id, and logs the
		 * new user in on success.
		 */
		static final String TAG = "RegisterTask";
		final Context context;
		final UserCallBack callback;

		public RegisterTask(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// Same argument order and checks as UserLoginTask: params[0] email, params[1]
			// password; a bad email or empty password reports loginFail(null) with no request.
			String email = params[0];
			String password = params[1];
			
			if (!StringUtil.isEmail(email) || StringUtil.isEmpty(password)) {
				DialogUtils.hideProgressBar();
				if (callback != null) {
					callback.loginFail(null);
				}
				return;
			}
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("email", email);
			paramsMap.put("password", password);
			paramsMap.put("idfa", DeviceUtil.getDeviceID(context));
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + paramsMap.keySet());

			AccountClient.registerUser(requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User responseUser = null;
					try {
						responseUser = new Gson().fromJson(response.toString(),
								User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}

					if (responseUser == null) {
						if (callback != null) {
							User user = new User();
							user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(user);
						}
					} else {
						if (responseUser.getErrorCode() == 0) {
							// Here the user is stored before the account window closes, the
							// reverse of the login tasks; both steps finish before loginSuccess is
							// called.
							UserDataUtil.getInstance().setCurUser(responseUser);
							AccountUtils.getInstance().closeWindow(context);
							if (callback != null) {
								callback.loginSuccess(responseUser);
							}
						} else {
							DialogUtils.showToast(context,
									responseUser.getErrorMessage());
							if (callback != null) {
								callback.loginFail(responseUser);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}

				// Unlike the other handlers, neither failure overload here calls super; both just
				// hide the dialog and pass null to loginFail.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						callback.loginFail(null);
					}
				}
			});
		}

	}

	/**
	 * SDK快速注册
	 *
	 */
	public static class QuickRegisterTask implements TaskInterface {
		/**
		 * Registers an account with no credentials, sending only the device id, app id and
		 * package, and stores the returned user as the current user.
		 */
		static final String TAG = "QuickRegisterTask";
		final Context context;
		final UserCallBack callback;

		public QuickRegisterTask(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		/**
		 * Ignores params, so callers may call execute() with no arguments.
		 */
		public void execute(String... params) {
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("idfa", DeviceUtil.getDeviceID(context));
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + requestParams.toString());

			AccountClient.quickRegisterUser(requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User responseUser = null;
					try {
						responseUser = new Gson().fromJson(response.toString(),
								User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					if (responseUser == null) {
						if (callback != null) {
							User user = new User();
							user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(user);
						}
					} else {
						if (responseUser.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(context);
							UserDataUtil.getInstance()
									.setCurUser(responseUser);
							if (callback != null) {
								callback.loginSuccess(responseUser);
							}
						} else {
							DialogUtils.showToast(context,
									responseUser.getErrorMessage());
							if (callback != null) {
								callback.loginFail(responseUser);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				// Unlike RegisterTask, the transport failures here pass a User carrying
				// RC_PLATFORM_LOGIN_FAIL, so this task never gives the callback null.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					DialogUtils.hideProgressBar();
					if (callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}
			});
		}

	}

	/**
	 * 设置角色扩展数据
	 *
	 */
	public static class ExtDataTask implements TaskInterface {
		/**
		 * Uploads the current player's role and zone data; it has no callback, so callers cannot
		 * learn the outcome.
		 */
		static final String TAG = "ExtDataTask";
		final Context context;

		public ExtDataTask(Context context) {
			this.context = context;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			// Expects five values in this order: role id, role name, zone id, zone name and level;
			// fewer throws ArrayIndexOutOfBoundsException before the request.
			paramsMap.put("roleId", params[0]);
			paramsMap.put("roleName", params[1]);
			paramsMap.put("zoneId", params[2]);
			paramsMap.put("zoneName", params[3]);
			paramsMap.put("level", params[4]);
			// The user id comes from the stored current user, not from params, so this should run
			// after a login.
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + requestParams.toString());

			AccountClient.setExtData(requestParams, new JsonHttpResponseHandler() {
				
				// Each response only hides the dialog; the body is neither parsed nor checked.
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					DialogUtils.hideProgressBar();
				}
				
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
				}
				
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					DialogUtils.hideProgressBar();
				}
			});
		}

	}

	/**
	 * 修改密码
	 *
	 */
	public static class RevisePasswordTask implements TaskInterface {
		/**
		 * Changes the current user's password on the server and, on success, replaces the stored
		 * current user with the returned one.
		 */
		static final String TAG = "RevisePasswordTask";
		final Context context;
		final UserCallBack callback;

		public RevisePasswordTask(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// params[0] is the old password and params[1] the new one; the user id is taken from
			// UserDataUtil.
			String curUid = UserDataUtil.getInstance().getCurUid();
			String oldPassword = params[0];
			String newPassword = params[1];
			
			// An empty uid or either password stops the task before any request. The callback
			// hears of it only when SDKUtils says no user is logged in, the same check used by
			// every callback call in this task.
			if (StringUtil.isEmpty(curUid) || StringUtil.isEmpty(oldPassword) || StringUtil.isEmpty(newPassword)) {
				DialogUtils.hideProgressBar();
				if (!SDKUtils.getInstance().isLogin() && callback != null) {
					callback.loginFail(null);
				}
				return;
			}
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("userId", curUid);
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("oldPassword", oldPassword);
			paramsMap.put("newPassword", newPassword);
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			// The access token is read from the stored current user, which must exist since curUid
			// was non-empty.
			paramsMap.put("access_token", UserDataUtil
					.getInstance().getCurUser().getToken());

			RequestParams requestParams = HttpUtil.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + paramsMap.keySet());

			AccountClient.revisePassword(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User user = null;
					try {
						user = new Gson().fromJson(response.toString(), User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					// Every callback call below is skipped while SDKUtils.isLogin() is true, so a
					// logged-in caller gets only the toast and the dialog change.
					if(user == null){
						if(!SDKUtils.getInstance().isLogin() && callback != null) {
							User loginUser = new User();
							loginUser.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(loginUser);
						}
					}else{
						if (user.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(context);
							// The returned user replaces the stored one, so later requests use
							// whatever token this response carries.
							UserDataUtil.getInstance().setCurUser(user);
							if(!SDKUtils.getInstance().isLogin() && callback != null) {
								callback.loginSuccess(user);
							}
						} else {
							DialogUtils.showToast(context,
									user.getErrorMessage());
							if(!SDKUtils.getInstance().isLogin() && callback != null) {
								callback.loginFail(user);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if(!SDKUtils.getInstance().isLogin() && callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}

				// This task also overrides the JSONArray failure overload, so an error body sent
				// as a JSON array is reported the same way as the other failures.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					DialogUtils.hideProgressBar();
					if(!SDKUtils.getInstance().isLogin() && callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					DialogUtils.hideProgressBar();
					if(!SDKUtils.getInstance().isLogin() && callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}
			});
		}

	}

	/**
	 * Asks the server to email a reset code to the given address, the first call of the
	 * password-reset flow; the result is shown only as a toast.
	 */
	public static class ForgetPasswordWithSendCodeTask implements TaskInterface {
		static final String TAG = "ForgetPasswordWithCode";
		final Context context;

		public ForgetPasswordWithSendCodeTask(Context context) {
			this.context = context;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			String email = params[0];
			
			// Only emptiness is checked here, not the email format, and an empty email ends the
			// task without any message to the player.
			if (StringUtil.isEmpty(email)) {
				DialogUtils.hideProgressBar();
				return;
			}
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("email", email);
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + paramsMap.keySet());

			AccountClient.sendResetPasswordCode(requestParams, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					
					// A null result is only logged; errorCode 0 shows the code-sent string
					// resource, and any other code shows the server's message.
					User user = new Gson().fromJson(response.toString(), User.class);
					if(user == null){
						Log.e("RCSDK", "发送验证码失误");
					}else{
						if (user.getErrorCode() == 0) {
							DialogUtils
							.showToast(
									context,
									context.getString(R.string.OTKVerificationCodeSentSuccessfullyPleaseChectIt));
						}else{
							DialogUtils.showToast(
									context,
									user.getErrorMessage());
						}
					}
					
					DialogUtils.hideProgressBar();
				}
				
				// Both transport-failure overloads show the same network-failure string resource
				// and then hide the dialog.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					DialogUtils
					.showToast(
							context,
							context.getString(R.string.Networkconnectionfailure));
					DialogUtils.hideProgressBar();
				}
				
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,throwable);
					Log.e("RCSDK", responseString);
					DialogUtils
					.showToast(
							context,
							context.getString(R.string.Networkconnectionfailure));
					DialogUtils.hideProgressBar();
				}
			});
		}

	}
	
	/**
	 * Sends the email and the emailed code to the server to check them, the second call of the
	 * reset flow.
	 */
	public static class ConfirmResetPasswordCodeTask implements TaskInterface {
		static final String TAG = "ConfirmResetPassCode";
		final Context context;
		final UserCallBack callback;
		
		public ConfirmResetPasswordCodeTask(Context context, UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}
		
		@Override
		public void execute(String... params) {
			// params[0] is the email and params[1] the code; the code is read only after the email
			// check, so an empty email returns before params[1] is touched.
			String email = params[0];
			
			if (StringUtil.isEmpty(email)) {
				DialogUtils.hideProgressBar();
				return;
			}
			
			String code = params[1];
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("email", email);
			paramsMap.put("code", code);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + paramsMap.keySet());

			AccountClient.confirmResetPasswordCode(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User user = new Gson().fromJson(response.toString(), User.class);
					if(user == null){
						Log.e("RCSDK", "验证验证码出现错误");
					}else{
						// A correct code is reported through loginSuccess with the parsed user,
						// which is not stored as the current user here; a wrong code only shows a
						// toast and the callback is not called.
						if(user.getErrorCode() == 0){
							if (callback != null) {
								callback.loginSuccess(user);
							}
						}else{
							DialogUtils.showToast(
									context,
									user.getErrorMessage());
						}
					}
					
					DialogUtils.hideProgressBar();
				}
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					// Logs the throwable's message before showing the generic network-failure
					// toast.
					Log.e("RCSDK", e.getMessage());
					DialogUtils
					.showToast(
							context,
							context.getString(R.string.Networkconnectionfailure));
					DialogUtils.hideProgressBar();
				}
				
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.e("RCSDK", responseString);
					DialogUtils
					.showToast(
							context,
							context.getString(R.string.Networkconnectionfailure));
					DialogUtils.hideProgressBar();
				}
			});
		}
		
	}
	
	/**
	 * Sends the email, the reset token and the new password, the last call of the reset flow; on
	 * success it stores the returned user as logged in.
	 */
	public static class ResetPasswordTask implements TaskInterface {
		static final String TAG = "ResetPasswordTask";
		final Context context;
		final UserCallBack callback;
		
		public ResetPasswordTask(Context context, UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}
		
		@Override
		public void execute(String... params) {
			// Fewer than three values, or a null array, only hides the dialog; no callback is made
			// and no message is shown.
			if(params == null || params.length < 3){
				DialogUtils.hideProgressBar();
				return;
			}
			// Order is email, reset token, new password; the token is sent as resetPwdToken.
			String email = params[0];
			String token = params[1];
			String password = params[2];
			
			if (StringUtil.isEmpty(email) || StringUtil.isEmpty(token) || StringUtil.isEmpty(password)) {
				DialogUtils.hideProgressBar();
				return;
			}
			
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("email", email);
			paramsMap.put("resetPwdToken", token);
			paramsMap.put("newPassword", password);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			AccountClient.resetPassword(requestParams, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User user = null;
					try {
						user = new Gson().fromJson(response.toString(), User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					// If parsing fails the callback is not called at all, and only the dialog is
					// hidden.
					if(user != null){
						// On errorCode 0 the window closes and the user is stored before
						// loginSuccess, as in the login tasks.
						if (user.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(context);
							UserDataUtil.getInstance().setCurUser(user);
							if(callback != null) {
								callback.loginSuccess(user);
							}
						} else {
							DialogUtils.showToast(context,
									user.getErrorMessage());
							if(callback != null) {
								callback.loginFail(user);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}
				
				// None of the failure overloads here calls the callback; they only hide the
				// dialog.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					DialogUtils.hideProgressBar();
				}
				
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					DialogUtils.hideProgressBar();
				}
				
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					DialogUtils.hideProgressBar();
				}
			});
		}
		
	}
	
	/**
	 * 绑定账号信息
	 *
	 */
	public static class UserBindTask implements TaskInterface {
		/**
		 * Attaches an email and password to the currently logged-in account and stores the
		 * returned user when the server accepts it.
		 */
		static final String TAG = "UserBindTask";
		final Context context;
		final UserCallBack callback;

		public UserBindTask(Context context,
				UserCallBack callback) {
			this.context = context;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// params[0] is the email and params[1] the password; only emptiness is checked, not
			// the email format.
			String email = params[0];
			String password = params[1];
			
			if (StringUtil.isEmpty(email) || StringUtil.isEmpty(password)) {
				DialogUtils.hideProgressBar();
				// As in RevisePasswordTask, every callback call in this task runs only while
				// SDKUtils.isLogin() is false.
				if(!SDKUtils.getInstance().isLogin() && callback != null) {
					callback.loginFail(null);
				}
				return;
			}
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			// User id and token come from the stored current user, so this needs an earlier login
			// or quick registration.
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			// The same token is sent under both the token and access_token keys.
			paramsMap.put("token", UserDataUtil.getInstance().getCurUser().getToken());
			paramsMap.put("access_token", UserDataUtil
					.getInstance().getCurUser().getToken());
			paramsMap.put("email", email);
			paramsMap.put("password", password);

			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "参数为:" + paramsMap.keySet());

			AccountClient.userBind(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					User user = null;
					try {
						user = new Gson().fromJson(response.toString(), User.class);
					} catch (Exception e) {
						Log.e("RCSDK", e.getMessage());
					}
					if(user == null){
						if(!SDKUtils.getInstance().isLogin() && callback != null) {
							User loginUser = new User();
							loginUser.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
							callback.loginFail(loginUser);
						}
					}else{
						// On errorCode 0 the returned user replaces the stored one, so its values
						// become what later tasks send.
						if (user.getErrorCode() == 0) {
							AccountUtils.getInstance().closeWindow(
									context);
							UserDataUtil.getInstance()
									.setCurUser(user);
							if(!SDKUtils.getInstance().isLogin() && callback != null) {
								callback.loginSuccess(user);
							}
						} else {
							DialogUtils.showToast(context,
									user.getErrorMessage());
							if(!SDKUtils.getInstance().isLogin() && callback != null) {
								callback.loginFail(user);
							}
						}
					}
					DialogUtils.hideProgressBar();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					DialogUtils.hideProgressBar();
					if(!SDKUtils.getInstance().isLogin() && callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if(!SDKUtils.getInstance().isLogin() && callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					DialogUtils.hideProgressBar();
					if(!SDKUtils.getInstance().isLogin() && callback != null) {
						User user = new User();
						user.setErrorCode(SDKConstant.RC_PLATFORM_LOGIN_FAIL);
						callback.loginFail(user);
					}
				}
			});
		}

	}
	
	/**
	 * 打开第三方支付页面
	 *
	 */
	public static class RegisterThirdPartyPaymentTask implements TaskInterface {
		/**
		 * Opens the third-party payment web page for an order without calling the server itself;
		 * the page gets the order data as a text body.
		 */
		static final String TAG = "RegisterThirdPayment";
		/**
		 * The constructor casts its Context to Activity, so passing any other Context type throws
		 * ClassCastException there.
		 */
		final Activity context;
		final PayCallBack callback;
		/**
		 * Order data the caller supplies; RegisterOrderTask passes the same object it filled from
		 * the order response.
		 */
		RCPaymentParams args;

		/**
		 * No progress dialog is shown here, unlike most tasks, because execute only starts an
		 * activity.
		 */
		public RegisterThirdPartyPaymentTask(Context context,
				RCPaymentParams paymentParams, PayCallBack callback) {
			this.context = (Activity) context;
			this.args = paymentParams;
			this.callback = callback;
		}

		public void execute(String... params) {
			// params[0] picks the payment channel. If it is absent or empty, the THIRD_PAYMENT
			// entry of SDKChannelEnum.paymentChannel is used; RegisterOrderTask passes the channel
			// named in the server's reply.
			String payType = "";
			if(params != null && params.length > 0){
				payType = params[0];
			}
			
			if(StringUtil.isEmpty(payType)){
				payType = SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.THIRD_PAYMENT);
			}
			
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			//服务器id
			paramsMap.put("serverId", args.getServerId());
			//游戏订单号
			paramsMap.put("gameOrderNo", args.getCpOrderId());
			//商品id
			paramsMap.put("productId", args.getGameGoodsId());
			//支付金额
			paramsMap.put("payAmount", String.valueOf(args.getGoodsPrice()));
			//扩展信息
			paramsMap.put("extparams", args.getExtData());
			//支付渠道
			paramsMap.put("payChannel", payType);
			// Besides the order fields, the body carries the package name, the role id from
			// SDKUtils info and the current user's token.
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			paramsMap.put("roleId", SDKUtils.getInstance().getInfo().getRoleId());
			paramsMap.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.d(TAG, "请求第三方支付:" + paramsMap.keySet());
			
			// post data for the web page
			String postView = requestParams.toString();
			
			// The web activity receives the URL, a title and the encoded parameters as extras
			// named loadURL, title and postView.
			Intent intent = new Intent();
			intent.putExtra("loadURL", PaymentClient.getThirdPartyPaymentURL());
			intent.putExtra("title", context.getString(R.string.THIRDPARTY_PATMENT_TITLE));
			intent.putExtra("postView", postView);
			// NEW_TASK allows starting from a non-Activity context, and SINGLE_TOP reuses the page
			// if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The activity is started from SDKUtils appContext rather than the context given to
			// the constructor, and the slide animation is applied on that same object.
			intent.setClass(SDKUtils.getInstance().appContext, ThirdPartyPaymentActivity.class);
			SDKUtils.getInstance().appContext.startActivity(intent);
			SDKUtils.getInstance().appContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * 查看订单
	 *
	 */
	public static class OrderListWebViewTask implements TaskInterface {
		/**
		 * Opens the order-history web page for the current user, using only the singletons, so it
		 * has no fields or constructor arguments.
		 */
		private static final String TAG = "OrderListWebViewTask";
		

		@Override
		public void execute(String... params) {
			Log.d(TAG, "goto order list webview");
			HashMap<String, String> paramsMap = Maps.newHashMap();
			// Needs a logged-in user, since the user id and token are read from the stored current
			// user.
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			paramsMap.put("package", DeviceUtil.getPackageName(SDKUtils.getInstance().appContext));
			paramsMap.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());

			RequestParams requestParams = HttpUtil.getParamsWithMap(paramsMap);
			
			// post data for the web page
			String postView = requestParams.toString();
			
			// open the order list page
			Intent intent = new Intent();
			intent.putExtra("loadURL", PaymentClient.getOrderListViewURL());
			intent.putExtra("title", SDKUtils.getInstance().appContext.getString(R.string.RCSDK_Record));
			intent.putExtra("postView", postView);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(SDKUtils.getInstance().appContext, WebViewCenterActivity.class);
			SDKUtils.getInstance().appContext.startActivity(intent);
			SDKUtils.getInstance().appContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
	}

	/**
	 * 注册订单并且获取支付方式
	 *
	 */
	public static class RegisterOrderTask implements TaskInterface {
		/**
		 * Creates an order on the server; the reply names the payment channel, and the task then
		 * starts either in-app billing or the third-party web payment.
		 */
		static final String TAG = "RegisterOrderTask";
		final Context context;
		final PayCallBack callback;
		/**
		 * Shared with the next step: the success handler writes orderId, price and unit into this
		 * object, which then goes to InAppBillingActivity or RegisterThirdPartyPaymentTask.
		 */
		RCPaymentParams args;

		public RegisterOrderTask(Context context,
				RCPaymentParams paymentParams, PayCallBack callback) {
			this.context = context;
			this.args = paymentParams;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		/**
		 * Ignores params; every request value comes from args and the singletons, and the
		 * requested payChannel is always the GOOLE_PLAY entry.
		 */
		public void execute(String... params) {
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			//服务器id
			paramsMap.put("serverId", args.getServerId());
			//游戏订单号
			paramsMap.put("cpOrderId", args.getCpOrderId());
			//商品id
			paramsMap.put("goodsId", args.getGameGoodsId());
			//支付渠道
			paramsMap.put("payChannel", SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY));
			//扩展信息
			paramsMap.put("extParams", args.getExtData());
			paramsMap.put("roleId", SDKUtils.getInstance().getInfo().getRoleId());
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			paramsMap.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.i(TAG, "创建订单/获取支付方式：" + paramsMap.keySet());

			PaymentClient.registerOrder(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					// A null payment is reported as payFail(""); a non-zero errorCode shows the
					// message and also passes it to payFail.
					Payment payment = new Gson().fromJson(response.toString(), Payment.class);
					if(payment == null){
						if(callback != null){
							callback.payFail("");
						}
					}else{
						if(payment.getErrorCode() == 0){
							// The server's order id, price and unit override what the caller put
							// in args, so later steps such as ConfirmOrderTask see the server's
							// values.
							RegisterOrderTask.this.args.setOrderId(String.valueOf(payment.getOrderId()));
							RegisterOrderTask.this.args.setGoodsPrice(payment.getPrice());
							RegisterOrderTask.this.args.setGoodsPriceUnit(payment.getUnit());
							
							String channel = payment.getPayChannel();
							// The constant is on the left of equals, so a null channel from the
							// server goes to the third-party branch instead of throwing.
							if(SDKChannelEnum.paymentChannel.get(SDKChannelEnum.PaymentChannel.GOOLE_PLAY).equals(channel)){
								Intent intent= new Intent(context, InAppBillingActivity.class);
                                Bundle bundle = new Bundle();
                                // The whole args object is handed to the billing activity as a
                                // Serializable extra under the key payArgs.
                                bundle.putSerializable("payArgs", args);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
							}else{//第三方支付
								// The third-party task casts context to Activity, so this branch
								// needs the task to have been built with an Activity.
								new RegisterThirdPartyPaymentTask(context, RegisterOrderTask.this.args, callback).execute(channel);
							}
						}else{
							DialogUtils.showToast(context, payment.getErrorMessage());
							if(callback != null){
								callback.payFail(payment.getErrorMessage());
							}
						}
						
					}
					// The dialog is hidden only after the next screen has been started or the
					// failure reported.
					DialogUtils.hideProgressBar();
				}

				// Every failure, whatever its body, reports payNetWorkError.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					DialogUtils.hideProgressBar();
					if(callback != null){
						callback.payNetWorkError("");
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					DialogUtils.hideProgressBar();
					if(callback != null){
						callback.payNetWorkError("");
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					// Logs the raw response text before reporting the network error.
					Log.e("RCSDK", responseString);
					if(callback != null){
						callback.payNetWorkError("");
					}
					DialogUtils.hideProgressBar();
				}
			});
		}
	}

	/**
	 * 用户购买成功，通知RC服务器确认订单
	 *
	 */
	public static class ConfirmOrderTask implements TaskInterface {
		/**
		 * Reports a finished purchase to the server, records it locally and in analytics, and
		 * finishes the given Activity on every response path.
		 */
		static final String TAG = "ConfirmOrderTask";
		/**
		 * Stored as an Activity because each handler calls finish() on it; the constructor cast
		 * throws for any other Context type.
		 */
		final Activity context;
		final PayCallBack callback;
		RCPaymentParams args;

		public ConfirmOrderTask(Context context,
				RCPaymentParams paymentParams, PayCallBack callback) {
			this.context = (Activity) context;
			this.args = paymentParams;
			this.callback = callback;
			DialogUtils.showProgressBar(context);
		}

		@Override
		public void execute(String... params) {
			// 设置参数map
			HashMap<String, String> paramsMap = Maps.newHashMap();
			// Sends the order id set by RegisterOrderTask, the purchase code and data stored in
			// args, and always the payStatus value "0".
			paramsMap.put("userId", UserDataUtil.getInstance().getCurUid());
			paramsMap.put("appid", SDKUtils.getInstance().getInfo()
					.getAppId());
			//订单ID
			paramsMap.put("orderId", args.getOrderId());
			//支付状态
			paramsMap.put("payStatus", "0");
			//商品ID
			paramsMap.put("goodsId", args.getGameGoodsId());
			//交易码
			paramsMap.put("transactionNumber", args.getPurchaseCode());
			//购买数据
			paramsMap.put("purchaseData", String.valueOf(args.getPurchaseData()));
			
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			paramsMap.put("access_token", UserDataUtil.getInstance().getCurUser().getToken());

			RequestParams requestParams = HttpUtil
					.getParamsWithMap(paramsMap);

			Log.d(TAG, "确认订单信息:" + paramsMap.keySet());

			PaymentClient.confirmOrder(requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					
					Payment payment = new Gson().fromJson(response.toString(), Payment.class);
					// The dialog is hidden before the body is checked, so it is already gone when
					// the callback runs.
					DialogUtils.hideProgressBar();
					if(payment == null){
						if(callback != null){
							callback.payNetWorkError("");
						}
					}else{
						// On errorCode 0 the stored purchase for this order id is updated and a
						// purchase event is sent with the price, unit and goods id from args, then
						// paySucess is called.
						if (payment.getErrorCode() == 0) {
							//更新购买数据
							InAppBillingUtil.getInstance().updatePurchaseData(
									ConfirmOrderTask.this.args.getOrderId());
							AnalyticsEvents.send(context, "com_talrevik_event_purchase", String.valueOf(ConfirmOrderTask.this.args.getGoodsPrice()), ConfirmOrderTask.this.args.getGoodsPriceUnit(), ConfirmOrderTask.this.args.getGameGoodsId());
							
							if(callback != null){
								callback.paySucess("");
							}
						}else{
							// The server's error toast appears only when a callback was given,
							// since both calls sit inside the same null check.
							if(callback != null){
								DialogUtils.showToast(context, payment.getErrorMessage());
								callback.payFail(payment.getErrorMessage());
							}
						}
					}
					
					// Runs after every parsed outcome (null payment, success or server error), so
					// the Activity closes whatever the result was.
					context.finish();
				}

				// Each transport failure reports payNetWorkError(""), hides the dialog and
				// finishes the Activity, the same as the success path ends.
				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONObject errorResponse) {
					if(callback != null){
						callback.payNetWorkError("");
					}
					DialogUtils.hideProgressBar();
					context.finish();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					if(callback != null){
						callback.payNetWorkError("");
					}
					DialogUtils.hideProgressBar();
					context.finish();
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					if(callback != null){
						callback.payNetWorkError("");
					}
					DialogUtils.hideProgressBar();
					context.finish();
				}
			});
		}
	}
	
	/**
	 * Fetches the notification list for one push type and replaces all scheduled local
	 * notifications with it; it shows no dialog and has no callback.
	 */
	public static class LoadLocalNotificationByTypeTask implements TaskInterface{
		private static final String TAG = "LoadNotificationByType";
		final Context context;

		public LoadLocalNotificationByTypeTask(Context context) {
			this.context = context;
		}
		
		@Override
		public void execute(String... params) {
			// params[0] is the type, such as PUSH_TYPE_TIMING; an empty type sends nothing.
			String type = params[0];
			
			if(StringUtil.isEmpty(type)){
				return;
			}
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			paramsMap.put("type", type);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil.getParamsWithMap(paramsMap);
			Log.i(TAG, "参数为:" + requestParams.toString());
			
			AccountClient.getLocalNotificationByType(requestParams, new JsonHttpResponseHandler(){
				
				// The failure overloads only call super, so a failed load leaves the alarms
				// already scheduled untouched.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					NotificationTypeListBean bean = new Gson().fromJson(response.toString(), NotificationTypeListBean.class);
					// Only a parsed body with errorCode 0 changes anything; any other result
					// leaves the existing alarms in place.
					if(bean != null && bean.getErrorCode() == 0){
						NotificationTypeItemBean[] items = bean.getList();
						// All alarms are cancelled before the new ones are added, so a successful
						// empty list clears every alarm. For example, two items mean cancel all,
						// then schedule two.
						NotificationUitls.cancelAllAlarm(context);
						if(items != null && items.length > 0){
							for (int i = 0; i < items.length; i++) {
								// Each item is scheduled from its condition, title and content.
								NotificationUitls.addNotificationAtTime(context, items[i].getCondition(), 
										items[i].getTitle(), items[i].getContent());
							}
						}
					}
				}
				
			});
		}
		
	}
	
	/**
	 * Fetches one notification by id and shows it at once when the reply has data; failures leave
	 * nothing to show.
	 */
	public static class LoadLocalNotificationByIdTask implements TaskInterface{
		private static final String TAG = "LoadNotificationById";
		final Context context;

		public LoadLocalNotificationByIdTask(Context context) {
			this.context = context;
		}
		
		@Override
		public void execute(String... params) {
			// params[0] is the notification id; an empty id sends nothing.
			String id = params[0];
			
			if(StringUtil.isEmpty(id)){
				return;
			}
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			paramsMap.put("id", id);
			paramsMap.put("package", DeviceUtil.getPackageName(context));

			RequestParams requestParams = HttpUtil.getParamsWithMap(paramsMap);
			Log.i(TAG, "参数为:" + requestParams.toString());
			
			AccountClient.getLocalNotificationById(requestParams, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
					NotificationIdBean bean = new Gson().fromJson(response.toString(), NotificationIdBean.class);
					// Shows the message only for errorCode 0 with a non-null data object;
					// otherwise nothing is shown and no error is reported.
					if(bean != null && bean.getErrorCode() == 0){
						NotificationIdDataBean message = bean.getData();
						if(message != null){
							NotificationUitls.showNotificationNow(context, message.getTitle(), message.getContent());
						}
					}
				}
				
			});
		}
		
	}
	
	/**
	 * Sends a push device token to the server along with the device id and the fixed platform
	 * value "android".
	 */
	public static class RegisteDeviceTokenTask implements TaskInterface{
		private static final String TAG = "RegisteDeviceTokenTask";
		final Context context;

		public RegisteDeviceTokenTask(Context context) {
			this.context = context;
		}
		
		@Override
		public void execute(String... params) {
			// params[0] is the device token; an empty token sends nothing.
			String deviceToken = params[0];
			
			if(StringUtil.isEmpty(deviceToken)){
				return;
			}
			HashMap<String, String> paramsMap = Maps.newHashMap();
			paramsMap.put("appid", SDKUtils.getInstance().getInfo().getAppId());
			paramsMap.put("deviceToken", deviceToken);
			paramsMap.put("idfa", DeviceUtil.getDeviceID(context));
			paramsMap.put("platform", "android");
			paramsMap.put("package", DeviceUtil.getPackageName(context));
			
			RequestParams requestParams = HttpUtil.getParamsWithMap(paramsMap);
			Log.i(TAG, "RegisteDeviceTokenTask参数为:" + requestParams.toString());
			
			// Every handler ignores the result, so callers cannot learn whether the token was
			// registered.
			AccountClient.regDeviceToken(requestParams, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode,
						Header[] headers, JSONObject response) {
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				
			});
		}
		
	}
}
