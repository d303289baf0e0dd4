/*
 * Tab container for payroll pages: it opens on the regularPayroll tab when no category is active
 * and renders the block named by the active category.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.entities.Company;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

public class SalaryManagement extends AdminPage{

  public static final String DEFAULT = "regularPayroll";
  public static final String OTHER_PAYROLL = "otherPayroll";
  @Inject
  private ComponentResources resources;

  @Override
  public void beginRender(){
    super.beginRender();
    if(getActiveCategory()==null){
      setActiveCategory(DEFAULT);
    }
  }


  public Object getActiveBlock(){
    return resources.getBlock(getActiveCategory());
  }


  public boolean isShowAnnualProfessionalTax(){
    Company company =getCurrentShowCompany();
    // A null flag counts as false, so the annual professional tax part shows only when the company
    // flag is true.
    return Boolean.TRUE.equals(company.getOpenAnnualProfessionalTax());
  }
}
