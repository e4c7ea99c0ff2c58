/*
 * Holds a provider's name, id and logo references, normalizing them as they are stored. The logo
 * id loses every ".png", and the default logo id also loses its category folder prefix. A missing
 * logo URL is built from the already normalized logo id.
 */
package com.elrezo.android.data;

// A simple bean describing a provider and its logo
public class ProviderBean {
	private String _name;
	private int _id;
	private String _logoID;
	private String _defaultLogoID;
	private String _logoUrl;
	
	public ProviderBean(String name, int id, String logoID, 
			String defaultLogoID, String logoUrl) {
		// setLogoUrl reads getLogoID, so setLogoID must run before it.
		setName(name);
		setId(id);
		setLogoID(logoID);
		setDefaultLogoID(defaultLogoID);
		setLogoUrl(logoUrl);
	}

	public String getName() {
		return _name;
	}

	private void setName(String name) {
		this._name = name;
	}

	public int getId() {
		return _id;
	}

	private void setId(int id) {
		this._id = id;
	}
	
	public String getLogoID() {
		return _logoID;
	}
	
	private void setLogoID(String logoID) {
		// replace removes every ".png", so "logo.png" becomes "logo"; null stays null.
		_logoID = (logoID != null)?
				logoID.replace(".png", ""):
				logoID;
	}
	
	public String getDefaultLogoID() {
		return _defaultLogoID;
	}

	private void setDefaultLogoID(String defaultLogoID) {
		_defaultLogoID = (defaultLogoID != null)?
			defaultLogoID.replace("resources/images/categories/", "").
				replace(".png", ""):
			defaultLogoID;
	}

	public String getLogoUrl() {
		return _logoUrl;
	}

	private void setLogoUrl(String logoUrl) {
		// Only a null URL is replaced; an empty one is kept. The built URL ends in the normalized
		// logo id plus ".png", adding back the suffix that setLogoID removed.
		_logoUrl = (logoUrl == null)?
				"https://www.app-host.example/images/all_images/1png_24/logos/" +
				getLogoID() + ".png":
				logoUrl;
	}
}
