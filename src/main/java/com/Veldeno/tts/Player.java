package com.Veldeno.tts;

import android.media.MediaPlayer;

import java.util.ArrayList;

class Player 
{
	String fileName;
	MediaPlayer mp = new MediaPlayer();
	ArrayList<String> queuedFiles = new ArrayList<String>();
	boolean playbackActive = false;
	public PlayerResponse delegate = null;
	
	public void execute(String dataSource)
	{
		// while a file is playing, new files wait in the queue
		if(playbackActive){
			queuedFiles.add(dataSource);
			return;
		}
		
		playbackActive = true;
		try{
			int i=dataSource.lastIndexOf("/");
			int j=dataSource.lastIndexOf(".");
			// The text between the last "/" and the last "." becomes the file name. For example,
			// ".../a/b/ab12.wav" gives "ab12".
			fileName=dataSource.substring(i+1, j);
			mp.setDataSource(dataSource);
			mp.prepare();
			mp.start();				
		}catch (Exception e){
			System.out.println("Exception: "+e);
			// A file that can't be played is done with, as a played one is.
			playbackActive = false;
			mp.reset();
			if(delegate!=null)
			{
				delegate.playerFinished(fileName);
			}
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{			
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				if(delegate!=null)
				{
					delegate.playerFinished(fileName);
				}
				// Cleared before execute(); otherwise the next file would be queued again instead
				// of played.
				playbackActive = false;
				mp.reset();
				// Queued files play in the order they were added.
				if(queuedFiles.size()!=0)
				{
					String newDataSource = queuedFiles.get(0);
					queuedFiles.remove(0);
					execute(newDataSource);
				}
			}
		});		
	}
	
	/*
	 * Method in charge of resetting the media player 
	 * in the system in case the actual file being
	 * played back stops. After that, the media player
	 * will be essentially initialized again. 
	 */
	public void reset() 
	{
		// Acts only once a file has been started, and drops every queued file.
		if(fileName != null)
		{	
			if(delegate!=null)
			{
				delegate.playerFinished(fileName);
			}
			playbackActive = false;
			queuedFiles = new ArrayList<String>();
			mp.reset();
		}
	}
}
