package com.elrezo.android.network;

import org.apache.http.client.methods.HttpGet;

public class PageonceResource {

	private HttpGet _httpGet;

	public PageonceResource(HttpGet httpGet) {

		setHttpGet(httpGet);

	}

	@Override
	public boolean equals(Object that) {

		if (that == null) {

			return false;

		}

		if (!(that instanceof PageonceResource)) {

			return false;

		}

		PageonceResource thatResource = (PageonceResource) that;

		return this.getHttpGet().getURI()
				.equals(thatResource.getHttpGet().getURI());

	}

	@Override
	public int hashCode() {

		return this.getHttpGet().getURI().hashCode();

	}

	public HttpGet getHttpGet() {

		return _httpGet;

	}

	private void setHttpGet(HttpGet httpGet) {

		_httpGet = httpGet;

	}

}
