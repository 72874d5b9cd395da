/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is not on Maven Central): the
 * callbacks of a FinalHttp request, all called on the main looper.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: total bytes (-1 if unknown), current: bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status of a refused request, 0 for a network or file error. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
