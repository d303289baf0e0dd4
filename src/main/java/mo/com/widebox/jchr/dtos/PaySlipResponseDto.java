/*
 * Title and url pair fixed at construction.
 */
package mo.com.widebox.jchr.dtos;

public class PaySlipResponseDto {

	private String title;
	private String url;

	public PaySlipResponseDto(String title, String url) {
		this.title = title;
		this.url = url;
	}

}
