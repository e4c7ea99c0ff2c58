/*
 * Pulls values out of XML text by plain string searches rather than a parser. Each helper is
 * static and returns null when its input is null or the text it looks for is missing. Tags are
 * matched literally, so a start tag carrying attributes or extra whitespace is not found.
 */
package com.elrezo.android.data;

import com.elrezo.android.ClientLog;

import java.util.ArrayList;
import java.util.List;

public class PlainXmlParser {

	private static final String LOG_TAG = "PlainXmlParser";
	
	/**
	 * Takes the text between the first <name> and the next </name>, or the next "/>" if no closing
	 * tag follows. For "<a><b>x</b></a>" and name "b", start is 3 and end is 7; start then moves
	 * to 6 and the result is "x".
	 */
	public static String getElementValue(String xml, String elementName){
		String returnValue = null;
		if ((xml != null) && (elementName != null)){
			int start = -1;
			int end = -1;
			
			String startString = "<" + elementName + ">";
			start = xml.indexOf(startString);
			if (start != -1){
				end = xml.indexOf("</" + elementName + ">", start);
				if (end == -1) {
					end = xml.indexOf("/>", start);
				}
				if (end != -1){
					start += startString.length();
					returnValue = xml.substring(start, end);
				}
			}
		}
			
		return returnValue;
	}
	
	public static final List<String> getListOfElements(String xml, String listElementName, String elementName){
		ClientLog.d(LOG_TAG, "getListOfElements with listElementName " + listElementName + " elementName " + elementName);
		List<String> returnValue = null;

		if ((xml != null) && (elementName != null)){
			int start = -1;
			int end = -1;
			
			String startString = "<" + listElementName + ">";
			start = xml.indexOf(startString);
			if (start != -1){
				end = xml.indexOf("</" + listElementName + ">", start);
				if (end == -1) {
					end = xml.indexOf("/>", start);
				}
				if (end != -1){
					start += startString.length();
					returnValue = new ArrayList<String>();
					
					String startElementString = "<" + elementName + ">";
					int currentIndex = xml.indexOf(startElementString, start);
					// With no item start tag the index jumps to end, so the loop is skipped and an
					// empty list, not null, comes back.
					currentIndex = (currentIndex == -1) ? end : currentIndex + startElementString.length();
					System.out.println("start " + start + " end " + end);
					// Tracing "<l><e>1</e><e>2</e></l>" with list l and item e: end is 19. The
					// first item's text starts at 6 and reads "1", and the next starts at 14 and
					// reads "2". No further <e> is then found, so the loop breaks with ["1", "2"].
					while (currentIndex < end){
						System.out.println("currentIndex " + currentIndex);
						String listItem = new String();
						// Item text runs up to the next '<', so an item holding nested markup is
						// cut at its first child tag.
						while (xml.charAt(currentIndex) != '<'){
							listItem += xml.charAt(currentIndex);
							currentIndex++;
						}
						returnValue.add(listItem);
						String endOfSubElement = "/" + elementName + ">";
						// The scan stopped on the '<' of the closing tag; skipping the length of
						// "/e>" moves past that tag before searching for the next item. Items
						// found after end fail the loop test and are not added.
						currentIndex += endOfSubElement.length();
						currentIndex = xml.indexOf(startElementString, currentIndex);
						if (currentIndex > 0){
							currentIndex += startElementString.length();
						}
						else{
							break;
						}
					}
				}
			}
		}
			
		return returnValue;
	}
	
	/**
	 * Finds the first place where attrId is followed by '" value="' and returns the characters up
	 * to the next double quote. For example, name="speed" value="450" with attrId speed gives
	 * "450".
	 */
	public static String getAttrForNativeDevices(String xml, String attrId){
		String returnValue = null;
		if ((xml != null) && (attrId != null)){
			String startString = attrId + "\" value=\"";
			int start = xml.indexOf(startString);
			if (start != -1){
				start += startString.length();
				returnValue = new String();
				while (xml.charAt(start) != '"'){					
					returnValue += xml.charAt(start);
					start++;
				}
			}
		}
			
		return returnValue;
	}
	
	public static String[] getDataForNativeDevices(String xml){
		String[] flightInfo = null;
		
		String flightStatus = getAttrForNativeDevices(xml, "flightStatus");
		String positionAltitude = getAttrForNativeDevices(xml, "positionAltitude");
		String positionSpeed = getAttrForNativeDevices(xml, "positionSpeed");
		String flightStatusColor = getAttrForNativeDevices(xml, "flightStatusColor");
		
		if (flightStatus != null || positionAltitude != null ||
				positionSpeed != null || flightStatusColor != null){
			// The order is fixed: status, altitude, speed, status color. The array is built when
			// at least one of them is found, and any entry that was not found stays null.
			flightInfo = new String[]{flightStatus, 
					positionAltitude, 
					positionSpeed, 
					flightStatusColor};
		}
		else{
			ClientLog.d(LOG_TAG, "no flight information");
		}
						
		return flightInfo;
	}
}
