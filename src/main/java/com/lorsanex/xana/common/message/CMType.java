/*
 * Message type codes, used as keys in CMManager and as the type of dispatched messages. Each value
 * must stay unique, because two names with one value would share a single listener list.
 */
package com.lorsanex.xana.common.message;

public interface CMType
{
	public final static int ERROR_REQUEST_ERROR = 0x00000040;//请求错误

	/**
	 * Login codes start with 101 and profile-change codes with 102.
	 */
	public final static int LOGIN_USER_LOGIN = 101000;//请求登录
	public final static int LOGIN_DEVICE_AUTHORIZATION = 101001;//绑定设备验证码
	public final static int LOGIN_USER_LOGIN_RESULT = 101100;//登录结果
	public final static int LOGIN_AUTO_LOGIN_SUCCESS = 101102;//自动登录成功
	public final static int LOGIN_GET_TICKET_SUCCESS = 101103;//获取ticket成功
	public final static int LOGIN_GET_TICKET_FAIL = 101104;//获取ticket失败
	public final static int LOGIN_SCAN_LOGIN_SUCCESS = 101110;//扫码登录
	public final static int LOGIN_SCAN_LOGIN_FAILED = 101111;//扫码登录失败

	public final static int CHANGE_USER_INFO_SUCCESS = 102100;//修改个人信息成功
	public final static int CHANGE_USER_INFO_FAIL = 102101;//修改个人信息失败
}
