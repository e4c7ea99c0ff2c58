/*
 * Wraps another ServiceCaller and turns a raw XML success into a parsed list of BillMonthSummary.
 * success hands the parse to the JobRunnerService as a foreground job. The outcome is then posted
 * to the Handler, so the wrapped caller's success or failure runs on that handler's thread. An
 * incoming failure is forwarded directly, without the job or the handler.
 */
package com.elrezo.pia.data.payments.model;

import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BillsSummaryParserCaller extends ServiceCaller
{
	private static final String LOG_TAG = "BillsSummaryParserCaller";
	
	private ServiceCaller _caller;
	private Handler _handler;
	private JobRunnerService _jobRunnerService;	
	
	public BillsSummaryParserCaller(JobRunnerService jobRunnerService, Handler handler, ServiceCaller productCaller)
	{
		setJobRunnerService(jobRunnerService);
		setHandler(handler);
		setCaller(productCaller);
	}
	
	@Override
	public void success(final Object data) 
	{
		Runnable job = new Runnable()
		{
			@Override
			public void run() 
			{
				// Filled by parseBillsSummary; it is final so that the posted runnable can hand it
				// to the wrapped caller.
				final List<BillMonthSummary> billsSummary = new ArrayList<BillMonthSummary>();
				String errorDescription = null;
				try
				{
					// data must be a String. A ClassCastException, or anything else thrown here,
					// is caught below and becomes a failure description.
					errorDescription = parseBillsSummary((String)data, billsSummary);
				}
				catch(Exception e)
				{
					errorDescription  = "Error parsing: " + e.getMessage();
				}
				// Copied into a final local because the anonymous Runnable can only capture final
				// variables.
				final String finalErrorDescription = errorDescription;
				getHandler().post(new Runnable(){

					@Override
					public void run() 
					{
						// A null description means success. Otherwise failure receives the
						// original raw data, not the partly built list.
						if (finalErrorDescription != null)
							getCaller().failure(data, finalErrorDescription);
						else
							getCaller().success(billsSummary);
					}});
			}
		};
		getJobRunnerService().handleForegroundJob(job);
	}
	
	/**
	 * Returns null on success, or "error101: " plus the exception message. Results are appended to
	 * billsSummary only after the whole parse finishes, so after an error the list gets nothing
	 * from this parse.
	 */
	private String parseBillsSummary(String xml, List<BillMonthSummary> billsSummary)
	{
		StringReader reader = new StringReader(xml);
		String errorDescription = null;
		
		// Get a SAXParser from the SAXPArserFactory
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    
	    try
	    {
		    // A new factory, parser and SAX handler are created on every call, so no parsing state
		    // is shared between calls.
		    SAXParser sp = spf.newSAXParser();

	    	// Get the XMLReader of the SAXParser we created
	        XMLReader xr = sp.getXMLReader();
	        // Don't resolve external entities; ignored where the reader doesn't support it
	        try
	        {
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch (SAXException e)
	        {
	        	// Parsing still goes ahead when the features cannot be set; the failure is only
	        	// logged.
	        	ClientLog.e(LOG_TAG, "Could not disable external entities", e);
	        }
	        // Create a new ContentHandler and apply it to the XML-Reader
	        BillsSummarySaxHandler handler = new BillsSummarySaxHandler ();
	        xr.setContentHandler(handler);
	        
	        // Parse the xml-data from the given string
	        xr.parse(new InputSource(reader));
	        // Parsing has finished.
	        
	        billsSummary.addAll(handler.getBillsSummary());
	    }
	    catch(Exception e)
	    {
	    	errorDescription = "error101: " + e.getMessage();
	    	ClientLog.e(LOG_TAG, "Error!", e);
	    }
	    finally
	    {
	    	if (reader != null) reader.close();
	    }


		return errorDescription;
	}
	
	@Override
	public void failure(Object data, String description) 
	{
		// Not posted through the handler, so it runs on whichever thread delivered the failure.
		getCaller().failure(data, description);
	}

	private JobRunnerService getJobRunnerService() {
		return _jobRunnerService;
	}

	private void setJobRunnerService(JobRunnerService jobRunnerService) {
		this._jobRunnerService = jobRunnerService;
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
}
