/*
 * Callback contract through which LoadSplash reports its outcome and task id.
 */
package com.Veldeno.tts;

public interface LoadSplashResponse {
	
	void loadSplashFinished(boolean result, String uid);
	
}
