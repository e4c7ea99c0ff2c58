/*
 * Builds the list of Promotion objects from a promotions XML document. Opening a promotion element
 * resets a set of staging fields. Each closing child element stores its text there, and the
 * numeric ones are parsed as ints. Closing the promotion creates a Promotion from the staged
 * values and appends it. The list is replaced at each doStartDocument and returned by getData.
 */
package com.elrezo.android.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PromotionsSaxHandler extends AbstractSaxhandler
{

	private List<Promotion> _promotions;
	
	/**
	 * Staging values for the promotion being read; they mirror the Promotion constructor's
	 * arguments.
	 */
	private String _imageCode;
	private String _image;
	private String _text;
	private String _href;
	private int _color;
	private int _borderColor;
	private int _height;
	private int _fieldsSpace;
	private String _type;
	private int _horizontalPadding;
	
	private static final String ELEMENT_PROMOTION = "promotion";
	private static final String ELEMENT_IMAGE_CODE = "image_code";
	private static final String ELEMENT_IMAGE = "image";
	private static final String ELEMENT_TEXT = "text";
	private static final String ELEMENT_HREF = "href";
	private static final String ELEMENT_COLOR = "color";
	private static final String ELEMENT_BORDER_COLOR = "border_color";
	private static final String ELEMENT_HEIGHT = "height";
	private static final String ELEMENT_FIELDS_SPACE = "fields_space";
	private static final String ELEMENT_TYPE = "type";
	private static final String ELEMENT_HORIZONTAL_PADDING = "horizontal_padding";

	@Override
	public Object getData() {
		return getPromotions();
	}

	@Override
	public void doStartDocument() {
		setPromotions(new ArrayList<Promotion>());
	}

	@Override
	public void doStartElement(String namespaceURI, 
			String localName,
			String qName, 
			Attributes atts) {

		if (ELEMENT_PROMOTION.equals(localName)) {
			clearPromotionData();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		
	
		// Checked first, but since the element names all differ, only one branch below can match a
		// given call.
		if (ELEMENT_PROMOTION.equals(elementName)) {
			// time to create the promotion object
			Promotion promotion = new Promotion(_imageCode, _image, _text, _href, 
					_color, _borderColor, _height, _fieldsSpace, _horizontalPadding, _type);
			getPromotions().add(promotion);
		}

		if (ELEMENT_BORDER_COLOR.equals(elementName)) {
			// parseInt is not guarded here, so an empty or non-numeric value throws
			// NumberFormatException out of this method. A value like -16777216 gives opaque black,
			// and -1 is read as NO_INFORMATION.
			_borderColor = Integer.parseInt(value);
		}
		
		if (ELEMENT_COLOR.equals(elementName)) {
			_color = Integer.parseInt(value);
		}
		
		if (ELEMENT_FIELDS_SPACE.equals(elementName)) {
			_fieldsSpace = Integer.parseInt(value);
		}
		
		if (ELEMENT_HEIGHT.equals(elementName)) {
			_height = Integer.parseInt(value);
		}
		
		if (ELEMENT_HORIZONTAL_PADDING.equals(elementName)) {
			_horizontalPadding = Integer.parseInt(value);
		}
		
		if (ELEMENT_HREF.equals(elementName)) {
			_href = value;
		}

		if (ELEMENT_IMAGE.equals(elementName)) {
			_image = value;
		}
		
		if (ELEMENT_IMAGE_CODE.equals(elementName)) {
			_imageCode = value;
		}
		
		if (ELEMENT_TEXT.equals(elementName)) {
			_text = value;
		}
		
		if (ELEMENT_TYPE.equals(elementName)) {
			_type = value;
		}
	}
	
	private void clearPromotionData(){
		// When a promotion omits an element, numeric fields fall back to NO_INFORMATION so that
		// Promotion supplies its defaults, and text fields fall back to empty strings rather than
		// null.
		_borderColor = Promotion.NO_INFORMATION;
		_color = Promotion.NO_INFORMATION;
		_fieldsSpace = Promotion.NO_INFORMATION;
		_height = Promotion.NO_INFORMATION;
		_horizontalPadding = Promotion.NO_INFORMATION;
		_href = "";
		_image = "";
		_imageCode = "";
		_text = "";
		_type = "";
	}

	public List<Promotion> getPromotions() {
		return _promotions;
	}

	private void setPromotions(List<Promotion> promotions) {
		_promotions = promotions;
	}


}
