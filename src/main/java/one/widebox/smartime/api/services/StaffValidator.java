/*
 * Staff lookups used by the executors: validate checks a company and staff id pair, and
 * findStaffProfile resolves a token, where null means no match.
 */
package one.widebox.smartime.api.services;

import one.widebox.smartime.api.dtos.StaffProfile;

public interface StaffValidator {
	boolean validate(Long companyId, Long staffId);

	StaffProfile findStaffProfile(String token);

	StaffProfile login(Long companyId, String account, String password);

	String updateBase32Secret(Long staffId);
}
