/*
 * Callback contract through which Login reports acceptance and the parsed reply.
 */
package com.Veldeno.tts;

public interface LoginResponse {
	
	void loginFinished(Boolean result, Boolean checkUser, String[] serverResponse);
	
}
