/*
 * Checks a user's credentials against an XML-RPC service in the background. The password is sent
 * as Base64 and the Base64 reply is decoded to UTF-8. A non-empty reply counts as acceptance and
 * is split on commas into serverResponse. onPostExecute passes the result, the caller-set
 * checkUser flag and serverResponse to delegate, which must be set before execute.
 */
package com.Veldeno.tts;

import android.os.AsyncTask;
import android.util.Base64;

import org.xmlrpc.android.XMLRPCClient;

class Login extends AsyncTask<String, Void, Boolean>{

     final String url = "http://tts-auth.example/xmlrpc.php"; 
	 final String service="tts_services_authentication.user";
	 String[] serverResponse;
	 public LoginResponse delegate=null;
	 public boolean checkUser = false;
	 String message = null;

     @Override 
     protected void onPreExecute() {}

     /**
      * Expects arg[0] as the user and arg[1] as the password.
      */
     @Override
     protected Boolean doInBackground(String... arg) {      	 

          boolean accepted;
          String user = arg[0];
          String pass = arg[1];
          
          try {
        	  XMLRPCClient client = new XMLRPCClient(url); 

              // The password bytes are encoded with Base64.DEFAULT, and the reply is treated as a
              // Base64 string.
              message =(String) client.call(service,user, Base64.encode(pass.getBytes(), Base64.DEFAULT)); 
              
              byte[] out=Base64.decode(message, Base64.DEFAULT);
              
              message=new String(out, "UTF-8");
             
              if (!message.equals("")){
                  // Splits on commas and trims surrounding whitespace, so "a , b,c" becomes ["a",
                  // "b", "c"].
                  serverResponse= message.split("\\s*,\\s*");               
                  accepted=true;
              }
              else{                
                  accepted=false;
              } 
              
          } 
          catch (Exception e) { 
              // Any network or decoding failure yields false and leaves serverResponse unset by
              // this call.
              System.out.println("Excepción: "+e); 
              accepted = false; 
          }
          
          return accepted;     
     }     

     @Override 
     protected void onPostExecute(Boolean result) {
          delegate.loginFinished(result, this.checkUser, this.serverResponse);
     }


}
