package mo.com.widebox.jchr.pages.admin;

import mo.com.widebox.jchr.base.SuperAdminPage;

public class AdminBasicData extends SuperAdminPage {
}
