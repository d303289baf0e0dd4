/*
 * Subclasses Company and overrides twelve of its getters: codes, names, registration numbers,
 * address, email, quotas, cutoff date, creation year and account status. Each one returns the
 * parent's value unchanged, so reading through this class gives the same results as reading the
 * parent.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.enums.AccountStatus;

public class CompanyExample extends Company {
	private static final long serialVersionUID = 1L;

	@Override
	public String getCode() {
		return super.getCode();
	}

	@Override
	public String getChiName() {
		return super.getChiName();
	}

	@Override
	public String getRegistrationNo() {
		return super.getRegistrationNo();
	}

	@Override
	public String getBusinessTaxNo() {
		return super.getBusinessTaxNo();
	}

	@Override
	public String getEmployerNo() {
		return super.getEmployerNo();
	}

	@Override
	public String getAddr() {
		return super.getAddr();
	}

	@Override
	public String getEmail() {
		return super.getEmail();
	}

	/**
	 * The quota and date getters return boxed Integer, so callers that unbox the result must
	 * handle null.
	 */
	@Override
	public Integer getStaffQuota() {
		return super.getStaffQuota();
	}

	@Override
	public Integer getUserQuota() {
		return super.getUserQuota();
	}

	@Override
	public Integer getCutoffDate() {
		return super.getCutoffDate();
	}

	@Override
	public Integer getCreateYear() {
		return super.getCreateYear();
	}

	@Override
	public AccountStatus getStatus() {
		return super.getStatus();
	}
	
}
