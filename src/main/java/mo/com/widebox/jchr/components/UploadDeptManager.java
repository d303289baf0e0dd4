/*
 * Reassigns existing staff of the current company to departments named in an uploaded spreadsheet
 * and records managers. The company's departments are first loaded into a map from Chinese name to
 * id. Each non-blank data row then goes to saveDepartmentManager, which finds the staff member by
 * staff number and picks a department from columns 6 to 9. It copies that department to the
 * staff's position record and, for rows with a fixed grading label, adds a department manager
 * link. Errors are recorded on the form, and a success alert appears only if there were none.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.DepartmentManager;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.criterion.Restrictions;

public class UploadDeptManager extends BaseComponent
{
  @Component
  private Form uploadForm;
  @Inject
  private Dao dao;
  @Inject
  private AlertManager alertManager;
  @InjectService("excelService")
  private ExcelService excelService;
  @Property
  private UploadedFile file;

  public void onSuccessFromUploadForm()
  {
    Long companyId = getCurrentShowCompanyId();
    // Built once per upload and only read afterwards; a name that is not in the map gives null.
    Map<String, Long> deptMap = getDeptMap();
    try
    {
      String[][] cells = excelService.readSheetAsText(file.getStream());
      // Index 0 is skipped as a header row, and rows with a blank first cell are skipped.
      for (int i = 1; i < cells.length; i++)
      {
        if (!StringHelper.isBlank(cells[i][0]))
        {
          saveDepartmentManager(cells[i], companyId, deptMap);
        }
      }
    }
    catch (NullPointerException e)
    {
      uploadForm.recordError("Upload files can not be empty.");
    }
    catch (Exception e)
    {
      logger.error("onSuccessFromUploadForm()", e);
      uploadForm.recordError("Upload the file format is incorrect.");
    }
    if (!uploadForm.getHasErrors())
    {
      alertManager.info("Uploaded successfully.");
    }
  }

  @CommitAfter
  private void saveDepartmentManager(String[] row, Long companyId, Map<String, Long> deptMap)
  {
    String staffNo = row[2];
    // The staff member is looked up by the staff number in column 2, limited to the current
    // company.
    Staff staff = dao.findOne(Staff.class,
        Arrays.asList(Restrictions.eq("company.id", getCurrentShowCompanyId()), Restrictions.eq("staffNo", staffNo)));

    // A returned staff with no id is treated as no match, and the row is skipped.
    if (staff.getId() == null)
    {
      return;
    }

    System.out.println("-------------------staffNo=" + staffNo);

    String deptName1 = row[6];
    String deptName2 = row[7];
    String deptName3 = row[8];
    String deptName4 = row[9];
    // Cleared first so each check below can test for null. The column 9 name wins if it is in the
    // map, else column 8, then column 7. Example: column 9 names an unknown department and column
    // 8 a known one, so the staff gets column 8's id.
    staff.setDepartmentId(null);
    if (StringHelper.isNotBlank(deptName4))
    {
      staff.setDepartmentId(deptMap.get(deptName4));
      System.out.println("deptName4=" + deptName4);
    }

    if (staff.getDepartmentId() == null && StringHelper.isNotBlank(deptName3))
    {
      staff.setDepartmentId(deptMap.get(deptName3));
      System.out.println("deptName3=" + deptName3);
    }

    if (staff.getDepartmentId() == null && StringHelper.isNotBlank(deptName2))
    {
      staff.setDepartmentId(deptMap.get(deptName2));
      System.out.println("deptName2=" + deptName2);
    }

    // Column 6 is the fallback and is used without a blank check; a name not in the map leaves the
    // department null.
    if (staff.getDepartmentId() == null)
    {
      staff.setDepartmentId(deptMap.get(deptName1));
      System.out.println("deptName1=" + deptName1);
    }

    // The position record is moved to the same department as the staff.
    PositionRecord positionRecord = dao.findOne(PositionRecord.class,
        Arrays.asList(Restrictions.eq("staff.id", staff.getId())));
    positionRecord.setDepartmentId(staff.getDepartmentId());

    dao.saveOrUpdate(staff);
    dao.saveOrUpdate(positionRecord);

    String gradingName = row[20];
    // Only rows whose column 20 equals this fixed grading label go on to the manager step.
    if (!"管理人员".equals(gradingName))
    {
      return;
    }

    DepartmentManager dManager = dao.findOne(DepartmentManager.class, Arrays.asList(
        Restrictions.eq("department.id", staff.getDepartmentId()),
        Restrictions.eq("staff.id", staff.getId())));

    // A link is created only when none exists for this department and staff, so uploading the same
    // file again adds no duplicates. New links are heads that may edit sub-departments but not
    // department managers.
    if (dManager.getId() == null)
    {
      dManager.setDepartmentId(staff.getDepartmentId());
      dManager.setStaffId(staff.getId());
      dManager.setHead(true);
      dManager.setEditSubDep(true);
      dManager.setEditDepMan(false);
      dao.saveOrUpdate(dManager);
    }

  }

  private Map<String, Long> getDeptMap()
  {
    Map<String, Long> map = new HashMap<String, Long>();
    List<Department> departments = dao.list(Department.class, Arrays
        .asList(Restrictions.eq("company.id", getCurrentShowCompanyId())));
    for (Department department : departments)
    {
      // Keyed by Chinese name, so a later department with the same name overwrites an earlier one.
      map.put(department.getChiName(), department.getId());
    }
    return map;
  }
}
