/*
 * Response.ErrorListener that turns a VolleyError into text with ErrorUtil, optionally shows it as
 * a toast, and forwards it to an OnErrRespListener.
 */
package com.lorsanex.xana.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

public class VolleyErrorListener implements Response.ErrorListener {

	private boolean mShowError;
	private OnErrRespListener mOnErrRespListener;

	public VolleyErrorListener(boolean showError) {
		mShowError = showError;
	}

	/**
	 * mShowError stays false with this constructor, so errors are only forwarded, never shown as a
	 * toast.
	 */
	public VolleyErrorListener(OnErrRespListener OnErrRespListener) {
		mOnErrRespListener = OnErrRespListener;
	}

	public VolleyErrorListener(boolean showError,
			OnErrRespListener OnErrRespListener) {
		mShowError = showError;
		mOnErrRespListener = OnErrRespListener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String errStr = ErrorUtil.VolleyErrorToMessage(error);
		if (mShowError) {
			ToastUtil.showToast(errStr);
		}
		// The callback is optional; with a null listener, only the toast happens, and only if it
		// is enabled.
		if (mOnErrRespListener != null) {
			mOnErrRespListener.onErrorResponsed(errStr);
		}
	}

	/**
	 * Callback that receives the ErrorUtil message rather than the raw VolleyError.
	 */
	public interface OnErrRespListener {
		void onErrorResponsed(String errMsg);
	}
}
