/*
 * Declares per-company, per-year professional tax operations: a prompt text, listing, creating or
 * recalculating, locking with a remark, unlocking, a confirmed check, and listing non-taxable
 * items.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.AnnualProfessionalTax;
import mo.com.widebox.jchr.entities.NonTaxable;

public interface AnnualProfessionalTaxService {
    String getPrompt(Integer year, Long companyId);
    
    List<AnnualProfessionalTax> listAnnualProfessionalTax(Integer year, Long companyId);

    void createOrRecalculate(Integer year, Long companyId);
    
    void lock(Integer year, Long companyId, String remark);
    
    void unlock(Integer year, Long companyId);
    
    boolean isConfirmed(Integer year, Long companyId);

    List<NonTaxable> listNonTaxable(Long companyId, Integer year);
}
