/*
 * Extends a provider with the labels and options of its login form: a group name, username and
 * password labels, two extra input labels and a post-add flag. All three logo values go to the
 * parent as null. The logo id and default logo id therefore stay null, and the logo URL is the one
 * the parent builds when none is given.
 */
package com.elrezo.android.data;

// A simple bean containing information about a provider's login options
public class ProviderCredentialsBean extends ProviderBean {
	private String _groupName;
	private String _usernameLabel;
	private String _passwordLabel;
	private String _input1Label;
	private String _input2Label;
	private boolean _postAddAction;
	
	public ProviderCredentialsBean(String name, String groupName, 
			int id, String usernameLabel, String passwordLabel, 
			String input1Label, String input2Label, boolean postAddAction) {
		super(name, id, null, null, null);
		setGroupName(groupName);
		setUsernameLabel(usernameLabel);
		setPasswordLabel(passwordLabel);
		setInput1Label(input1Label);
		setInput2Label(input2Label);
		setPostAddAction(postAddAction);
	}

	public String getGroupName() {
		return _groupName;
	}

	private void setGroupName(String groupName) {
		_groupName = groupName;
	}

	public String getUsernameLabel() {
		return _usernameLabel;
	}

	private void setUsernameLabel(String usernameLabel) {
		_usernameLabel = usernameLabel;
	}

	public String getPasswordLabel() {
		return _passwordLabel;
	}

	private void setPasswordLabel(String passwordLabel) {
		_passwordLabel = passwordLabel;
	}

	public String getInput1Label() {
		return _input1Label;
	}

	private void setInput1Label(String input1Label) {
		_input1Label = input1Label;
	}

	public String getInput2Label() {
		return _input2Label;
	}

	private void setInput2Label(String input2Label) {
		_input2Label = input2Label;
	}

	public boolean isPostAddAction() {
		return _postAddAction;
	}

	private void setPostAddAction(boolean postAddAction) {
		_postAddAction = postAddAction;
	}
}
