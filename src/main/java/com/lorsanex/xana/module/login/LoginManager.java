/*
 * Sends the user-center requests for login, nickname change and ticket. Each is a POST on the
 * upload queue, with servicecode, time and sign parameters added through RequestUtil. Replies come
 * back to onResponse with the request's type mark; onResponse saves any returned token, profile or
 * ticket in shared preferences and turns the reply into a CMDispatcher message. Network errors
 * bypass onResponse and dispatch the failure type given to sendRequest, with result "-1". One
 * instance is shared, and its m_time ties each getTime call to the next getSign.
 */
package com.lorsanex.xana.module.login;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.message.CMDispatcher;
import com.lorsanex.xana.common.message.CMType;
import com.lorsanex.xana.net.IMarkedListener;
import com.lorsanex.xana.net.MarkedJsonObjectRequest;
import com.lorsanex.xana.net.RequestUtil;
import com.lorsanex.xana.net.VolleyUtil;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户中心：登录、修改昵称、获取票据，以及用户中心接口的签名参数。
 * 结果通过 CMDispatcher 以消息发出（见 CMType）。
 */
public class LoginManager implements IMarkedListener<JSONObject> {

    private static final String URL_LOGIN = "http://user.portal.example/servlet/user/login";
    private static final String URL_CHANGE_NICKNAME = "http://user.portal.example/servlet/user/updateUserNickname";
    private static final String URL_GET_TICKET = "http://user.portal.example/servlet/user/getTicket";

    /**
     * Marks passed to setRequestType and read back as Integer in onResponse to pick the branch, so
     * they must stay distinct.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_CHANGE_NICKNAME = 2;
    private static final int REQUEST_GET_TICKET = 3;

    private static final String SERVICE_CODE = "xana_android";
    // placeholder key
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static LoginManager m_instance;

    /**
     * The single dispatcher used for every message this class sends.
     */
    private CMDispatcher m_dispatcher = new CMDispatcher();
    /**
     * getSign 用最近一次 getTime 给出的时间，两者要成对使用
     */
    private String m_time = "";

    public static LoginManager getInstance() {
        if (m_instance == null) {
            m_instance = new LoginManager();
        }
        return m_instance;
    }

    /**
     * 用户名密码登录，成功后保存 token、nickName、avatar；结果为 LOGIN_USER_LOGIN_RESULT 消息
     */
    public void login(String userName, String password) {
        HashMap<String, String> param = getSignParams();
        param.put("username", userName);
        param.put("password", password);
        // Login passes its result type as the failure type as well, so listeners get one message
        // kind for success and for every failure.
        sendRequest(URL_LOGIN, param, REQUEST_LOGIN, CMType.LOGIN_USER_LOGIN_RESULT);
    }

    /**
     * 修改昵称，成功发 CHANGE_USER_INFO_SUCCESS，失败发 CHANGE_USER_INFO_FAIL
     */
    public void changeUserNickname(String nickName) {
        HashMap<String, String> param = getSignParams();
        // This is an empty token when none is saved, and the request is still sent.
        param.put("token", SharedPreferencesUtil.readString("token", ""));
        param.put("nickname", nickName);
        sendRequest(URL_CHANGE_NICKNAME, param, REQUEST_CHANGE_NICKNAME, CMType.CHANGE_USER_INFO_FAIL);
    }

    /**
     * 获取社区票据，保存为 sticket；成功发 LOGIN_GET_TICKET_SUCCESS，失败发 LOGIN_GET_TICKET_FAIL
     */
    public void getTicket() {
        HashMap<String, String> param = getSignParams();
        param.put("token", SharedPreferencesUtil.readString("token", ""));
        sendRequest(URL_GET_TICKET, param, REQUEST_GET_TICKET, CMType.LOGIN_GET_TICKET_FAIL);
    }

    public String getServiceCode() {
        return SERVICE_CODE;
    }

    public String getTime() {
        // Stored so that the following getSign signs this exact value; together the two become the
        // time and sign parameters of one request.
        m_time = String.valueOf(System.currentTimeMillis());
        return m_time;
    }

    /**
     * servicecode + time + 密钥 的 MD5（小写十六进制）
     */
    public String getSign() {
        // Example: with time T, the digest input is "xana_android" followed by T and then the key.
        return md5(SERVICE_CODE + m_time + SIGN_KEY);
    }

    private HashMap<String, String> getSignParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("servicecode", getServiceCode());
        // getTime must run before getSign, so that the sign covers the time just put in the map.
        param.put("time", getTime());
        param.put("sign", getSign());
        return param;
    }

    /**
     * 网络错误时发出 failType 消息
     */
    private void sendRequest(String url, HashMap<String, String> param, int requestType, final int failType) {
        String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
        MarkedJsonObjectRequest r = new MarkedJsonObjectRequest(Request.Method.POST, totalUrl, this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HashMap<String, Object> params = new HashMap<>();
                // Uses the same keys as a server reply, so listeners read result and errmsg the
                // same way for network and server failures.
                params.put("result", "-1");
                params.put("errmsg", AppApplication.getInstance().getString(R.string.net_error));
                m_dispatcher.dispatchCM(failType, params);
            }
        }, false);
        r.setRequestType(requestType);
        VolleyUtil.addToUploadQueue(r);
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void onResponse(Object requestType, Map<String, Object> response) {
        // String.valueOf turns a missing result into "null", which every branch treats as failure.
        String result = String.valueOf(response.get("result"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        params.put("errmsg", response.get("errmsg"));
        // The mark is the Integer given to setRequestType in sendRequest; an unknown mark
        // dispatches nothing.
        switch ((Integer) requestType) {
            case REQUEST_LOGIN:
                if ("0".equals(result)) {
                    // Saved before dispatching, so listeners that react to the message already
                    // find the new token.
                    SharedPreferencesUtil.saveString("token", String.valueOf(response.get("token")));
                    SharedPreferencesUtil.saveString("nickName", String.valueOf(response.get("nickName")));
                    SharedPreferencesUtil.saveString("avatar", String.valueOf(response.get("avatar")));
                }
                m_dispatcher.dispatchCM(CMType.LOGIN_USER_LOGIN_RESULT, params);
                break;
            case REQUEST_CHANGE_NICKNAME:
                if ("0".equals(result)) {
                    // The changed nickname is read from the reply and passed on in the message; it
                    // is not saved to preferences here.
                    params.put("nickName", response.get("nickName"));
                    m_dispatcher.dispatchCM(CMType.CHANGE_USER_INFO_SUCCESS, params);
                } else {
                    m_dispatcher.dispatchCM(CMType.CHANGE_USER_INFO_FAIL, params);
                }
                break;
            case REQUEST_GET_TICKET:
                if ("0".equals(result)) {
                    SharedPreferencesUtil.saveString("sticket", String.valueOf(response.get("ticket")));
                    m_dispatcher.dispatchCM(CMType.LOGIN_GET_TICKET_SUCCESS, params);
                } else {
                    m_dispatcher.dispatchCM(CMType.LOGIN_GET_TICKET_FAIL, params);
                }
                break;
        }
    }

    /**
     * Returns the 16-byte digest as 32 lowercase hex digits, or an empty string when hashing
     * throws.
     */
    private static String md5(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 255 turns the signed byte into 0..255, so -1 becomes 255 ("ff"). Values
                // under 16 get a leading zero, so 10 becomes "0a" and every byte yields two
                // digits.
                if ((b & 255) < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
