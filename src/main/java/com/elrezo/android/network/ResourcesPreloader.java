/*
 * Keeps an in-memory table of HTTP GET resources fetched in the background, each paired with a
 * status and the fetched HTML. preLoadResource adds a PENDING entry, then startLoading marks it
 * LOADING and hands a PreloadFetchJob to the activity's job runner. The job's callback stores the
 * HTML, marks the entry LOADED and writes it to a content provider; on a null result or a failure
 * it drops the entry instead. Other callers check isAlreadyLoading and then block in
 * getResourceResponse, polling the shared table until the entry is LOADED or gone.
 */
package com.elrezo.android.network;

import android.content.ContentValues;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class ResourcesPreloader {
	private static final String LOG_TAG = "ResourcesPreloader";

	/**
	 * The numbers do not follow lifecycle order: an entry goes PENDING (3), then LOADING (1), then
	 * LOADED (2), and values are only ever compared for equality.
	 */
	public static final int STATUS_LOADED = 2;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_PENDING = 3;

	/**
	 * Lookups rely on PageonceResource equals/hashCode. A missing key means the resource was never
	 * requested or was dropped after a failure. Hashtable synchronizes each call, so the polling
	 * reader and the fetch callback can touch it from different threads.
	 */
	private Hashtable<PageonceResource, ResourceContext> _resourcesLoadingTable;
	/**
	 * Handler() binds to the looper of the thread that builds the preloader, so that thread must
	 * have one; every PreloadFetchJob gets this handler.
	 */
	private final Handler  _handler = new Handler();

	public ResourcesPreloader() {
		ClientLog.d(LOG_TAG, "new ResourcesPreloader called");
		setResourcesLoadingTable(new Hashtable<PageonceResource, ResourceContext>());
	}

	public void preLoadResource(final AbstractActivity context, final PageonceResource resource) {
		ClientLog.d(LOG_TAG, "preLoadResource started " + resource.getHttpGet().getRequestLine() +
					" from context " + context);

		// Any entry counts, even PENDING or LOADING, so a second request for a resource already in
		// flight starts no duplicate fetch.
		if (!isPreloaded(resource)) {
			ClientLog.d(LOG_TAG, "!isPreloaded(resource) " + resource.getHttpGet().getRequestLine());
			// The entry must exist before startLoading, which reads it back and dereferences it
			// without a null check.
			getResourcesLoadingTable().put(resource, new ResourceContext(STATUS_PENDING, null));
			startLoading(context, resource);
		} else {
			ClientLog.d(LOG_TAG, "Resource " + resource.getHttpGet().getRequestLine() + " is preloaded");
		}
	}

	public void removeLoadedResource(final PageonceResource resource) {
		ClientLog.d(LOG_TAG, "removeLoadedResource " + resource.getHttpGet().getRequestLine());
		getResourcesLoadingTable().remove(resource);

		ClientLog.d(LOG_TAG, "number of resources in table: " + getResourcesLoadingTable().size());
	}

	public void removeAllResources() {
		ClientLog.d(LOG_TAG, "remove all resources called");
		setResourcesLoadingTable(new Hashtable<PageonceResource, ResourceContext>());
	}

	/**
	 * The entry is removed first because preLoadResource skips any key already in the table.
	 */
	public void reloadResource(final AbstractActivity context, final PageonceResource resource) {
		removeLoadedResource(resource);
		preLoadResource(context, resource);
	}

	private boolean isPreloaded(final PageonceResource resource) {
		final boolean isPreLoaded = getResourcesLoadingTable().containsKey(resource);
		return isPreLoaded;
	}

	/**
	 * Unlike isPreloaded, a PENDING entry gives false here. Since startLoading sets LOADING right
	 * after the put, PENDING is seen only briefly.
	 */
	public boolean isAlreadyLoading(PageonceResource resource) {
		ResourceContext resourceContext = getResourcesLoadingTable().get(resource);

		if (resourceContext == null) {
			return false;
		}

		return resourceContext.getStatus() == STATUS_LOADED || resourceContext.getStatus() == STATUS_LOADING;
	}

	/**
	 * Blocks the calling thread, rechecking every 200 ms. For example, if the load finishes at 450
	 * ms, the loop sleeps three times and returns at about 600 ms. It returns null if the entry is
	 * absent or is removed while waiting, as happens on failure.
	 */
	public String getResourceResponse(PageonceResource resource) {
		ResourceContext resourceContext = getResourcesLoadingTable().get(resource);

		while (resourceContext != null && resourceContext.getStatus() != STATUS_LOADED) {
			sleep(200);

			resourceContext = getResourcesLoadingTable().get(resource);
		}

		return resourceContext != null ? resourceContext.getHtml() : null;
	}

	private void sleep(long sleepTimeMilli) {
		try {
			TimeUnit.MILLISECONDS.sleep(sleepTimeMilli);
		} catch (InterruptedException ie) { }
	}

	private void startLoading(final AbstractActivity context, final PageonceResource resource) {
		ClientLog.d(LOG_TAG, "startLoading " + resource.getHttpGet().getURI() + " from context " + context);
		final ResourceContext resourceContext = getResourcesLoadingTable().get(resource);

		resourceContext.setStatus(STATUS_LOADING);

		// The callbacks work on the captured ResourceContext rather than looking the resource up
		// again.
		ServiceCaller<String> serviceCaller = new ServiceCaller<String>() {
			public void success(String html) {
				if (html != null) {
					ClientLog.d(LOG_TAG, "for resource " + resource.getHttpGet().getRequestLine());
					// The HTML is set before the status, so a poller that sees LOADED (both fields
					// are volatile) also sees the HTML.
					resourceContext.setHtml(html);

					resourceContext.setStatus(STATUS_LOADED);

					// The database write happens after LOADED is set, so waiting callers are not
					// held up by the insert.
					saveToDb(context, resource, html);
					ClientLog.d(LOG_TAG, "resource (" + resource.getHttpGet().getRequestLine()
							+ ") is preloaded");
				} else {
					// A null body is treated like a failure; removing the entry ends any
					// getResourceResponse wait with null.
					removeLoadedResource(resource);
				}
			}

			public void failure(String text, String description) {
				removeLoadedResource(resource);
			}
		};

		PreloadFetchJob fetchJob = new PreloadFetchJob(_handler, context, resource.getHttpGet(), serviceCaller);
		context.getJobRunnerService().handleBackgroundJob(fetchJob);
	}

	private void saveToDb(AbstractActivity context, PageonceResource resource, String html) {
		final String url = resource.getHttpGet().getURI().toString();

		if (!isInvalid(html)) {
			final ContentValues values = new ContentValues();
			// Rows are keyed by the encoded request URI.
			values.put("html_name", HTMLsProvider.encodeUrl(url));
			values.put("html_data", html);
			context.getContentResolver().insert(HTMLsProvider.CONTENT_HTML, values);
		} else {
			ClientLog.d(LOG_TAG, "html is not valid - " + html);
		}
	}

	/**
	 * A page containing this phrase stays LOADED in memory but is not persisted.
	 */
	private boolean isInvalid(String html) {
		return html.indexOf("logged you out") > 0;
	}

	private Hashtable<PageonceResource, ResourceContext> getResourcesLoadingTable() {
		return _resourcesLoadingTable;
	}

	private void setResourcesLoadingTable(Hashtable<PageonceResource, ResourceContext> resourcesLoadingTable) {
		_resourcesLoadingTable = resourcesLoadingTable;
	}
	
	static class ResourceContext {
		/**
		 * These are volatile so that writes made by the fetch callback are visible to the thread
		 * polling in getResourceResponse.
		 */
		private volatile int _status;
		private volatile String _html;
		
		ResourceContext(int status, String html) {
			setStatus(status);
			setHtml(html);
		}

		public int getStatus() {
			return _status;
		}

		public void setStatus(int status) {
			this._status = status;
		}

		public String getHtml() {
			return _html;
		}

		public void setHtml(String html) {
			this._html = html;
		}
	}
}
