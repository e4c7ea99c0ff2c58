/*
 * Reads a whole file from the app's private storage on a background thread and hands its text to a
 * ServiceCaller on the UI thread.
 */
package com.elrezo.pia;

import android.app.Activity;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;

import java.io.InputStreamReader;

public class FileReaderTask extends AsyncTask<String, Void, String> {
	private static final String LOG_TAG = "FileReaderTask";
	ServiceCaller _caller;
	private Activity _context;

    public FileReaderTask(Activity context, ServiceCaller caller){
    	_context = context;
    	_caller = caller;
    }

	
	@Override
	protected String doInBackground(String... params) {
		StringBuffer strContent = new StringBuffer("");
 
		 try {
  		  // Read with the platform's default charset, the one FileWriterTask writes with.
  		  InputStreamReader fin = new InputStreamReader(_context.openFileInput(params[0]));
	   	  int ch;
		  // Characters are read one at a time until end of stream; only the first parameter, the
		  // file name, is used.
		  while( (ch = fin.read()) != -1){
		     strContent.append((char)ch);
		    }
		  fin.close();
		} catch (Exception e) {
			ClientLog.w(LOG_TAG,"Error!",e);
		}
		// On any error, such as a missing file, whatever was read so far is returned, possibly an
		// empty string, and the caller still gets success rather than failure.
		return (strContent.toString());
	}

	@Override
	protected void onPostExecute(String strContent) {
		ClientLog.d(LOG_TAG, "onPostExecute with " + strContent);
		_caller.success(strContent);

	}
}
