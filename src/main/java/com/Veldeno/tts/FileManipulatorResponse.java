/*
 * Callback that FileManipulator invokes on success, with the method name and task id.
 */
package com.Veldeno.tts;

public interface FileManipulatorResponse{

	public void fileManipulatorFinished(Boolean result, String method, String id);

}
