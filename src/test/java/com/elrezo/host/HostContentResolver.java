package com.elrezo.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.List;
import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * Calls content observers the way Android's content service does: a change to a URI also reaches
 * the observers registered on the URIs below it, whether or not they asked for descendants.
 * Robolectric's resolver calls only those on the URI itself and, if they asked, those above it.
 */
@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		String below = (uri.getPath() == null ? "" : uri.getPath()) + "/";
		List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
		for (Object entry : entries) {
			Uri registered = ReflectionHelpers.getField(entry, "uri");
			ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
			if (registeredObserver != observer && Objects.equals(registered.getScheme(), uri.getScheme())
					&& Objects.equals(registered.getAuthority(), uri.getAuthority())
					&& registered.getPath() != null && registered.getPath().startsWith(below)) {
				registeredObserver.dispatchChange(false, uri);
			}
		}
	}
}
