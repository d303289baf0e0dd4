package mo.com.widebox.jchr.components;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.jchr.entities.Position;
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

/**
 * Imports positions from the first sheet of an uploaded workbook into the current company. Column
 * 10 holds the position name, and a row counts only when column 0 is non-blank.
 */
public class UploadPosition extends BaseComponent
{
  /**
   * Pads codes to at least three digits: 7 becomes "007", while 1000 stays "1000".
   */
  private static DecimalFormat CODE_FORMAT = new DecimalFormat("000");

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
   * Row 0 is treated as a header and skipped. Within one file only the first row with a given name
   * is kept, and later duplicates are dropped before save.
   */
  public void onSuccessFromUploadForm()
  {
    Long companyId = getCurrentShowCompanyId();
    try
    {
      Set<String> names = new HashSet<String>();
      // A missing upload makes file.getStream() throw NullPointerException, which lands in the
      // empty-file branch below. Any other NullPointerException in this block lands there too.
      String[][] cells = excelService.readSheetAsText(file.getStream());
      List<Position> positions = new ArrayList<Position>();
      // A row shorter than 11 cells throws ArrayIndexOutOfBoundsException and ends the whole
      // import with the format error.
      for (int i = 1; i < cells.length; i++)
      {
        if (!StringHelper.isBlank(cells[i][0]))
        {
          String postitionName = cells[i][10];
          if (names.add(postitionName))
          {
            Position r = readPosition(cells[i], companyId);
            if (r != null)
            {
              positions.add(r);
            }
          }
        }
      }
      save(positions);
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
  }

  /**
   * Numbers new positions after the count of positions already in the company. With 4 existing,
   * the first new one gets "005" and the next "006". Names already present are skipped and use up
   * no number.
   */
  @CommitAfter
  public void save(java.util.List<Position> positions)
  {
    List<String> names = dao.listByProjection(Position.class,
        Restrictions.eq("company.id", getCurrentShowCompanyId()),
        Order.asc("chiName"),
        Projections.property("chiName"));
    Integer indxe = names.size() + 1;
    for (Position position : positions)
    {
      if (!names.contains(position.getChiName()))
      {
        position.setCode(CODE_FORMAT.format(indxe));
        dao.saveOrUpdate(position);
        indxe++;
      }
    }
    alertManager.info("Uploaded successfully.");
  }

  /**
   * Both the Chinese and the English name take column 10. Salary and leave values are fixed
   * defaults, not read from the sheet.
   */
  private Position readPosition(String[] row, Long companyId)
  {
    Position dept = new Position();
    dept.setCompanyId(companyId);
    dept.setChiName(row[10]);
    dept.setEngName(row[10]);
    dept.setMonthlySalary(new BigDecimal("10000"));
    // 333.33 and 41.67 match 10000 / 30 and 333.33 / 8, each rounded to two places.
    dept.setDailySalary(new BigDecimal("333.33"));
    dept.setHourlySalary(new BigDecimal("41.67"));
    dept.setAnnualLeave(new BigDecimal(8));
    dept.setSickLeave(new BigDecimal(6));
    return dept;
  }
}
