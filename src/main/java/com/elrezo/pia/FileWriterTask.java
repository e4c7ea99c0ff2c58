/*
 * Writes lists to a file in the app's private storage on a background thread, replacing any
 * earlier content with each list's toString text wrapped in '#' marks.
 */
package com.elrezo.pia;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;

import java.io.FileOutputStream;
import java.util.List;

public class FileWriterTask extends AsyncTask<List<?>, Void, Void> {
	private static final String LOG_TAG = "FileWriterTask";
	String _fileName;
	Activity _context;
	public FileWriterTask(Activity context, String fileName){
		_context = context;
		_fileName = fileName;
	}
	@Override
	protected Void doInBackground(List<?>... beans) {

	    try {
	 
			ClientLog.d(LOG_TAG, "going to write to " + _fileName);

			FileOutputStream fileOutput = _context.openFileOutput(_fileName,Context.MODE_PRIVATE);

			for (List bean : beans) {
				// Lists are joined with nothing but the '#' marks, so a list that prints as [a, b]
				// is stored as #[a, b]#.
				String toSave = "#" + bean.toString() + "#";
			    // getBytes uses the platform default charset, the one FileReaderTask reads with.
			    byte[] buf = toSave.getBytes();
			    for(int i=0; i<buf.length; i++){
			    	fileOutput.write(buf[i]);
			      }
			    
			}
		    fileOutput.close();

	    
	    } catch (Exception e) {
	    	// Errors are logged and the task still finishes with no result.
	    	ClientLog.e(LOG_TAG,"Error!",e);
	      e.printStackTrace();
	    }
	    return null;
	}


}
