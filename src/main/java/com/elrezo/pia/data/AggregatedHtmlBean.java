package com.elrezo.pia.data;

// One account's details page out of the all-accounts HTML document
public class AggregatedHtmlBean {
	private String _html;
	private String _accountId;

	public AggregatedHtmlBean(String html, String accountId) {
		_html = html;
		_accountId = accountId;
	}

	public String getHtml() {
		return _html;
	}

	public String getAccountId() {
		return _accountId;
	}
}
