/*
 * Static helpers that fill RequestParams, send them through HttpClient and report back either by
 * posting a Message to the caller's Handler or by showing a Toast. Handler callers tell results
 * apart by message.what: 0 for email register and login, 1 for password reset, 2 for a completed
 * task, 13 and 14 for the version check, and 15 when checkLogin's answer is not "OK". The static
 * cookie is shared state: LoanWebViewClient writes it after each page load, and logTask and
 * callBackSuperVideo send it with their requests. JSON bodies are parsed with Gson into ApiResult,
 * VersionResult or ApiResponse.
 */
package com.sybetro.loan.cash.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.sybetro.loan.cash.g.CryptoUtils;
import com.sybetro.loan.cash.model.ApiResult;
import com.sybetro.loan.cash.model.VersionResult;
import com.sybetro.loan.cash.utils.HttpClient;
import com.sybetro.loan.cash.utils.device.DeviceInfo;
import com.sybetro.loan.cash.web.WebAppInterface;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Api {
	/* 先用验证用户是否登录
	 * @param userId 用户id
	 * @param androidId 设备id
	 * @param deviceImei
	 * @param timestamp
	 * @Param h
	 */
	public static void checkLogin(String userId,String androidId,String deviceImei,String timestamp,final Handler h){
		String did = CryptoUtils.obfuscate(deviceImei + "#" + timestamp);
		String sign = CryptoUtils.md5Hex(deviceImei + androidId + userId + timestamp);
		
		RequestParams p = new RequestParams();
		
		p.put("android_imei", deviceImei);
		p.put("android_id", androidId);
		p.put("userid", userId);
		p.put("did", did);
		p.put("sign", sign);
		
		HttpClient.request("http://server.example/u/checkLogin.json", p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				try {
					if (statusCode == 200) {// 返回正常
						String response = new String(responseBody);
						Log.i("checkheart","success == "+ response);
						Gson gson = new Gson();
						// Any retMessage other than "OK" posts what 15 with no data; a null
						// retMessage or an unparsable body throws inside the try and is only
						// logged, as are non-200 codes, so the Handler hears nothing in those
						// cases.
						ApiResult result = gson.fromJson(response, ApiResult.class);
						if(!result.getRetMessage().equals("OK")){
							Message message = new Message();				
							message.what = 15;
							h.sendMessage(message);
						}
					} else {
						Log.i("checkheart","发送失败2222");
					}

				} catch (Exception e) {
					Log.i("checkheart","发送失败333");
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.i("checkheart","发送失败4444"+ statusCode);
			}
		});
	}
	
	/**
	 * Starts empty and is replaced with CookieManager's cookie for each finished page in
	 * LoanWebViewClient; it is read when logTask or callBackSuperVideo is called, while getTask
	 * takes its cookie as an argument instead.
	 */
	public static String cookie = "";

	public static void getTask(Activity activity, String appPackageName, String taskId, String cookie) {
		RequestParams reqParams = new RequestParams();
		
		reqParams.put("appPackageName", appPackageName);
		reqParams.put("taskId", taskId);
		reqParams.put("model", "android");
		// The outcome is handled entirely by sendRequest, which may open the store page for
		// appPackageName or a store search and ends in a Toast rather than a Handler message.
		sendRequest(activity, "http://server.example/u/getTask.json", cookie, reqParams, appPackageName, "headerlog");
		
	}


	public static void completeTask(String appPackageName, String idfa, String os, String sign,String udid , String taskId, Handler h) {
		RequestParams reqParams = new RequestParams();
		
		
		reqParams.put("appPackageName", appPackageName);
		reqParams.put("IDFA", idfa);
		reqParams.put("OS", os);
		reqParams.put("SIGN", sign);
		reqParams.put("UDID", udid);
		reqParams.put("taskID", taskId);
		// The Handler gets what 2 only for an HTTP 200 answer, whatever its body; failures are
		// logged under the "resultTask" tag and never reach the Handler.
		Api.postQuietly("http://server.example/u/complete.json", reqParams, "resultTask" , h); 
	}
	
	public static void emailRegister(Activity act , final String userId,String password,final Handler h){
		// 生成model android_id android__mac android_version android_imei did sign
				String androidImei = DeviceInfo.getImei(act);
				String androidVersion = DeviceInfo.getOsVersion();
				String androidId = DeviceInfo.getAndroidId(act);
				String androidMac = DeviceInfo.getMacAddress();
				// Seconds since the epoch, cast to int; the same value feeds did and sign so both
				// carry identical digits, e.g. 12345678 ms gives 12345.
				int time = (int) (System.currentTimeMillis() / 1000);
				String did = CryptoUtils.obfuscate(androidImei + "#" + Integer.toString(time));
				String sign = CryptoUtils.md5Hex(androidImei + androidId + userId + time);
				
				RequestParams p = new RequestParams();
				
				
				p.put("userid", userId);
				// The password is sent only as its md5Hex digest; username, iconurl and token go
				// as empty strings.
				p.put("password", CryptoUtils.md5Hex(password));
				p.put("usertype", "email");
				p.put("username","");
				p.put("iconurl", "");
				p.put("token", "");
				p.put("model", "android");
				p.put("android_id", androidId);
				p.put("android_mac", androidMac);
				p.put("android_version", androidVersion);
				p.put("android_imei", androidImei);
				p.put("did", did);
				p.put("sign", sign);
				
				
				HttpClient.request("http://server.example/u/emailRegister.do", p, new AsyncHttpResponseHandler() {
					String errorMessage = "";
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = "";
						try {
							response = new String(responseBody);

							if (statusCode == 200) {

								Gson gson = new Gson();
								ApiResult result = gson.fromJson(response, ApiResult.class);
								// Every outcome posts what 0. Success differs only in that the
								// bundle also holds "retCode" and "email"; failures carry just
								// "retMessage": the server's text for a non-"0" code, "error" for
								// a non-200 status or network failure, and "app error" when
								// parsing throws, including on a null body or null retCode.
								if (result.getRetCode().equals("0")) {
									Message message = new Message();
									Bundle data = new Bundle();
									
									data.putString("retMessage",result.getRetMessage());
									data.putString("retCode",result.getRetCode());
									data.putString("email", userId);
									
									message.setData(data);
									message.what = 0;
									h.sendMessage(message);
								} else {
									Message message = new Message();
									Bundle data = new Bundle();
									
									data.putString("retMessage",result.getRetMessage());
									
									message.setData(data);
									message.what = 0;
									h.sendMessage(message);
								}
							} else {
								Message message = new Message();
								Bundle data = new Bundle();
								
								data.putString("retMessage","error");
								
								message.setData(data);
								message.what = 0;
								h.sendMessage(message);
							}

						} catch (Exception e) {
							Message message = new Message();
							Bundle data = new Bundle();
							
							data.putString("retMessage","app error");
							
							message.setData(data);
							message.what = 0;
							h.sendMessage(message);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message message = new Message();
						Bundle data = new Bundle();
						
						data.putString("retMessage","error");
						
						message.setData(data);
						message.what = 0;
						h.sendMessage(message);
					}
				});
	}
	
	/**
	 * Follows emailRegister's Handler protocol (what 0, with retCode and email only on success),
	 * but sends only userid and the md5Hex of the password, with no device fields or sign.
	 */
	public static void emailLogin(Activity act , final String userId,String password,final Handler h){
				RequestParams p = new RequestParams();
				p.put("userid", userId);
				p.put("password", CryptoUtils.md5Hex(password));
				HttpClient.request("http://server.example/u/emailLogin.do", p, new AsyncHttpResponseHandler() {
					String errorMessage = "";
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = "";
						try {
							response = new String(responseBody);

							if (statusCode == 200) {

								Gson gson = new Gson();
								ApiResult result = gson.fromJson(response, ApiResult.class);
								if (result.getRetCode().equals("0")) {
									Message message = new Message();
									Bundle data = new Bundle();
									
									data.putString("retMessage",result.getRetMessage());
									data.putString("retCode",result.getRetCode());
									data.putString("email", userId);
									
									message.setData(data);
									message.what = 0;
									h.sendMessage(message);
								} else {
									Message message = new Message();
									Bundle data = new Bundle();
									
									data.putString("retMessage",result.getRetMessage());
									
									message.setData(data);
									message.what = 0;
									h.sendMessage(message);
								}
							} else {
								Message message = new Message();
								Bundle data = new Bundle();
								
								data.putString("retMessage","error");
								
								message.setData(data);
								message.what = 0;
								h.sendMessage(message);
							}

						} catch (Exception e) {
							Message message = new Message();
							Bundle data = new Bundle();
							
							data.putString("retMessage","app error");
							
							message.setData(data);
							message.what = 0;
							h.sendMessage(message);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message message = new Message();
						Bundle data = new Bundle();
						
						data.putString("retMessage","error");
						
						message.setData(data);
						message.what = 0;
						h.sendMessage(message);
					}
				});
	}
	
	public static void resetPassword(Activity act , final String userId , final Handler h){
		RequestParams p = new RequestParams();
		p.put("userid", userId);
		HttpClient.request("http://server.example/u/resetPassword.do", p, new AsyncHttpResponseHandler() {
			String errorMessage = "";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = "";
				try {
					response = new String(responseBody);

					if (statusCode == 200) {

						Gson gson = new Gson();
						ApiResult result = gson.fromJson(response, ApiResult.class);
						// Both branches post the same what 1 message carrying the server's
						// retMessage, so the receiver can tell a retCode "0" from a failure only
						// by that text; a non-200 status gives "error" and a parse exception "app
						// error".
						if (result.getRetCode().equals("0")) {
							Message message = new Message();
							Bundle data = new Bundle();
							
							data.putString("retMessage",result.getRetMessage());
							
							message.setData(data);
							message.what = 1;
							h.sendMessage(message);
						} else {
							Message message = new Message();
							Bundle data = new Bundle();
							
							data.putString("retMessage",result.getRetMessage());
							
							message.setData(data);
							message.what = 1;
							h.sendMessage(message);
						}
					} else {
						Message message = new Message();
						Bundle data = new Bundle();
						
						data.putString("retMessage","error");
						
						message.setData(data);
						message.what = 1;
						h.sendMessage(message);
					}

				} catch (Exception e) {
					Message message = new Message();
					Bundle data = new Bundle();
					
					data.putString("retMessage","app error");
					
					message.setData(data);
					message.what = 1;
					h.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Message message = new Message();
				Bundle data = new Bundle();
				
				data.putString("retMessage","error");
				
				message.setData(data);
				message.what = 1;
				h.sendMessage(message);
			}
		});
}
	
	public static void checkVersion(Activity act , final String userId,String model , String brand ,final Handler h){
		RequestParams params =null;
				
				// appInfo is fixed as "market_Loan@@5@@1.4", and userInfo joins its parts with
				// "@@", e.g. user "42", model "M" and brand "B" become "42@@M@@B"; a "@@" inside
				// any part would blur the field boundaries.
				int middleVersionCode = 5;
				String versionCodeString = "market_Loan@@" + String.valueOf(middleVersionCode) + "@@" + "1.4";
				String userInfo = userId+ "@@"+ model + "@@" + brand;
				params = new RequestParams();
				params.put("appInfo", versionCodeString);
				params.put("userInfo", userInfo);
				HttpClient.request("http://server.example/a/b",params , new AsyncHttpResponseHandler() {
					String errorMessage = "";
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = "";
						try {
							response = new String(responseBody);

							if (statusCode == 200) {

								Gson gson = new Gson();
								VersionResult result = gson.fromJson(response, VersionResult.class);
								// Only retCode "0" posts what 13, carrying versionCode,
								// versionName, apkUrl, updateContent and isInstall as strings;
								// every other path, including a non-200 status, parse exceptions
								// and network failure, posts what 14 with no data.
								if (result.getRetCode().equals("0")) {
									Message message = new Message();
									Bundle data = new Bundle();
									
									data.putString("versionCode",result.getVersionCode());
									data.putString("versionName", result.getVersionName());
									data.putString("apkUrl", result.getApkUrl());
									data.putString("updateContent",result.getUpdateContent());
									data.putString("isInstall",result.getIsInstall());
									
									message.setData(data);
									message.what = 13;
									h.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 14;
									h.sendMessage(message);
								}
							} else {
								Message message = new Message();
								
								message.what = 14;
								h.sendMessage(message);
							}

						} catch (Exception e) {
							Message message = new Message();
							message.what = 14;
							h.sendMessage(message);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message message = new Message();
						
						
						message.what = 14;
						h.sendMessage(message);
					}
				});
	}
	
	
	/**
	 * Sends Api.cookie as it is at call time; the response is only turned into a string and
	 * failures are ignored, so callers get no result back.
	 */
	public static void logTask(Activity activity , String taskid , String taskname , String taskdetail , String price) {
		RequestParams reqParams = new RequestParams();
		
		reqParams.put("taskid", taskid);
		reqParams.put("taskname", taskname);
		reqParams.put("taskdetail", taskdetail);
		reqParams.put("price", price);
		
		
		HttpClient.requestWithCookie(activity, "http://server.example/log/log.json", Api.cookie, reqParams, new AsyncHttpResponseHandler() {
			String errorMessage = "";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String response = new String(responseBody);

				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * Works like logTask: reports uuid, type and userdo with the current Api.cookie and ignores
	 * both the answer and any failure.
	 */
	public static void callBackSuperVideo(Activity activity , String uuid , String type , String userdo) {
		RequestParams reqParams = new RequestParams();
		
		reqParams.put("uuid", uuid);
		reqParams.put("type", type);
		reqParams.put("userdo", userdo);
		
		
		HttpClient.requestWithCookie(activity, "http://server.example/u/superVideoCallBack.do", Api.cookie, reqParams, new AsyncHttpResponseHandler() {
			String errorMessage = "";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String response = new String(responseBody);

				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}
	

	/**
	 * The HTTP call uses the activity's base context, while the Toasts and store launches use the
	 * activity itself.
	 */
	public static void sendRequest(final Activity activity, String url, String cookie, RequestParams reqParams, final String appPackageName, final String tag) {
		HttpClient.requestWithCookie(activity.getBaseContext(), url, cookie, reqParams, new AsyncHttpResponseHandler() {
			String errorMessage = "";
			@Override
			public void onSuccess(int retCode, Header[] retHeaders, byte[] content) {
				try {

					String response = new String(content);
					if(retCode==200){
						Gson gson = new Gson();
						ApiResponse result = gson.fromJson(response, ApiResponse.class);
						// Only retCode "0" acts: retMode "0" records store mode "0" and opens the
						// store page for appPackageName, retMode "1" records the search query and
						// opens a store search, and any other mode does nothing. The server's
						// retMessage is then toasted on every 200 answer, whatever its code.
						if (result.getRetCode().equals("0")) {
							if (result.getRetMode().equals("0")) {
								// retMode 为 0 时直接打开应用市场
								WebAppInterface.storeMode = "0";
								WebAppInterface.openMarket(activity, appPackageName);
							} else if (result.getRetMode().equals("1")) {
								// retMode 为 1 时按返回的关键词搜索应用市场
								WebAppInterface.storeMode = "1";
								WebAppInterface.searchQuery = result.getSearchQuery();
								WebAppInterface.openMarketSearch(activity, result.getSearchQuery());
							}
						}
						errorMessage = result.getRetMessage();
						Toast.makeText(activity, errorMessage , Toast.LENGTH_SHORT).show();
					}else{
						// A non-200 status and any exception, such as a null retCode or retMode,
						// end in a "data error" Toast, and onFailure shows "network error".
						errorMessage = "data error";
						Toast.makeText(activity, errorMessage , Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					errorMessage = "data error";
					Toast.makeText(activity, "data error" , Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int retCode, Header[] retHeaders, byte[] content, Throwable e) {
				errorMessage = "network error";
				Toast.makeText(activity, errorMessage , Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void postQuietly(String url, RequestParams params, final String failedTag ,final Handler h) {
		HttpClient.request(url, params ,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int retCode, Header[] retHeaders, byte[] content) {
				try {
					String response  = new String(content);
					// Only status 200 posts what 2, without checking the body; other success codes
					// stay silent, and onFailure only logs the status under failedTag.
					if(retCode==200){
						Message message = new Message();
						message.what = 2;
						h.sendMessage(message);
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(int retCode, Header[] retHeaders, byte[] content, Throwable e) {
				Log.i(failedTag, "发送失败"+ retCode);
			}
		});
	}
}
