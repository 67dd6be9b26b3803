package com.Veldeno.tts;

/**
 * Receives the played file's name without directory or extension.
 */
public interface PlayerResponse
{
	/*
	 * Called when the player has finished playing
	 * the given file
	 */
	void playerFinished(String fileName);
}
