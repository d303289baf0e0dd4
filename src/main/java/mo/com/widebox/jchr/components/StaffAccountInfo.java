/*
 * Loads and exposes the account details of the logged-in user for the shown company. beginRender
 * must run first, because every getter reads the staff it stores.
 */
package mo.com.widebox.jchr.components;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class StaffAccountInfo extends BaseComponent {
	@Inject
	private StaffService staffService;


	@Property
	private Staff staff;

	/**
	 * Builds a message key such as "UserStatus.ACTIVE" from the status value and looks it up in
	 * the component's messages.
	 */
	public String getUserStatus() {
		return getMessages().get("UserStatus." + staff.getStatus());
	}

	@BeginRender
	public void beginRender() {
		staff = staffService.findStaff(getCurrentUserId(), getCurrentShowCompanyId());
		// findStaff is expected to return an object rather than null, with a null id when no match
		// exists.
		if (staff.getId() == null) {
			throw new RuntimeException("staff not found.");
		}
	}

	public boolean isWoman() {
		return Gender.F.equals(staff.getGender());
	}
}
