/*
 * Tab container for reports: users without report access are sent home, and on first render the
 * active category becomes the first report the role may read. getActiveBlock renders the template
 * block whose id is the active category. The canReadReport_ methods expose each role flag to the
 * template, and isShowC4 reads the current company's C4 flag.
 */
package mo.com.widebox.jchr.pages;

import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Reports extends AdminPage {
    public static final String REPORT_A1 = "report_A1";
    public static final String REPORT_A2 = "report_A2";
    public static final String REPORT_A3 = "report_A3";
    public static final String REPORT_A4 = "report_A4";
    public static final String REPORT_A8 = "report_A8";
    public static final String REPORT_A10 = "report_A10";
    public static final String REPORT_A11 = "report_A11";
    public static final String REPORT_A12 = "report_A12";
    public static final String REPORT_B1 = "report_B1";
    public static final String REPORT_B2 = "report_B2";
    public static final String NODATA = "nodata";
    @Inject
    private ComponentResources resources;


    @Override
    public void beginRender() {
        super.beginRender();
        if (!canReadReport()) {
            throw new RedirectException(Home.class);
        }
        // A tab is chosen only when none is set, so a category already selected is kept across
        // renders.
        if (getActiveCategory() == null) {
            init();
        }
    }


    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }

    /**
     * Checks role flags in the fixed order A1, A2, A3, A4, A8, A10, A11, A12, B1, B2 and stops at
     * the first true one; for example, a role that may read only A4 and B1 opens on report_A4.
     * With no flag set, the category becomes nodata.
     */
    private void init() {
        if (getRole().getReadReport_A1()) {
            setActiveCategory(REPORT_A1);
            return;
        }
        if (getRole().getReadReport_A2()) {
            setActiveCategory(REPORT_A2);
            return;
        }
        if (getRole().getReadReport_A3()) {
            setActiveCategory(REPORT_A3);
            return;
        }
        if (getRole().getReadReport_A4()) {
            setActiveCategory(REPORT_A4);
            return;
        }
        if (getRole().getReadReport_A8()) {
            setActiveCategory(REPORT_A8);
            return;
        }
        if (getRole().getReadReport_A10()) {
            setActiveCategory(REPORT_A10);
            return;
        }
        if (getRole().getReadReport_A11()) {
            setActiveCategory(REPORT_A11);
            return;
        }
        if (getRole().getReadReport_A12()) {
            setActiveCategory(REPORT_A12);
            return;
        }
        if (getRole().getReadReport_B1()) {
            setActiveCategory(REPORT_B1);
            return;
        }
        if (getRole().getReadReport_B2()) {
            setActiveCategory(REPORT_B2);
            return;
        }

        setActiveCategory(NODATA);

    }

    public boolean canReadReport_A1() {
        return getRole().getReadReport_A1();
    }

    public boolean canReadReport_A2() {
        return getRole().getReadReport_A2();
    }

    public boolean canReadReport_A3() {
        return getRole().getReadReport_A3();
    }

    public boolean canReadReport_A4() {
        return getRole().getReadReport_A4();
    }

    public boolean canReadReport_A8() {
        return getRole().getReadReport_A8();
    }

    public boolean canReadReport_A10() {
        return getRole().getReadReport_A10();
    }

    public boolean canReadReport_A11() {
        return getRole().getReadReport_A11();
    }

    public boolean canReadReport_A12() {
        return getRole().getReadReport_A12();
    }

    public boolean canReadReport_B1() {
        return getRole().getReadReport_B1();
    }

    public boolean canReadReport_B2() {
        return getRole().getReadReport_B2();
    }

    public boolean isShowC4() {
        // Boolean.TRUE.equals treats a null flag as false, so the C4 report shows only when the
        // company flag is true.
        return Boolean.TRUE.equals(getCurrentShowCompany().getOpenC4Report());
    }
}
