package com.renvivel.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fields map to JSON keys of the same name. lastModified is stored as epoch milliseconds.
 */
public class Cache extends Model {
	public String id;
	public String type;
	public String data;
	public Date lastModified;

	public static class CacheList extends Model {
		public ArrayList<String> idList;
		public long totalSize;
	}

	/** A response that can be kept in the cache: its cache id and the entry it is stored as. */
	public interface Cacheable {
		String getCacheId();

		Cache toCache();
	}
}
