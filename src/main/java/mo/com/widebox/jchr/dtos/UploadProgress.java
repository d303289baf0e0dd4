/*
 * A mutable status record for one upload: a busy flag, status text and an alert key. Fields start
 * as false and null; UploadProgressCache sets uploading to true when it creates one.
 */
package mo.com.widebox.jchr.dtos;

import java.io.Serializable;

public class UploadProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean uploading;
	private String text;
	private String alertKey;

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAlertKey() {
		return alertKey;
	}

	public void setAlertKey(String alertKey) {
		this.alertKey = alertKey;
	}
}
