/*
 * Subclasses Staff and overrides 32 of its getters: identity numbers, Chinese and English names,
 * contact details, address parts, dates, classification enums and several YesOrNo flags. Each
 * override returns the parent's value unchanged, so reading through this class gives the same
 * results as reading the parent.
 */
package mo.com.widebox.jchr.entities.examples;

import java.util.Date;

import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.AddrArea;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.enums.MaritalStatus;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

public class StaffExample extends Staff {
	private static final long serialVersionUID = 1L;

	@Override
	public String getStaffNo() {
		return super.getStaffNo();
	}

	@Override
	public String getCardNo() {
		return super.getCardNo();
	}

	@Override
	public String getChiLastName() {
		return super.getChiLastName();
	}

	@Override
	public String getChiFirstName() {
		return super.getChiFirstName();
	}

	@Override
	public Gender getGender() {
		return super.getGender();
	}

	@Override
	public YesOrNo getLocal() {
		return super.getLocal();
	}

	/**
	 * Two status getters coexist. This one returns an AccountStatus; getStaffStatus below returns
	 * a separate StaffStatus. Don't confuse them when editing.
	 */
	@Override
	public AccountStatus getStatus() {
		return super.getStatus();
	}

	@Override
	public StaffStatus getStaffStatus() {
		return super.getStaffStatus();
	}

	@Override
	public String getEmail() {
		return super.getEmail();
	}

	@Override
	public StaffCategory getCategory() {
		return super.getCategory();
	}

	@Override
	public String getIdNo() {
		return super.getIdNo();
	}

	@Override
	public StaffType getType() {
		return super.getType();
	}

	/**
	 * The address is held as separate parts: area, street, number, building, block, floor and
	 * unit. A permanent address is held as a single string further down.
	 */
	@Override
	public AddrArea getAddrArea() {
		return super.getAddrArea();
	}

	@Override
	public String getStreet() {
		return super.getStreet();
	}

	@Override
	public String getStreetNo() {
		return super.getStreetNo();
	}

	@Override
	public String getBuilding() {
		return super.getBuilding();
	}

	@Override
	public String getBlock() {
		return super.getBlock();
	}

	@Override
	public String getFloor() {
		return super.getFloor();
	}

	@Override
	public String getUnit() {
		return super.getUnit();
	}

	@Override
	public String getPermanentAddr() {
		return super.getPermanentAddr();
	}

	@Override
	public Date getHireDate() {
		return super.getHireDate();
	}

	@Override
	public String getMobile() {
		return super.getMobile();
	}

	@Override
	public MaritalStatus getMaritalStatus() {
		return super.getMaritalStatus();
	}

	/**
	 * getM2 and getM2a are two distinct YesOrNo flags, each read from its own parent getter.
	 */
	@Override
	public YesOrNo getM2() {
		return super.getM2();
	}

	@Override
	public YesOrNo getM2a() {
		return super.getM2a();
	}

	@Override
	public YesOrNo getHasSsf() {
		return super.getHasSsf();
	}

	@Override
	public String getEngLastName() {
		return super.getEngLastName();
	}

	@Override
	public String getEngFirstName() {
		return super.getEngFirstName();
	}

	@Override
	public IdType getIdType() {
		return super.getIdType();
	}

	@Override
	public Date getBirthdate() {
		return super.getBirthdate();
	}

	@Override
	public SettlementMethod getSettlementMethod() {
		return super.getSettlementMethod();
	}

	@Override
	public YesOrNo getDisabledPerson() {
		return super.getDisabledPerson();
	}
	
}
