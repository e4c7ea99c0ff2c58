/*
 * Holds the display settings of one promotion: image, text, link, type and numeric layout values.
 * The numeric fields use NO_INFORMATION to mean not supplied, and in that case their getters
 * return a default instead. All fields are set through the constructor, and only the text can be
 * changed afterwards.
 */
package com.elrezo.android.data;

import android.graphics.Color;

public class Promotion {
	
	// consts
	public static final String TYPE_URL = "url";
	public static final String TYPE_BROWSER = "browser";
	public static final String TYPE_ADD_ACCOUNT = "add_account";
	
	/**
	 * Because -1 marks a missing value, a real setting of -1 cannot be stored; the getters turn it
	 * into their default.
	 */
	public static final int NO_INFORMATION = -1;
	
	
	// setters
	private void setImageCode(String imageCode){
		_imageCode = imageCode;
	}
	
	private void setImage(String image){
		_image = image;
	}
	
	/**
	 * The only public setter; the rest are private and run from the constructor.
	 */
	public void setText(String text){
		_text = text;
	}
	
	private void setHref(String href){
		_href = href;
	}
	
	private void setColor(int color){
		_color = color;
	}
	
	private void setBorderColor(int borderColor){
		_borderColor = borderColor;
	}
	
	private void setHeight(int height){
		_height = height;
	}
	
	private void setType(String type){
		_type = type;
	}
	
	private void setFieldsSpace(int fieldsSpace){
		_fieldsSpace = fieldsSpace;
	}
	
	private void setHorizontalPadding(int horizontalPadding){
		_horizontalPadding = horizontalPadding;
	}
	
	
	// getters
	public String getImageUrl(){
		return _image;
	}
	
	public String getImageCode(){
		return _imageCode;
	}
	
	public String getText(){
		return _text;
	}
	
	public String getHref(){
		return _href;
	}
	
	public String getType(){
		String type = _type;
		
		return type;
	}
	
	public int getColor(){
		int color = _color;
		
		if (_color == NO_INFORMATION){
			// Color.WHITE is 0xFFFFFFFF, which as an int is -1, so a missing color and opaque
			// white both come back as white.
			color = Color.WHITE;
		}
		
		return color;
	}
	
	public int getBorderColor(){
		int borderColor = _borderColor;
		if (borderColor == NO_INFORMATION){
			// An opaque white border is also -1, so it is returned as gray, the same as a missing
			// one.
			borderColor = Color.GRAY;
		}
		
		return borderColor;
	}
	
	public int getHeight(){
		int height = _height;
		if (height == NO_INFORMATION){
			// Defaults are height 40, field spacing 20 and horizontal padding 10, in whatever unit
			// the caller applies.
			height = 40;
		}
		
		return height;
	}
	
	public int getFieldsSpace(){
		int fieldSpace = _fieldsSpace;
		if (fieldSpace == NO_INFORMATION){
			fieldSpace = 20;
		}
		
		return fieldSpace;
	}
	
	public int getHorizontalPadding(){
		int horizontalPadding = _horizontalPadding;
		if (horizontalPadding == NO_INFORMATION){
			horizontalPadding = 10;
		}
		
		return horizontalPadding;
	}
	
	// data members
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
	
	/**
	 * Argument order matters: horizontalPadding comes before type, unlike in the field list above.
	 */
	public Promotion(String imageCode, String image, String text, String href, 
			int color, int borderColor, int height, int fieldsSpace, int horizontalPadding, String type){
		setImageCode(imageCode);
		setImage(image);
		setText(text);
		setHref(href);
		setColor(color);
		setBorderColor(borderColor);
		setHeight(height);
		setFieldsSpace(fieldsSpace);
		setHorizontalPadding(horizontalPadding);
		setType(type);
	}
}
