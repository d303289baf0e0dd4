/*
 * Keeps a static, process-wide map from session id to upload progress. Each individual map call is
 * synchronized.
 */
package mo.com.widebox.jchr.dtos;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UploadProgressCache {
	private static final Map<String, UploadProgress> map = Collections.synchronizedMap(new HashMap<String, UploadProgress>());

	/**
	 * A new record replaces any earlier entry for the same session id. The returned instance is
	 * the one stored, so the caller's later updates are seen by getUploadProgress.
	 */
	public static UploadProgress createUploadProgress(String sessionId) {
		UploadProgress uploadProgress = new UploadProgress();
		uploadProgress.setUploading(true);
		map.put(sessionId, uploadProgress);
		return uploadProgress;
	}

	/**
	 * Returns null when the session id has no entry.
	 */
	public static UploadProgress getUploadProgress(String sessionId) {
		return map.containsKey(sessionId) ? map.get(sessionId) : null;
	}

	public static void removeUploadProgress(String sessionId) {
		map.remove(sessionId);
	}
}
