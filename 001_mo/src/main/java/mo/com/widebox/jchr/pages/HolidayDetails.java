package mo.com.widebox.jchr.pages;

public class HolidayDetails extends AdminPage {
}
