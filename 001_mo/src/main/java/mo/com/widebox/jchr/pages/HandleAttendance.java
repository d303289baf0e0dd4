package mo.com.widebox.jchr.pages;

public class HandleAttendance extends AdminPage {
}
