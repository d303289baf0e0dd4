/*
 * An attachment of a leave, given by its file id, file name and file path, written through setters
 * only.
 */
package one.widebox.smartime.api.dtos;

public class LeaveFileResponseDto {
	private Long leaveFileId;
	private String fileName;
	private String filePath;

	public void setLeaveFileId(Long leaveFileId) {
		this.leaveFileId = leaveFileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
