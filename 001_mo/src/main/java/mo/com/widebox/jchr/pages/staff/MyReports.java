package mo.com.widebox.jchr.pages.staff;

import mo.com.widebox.jchr.base.StaffPage;

public class MyReports extends StaffPage {
}
