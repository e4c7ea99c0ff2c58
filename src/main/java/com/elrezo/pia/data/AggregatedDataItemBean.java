/*
 * Holds one entry of an aggregated response: a path, its payload, a name and an error text. The
 * setters are private, so every value is fixed once the constructor runs.
 */
package com.elrezo.pia.data;

public class AggregatedDataItemBean {
	
	private String _url;
	private String _data;
	private String _name;
	private String _error;
	
	public AggregatedDataItemBean(String url, String data, String name, String error) {
		setUrl(url);
		setData(data);
		setName(name);
		setError(error);
	}

	public String getUrl() {
		return _url;
	}

	private void setUrl(String url) {
		_url = url;
	}

	public String getName() {
		return _name;
	}

	private void setName(String name) {
		_name = name;
	}

	public String getError() {
		return _error;
	}

	private void setError(String error) {
		_error = error;
	}

	public String getData() {
		return _data;
	}

	private void setData(String data) {
		_data = data;
	}

}
