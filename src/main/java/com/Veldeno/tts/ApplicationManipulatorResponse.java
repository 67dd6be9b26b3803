/*
 * Callback receiving an operation's success flag and its name.
 */
package com.Veldeno.tts;

public interface ApplicationManipulatorResponse {
	
	public void applicationManipulatorFinished(Boolean result, String methodInvoked);

}
