/*
 * Column names and fixed cursor indexes for the xmls cache table, where _id is at index 0, url at
 * 1 and xml at 2.
 */
package com.elrezo.pia.provider;

import android.provider.BaseColumns;

public class PIAXMLTableColumns implements BaseColumns
{
    
    public static final String ELEMENT_URL = "url";
    public static final int COLUMN_URL_INDEX = 1;
    

    public static final String ELEMENT_XML = "xml";
    public static final int COLUMN_XML_INDEX = 2;
    

    public static final String DEFAULT_SORT_ORDER = "modified DESC";
}
