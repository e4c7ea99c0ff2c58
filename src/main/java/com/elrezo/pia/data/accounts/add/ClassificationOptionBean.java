/*
 * Holds one selectable answer: a display name and the value sent back as the answer, both fixed at
 * construction; toString returns the name so adapters display it.
 */
package com.elrezo.pia.data.accounts.add;

public class ClassificationOptionBean {

	private String _name;
	private String _value;
	
	public ClassificationOptionBean (String name, String value) {
		setName (name);
		setValue (value);
	}
	
	public String toString () {
		return getName ();
	}

	public String getName() {
		return _name;
	}

	private void setName(String name) {
		this._name = name;
	}

	public String getValue() {
		return _value;
	}

	private void setValue(String value) {
		this._value = value;
	}
}
