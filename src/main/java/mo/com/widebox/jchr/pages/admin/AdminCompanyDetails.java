/*
 * Super-admin page that edits one company and switches between tabbed blocks for its sub-records.
 * The company id comes from the activation context and is kept in the session. Rendering sends
 * non-super-admins to Home, then loads the company, its registration record (CompanyBr) and a
 * service warning, and picks the block to show from the active category held by the base page.
 * Saving checks the company code, optionally attaches an uploaded registration file, and commits.
 * Delete and file download take the id as an event argument instead of using the field.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Arrays;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyBr;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.pages.Home;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.privonor.tapestry5.services.BinarySupport;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;
import org.hibernate.criterion.Restrictions;

public class AdminCompanyDetails extends SuperAdminPage {

    @Component
    private Form detailsForm;

    @Inject
    private ComponentResources resources;

    @Inject
    private CompanyService companyService;

    @Inject
    private BinarySupport binarySupport;

    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Persist
    @Property
    private Long id;

    @Property
    private Company row;

    @Property
    private CompanyBr br;

    @Property
    private String warning;

    @Property
    private UploadedFile file;

    /**
     * Category keys used both for the active-tab state and as block ids passed to getBlock, so
     * each must match a block id in the page template.
     */
    public static final String DETAILS = "details";
    public static final String PLACE = "place";
    public static final String DIVISION = "division";
    public static final String DEPARTMENT = "department";
    public static final String POSITION = "position";
    public static final String GRADING = "grading";
    public static final String ROSTER_TYPE = "rosterType";
    public static final String LEAVE_TYPE = "leaveType";
    public static final String RULE = "rule";
    public static final String NO_TAX_HOUSING = "noTaxHousing";

    /**
     * Loads the company before the form applies submitted values, so validation and save work on
     * that entity.
     */
    public void onPrepareForSubmit() {
        row = companyService.findCompany(id);
    }

    public void onValidateFromDetailsForm() {
        row.setCode(StringHelper.toUpperCase(StringHelper.trim(row.getCode())));
        // Counts companies that already hold the code after it passes through StringHelper trim
        // and upper-case; when editing, the company's own record accounts for one match.
        int count = companyService.countCompany(Arrays.asList(Restrictions.eq("code", row.getCode())));
        // Example: a new company (id null) gets an error at count 1, while an existing one gets an
        // error only at count 2, when another company shares its code.
        if (count > (id == null ? 0 : 1)) {
            detailsForm.recordError(messages.format("code-repeated", row.getCode()));
        }
        if (file != null && file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
            detailsForm.recordError(messages.get("size-exceeded"));
        }
    }

    @CommitAfter
    public void onSuccessFromDetailsForm() {
        // Reuses the company's existing registration record if there is one, otherwise creates
        // one, and links both sides before saving so the file is stored with the company.
        if (file != null) {
            CompanyBr br = row.getBr();
            br = br == null ? new CompanyBr() : br;
            br.setBrFile(binarySupport.readBinary(file.getStream()));
            br.setBrFileName(file.getFileName());
            br.setCompany(row);
            row.setBr(br);
        }
        companyService.saveOrUpdateCompany(row);

        // isNew must be read before id is overwritten with the saved row's id; the new id is then
        // passivated, so the reloaded page shows the saved company.
        boolean isNew = id == null;
        id = row.getId();
        alertManager.info(messages.get("save-success"));
        logPage(isNew ? "Created Company" : "Updated Company", row);
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        row = companyService.findCompany(id);
        companyService.deleteCompany(id);
        logPage("Deleted Company", row);

        return AdminCompanyListing.class;
    }

    public void beginRender() {
        super.beginRender();
        if (!isSuperAdminLevel()) {
            throw new RedirectException(Home.class);
        }
        row = companyService.findCompany(id);
        id = row.getId();
        // A company with no id always opens on the details tab, as does a visit where no category
        // has been chosen yet.
        if (getActiveCategory() == null || id == null) {
            setActiveCategory(DETAILS);
        }
        br = companyService.findCompanyBr(id);
        warning = companyService.getWarning(id, isChineseLocale());
        // A blank warning is kept as it is; otherwise it is wrapped in the localised warning
        // message.
        warning = StringHelper.isBlank(warning) ? warning : messages.format("warning", warning);
    }

    public boolean isShowDownload() {
        // The download link shows only when a registration record with file bytes exists.
        return br != null ? br.getBrFile() != null : false;
    }

    /**
     * Streams the stored registration file under its stored name; the id comes from the event
     * link.
     */
    public StreamResponse onActionFromDownload(Long id) {
        CompanyBr br = companyService.findCompanyBr(id);
        return new OctetStreamResponse(br.getBrFile(), br.getBrFileName());
    }

    /**
     * Returns the block named by the active category, which is one of the constants above.
     */
    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    public void onActionFromDetailsTab() {
        setActiveCategory(DETAILS);
    }

    public void onActionFromPlace() {
        setActiveCategory(PLACE);
    }

    public void onActionFromDivision() {
        setActiveCategory(DIVISION);
    }

    public void onActionFromDepartment() {
        setActiveCategory(DEPARTMENT);
    }

    public void onActionFromPosition() {
        setActiveCategory(POSITION);
    }

    public void onActionFromGrading() {
        setActiveCategory(GRADING);
    }

    public void onActionFromRosterType() {
        setActiveCategory(ROSTER_TYPE);
    }

    public void onActionFromLeaveType() {
        setActiveCategory(LEAVE_TYPE);
    }

    public void onActionFromRule() {
        setActiveCategory(RULE);
    }

    public void onActionFromNoTaxHousing() {
        setActiveCategory(NO_TAX_HOUSING);
    }

    /**
     * Each style getter marks its tab active when its key matches the current category, and
     * returns an empty class otherwise.
     */
    public String getDetailsTabStyle() {
        return DETAILS.equals(getActiveCategory()) ? "active" : "";
    }

    public String getPlaceStyle() {
        return PLACE.equals(getActiveCategory()) ? "active" : "";
    }

    public String getDivisionStyle() {
        return DIVISION.equals(getActiveCategory()) ? "active" : "";
    }

    public String getDepartmentStyle() {
        return DEPARTMENT.equals(getActiveCategory()) ? "active" : "";
    }

    public String getPositionStyle() {
        return POSITION.equals(getActiveCategory()) ? "active" : "";
    }

    public String getGradingStyle() {
        return GRADING.equals(getActiveCategory()) ? "active" : "";
    }

    public String getRosterTypeStyle() {
        return ROSTER_TYPE.equals(getActiveCategory()) ? "active" : "";
    }

    public String getLeaveTypeStyle() {
        return LEAVE_TYPE.equals(getActiveCategory()) ? "active" : "";
    }

    public String getRuleStyle() {
        return RULE.equals(getActiveCategory()) ? "active" : "";
    }

    public String getNoTaxHousingStyle() {
        return NO_TAX_HOUSING.equals(getActiveCategory()) ? "active" : "";
    }

    public boolean isShowWarning() {
        return StringHelper.isNotBlank(warning);
    }

    /**
     * Whether the cut-off date can be edited is decided by the service for the current id.
     */
    public boolean canEditCutofDate() {
        return companyService.canEditCutofDate(id);
    }

    public boolean isShowNoTaxHousing() {
        // The no-tax-housing tab shows only when the company's annual professional tax flag is
        // exactly TRUE; null counts as off.
        return Boolean.TRUE.equals(row.getOpenAnnualProfessionalTax());
    }
}
