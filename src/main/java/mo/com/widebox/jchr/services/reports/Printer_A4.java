/*
 * Exports staff as a single-sheet Excel employee report in Chinese or English. listRows reads
 * "staffs" and "language" and calls createRow once per staff to build a fixed 46-column array.
 * Enum values become labels through two-row lookup tables, and paired names go through getText.
 * writeRow formats each cell from a template row. writeParpameters puts the company name on top,
 * and the report and file names follow the "language" value.
 */
package mo.com.widebox.jchr.services.reports;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.IdType;
import mo.com.widebox.jchr.entities.enums.MaritalStatus;
import mo.com.widebox.jchr.entities.enums.ProbationDayType;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.SysLanguageType;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.services.report.ReportCondition;
import one.widebox.foggyland.tapestry5.services.report.ReportOutputFormat;
import one.widebox.foggyland.tapestry5.services.report.SimpleExcelPrinter;

import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A4 extends SimpleExcelPrinter 
{
	@Inject
	private StaffService staffService;
	
    /**
     * Each label table has two rows, with index 0 holding Chinese labels and index 1 English.
     * Column order must match the case order in the matching get...Text method.
     */
    private static final String[][] MARITAL_STATUS_ARRAY = {{"未婚","已婚","離婚", "喪偶", "同居"},{"Single","Married","Divorced", "Widowed", "Domestic Partnership"}};
    private static final String[][] ID_TYPE_ARRAY = {{"澳門永久性居民身份證","護照/香港身份證/藍卡","澳門臨時性居民身份證", "特別逗留證"},{"Macau Permanent ID","Passport/HKID/Blue Card","Macau Temp ID", "Special Permit"}};
    private static final String[][] STAFF_STATUS_ARRAY = {{"現職","試用","停職","離職"},{"Active","Probation","Suspended","Separated"}};
    private static final String[][] STAFF_TYPE_ARRAY = {{"營運","文職","其他1","其他2"},{"Operation","Office","Other 1","Other 2"}};
    private static final String[][] STAFF_CATEGORY_ARRAY = {{"全職","兼職"},{"Full Time","Part Time"}};
    
	/**
	 * isChi is true only for CHINESE, so any other language, including none, gives English labels.
	 * Returns one array per staff, in list order.
	 */
	@Override
	protected Object[][] listRows(WritableWorkbook book, int sheetIndex, ReportCondition condition) 
	{
		List<Staff> staffs = (List<Staff>)condition.get("staffs");
		SysLanguageType language = (SysLanguageType)condition.get("language");
		boolean isChi = SysLanguageType.CHINESE.equals(language);
		
		int size = staffs.size();
		Object[][] cells = new Object[size][];
		
		for(int i = 0; i < size; i++) {
			cells[i] = createRow(i, staffs.get(i), isChi);
		}
		
		return cells;
	}
	
	/**
	 * Fills all 46 slots in a fixed order that must line up with the template columns. j only
	 * counts up, so adding a field shifts every later column and needs size raised by one. The
	 * first column is a 1-based sequence number, i + 1.
	 */
	private Object[] createRow(int i, Staff s, boolean isChi) {
		int size = 46;
		Object[] row = new Object[size];
		int j = 0;
		row[j++] = i + 1;
		row[j++] = s.getStaffNo();
		row[j++] = s.getEngName();
		row[j++] = s.getChiName();
		row[j++] = s.getPreferredName();
		row[j++] = s.getGender();
		row[j++] = getMaritalStatusText(s.getMaritalStatus(), isChi);
		row[j++] = s.getNationality();
		
		row[j++] = s.getBirthdateText();
		
		IdType idType = s.getIdType();
		row[j++] = getIdTypeText(idType, isChi);
		row[j++] = s.getIdNo();
		row[j++] = s.getExpiryDateText();
		row[j++] = s.getTaxNo();
		row[j++] = s.getSsfNo();
		row[j++] = getStaffStatusText(s.getStaffStatus(), isChi);
		row[j++] = s.getHireDateText();
		
		ProbationDayType probationDayType = s.getProbationDayType();
		// An unset probation type leaves the cell empty; otherwise the cell shows that type's day
		// count.
		row[j++] = probationDayType == null ? "" : probationDayType.getDay();
		row[j++] = s.getProbationEndDateText();
		row[j++] = s.getResignationDateText();
		
		CompanyPlace companyPlace = s.getCompanyPlace();
		// Each organisation name uses the preferred language and falls back to the other when the
		// preferred name is blank.
		row[j++] = getText(companyPlace.getChiName(), companyPlace.getEngName(), isChi);
		Division division = s.getDivision();
		row[j++] = getText(division.getChiName(), division.getEngName(), isChi);
		Department department = s.getDepartment();
		row[j++] = getText(department.getChiName(), department.getEngName(), isChi);
		Position position = s.getPosition();
		row[j++] = getText(position.getChiName(), position.getEngName(), isChi);
		Grading grading = s.getGrading();
		row[j++] = getText(grading.getChiName(), grading.getEngName(), isChi);
		Role role = s.getRole();
		row[j++] = getText(role.getChiName(), role.getEngName(), isChi);
		row[j++] = getStaffTypeText(s.getType(), isChi);
		row[j++] = getStaffCategoryText(s.getCategory(), isChi);
		
		boolean isFullTime = StaffCategory.FULL_TIME.equals(s.getCategory());
		// Pay figures come from the staff's latest position record, so that record must exist for
		// each staff.
		PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffId(s.getId());
		
		// Full-time staff get pay basis M next to the monthly salary. Any other category gets H
		// next to the hourly salary.
		row[j++] = isFullTime ? "M" : "H";
		row[j++] = isFullTime ? positionRecord.getMonthlySalaryText() : positionRecord.getHourlySalaryText();
		row[j++] = positionRecord.getGuaranteedCommissionText();
		
		row[j++] = positionRecord.getMealText();
		row[j++] = positionRecord.getTransportationText();
		row[j++] = positionRecord.getHousingText();
		row[j++] = positionRecord.getOtherAllowance1Text();
		row[j++] = positionRecord.getOtherAllowance2Text();
		row[j++] = positionRecord.getOtherIncentive1Text();
		row[j++] = positionRecord.getOtherIncentive2Text();
		
		// The free-text fields from here on are trimmed before writing.
		row[j++] = StringHelper.trim(s.getBankName());
		row[j++] = StringHelper.trim(s.getBankAccount());
		
		row[j++] = StringHelper.trim(s.getEmail());
		row[j++] = StringHelper.trim(s.getCardNo());
		row[j++] = StringHelper.trim(s.getCardNo2());
		row[j++] = StringHelper.trim(s.getCardNo3());
		
		row[j++] = StringHelper.trim(s.getPermanentAddr());
		row[j++] = StringHelper.trim(s.getMobile());
		row[j++] = StringHelper.trim(s.getRemark());
		
		return row;
	}
	
	/**
	 * Picks the label by a fixed index into the chosen language row. Any constant without a case
	 * returns an empty string; the four methods below work the same way.
	 */
	private String getMaritalStatusText(MaritalStatus maritalStatus, boolean isChi) {
		String[] array = MARITAL_STATUS_ARRAY[isChi ? 0 : 1];
		
		switch(maritalStatus) {
		case SINGLE:
			return array[0];
		case MARRIED:
			return array[1];
		case DIVORCED:
			return array[2];
        case WIDOWED:
            return array[3];
		case DOMESTIC_PARTNERSHIP:
			return array[4];
		default :
			return "";
		}
	}
	
	private String getIdTypeText(IdType idType, boolean isChi) {
		String[] array = ID_TYPE_ARRAY[isChi ? 0 : 1];
		
		switch(idType) {
		case PERMANENT:
			return array[0];
		case PERMIT:
			return array[1];
		case TEMP:
			return array[2];
        case SPECIAL_PERMIT:
            return array[3];
		default :
			return "";
		}
	}
	
	private String getStaffStatusText(StaffStatus staffStatus, boolean isChi) {
		String[] array = STAFF_STATUS_ARRAY[isChi ? 0 : 1];
		
		switch(staffStatus) {
		case ACTIVE:
			return array[0];
		case PROBATION:
			return array[1];
		case SUSPENDED:
			return array[2];
		case SEPARATED:
			return array[3];
		default :
			return "";
		}
	}
	
	private String getStaffTypeText(StaffType staffType, boolean isChi) {
		String[] array = STAFF_TYPE_ARRAY[isChi ? 0 : 1];
		
		switch(staffType) {
		case OPERATION:
			return array[0];
		case OFFICE:
			return array[1];
		case OTHER1:
			return array[2];
        case OTHER2:
            return array[3];
		default :
			return "";
		}
	}
	
	private String getStaffCategoryText(StaffCategory staffCategory, boolean isChi) {
		String[] array = STAFF_CATEGORY_ARRAY[isChi ? 0 : 1];
		
		switch(staffCategory) {
		case FULL_TIME:
			return array[0];
		case PART_TIME:
			return array[1];
		default :
			return "";
		}
	}
	
	/**
	 * Detail rows start at index 3, the same row that writeRow copies cell formats from.
	 */
	@Override
	protected int getDetailStartRow() {
		return 3;
	}
	
	@Override
	protected int getDetailMaxRows() {
		return 0;
	}
	
	@Override
	protected void writeParpameters(WritableWorkbook book, final int sheetIndex, ReportCondition condition) {
		Company company = (Company)condition.get("company");
		SysLanguageType language = (SysLanguageType)condition.get("language");
		boolean isChi = SysLanguageType.CHINESE.equals(language);
		WritableSheet sheet = book.getSheet(0);
		writeCell(sheet, 0, 0, getText(company.getChiName(), company.getEngName(), isChi));
	}
	
	/**
	 * Trims both names, then returns the preferred language's name unless it is blank, falling
	 * back to the other. For example, with isChi true, chiName "  " and engName "Ops" give "Ops".
	 */
	private String getText(String chiName, String engName, boolean isChi) {
		chiName = StringHelper.trim(chiName);
		engName = StringHelper.trim(engName);
		
		if(isChi) {
			return StringHelper.isNotBlank(chiName) ? chiName : engName;
		} else {
			return StringHelper.isBlank(engName) ? chiName : engName;
		}
	}
	
	@Override
	protected int getTotalSheets(ReportCondition condition) {
		return 1;
	}

    /**
     * Writes as many cells as the array holds, so the column count follows createRow.
     */
    protected void writeRow(WritableSheet sheet, int row, Object[] values)
    {
        // each cell takes its format from the template row 3 of the same column
        int templateRow = 3;
        for (int i = 0; i < values.length; i++)
        {
            writeCellByTemplate(sheet, row, i, values[i], templateRow, i);
        }
    }
    
	@Override
	protected String getSheetName(int sheetIndex, ReportCondition condition) {
		return "Employee Report";
	}
	
	/**
	 * ENGLISH selects template A4; any other language, including none, selects A4_zh.
	 */
	@Override
	protected String getReportName(ReportCondition condition) {
		SysLanguageType language = (SysLanguageType)condition.get("language");
		return SysLanguageType.ENGLISH.equals(language) ? "A4" : "A4_zh";
	}

	/**
	 * The name is "Employee Report", then "(ENG)" for ENGLISH or "(CHI)" otherwise, an underscore,
	 * the current local time as yyyyMMddHHmmss, and the extension that getFilenameSurfix gives for
	 * the format.
	 */
	@Override
	protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
		SysLanguageType language = (SysLanguageType)condition.get("language");
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return "Employee Report " + (SysLanguageType.ENGLISH.equals(language) ? "(ENG)" : "(CHI)") + "_" + time + "." + getFilenameSurfix(outputFormat);
	}

}
