/*
 * Shows one staff member's position records in a Tapestry grid. Before render it sends users who
 * cannot read staff to Home, then loads the records whose staff id matches the bound parameter.
 * Before the template renders it gives the grid a default sort. The column list, the salary column
 * and the operation column all depend on opanAllSensitiveInformation, which combines the inherited
 * check with a grading-sequence comparison in AppService. Row getters format each column of the
 * current row for the user's language.
 */
package mo.com.widebox.jchr.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.MoveReason;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.enums.PositionStatus;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.pages.PositionRecordDetails;
import mo.com.widebox.jchr.services.AppService;
import mo.com.widebox.jchr.services.StaffService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class PositionRecordListing extends BaseComponent {

    @Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = "prop")
    @Property
    private Long staffId;

    /**
     * May be null; it is passed unchanged as the second argument to AppService.handleGradingSeq.
     */
    @Parameter(name = "staffGradingSeq", required = true, allowNull = true, defaultPrefix = "prop")
    @Property
    private Integer staffGradingSeq;

    @Component
    private MyGrid grid;

    @InjectPage
    private PositionRecordDetails positionRecordDetails;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private StaffService staffService;

    @Inject
    private AppService appService;

    @Inject
    private WebSupport webSupport;

    @Property
    private List<PositionRecord> rows;

    @Property
    private PositionRecord row;

    /**
     * Depends on rows, which beginRender assigns, so calling this before that would find rows
     * still null.
     */
    public int getRowCount() {
        return rows.size();
    }

    public String getAdd() {
        return opanAllSensitiveInformation() ? "operation" : "";
    }

    /**
     * With sensitive information open, the list ends "category,monthlySalary,moveReason";
     * otherwise it ends "category,moveReason".
     */
    public String getInclude() {
        return new StringBuilder().append("effectiveDate,endDate,companyPlace,division,department,position,grading,rosterType,category,").
                append(opanAllSensitiveInformation() ? "monthlySalary," : "").append("moveReason").toString();
    }

    /**
     * Each variant lists the columns from getInclude, and the first also adds the operation column
     * named by getAdd.
     */
    public String getReorder() {
        return opanAllSensitiveInformation() ? "effectiveDate,endDate,companyPlace,division,department," +
                "position,grading,rosterType,category,monthlySalary,moveReason,operation" :
                "effectiveDate,endDate,companyPlace,division,department," +
                        "position,grading,rosterType,category,moveReason";
    }

    @BeginRender
    public void beginRender() {
        if (!canReadStaff()) {
            throw new RedirectException(Home.class);
        }
        // Filters position records on the staff.id property equal to the staffId parameter.
        rows = staffService.listPositionRecord(Arrays.asList(new SimpleExpression[]{Restrictions.eq("staff.id", staffId)}));
    }

    public BeanModel<PositionRecord> getModel() {
        BeanModel<PositionRecord> model = beanModelSource.createDisplayModel(PositionRecord.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    // Sorting the same column twice gives descending order by effective date.
    @BeforeRenderTemplate
    public void setupGrid() {
        // The default is applied only when the grid has no sort constraints, so a sort the user
        // has chosen survives later renders.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("effectiveDate");
            grid.getSortModel().updateSort("effectiveDate");
        }
    }

    public String getCompanyPlaceText() {
        return row.getCompanyPlace().getLabel(getLanguageType());
    }

    public String getDivisionText() {
        return row.getDivision().getLabel(getLanguageType());
    }

    public String getDepartmentText() {
        return row.getDepartment().getLabel(getLanguageType());
    }

    /**
     * Shows the position label, followed by a bracketed message for the key "PositionStatus." plus
     * the status only when the status is PROBATION; any other status shows the label alone.
     */
    public String getPostitionText() {
        return new StringBuilder().append(row.getPosition().getLabel(getLanguageType())).
                append(PositionStatus.PROBATION.equals(row.getStatus()) ? new StringBuilder().append("(").
                        append(getMessages().get(new StringBuilder("PositionStatus.").
                                append(row.getStatus()).toString())).append(")").toString() : "").toString();
    }

    public String getGradingText() {
        return row.getGrading().getLabel(getLanguageType());
    }

    public String getRosterTypeText() {
        return row.getRosterTypeText(getLanguageType());
    }

    public String getSalaryText() {
        List<String> strs = new ArrayList<String>();
        String[][] arrays = new String[][]{new String[]{"(每月)", "(每日)", "(每時)"},
                new String[]{"(Monthly)", "(Daily)", "(Hourly)"}};
        // Row 0 holds the Chinese suffixes and row 1 the English ones, so each salary line gets
        // the suffix for the current locale.
        int index = isChineseLocale() ? 0 : 1;

        strs.add(new StringBuilder().append(row.getMonthlySalaryText()).
                append(arrays[index][0]).toString());
        strs.add(new StringBuilder().append(row.getDailySalaryText()).
                append(arrays[index][1]).toString());
        strs.add(new StringBuilder().append(row.getHourlySalaryText()).
                append(arrays[index][2]).toString());
        // Builds three lines (monthly, daily, hourly), e.g. the monthly text followed by
        // "(Monthly)" in English, joined with CRLF.
        return StringUtils.join(strs.iterator(), "\r\n");
    }

    public String getMoveReasonText() {
        MoveReason moveReason = row.getMoveReason();
        // A record without a move reason shows an empty cell.
        return moveReason != null ? moveReason.getLabel(getLanguageType()) : "";
    }

    public boolean canAdd() {
        return canEditStaff() && opanAllSensitiveInformation();
    }

    public String getAddPage() {
        // Returns null when adding is not allowed.
        return canAdd() ? "PositionRecordDetails" : null;
    }

    @Override
    public boolean opanAllSensitiveInformation() {
        // The && short-circuits, so AppService is consulted only when the inherited check passes,
        // and both checks must pass.
        return super.opanAllSensitiveInformation() &&
                appService.handleGradingSeq(getGradingSeq(), staffGradingSeq);
    }

    public Object onActionFromCopy(Long staffId, Long id) {
        // Puts the copy id on the injected page, then builds a link whose page context is staffId,
        // null and the record id.
        positionRecordDetails.setCopyId(id);
        return webSupport.createPageRenderLink(PositionRecordDetails.class, new Object[]{staffId, null, id});
    }

}
