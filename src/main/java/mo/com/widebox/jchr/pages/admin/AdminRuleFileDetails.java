/*
 * Admin page that lists, uploads, downloads and deletes the files of one rule at one index,
 * addressed by the activation context [companyId, ruleId, index]. beginRender fetches the rows for
 * ruleId and index. The grid uses a display model built from RuleFile, and each successful upload
 * stores a new RuleFile under the current ruleId and index. Download and delete actions look a
 * file up by its own id.
 */
package mo.com.widebox.jchr.pages.admin;

import java.util.List;

import mo.com.widebox.jchr.base.SuperAdminPage;
import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.RuleFile;
import mo.com.widebox.jchr.services.CompanyService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.BinarySupport;
import one.widebox.foggyland.tapestry5.utils.TapestryHelper;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.upload.services.UploadedFile;

public class AdminRuleFileDetails extends SuperAdminPage {
    @Inject
    private Dao dao;
    @Inject
    private CompanyService companyService;
    @Inject
    private BinarySupport binarySupport;
    @Inject
    private BeanModelSource beanModelSource;
    @Component
    private Form form;

    @Property
    @Persist
    private Long companyId;
    /**
     * ruleId and index are persisted because they both select the listed files and stamp new
     * uploads.
     */
    @Persist
    @Property
    private Long ruleId;
    @Persist
    @Property
    private Long index;

    @Property
    private RuleFile row;
    @Property
    private List<RuleFile> rows;

    @Property
    private UploadedFile file;

    public int getRowCount(){
        return rows.size();
    }

    @CommitAfter
    public void onSuccessFromForm(){
        // A missing or zero-byte upload is ignored and the submit changes nothing.
        if(file  != null && file.getSize() > 0){
            byte[] binary = binarySupport.readBinary(file.getStream());
            // Each upload creates a new entity, so earlier files for the same rule and index are
            // kept.
            RuleFile ruleFile = new RuleFile();
            ruleFile.setRuleId(ruleId);
            ruleFile.setIndex(index);
            ruleFile.setFileName(file.getFileName());
            ruleFile.setData(binary);
            dao.saveOrUpdate(ruleFile);
            logPage("Updated Rule File", ruleFile);
        }
    }

    public String getDetailsLabel(){
        return "Macau Labour Law";
    }

   @Override
    public Object onActivate(EventContext eventContext){
        super.onActivate(eventContext);
        companyId = null;
        ruleId = null;
        index = null;
        if(eventContext.getCount()>0){
            companyId = eventContext.get(Long.class, 0);
        }
        if(eventContext.getCount()>1){
            ruleId = eventContext.get(Long.class, 1);
        }
        if(eventContext.getCount()>2){
            index = eventContext.get(Long.class, 2);
        }
        return null;
   }

    public Long[] onPassivate() {
        return new Long[]{companyId, ruleId, index};
    }

    @CommitAfter
    public void onActionFromDelete(Long id){
        row = companyService.findRuleFile(id);
        companyService.deleteRuleFile(id);
        logPage("Deleted Rule File", row);
    }

    /**
     * True only for a row that has been saved.
     */
    public boolean canDelete(){
        if(row.getId() != null){
            return true;
        }
        return false;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        rows = companyService.listRuleFile(ruleId,index);
    }

    /**
     * The model is built fresh on each call and passed through TapestryHelper.unSortAllColumns.
     */
    public BeanModel<RuleFile> getModel() {
        BeanModel<RuleFile> model = beanModelSource.createDisplayModel(RuleFile.class, getMessages());
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    /**
     * Streams the stored bytes under the stored file name.
     */
    public StreamResponse onActionFromDownload(Long id){
        RuleFile file = companyService.findRuleFile(id);
        return new OctetStreamResponse(file.getData(), file.getFileName());
    }

    /**
     * Looked up again on every call, not cached.
     */
    public Company getCompany(){
        return companyService.findCompany(companyId);
    }

}
