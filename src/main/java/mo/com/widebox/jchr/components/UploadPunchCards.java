/*
 * Imports punch-card records in two steps: an upload that builds a preview, then a grid submission
 * that saves it. The upload form's success handler reads the sheet from its third row. It turns
 * each row into an unsaved PunchCard through readPunchCard and stores the list in the
 * session-persisted rows field. readPunchCard drops rows already stored for the same staff and
 * time, and stamps each card with the persisted terminal. The grid form's handler saves the listed
 * cards that have a staff id, then empties the list. getModel and getOriginalTimeText support the
 * preview grid.
 */
package mo.com.widebox.jchr.components;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.PunchCard;
import mo.com.widebox.jchr.entities.enums.PunchCardStatus;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.jxl.ExcelService;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.criterion.Restrictions;

public class UploadPunchCards extends BaseComponent {

    /**
     * Pattern used both to parse the original time text and to display it in the grid.
     */
    private final static SimpleDateFormat DEFAULT_DATE_AND_TIME_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Component
    private Form uploadForm;
    @Inject
    private Dao dao;
    @Inject
    private BeanModelSource beanModelSource;
    @Inject
    private AlertManager alertManager;
    @InjectService("excelService")
    private ExcelService excelService;

    @Inject
    private StaffService staffService;

    @Property
    private UploadedFile file;

    @Property
    private PunchCard row;

    /**
     * Kept in the session between the upload request and the grid submission that saves it.
     */
    @Persist
    @Property
    private java.util.List<PunchCard> rows;

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Session-persisted and copied onto every card built during an upload.
     */
    @Persist
    @Property
    private String terminal;

    public void onSuccessFromUploadForm() {
        try {
            String[][] cells = excelService.readSheetAsText(file.getStream());
            List<PunchCard> punchCards = new ArrayList<PunchCard>();
            // Indexes 0 and 1 are skipped as header rows, and rows with a blank first cell are
            // ignored.
            for (int i = 2; i < cells.length; i++) {
                if (!StringHelper.isBlank(cells[i][0])) {
                    PunchCard r = readPunchCard(cells[i]);
                    if (r != null)
                        punchCards.add(r);
                }
            }
            // Replaced only after the whole sheet is read, so a failing upload leaves any earlier
            // list in place.
            rows = punchCards;
        } catch (NullPointerException e) {
            uploadForm.recordError("Upload files can not be empty.");
        } catch (Exception e) {
            logger.error("onSuccessFromUploadForm()", e);
            uploadForm.recordError("Upload the file format is incorrect.");
        }


        // This alert also appears after a failed upload when no earlier rows are held.
        if (rows == null || rows.isEmpty()) {
            alertManager.info("No new data.");
        }
    }

    @CommitAfter
    public void onSuccessFromGridForm() {
        // Cards without a staff id are left unsaved.
        for (PunchCard punchCard : rows) {
            if (punchCard.getStaffId() != null) {
                dao.saveOrUpdate(punchCard);
            }
        }
        alertManager.info("Uploaded successfully.");
        // Emptied after saving, so submitting the grid again saves nothing.
        rows.clear();
    }

    private PunchCard readPunchCard(String[] row) {
        Long staffId = StringHelper.parseLong(row[1]);
        Date time = StringHelper.parseDateAndTime(row[2]);
        // The lookup uses the database only, so a card whose staff and time are already stored
        // gives null and is dropped.
        int count = dao.count(PunchCard.class, Arrays.asList(Restrictions.eq("staff.id", staffId),
                Restrictions.eq("time", time)));
        if (count > 0) {
            return null;
        }

        Date time2 = null;
        try {
            // The raw cell is parsed again with the fixed pattern; if it does not match, a stack
            // trace is printed and originalTime stays null.
            time2 = DEFAULT_DATE_AND_TIME_FORMAT2.parse(row[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        PunchCard r = new PunchCard();
        r.setStaffId(staffId);
        r.setTime(time);
        r.setStatus(PunchCardStatus.VALID);
        r.setTerminal(terminal);
        r.setOriginalTime(time2);
        return r;
    }

    public BeanModel<PunchCard> getModel() {
        BeanModel<PunchCard> model = beanModelSource.createDisplayModel(PunchCard.class, getMessages());
        // Sorting is switched off for every column of the preview grid.
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public String getOriginalTimeText() {
        return DEFAULT_DATE_AND_TIME_FORMAT2.format(row.getOriginalTime());
    }
}
