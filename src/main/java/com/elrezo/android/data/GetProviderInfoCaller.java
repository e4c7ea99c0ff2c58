/*
 * Turns a provider-info XML string into a ProviderCredentialsBean and passes it to the wrapped
 * caller on the same thread that called success. Each value is pulled out by element name through
 * PlainXmlParser. The provider ID comes from the constructor, not from the XML. Any exception is
 * logged and turned into a failure call, and failure itself passes straight through.
 */
package com.elrezo.android.data;

import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;

public class GetProviderInfoCaller extends ServiceCaller
{

	private Handler _handler;
	private ServiceCaller _caller;
	private int _providerID;

	public GetProviderInfoCaller(Handler handler, int providerID, ServiceCaller caller)
	{
		setHandler(handler);
		setCaller(caller);
		setProviderID(providerID);
	}
	
	@Override
	public void success(final Object data)
	{
		
		try
		{
			String str = (String)data;
			String name = PlainXmlParser.getElementValue(str, "name");
			String groupName = PlainXmlParser.getElementValue(str, "group-name");
			String usernameLabel = PlainXmlParser.getElementValue(str, "username");
			String passwordLabel = PlainXmlParser.getElementValue(str, "password");
			String custom1Label = PlainXmlParser.getElementValue(str, "custom1");
			String custom2Label = PlainXmlParser.getElementValue(str, "custom2");
			String postAddConfiguration = PlainXmlParser.getElementValue(str, "post-add-configuration");
			PlainXmlParser.getElementValue(str, "error-level");
	        PlainXmlParser.getElementValue(str, "status-text");
			boolean isPostAddConfiguration = false;
			// Only the exact string "true" enables post-add configuration. Null, "TRUE" or any
			// other text leaves it false.
			if ("true".equals(postAddConfiguration))
			{
				isPostAddConfiguration = true;
			}
			final     ProviderCredentialsBean providerBean = new ProviderCredentialsBean(name, groupName, getProviderID(), usernameLabel, passwordLabel, custom1Label, custom2Label, isPostAddConfiguration);
			getCaller().success(providerBean);
		}
		catch (Exception e)
		{
			// The exception message is added to the description, as "Error parsing information: "
			// plus the message. The wrapped caller's own success call sits inside the try, so an
			// exception it throws also leads here and produces a failure call.
			ClientLog.e("GetProviderInfoCaller", "Error in "+data, e);
			getCaller().failure(data, "Error parsing information: "+e.getMessage());
		}
	}

	@Override
	public void failure(Object data, String description)
	{
		getCaller().failure(data, description);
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

	private int getProviderID()
	{
		return _providerID;
	}

	private void setProviderID(int providerID)
	{
		this._providerID = providerID;
	}

}
