/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError (not on Maven Central): why a QQ
 * action failed.
 */
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
