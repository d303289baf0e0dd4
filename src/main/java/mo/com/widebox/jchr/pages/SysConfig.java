/*
 * Admin page that adds no members to AdminPage.
 */
package mo.com.widebox.jchr.pages;

public class SysConfig extends AdminPage {
}
