/*
 * Wraps another ServiceCaller so that a successful response is parsed off the calling thread
 * before it is passed on. success hands a job to JobRunnerService; the job parses the XML string
 * into feed groups and posts the result through the Android Handler. As a result, the wrapped
 * caller's success or failure runs on that handler's thread. Parse errors arrive as failure calls
 * with a description, while failure itself passes straight through on the current thread.
 */
package com.elrezo.android.data;

import android.os.Handler;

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

public class FeedsParserCaller extends ServiceCaller
{
	private Handler _handler;
	private ServiceCaller _caller;
	private JobRunnerService _jobRunnerService;

	public FeedsParserCaller(JobRunnerService jobRunnerService, Handler handler, ServiceCaller caller)
	{
		setJobRunnerService(jobRunnerService);
		setHandler(handler);
		setCaller(caller);
	}
	
	@Override
	public void success(final Object data)
	{
		Runnable job = new Runnable()
		{
			@Override
			public void run()
			{
				// parseFeeds fills this list, and it is handed on only when no error text comes
				// back. It is final so the posted Runnable can capture it.
				final List<FeedGroup> feedsGroups = new ArrayList<FeedGroup>();

				String errorDescription = null;
				
				try
				{
					// The cast expects the service to deliver a String. Any other type throws
					// ClassCastException, which the catch below reports as "Error parsing: " plus
					// the message.
					errorDescription = parseFeeds((String) data, feedsGroups);
				}
				catch (Exception e)
				{
					errorDescription  = "Error parsing: "+e.getMessage();
				}
				
				// A final copy is made because the anonymous Runnable can capture only final
				// locals.
				final String finalErrorDescription = errorDescription;
				getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						if (finalErrorDescription!=null)
						{
							getCaller().failure(data, finalErrorDescription);
						}
						else
						{
							getCaller().success(feedsGroups);
						}
					}
				});
			}
		};
		getJobRunnerService().handleForegroundJob(job);
	}

	/**
	 * Returns null on success and an error string otherwise. Groups are added to the list only
	 * after the whole document parses, so a failed parse leaves the list unchanged.
	 */
	private String parseFeeds(String xml, List<FeedGroup> feedGroups)
	{
		StringReader is = new StringReader(xml);
		String errorDescription = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try
		{
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try
			{
				// These features tell the parser not to load external entities named in the
				// document. If the parser rejects the first feature, the second is not attempted
				// and parsing goes on with the parser's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// parser does not support these features; parse as before
			}

			FeedsGroupsSaxHandler saxHandler = new FeedsGroupsSaxHandler();
			xr.setContentHandler(saxHandler);
			xr.parse(new InputSource(is));
			feedGroups.addAll(saxHandler.getFeedGroups());

		}
		catch (Exception e)
		{
			// Any failure while creating the parser or parsing is reported with this prefix, as
			// "error201: " followed by the exception message.
			errorDescription = "error201: " + e.getMessage();
		}
		finally
		{
			if (is!=null)
			{
				is.close();
			}
		}
		
		return errorDescription;
	}

	@Override
	public void failure(Object data, String description)
	{
		getCaller().failure(data, description);

	}

	private JobRunnerService getJobRunnerService()
	{
		return _jobRunnerService;
	}

	private void setJobRunnerService(JobRunnerService jobRunnerService)
	{
		this._jobRunnerService = jobRunnerService;
	}

	private Handler getHandler()
	{
		return _handler;
	}

	private void setHandler(Handler handler)
	{
		this._handler = handler;
	}

	private ServiceCaller getCaller()
	{
		return _caller;
	}

	private void setCaller(ServiceCaller caller)
	{
		this._caller = caller;
	}

}
