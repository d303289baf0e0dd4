/*
 * Tab container for punch card management: users without punch card read access are sent home, the
 * punchCard tab is chosen when no category is active, and the block whose id equals the active
 * category is rendered.
 */
package mo.com.widebox.jchr.pages;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

public class PunchManagement extends AdminPage{
  public static final String PUNCHCARD = "punchCard";
  @Inject
  private ComponentResources resources;

  @Override
  public void beginRender(){
    super.beginRender();
    if(!canReadPunchCard()){
      throw new RedirectException(Home.class);
    }
    if(getActiveCategory()==null){
      setActiveCategory(PUNCHCARD);
    }
  }

  public Object getActiveBlock(){
    return resources.getBlock(getActiveCategory());
  }

}
