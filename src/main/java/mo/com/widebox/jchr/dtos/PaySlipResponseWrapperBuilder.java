/*
 * A fluent builder: setDtos returns the builder so calls can be chained. Each create call makes a
 * new wrapper holding the same array reference, and without setDtos that array is null.
 */
package mo.com.widebox.jchr.dtos;

public class PaySlipResponseWrapperBuilder {

	public PaySlipResponseWrapperBuilder() {
	}

	private PaySlipResponseDto[] dtos;


	public PaySlipResponseWrapper create() {
		PaySlipResponseWrapper wrapper = new PaySlipResponseWrapper();
		wrapper.setDtos(dtos);
		return wrapper;
	}

	public PaySlipResponseWrapperBuilder setDtos(PaySlipResponseDto[] dtos) {
		this.dtos = dtos;
		return this;
	}

}
