/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (not on Maven Central): how a QQ
 * action (here: share to a QQ friend) ended.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
