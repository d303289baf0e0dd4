/*
 * Imports staff records into the current company from the first sheet of an uploaded Excel file,
 * one record per row after the header. The upload handler reads every cell as text, loads the
 * company's first place and division and name-to-id maps for departments, positions, roster types,
 * gradings and roles, then calls saveStaff for each row. saveStaff skips staff numbers the company
 * already has and saves a new Staff with a PositionRecord built from fixed columns and fixed
 * defaults. A separate delete action removes every staff member of the company with id 1021.
 */
package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.enums.AccountStatus;
import mo.com.widebox.jchr.entities.enums.Gender;
import mo.com.widebox.jchr.entities.enums.MaritalStatus;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.entities.enums.SettlementMethod;
import mo.com.widebox.jchr.entities.enums.StaffCategory;
import mo.com.widebox.jchr.entities.enums.StaffStatus;
import mo.com.widebox.jchr.entities.enums.StaffType;
import mo.com.widebox.jchr.entities.enums.YesOrNo;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.services.ParallelExecutor;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class UploadStaff extends BaseComponent {
	/**
	 * Date cells must be a four-digit year, month and day separated by slashes; any other form
	 * makes parse throw ParseException, which ends the import loop.
	 */
	private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
			"yyyy/MM/dd");
	@Component
	private Form uploadForm;

	@Inject
	private Dao dao;
	@Inject
	private StaffService staffService;

	@Inject
	private AlertManager alertManager;

	@InjectService("excelService")
	private ExcelService excelService;

	@Property
	private UploadedFile file;
	
	@Inject
	private ParallelExecutor executor;

	
	@CommitAfter
	public void onActionFromDelete(){
		List<Staff> staffs=dao.list(Staff.class,Arrays.asList(new SimpleExpression[] {Restrictions.eq("company.id",1021L)}));
		for(Staff staff:staffs){
			this.staffService.deleteStaff(staff.getId(), staff.getCompanyId());
		}
		
	}
	@CommitAfter
	public void onSuccessFromUploadForm() {
		String[][] cells = excelService.readSheetAsText(file.getStream());
		
		Invokable<String> invokable = new Invokable<String>() {
			public String invoke() {
				
				 // Read once and passed to saveStaff, while each lookup helper queries
				 // getCurrentShowCompanyId again.
				 Long companyId = getCurrentShowCompanyId();
				try {
					 // Both take the first entry of the company's list; a company with none throws
					 // IndexOutOfBoundsException, which is reported as a format error.
					 Long companyPlaceId = getCompanyPlaceId();
					 Long divisionId = getDivisionId();
					 Map<String, Long> deptMap = getDeptMap();
					 Map<String, Long> positionMap = getPositionMap();
					 Map<String, Long> rosterTypeMap = getRosterTypeMap();
					 Map<String, Long> gradingMap = getGradingMap();
					 Map<String, Long> roleMap = getRoleMap();
					 
					 // Starts at 1 to skip the header row; a sheet with only a header saves
					 // nothing and still reports success.
					 for(int i=1;i<cells.length;i++){
						 saveStaff(cells[i], companyId, deptMap, positionMap,
								 rosterTypeMap, companyPlaceId, divisionId, gradingMap,
								 roleMap);
					 }
				} catch (NullPointerException e) {
					uploadForm.recordError("Upload files can not be empty.");
				} catch (Exception e) {
					logger.error("onSuccessFromUploadForm()", e);
					uploadForm.recordError("Upload the file format is incorrect.");
				}
				System.out.println("-------------end");
				return null;
			}
		};
		invokable.invoke();
		// The success alert is shown only when no error was recorded inside invoke.
		if (!uploadForm.getHasErrors()) {
			alertManager.info("Uploaded successfully.");
		}
	}

	/**
	 * Uses fixed columns: 2 staff number, 3 name, 6 to 9 department levels, 10 position, 14 roster
	 * type, 20 grading, 23 hire date, 30 address, 38 gender, 39 birthdate, 41 marital status, 50
	 * mobile. A row with fewer than 51 cells throws ArrayIndexOutOfBoundsException. The company's
	 * staff numbers are queried again on every call.
	 */
	@CommitAfter
	private void saveStaff(String[] row, Long companyId,
			Map<String, Long> deptMap, Map<String, Long> positionMap,
			Map<String, Long> rosterTypeMap, Long companyPlaceId,
			Long divisionId, Map<String, Long> gradingMap,
			Map<String, Long> roleMap) throws ParseException {
		List<String> staffNos=dao.listByProjection(Staff.class, Restrictions.eq("company.id", getCurrentShowCompanyId()), Order.asc("staffNo"), Projections.property("staffNo"));
		if(staffNos.contains(row[2])){
			return;
		}else{
		Staff staff = new Staff();
		staff.setCompanyId(companyId);
		staff.setStaffNo(row[2]);
		String name = row[3];
		// The first character becomes the last name and the rest the first name, so a
		// three-character name splits 1 and 2; an empty name makes substring(1) throw.
		String firstName = name.substring(1);
		String lastName = name.substring(0, 1);
		staff.setChiFirstName(firstName);
		staff.setChiLastName(lastName);
		staff.setEngFirstName(firstName);
		staff.setEngLastName(lastName);
		// ---Department:item9 Position:item10 RosterType:item14 Grading:item20
		String deptName1 = row[6];
		String deptName2 = row[7];
		String deptName3 = row[8];
		String deptName4 = row[9];
		

		
		// Tries the deepest level first, columns 9, 8, 7, then 6. A blank cell or a name missing
		// from deptMap leaves the id null and falls through to the next level, and column 6 is
		// tried even when blank.
		if (StringHelper.isNotBlank(deptName4)) {
			staff.setDepartmentId(deptMap.get(deptName4));
			System.out.println(deptName4);
		}
		if (staff.getDepartmentId() == null && StringHelper.isNotBlank(deptName3)) {
			staff.setDepartmentId(deptMap.get(deptName3));
			System.out.println(deptName3);
		}
		if (staff.getDepartmentId() == null && StringHelper.isNotBlank(deptName2)) {
			staff.setDepartmentId(deptMap.get(deptName2));
			System.out.println(deptName2);
		}
		if (staff.getDepartmentId() == null) {
			staff.setDepartmentId(deptMap.get(deptName1));
			System.out.println(deptName1);
		}
		if(staff.getDepartmentId()==null){
			System.out.println(deptName1);
		}
		
		staff.setPositionId(positionMap.get(row[10]));
		staff.setHireDate(DEFAULT_DATE_FORMAT.parse(row[23]));
		staff.setPermanentAddr(row[30]);
		String gender = row[38];
		// Only the exact literal gives Gender.F; any other value, blank included, gives Gender.M.
		staff.setGender("女".equals(gender) ? Gender.F : Gender.M);
		staff.setBirthdate(DEFAULT_DATE_FORMAT.parse(row[39]));
		String maritalStatusName = row[41];
		MaritalStatus maritalStatus;
		// Two literals map to MARRIED and DIVORCED; everything else, blank included, becomes
		// SINGLE.
		if ("已婚".equals(maritalStatusName)) {
			maritalStatus = MaritalStatus.MARRIED;
		} else if ("离异".equals(maritalStatusName)) {
			maritalStatus = MaritalStatus.DIVORCED;
		} else {
			maritalStatus = MaritalStatus.SINGLE;
		}
		staff.setMaritalStatus(maritalStatus);
		staff.setMobile(row[50]);

		// Every imported staff member gets these fixed type, settlement, status and disability
		// values.
		staff.setType(StaffType.OFFICE);
		staff.setSettlementMethod(SettlementMethod.ATUOPAY);
		staff.setStaffStatus(StaffStatus.ACTIVE);
		staff.setStatus(AccountStatus.NORMAL);
		staff.setDisabledPerson(YesOrNo.NO);

		PositionRecord pRecord = new PositionRecord();

		pRecord.setCompanyPlaceId(companyPlaceId);
		pRecord.setDivisionId(divisionId);
		// Copies the staff member's department and position so the record matches the Staff fields
		// set above.
		pRecord.setDepartmentId(staff.getDepartmentId());
		if(pRecord.getDepartmentId()==null){
			System.out.println(deptName1);
		}
		pRecord.setPositionId(staff.getPositionId());
		pRecord.setStatus(PositionStatus.REGULAR);
		String gradingName = row[20];
		// The cell is kept only when it equals the first literal; any other value is replaced by
		// the second. The resulting name is looked up in both gradingMap and roleMap, so without a
		// grading and a role of that Chinese name the ids stay null.
		gradingName = "管理人员".equals(gradingName) ? gradingName : "職員";
		pRecord.setGradingId(gradingMap.get(gradingName));
		pRecord.setRoleId(roleMap.get(gradingName));

		String rosterTypeName = row[14];
		// A blank cell falls back to "JP001", which is then looked up by Chinese name like any
		// other value.
		rosterTypeName = StringHelper.isBlank(rosterTypeName) ? "JP001"
				: rosterTypeName;
		pRecord.setRosterTypeId(rosterTypeMap.get(rosterTypeName));
		if(pRecord.getRosterTypeId()==null){
			System.out.println(rosterTypeName);
		}

		pRecord.setCategory(StaffCategory.FULL_TIME);
		// Every imported record gets the same fixed salary and leave figures.
		pRecord.setMonthlySalary(new BigDecimal("10000"));
		pRecord.setDailySalary(new BigDecimal("333.33"));
		pRecord.setHourlySalary(new BigDecimal("41.67"));
		pRecord.setAnnualLeave(new BigDecimal(8));
		pRecord.setSickLeave(new BigDecimal(6));

		// Staff and position record are saved together through staffService.
		staffService.saveOrUpdateStaff(staff, pRecord);
	}
	}

	/**
	 * Keyed by Chinese name; when two departments share a name, the later one in list order
	 * overwrites the earlier id.
	 */
	private Map<String, Long> getDeptMap() {
		Map<String, Long> map = new HashMap<String, Long>();
		List<Department> departments = dao.list(Department.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"company.id", getCurrentShowCompanyId()) }));
		for (Department department : departments) {
			map.put(department.getChiName(), department.getId());
		}
		return map;
	}

	/**
	 * Returns the first place listed for the current company.
	 */
	private Long getCompanyPlaceId() {
		List<CompanyPlace> companyPlaces = dao.list(CompanyPlace.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"company.id", getCurrentShowCompanyId()) }));
		return companyPlaces.get(0).getId();
	}

	/**
	 * Returns the first division listed for the current company.
	 */
	private Long getDivisionId() {
		List<Division> divisions = dao.list(Division.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"company.id", getCurrentShowCompanyId()) }));
		return divisions.get(0).getId();
	}

	private Map<String, Long> getPositionMap() {
		Map<String, Long> map = new HashMap<String, Long>();
		List<Position> positions = dao.list(Position.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"company.id", getCurrentShowCompanyId()) }));
		for (Position position : positions) {
			map.put(position.getChiName(), position.getId());
		}
		return map;
	}

	private Map<String, Long> getRosterTypeMap() {
		Map<String, Long> map = new HashMap<String, Long>();
		List<RosterType> rosterTypes = dao.list(RosterType.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"company.id", getCurrentShowCompanyId()) }));
		for (RosterType rosterType : rosterTypes) {
			map.put(rosterType.getChiName(), rosterType.getId());
		}
		return map;
	}

	private Map<String, Long> getGradingMap() {
		Map<String, Long> map = new HashMap<String, Long>();
		List<Grading> gradings = dao.list(Grading.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"company.id", getCurrentShowCompanyId()) }));
		for (Grading grading : gradings) {
			map.put(grading.getChiName(), grading.getId());
		}
		return map;
	}

	/**
	 * Roles are filtered on the companyId property, while the other lookups use company.id.
	 */
	private Map<String, Long> getRoleMap() {
		Map<String, Long> map = new HashMap<String, Long>();
		List<Role> roles = dao.list(Role.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq(
						"companyId", getCurrentShowCompanyId()) }));
		for (Role role : roles) {
			map.put(role.getChiName(), role.getId());
		}
		return map;
	}
}
