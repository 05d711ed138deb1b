package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class UMAUniqueID {
	private static IdStore extraStore;
	private static String cachedId;

	public static void setExtraStore(IdStore store) {
		extraStore = store;
	}

	/**
	 * Returns the app user's unique ID. <p> The UMA SDK persists the randomly-generated ID. If
	 * external storage is writable, the app's installations in the device will share the same ID.
	 */
	public static String getId(Context context) {
		return resolveId(context, false);
	}

	/**
	 * Returns the app user's unique ID. When external storage is not writable, instead of returning
	 * a temporary ID, this method throws a security exception.
	 *
	 * @see #getId(android.content.Context)
	 */
	public static String getSecureId(Context context) {
		return resolveId(context, true);
	}

	private static String resolveId(Context context, boolean secure) {
		String id = cachedId;
		return (id != null) ? id : loadOrCreateId(context, secure);
	}

	private static synchronized String loadOrCreateId(Context context, boolean secure) {
		String cached = cachedId;
		if (cached != null) { return cached; }
		PrefsStore prefsStore = new PrefsStore(context);
		List<IdStore> stores = new ArrayList<IdStore>();
		for (IdStore store : ExternalStore.values()) {
			stores.add(store);
		}
		if (extraStore != null) {
			stores.add(extraStore);
		}
		if (prefsStore.isExternalSync()) {
			stores.add(0, prefsStore);
		} else {
			stores.add(prefsStore);
		}
		String id = null;
		IdStore source = null;
		for (IdStore store : stores) {
			try {
				id = store.readId();
			} catch (Throwable ignored) {
				continue;
			}
			if (isValidId(id)) {
				source = store;
				break;
			}
		}
		if (source == null) {
			id = generateId();
		} else if (source instanceof ExternalStore || source == extraStore) {
			prefsStore.markExternalSync();
		}
		if (source != prefsStore) {
			try {
				prefsStore.writeId(id);
			} catch (Throwable t) {
				UMA.Logger.warn("UMAUniqueID", "Failed to write UMA ID to SharedPreference.", t);
			}
		}
		try {
			for (ExternalStore store : ExternalStore.values()) {
				if (source != store) {
					store.writeId(id);
				}
			}
			prefsStore.markExternalSync();
		} catch (Throwable ignored) {
		}
		try {
			if (extraStore != null && source != extraStore && prefsStore.isExternalSync()) {
				extraStore.writeId(id);
			}
		} catch (Throwable ignored) {
		}
		if (secure && !prefsStore.isExternalSync()) { throw new SecurityException(); }
		// Only an ID synced to external storage is cached; otherwise a temporary ID is returned.
		if (!prefsStore.isExternalSync()) {
			id = "TEMP-" + id;
		} else {
			cachedId = id;
		}
		return id;
	}

	/**
	 * Provides a 256-bit random ID.
	 */
	static String generateId() {
		return IdEncoder.encode(readRandomBytes());
	}

	static boolean isValidId(String id) {
		return (id != null) && (id.length() == 44) && idPattern.matcher(id).matches();
	}

	private final static Pattern idPattern = Pattern.compile("^[0-9a-zA-Z_\\-]+~{0,2}$");
	@SuppressWarnings("unused")
	private final static Pattern tempIdPattern = Pattern.compile("^TEMP-[0-9a-zA-Z_\\-]+~{0,2}$");

	private static class RandomHolder {
		private static final SecureRandom random = new SecureRandom();
	}

	private static byte[] readRandomBytes() {
		byte[] bytes = new byte[32];
		try {
			InputStream urandom = new FileInputStream("/dev/urandom");
			if (urandom.read(bytes) != 32) { throw new IOException("urandom did not emit enough bytes."); }
			urandom.close();
		} catch (Throwable e) {
			RandomHolder.random.nextBytes(bytes);
		}
		return bytes;
	}

	/** Deletes the current and previous ID files, clears the preferences and writes an empty ID to the extra store. */
	public static synchronized void clearId(Context context){
		File idFile = ExternalFiles.getFile(".uma-id");
		if(null != idFile){
			idFile.delete();
		}

		idFile = ExternalFiles.getFile(".uma-id2");
		if(null != idFile){
			idFile.delete();
		}

		PrefsStore prefsStore = new PrefsStore(context);
		prefsStore.clearPrefs();
		cachedId = null;

		try {
			if(null != extraStore) {extraStore.writeId("");}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/** Deletes the previous ID file once the current one holds a valid ID; the ID itself stays. */
	public static synchronized void removeOldIdFile(Context context) {
		getId(context);
		if (isValidId(ExternalStore.CURRENT.readId()) && ExternalStore.V1.mFile != null) {
			ExternalStore.V1.mFile.delete();
		}
	}

	/** Stores ID. */
	public interface IdStore {
		/** Reads the stored ID. */
		String readId();

		/** Writes the new ID. */
		void writeId(String id) throws Exception;
	}

	static class PrefsStore implements IdStore {
		private final Context context;

		PrefsStore(Context context) {
			this.context = context;
		}

		public String readId() {
			return prefs().getString("ID", "");
		}

		public void writeId(String id) {
			prefs().edit().putString("ID", id).apply();
		}

		public boolean isExternalSync() {
			return prefs().getBoolean("EXTERNAL_SYNC", false);
		}

		public void markExternalSync() {
			setFlag("EXTERNAL_SYNC");
		}

		private void setFlag(String key) {
			prefs().edit().putBoolean(key, true).apply();
		}

		SharedPreferences prefs() {
			return context.getSharedPreferences("UMA_ID", Context.MODE_PRIVATE);
		}

		void clearPrefs(){
			prefs().edit().clear().commit();
		}
	}

	enum ExternalStore implements IdStore {
		CURRENT(".uma-id2") {
			public void writeId(String id) throws IOException {
				writeFile(id);
			}
		},
		V1(".uma-id");
		final File mFile;

		ExternalStore(String name) {
			this(ExternalFiles.getFile(name));
		}

		ExternalStore(File file) {
			mFile = file;
		}

		public String readId() {
			try {
				if (mFile == null || !mFile.exists() || mFile.length() != 44) { return ""; }
				Reader r = new InputStreamReader(new FileInputStream(mFile), "US-ASCII");
				char[] chars = new char[44];
				r.read(chars);
				r.close();
				return new String(chars);
			} catch (Throwable t) {
				//noinspection ResultOfMethodCallIgnored
				mFile.delete();
				return "";
			}
		}

		final void writeFile(String id) throws IOException {
			if (mFile == null) {
				throw new IOException("mFile == null. (Could not access external storage.)");
			}
			if (id.equals(readId())) { return; }
			Writer w = new OutputStreamWriter(new FileOutputStream(mFile), "US-ASCII");
			try {
				w.write(id);
			} finally {
				w.close();
			}
		}

		public void writeId(String id) throws IOException {
			try {
				writeFile(id);
			} catch (Throwable t) {
				// Write failures are ignored.
			}
		}
	}
}
