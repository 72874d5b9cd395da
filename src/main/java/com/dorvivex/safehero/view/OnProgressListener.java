package com.dorvivex.safehero.view;

/**
 * Reports percentage progress, then one result code on completion.
 */
public interface OnProgressListener {
	/**
	 * Called as progress is made.
	 * 
	 * @param percentComplete
	 *            Percentage of completion.
	 */
	void onProgress(int percentComplete);

	/**
	 * Called upon completion.
	 * 
	 * @param result
	 *            The result code.
	 */
	void onComplete(int result);
}
