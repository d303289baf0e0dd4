/*
 * A staff record returned by listStaff: id, staff number, three card number fields, name and photo
 * URL, written through setters only.
 */
package one.widebox.smartime.api.dtos.scanpoint;

public class StaffResponseDto {
	private Long id;
	private String staffNo;
	private String cardNo;
	private String cardNo2;
	private String cardNo3;
	private String name;
	private String photoUrl;

	public void setId(Long id) {
		this.id = id;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardNo2(String cardNo2) {
		this.cardNo2 = cardNo2;
	}

	public void setCardNo3(String cardNo3) {
		this.cardNo3 = cardNo3;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
