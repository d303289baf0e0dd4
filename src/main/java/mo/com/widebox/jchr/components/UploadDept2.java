/*
 * Creates missing departments for the current company from an uploaded spreadsheet whose columns 6
 * to 9 hold up to four department names per row. Before the rows are read, the company's existing
 * departments are loaded into a name-to-id map, and the next free numeric code is computed. Each
 * non-blank row then calls saveDepartmentManager, which creates every unknown name through
 * saveDepartment and adds it to the map. The shared code field supplies each new department's code
 * and is incremented after every creation. Errors go to the form, and a success alert is shown
 * only when none were recorded.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.jchr.entities.Department;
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

public class UploadDept2 extends BaseComponent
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

  /**
   * Next code to hand out; set once per upload by getNextCode, then read by saveDepartment and
   * incremented by saveDepartmentManager across all rows.
   */
  @Property
  private Integer code;

  public void onSuccessFromUploadForm()
  {
    Long companyId = getCurrentShowCompanyId();
    // Built once per upload and extended as rows create departments, so a name repeated in later
    // rows is created only once.
    Map<String, Long> deptMap = getDeptMap();
    code = getNextCode(companyId);
    try
    {
      String[][] cells = excelService.readSheetAsText(file.getStream());
      // Index 0 is skipped as a header row, and rows with a blank first cell are ignored.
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
      // A missing file fails at file.getStream(), but any NullPointerException raised while
      // reading or saving also ends up with this message.
      uploadForm.recordError("Upload files can not be empty.");
    }
    catch (Exception e)
    {
      logger.error("onSuccessFromUploadForm()", e);
      // Other failures, such as a row shorter than ten cells, are logged and reported as a bad
      // format.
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
    String deptName1 = row[6];
    String deptName2 = row[7];
    String deptName3 = row[8];
    String deptName4 = row[9];
    // Levels are handled from column 9 down to column 6, and names already in the map are skipped.
    // Example: code 200, columns 6 to 9 are A, B, blank, C, and only A exists; C gets 200, B gets
    // 201, and code ends at 202.
    if (StringHelper.isNotBlank(deptName4) && !deptMap.containsKey(deptName4))
    {
      Long deptId = saveDepartment(deptName4, companyId);
      deptMap.put(deptName4, deptId);
      code++;
    }
    if (StringHelper.isNotBlank(deptName3) && !deptMap.containsKey(deptName3))
    {
      Long deptId = saveDepartment(deptName3, companyId);
      deptMap.put(deptName3, deptId);
      code++;
    }
    if (StringHelper.isNotBlank(deptName2) && !deptMap.containsKey(deptName2))
    {
      Long deptId = saveDepartment(deptName2, companyId);
      deptMap.put(deptName2, deptId);
      code++;
    }
    if (StringHelper.isNotBlank(deptName1) && !deptMap.containsKey(deptName1))
    {
      Long deptId = saveDepartment(deptName1, companyId);
      deptMap.put(deptName1, deptId);
      code++;
    }
  }

  private Long saveDepartment(String deptName, Long companyId)
  {
    Department dept = new Department();
    // The same counter text is used for both code and grade.
    dept.setCode(code.toString());
    dept.setChiName(deptName);
    dept.setEngName(deptName);
    dept.setGrade(code.toString());
    dept.setCompanyId(companyId);
    dao.saveOrUpdate(dept);
    // The id is read back after saveOrUpdate so the caller can store it in the map.
    return dept.getId();
  }

  private Integer getNextCode(Long companyId)
  {
    // Floor of the counter. The result is one more than the highest numeric code in the company,
    // but never below 200. Example: codes 150, 205 and A1 give 206; codes 150 and 199 give 200.
    int next = 200;
    List<Department> departments = dao.list(Department.class, Arrays
        .asList(Restrictions.eq("company.id", companyId)));
    for (Department department : departments)
    {
      String value = department.getCode();
      if (value == null)
      {
        continue;
      }
      try
      {
        // Trimming lets padded codes count. Codes that do not parse are ignored by the catch
        // below.
        int number = Integer.parseInt(value.trim());
        if (number >= next)
        {
          next = number + 1;
        }
      }
      catch (NumberFormatException e)
      {
        // non-numeric codes do not affect the counter
      }
    }
    return next;
  }

  private Map<String, Long> getDeptMap()
  {
    Map<String, Long> map = new HashMap<String, Long>();
    List<Department> departments = dao.list(Department.class, Arrays
        .asList(Restrictions.eq("company.id", getCurrentShowCompanyId())));
    for (Department department : departments)
    {
      // Keyed by Chinese name only; if two departments share a name, the later one in the list
      // overwrites the earlier.
      map.put(department.getChiName(), department.getId());
    }
    return map;
  }

}
