/*
 * Keeps objects in memory under string keys, and can wrap a ServiceCaller so that each successful
 * response is stored under a given key before it is passed on. Failures are only forwarded, and
 * the wrapped caller may be null, in which case results are only cached.
 */
package com.elrezo.android.manager;

import com.elrezo.android.ServiceCaller;

import java.util.HashMap;
import java.util.Map;

public class ResourcesManager {

	private Map<String, Object> _dataMap;

	public ResourcesManager() {
		super();
		_dataMap = new HashMap<String, Object>();
	}

	public Object getResource(String key) {
		return _dataMap.get(key);
	}

	public void setResource(String key, Object value) {
		_dataMap.put(key, value);
	}

	public void clearResource(String key) {
		// Stores null instead of removing the entry, so the key stays in the map; getResource
		// returns null either way.
		setResource(key, null);
	}

	public void clearAll() {
		// Replaces the map with a new one rather than clearing the old one.
		this._dataMap = new HashMap<String, Object>();
	}

	public static ServiceCaller getCacheServiceCaller(final ServiceCaller originalCaller, final ResourcesManager resourcesManager, final String dataKey) {
		return new CacherCaller(originalCaller, resourcesManager, dataKey);
	}

	static class CacherCaller extends ServiceCaller {
		private ServiceCaller _originalCaller;
		private ResourcesManager _resourcesManager;
		private String _key;

		CacherCaller(ServiceCaller originalCaller, ResourcesManager resourcesManager, String key) {
			this._originalCaller = originalCaller;
			this._resourcesManager = resourcesManager;
			this._key = key;
		}
		@Override
		public void success(Object params) {
			_resourcesManager.setResource(_key, params);

			if (_originalCaller != null) {
				_originalCaller.success(params);
			}
		}

		@Override
		public void failure(Object params, String message) {
			if (_originalCaller != null) {
				_originalCaller.failure(params, message);
			}
		}

	}
}
