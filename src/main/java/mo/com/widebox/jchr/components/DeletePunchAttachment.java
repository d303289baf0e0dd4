/*
 * On form success, support-level users delete outdated punch attachments for a session-persisted
 * begin/end range. Nothing happens when either date is missing. The end date is passed to the
 * service moved forward one day.
 */
package mo.com.widebox.jchr.components;

import java.util.Date;

import mo.com.widebox.jchr.services.AttendanceService;

import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DeletePunchAttachment extends BaseComponent {


    @Inject
    private AttendanceService attendanceService;
    @Persist
    @Property
    private Date begin;
    @Persist
    @Property
    private Date end;


    @CommitAfter
    public void onSuccess() {

        if (isSupportLevel() && begin != null && end != null) {
            attendanceService.deleteOutdatedPunchAttachment(begin, CalendarHelper.increaseDays(end, 1));
        }
    }
}
