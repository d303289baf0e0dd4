package mo.com.widebox.jchr.pages;

public class HolidayListing extends AdminPage {
}
