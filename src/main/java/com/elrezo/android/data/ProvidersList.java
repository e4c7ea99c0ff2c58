/*
 * An ArrayList of ProviderBean with no members of its own, giving that list a named type.
 */
package com.elrezo.android.data;

import java.util.ArrayList;

public class ProvidersList extends ArrayList<ProviderBean> {
}
