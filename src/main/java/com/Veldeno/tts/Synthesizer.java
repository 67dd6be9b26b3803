/*
 * Sends one speech synthesis request over XML-RPC off the main thread and hands the returned
 * string and a request uid back to a SynthesizerResponse. onPreExecute assigns a time-based uid if
 * none was given, and reports NO INTERNET and cancels when offline. It shows a cancelable spinner
 * unless the delegate is ApplicationManipulator or ConversationMode. doInBackground passes the
 * first seven parameters to the remote call, and onPostExecute or onCancelled then closes the
 * spinner.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.Random;

import org.xmlrpc.android.XMLRPCClient;

public class Synthesizer extends AsyncTask <Object, Void, Boolean>{
	
	public SynthesizerResponse delegate=null;
	ProgressDialog progressDialog;
	String delegateString;
	
	public String uid;
	
	final String url = "http://voicelab.example/users/enterfaceP5/xmlrpc.php";
	final String service = "tts_services_advanced.synthesis";
	
	String message = null;
	
	Helper helper = new Helper();
	
	Activity activity;
	
	protected void onPreExecute(){
		boolean availableInternet = helper.checkInternet(activity);
				
		if(uid == null){
			Random rand = new Random();
			// The uid is the current time in milliseconds plus a random 0 to 999, so a time of
			// 5000 and a draw of 512 give "5512"; a caller may preset uid to fix the name.
			uid = "" + ((System.currentTimeMillis() + rand.nextInt(1000)));
		}
			
		if(availableInternet){
			
		}
		else{ //NO INTERNET
			// After cancel, onPostExecute is not called, so this call is how the delegate learns
			// that no network was available.
			delegate.synthetizationFinished("NO INTERNET", uid);
			this.cancel(true);
		}
		
		//delegate.toString() gives strings like com.Veldeno.tts.ConversationMode@649f84d,
		//so the part before "@" is cut and compared
		int i = this.delegate.toString().lastIndexOf("@");
		delegateString = this.delegate.toString().substring(0, i);
		
		// For these two delegates no spinner is created and progressDialog stays null; onCancelled
		// tests the same names before dismissing.
		if(delegateString.equals("com.Veldeno.tts.ApplicationManipulator") || delegateString.equals("com.Veldeno.tts.ConversationMode")){
			
		}else{
		
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progressDialog.setMessage("Synthesizing...");
		    
		    progressDialog.setCancelable(true);
		    progressDialog.setMax(100); 
		    progressDialog.setProgress(0);
		    progressDialog.show(); 
		    
		    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                cancel(true);
	            }
	        });
		}

	}
	
	protected Boolean doInBackground(Object...params){
		
		XMLRPCClient client;
		Boolean b;
		
		try{
			client = new XMLRPCClient(url);									
			// params must hold at least seven entries, in the order the remote service expects,
			// and the reply is cast to String.
			message = (String) client.call(service, params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
			
			b = true;
		}catch(Exception e){
			System.out.println(e.getMessage());
			b = false;
		}
		return b;
	}
	
	protected void onPostExecute(Boolean result){
		super.onPostExecute(result);
		
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		if(result){
			delegate.synthetizationFinished(message, uid);
		}
		else{
			System.out.println("Synthesization error.");
			//the delegate hears of the failure as a synthesis with no message
			delegate.synthetizationFinished(null, uid);
		}		
	}
	
	protected void onCancelled() {
		if(delegateString.equals("com.Veldeno.tts.ApplicationManipulator") || delegateString.equals("com.Veldeno.tts.ConversationMode")){
		
		}else{
			progressDialog.dismiss();
		}
	}
}
