/*
 * Receives a Synthesizer result string (null on failure, NO INTERNET offline) with its uid.
 */
package com.Veldeno.tts;

/**
 * This interface is used to make sure that the {@link Synthesizer} engine return a object to audio file to the {@link Activity} from it has been called.
 */

public interface SynthesizerResponse {

	void synthetizationFinished(String message, String audioName); 
}
