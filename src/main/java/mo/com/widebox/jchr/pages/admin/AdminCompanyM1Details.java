/*
 * Upload page that adds a CompanyM1 file record for one company, identified by the first
 * activation context value and kept in the session. Rendering loads the company and sends the user
 * to the company listing when none is found. Submitting validates the upload, stores its bytes,
 * name, company id and submission time, commits, and returns a render link to that company's
 * details page.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.Date;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyM1;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class AdminCompanyM1Details extends SuperAdminPage {
    @Inject
    private Dao dao;

    @Inject
    private BinarySupport binarySupport;

    @Inject
    private CompanyService companyService;

    @Inject
    private WebSupport webSupport;

    @Component
    private Form detailsForm;

    @Persist
    @Property
    private Long companyId;

    @Property
    private CompanyM1 row;

    @Property
    private Company company;

    @Property
    private UploadedFile file;


    /**
     * Every submit starts from a new CompanyM1, never a stored one, so this page only adds
     * records.
     */
    public void onPrepareForSubmit() {
        row = new CompanyM1();
    }

    public void onValidateFromDetailsForm() {
        // A missing file and an oversize file are checked in that order, so at most one of the two
        // errors is recorded.
        if (file == null) {
            detailsForm.recordError(getMessages().get("file-required"));
        }else if(file.getSize()>ApplicationConstants.FILE_SIZE_LIMIT){
            detailsForm.recordError(getMessages().get("size-exceeded"));
        }

    }

    @CommitAfter
    public Object onSuccess() {
        row.setCompanyId(companyId);
        row.setSubmittedTime(new Date());
        // onSuccess runs only when validation recorded no error, so file is present and within
        // FILE_SIZE_LIMIT here.
        row.setData(binarySupport.readBinary(file.getStream()));
        row.setFileName(file.getFileName());
        dao.saveOrUpdate(row);
        logPage("Updated Company M1", row);

        // The render link carries companyId as context, so the details page opens on the same
        // company.
        return webSupport.createPageRenderLink(AdminCompanyDetails.class, companyId);
    }

    public String getDetailsLabel() {
        return getMessages().get("add");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        companyId = null;
        if (eventContext.getCount() > 0) {
            companyId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return companyId;
    }


    public void beginRender() {
        super.beginRender();
        company = companyService.findCompany(companyId);
        // companyId is replaced by the loaded company's id; a null result means no company was
        // found and triggers the redirect.
        companyId = company.getId();
        if(companyId ==null){
            throw new RedirectException(AdminCompanyListing.class);
        }
        row = new CompanyM1();

    }

}
