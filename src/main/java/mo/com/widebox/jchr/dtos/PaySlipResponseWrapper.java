/*
 * Wraps an array of PaySlipResponseDto as one object. The setter stores the caller's array
 * reference as given.
 */
package mo.com.widebox.jchr.dtos;

public class PaySlipResponseWrapper {
    private PaySlipResponseDto[] dtos;

    public PaySlipResponseDto[] getDtos() {
        return dtos;
    }

    public void setDtos(PaySlipResponseDto[] dtos) {
        this.dtos = dtos;
    }

}
