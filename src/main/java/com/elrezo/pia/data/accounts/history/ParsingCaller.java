/*
 * Parses response text away from the caller's thread and delivers the outcome through a Handler.
 * success submits a job to the JobRunnerService that passes the text through
 * HTMLsProvider.decript, parses it as XML with the given SAX handler, and then posts either
 * failure with an error text or success with the handler's data to the wrapped caller. failure
 * goes straight to the wrapped caller without a job.
 */
package com.elrezo.pia.data.accounts.history;

import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ParsingCaller extends ServiceCaller{
	private static final String LOG_TAG = "ParsingCaller";
	private JobRunnerService _jobRunnerService;
	private Handler _handler;
	private ServiceCaller _caller;
	private AbstractSaxhandler _saxHandler;
	
	
	public ParsingCaller(
			JobRunnerService jobRunnerService,
			Handler handler, 
			AbstractSaxhandler saxHandler,
			ServiceCaller caller) {
		setJobRunnerService(jobRunnerService);
		setHandler(handler);
		setCaller(caller);
		setSaxHandler(saxHandler);
	}

	@Override
	public void success(final Object data) {
			
			// Runs on the job service; an exception from decript or parse becomes the error text,
			// so each job ends in one posted callback.
			Runnable job = new Runnable(){
				
				public void run() {
					ParseResult parseResult = null;
					String errorDescription;
					
					try {
						parseResult = parse(HTMLsProvider.decript((String)data));
						// A non-null error from parse is reported as failure, and its null data is
						// dropped.
						errorDescription = parseResult.getError();
						
					} catch (Exception e) {
						errorDescription = "Error parsing: " +  e.getMessage();
					}
					
					final String finalErrorDescription = errorDescription;
					final Object finalResultData = parseResult == null ? null : parseResult.getData();
					// Posting moves the callback onto the handler's looper thread, so a UI handler
					// lets the wrapped caller update views.
					getHandler().post(new Runnable()  {
						
						public void run() {
							if (finalErrorDescription != null){
								// failure receives the original undecoded data, not a parse
								// result.
								getCaller().failure(data, finalErrorDescription);
							}
							else{
								getCaller().success(finalResultData);
							}
								
							
						}
						
					});
				}
			};
			getJobRunnerService().handleForegroundJob(job);
		
	}
	
	

	/**
	 * Builds a new SAX parser on each call and returns the SAX handler's data; an exception during
	 * parsing gives null data and an error text prefixed with error10.
	 */
	private ParseResult parse(String data) {
		
		StringReader is = new StringReader(data);
		
		String errorDescription = null;
		Object result = null;
		
		try {
		  SAXParserFactory spf = SAXParserFactory.newInstance();
		  SAXParser sp = spf.newSAXParser();
		  XMLReader xr = sp.getXMLReader();
		  try {
			  // External general and parameter entities are switched off before parsing, so the
			  // parser does not resolve outside resources named in the text.
			  xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		  } catch (SAXException e) {
			  // parser does not support switching off external entities
		  }
		  xr.setContentHandler(getSaxHandler());
		  xr.parse(new InputSource(is));
		  // getData is read only after parse returns, when the handler has seen the whole
		  // document.
		  result = getSaxHandler().getData();
		} 
		
		
		
		catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			errorDescription = "error10: " +  e.getMessage();
		}
		
		finally{
			if (is != null){
				is.close();
			}
		}
		return (new ParseResult(result , errorDescription));
	}
	
	
	
	@Override
	public void failure(Object data, String description) {
		getCaller().failure(data, description);
	}

	private JobRunnerService getJobRunnerService() {
		return _jobRunnerService;
	}



	private void setJobRunnerService(JobRunnerService runnerService) {
		_jobRunnerService = runnerService;
	}



	private Handler getHandler() {
		return _handler;
	}



	private void setHandler(Handler handler) {
		this._handler = handler;
	}



	private ServiceCaller getCaller() {
		return _caller;
	}



	private void setCaller(ServiceCaller caller) {
		this._caller = caller;
	}

	private AbstractSaxhandler getSaxHandler() {
		return _saxHandler;
	}

	private void setSaxHandler(AbstractSaxhandler saxHandler) {
		_saxHandler = saxHandler;
	}
	
	
	/**
	 * Pairs the parsed data with an error text; a null error means the parse succeeded.
	 */
	class ParseResult{
		private Object _data;
		private String _error;
		ParseResult(Object data , String error){
			_data = data;
			_error = error;
		}
		public Object getData() {
			return _data;
		}
		public String getError() {
			return _error;
		}
		
		
	}
	
}
