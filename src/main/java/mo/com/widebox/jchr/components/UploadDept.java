/*
 * Imports departments for the shown company from an uploaded spreadsheet. The upload form's
 * success handler reads the first sheet as text and skips the header row and rows with a blank
 * first cell. It turns each remaining row into a Department and saves only those whose code the
 * company does not already have. Read or format failures become form errors instead of exceptions.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.List;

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
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class UploadDept extends BaseComponent {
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

    public void onSuccessFromUploadForm() {
        Long companyId = getCurrentShowCompanyId();
        try {
            String[][] cells = excelService.readSheetAsText(file.getStream());
            List<Department> depts = new ArrayList<Department>();
            // Starts at 1 because row 0 is treated as the header.
            for (int i = 1; i < cells.length; i++) {
                if (!StringHelper.isBlank(cells[i][0])) {
                    Department r = readDepartment(cells[i], companyId);
                    if (r != null)
                        depts.add(r);
                }
            }
            save(depts);
        } catch (NullPointerException e) {
            uploadForm.recordError("Upload files can not be empty.");
        } catch (Exception e) {
            logger.error("onSuccessFromUploadForm()", e);
            uploadForm.recordError("Upload the file format is incorrect.");
        }
    }

    @CommitAfter
    public void save(List<Department> depts) {
        // Existing codes are loaded once, so each upload row is checked against what was stored
        // before this import.
        List<String> codes = dao.listByProjection(Department.class, Restrictions.eq("company.id", getCurrentShowCompanyId()), Order.asc("code"), Projections.property("code"));

        for (Department dept : depts) {
            if (!codes.contains(dept.getCode())) {
                dao.saveOrUpdate(dept);
            }
        }
        alertManager.info("Uploaded successfully.");
    }


    /**
     * Column 0 is the code, column 1 the grade, and column 2 fills both the Chinese and English
     * names; a row shorter than three cells throws and is reported as a format error.
     */
    private Department readDepartment(String[] row, Long companyId) {
        Department dept = new Department();
        dept.setCompanyId(companyId);
        dept.setCode(row[0]);
        dept.setChiName(row[2]);
        dept.setEngName(row[2]);
        dept.setGrade(row[1]);
        return dept;
    }
}
