/*
 * Stand-in for the QQ open SDK's com.tencent.connect.share.QQShare (not on Maven Central): the
 * keys of the parameters of Tencent.shareToQQ().
 */
package com.tencent.connect.share;

public class QQShare {
	/** Share type: a web page with title, summary and link. */
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
}
