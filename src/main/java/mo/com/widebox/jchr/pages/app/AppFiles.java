/*
 * Serves a stored leave attachment only to a caller holding a valid signed link. The four path
 * values (file id, staff id, timestamp, signature) are checked in turn: the timestamp must be
 * recent, and the signature must equal a SHA-256 over the id, staff id, timestamp and that staff
 * member's stored base32 secret. Only then is the LeaveFile loaded, and hasRight checks the
 * caller's departments and supervisors against the leave's owner. The file is then streamed from
 * object storage. Each failed check returns the same 404 result, so the caller cannot tell which
 * check failed.
 */
package mo.com.widebox.jchr.pages.app;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mo.com.widebox.jchr.base.ApiPage;
import mo.com.widebox.jchr.entities.Leave;
import mo.com.widebox.jchr.entities.LeaveFile;
import mo.com.widebox.jchr.entities.StaffSecret;
import mo.com.widebox.jchr.internal.ApplicationConstants;
import mo.com.widebox.jchr.internal.HashHelpler;
import mo.com.widebox.jchr.internal.TimeStampHelper;
import mo.com.widebox.jchr.services.AppService;

import one.widebox.foggyland.tapestry5.OctetStreamResponse;
import one.widebox.foggyland.tapestry5.PdfStreamResponse;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.oss.OssService;
import one.widebox.smartime.api.services.StaffValidator;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class AppFiles extends ApiPage {
    @Inject
    private StaffValidator staffValidator;
    @Inject
    private OssService ossService;
    @Inject
    private AppService appService;
    @Inject
    private Dao dao;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // Exactly four context values are required, in the fixed order id, staff id, timestamp,
        // signature.
        if (eventContext.getCount() != 4) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        Long id = eventContext.get(Long.class, 0);
        Long userStaffId = eventContext.get(Long.class, 1);
        Long timestamp = eventContext.get(Long.class, 2);
        String signature = eventContext.get(String.class, 3);

        // The freshness check runs before any database lookup, so expired links cost no queries.
        if (!TimeStampHelper.diffLessThanFifteenMinutes(timestamp)) {
            //time out
            return ApplicationConstants.HTTP_ERROR_404;
        }

        String secret = getBase32Secret(userStaffId);
        // The hash inputs are the decimal strings of id, staff id and timestamp, then the secret,
        // in that order; reordering them invalidates every issued link. A null signature fails.
        boolean valid = signature != null && signature.equals(HashHelpler.sha256(id.toString(), userStaffId.toString(), timestamp.toString(), secret));

        if (!valid) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        LeaveFile file = dao.findById(LeaveFile.class, id);
        // A missing file is handled as an entity without an id, not as a null reference.
        if (file.getId() == null) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        if (!hasRight(userStaffId, file.getLeave())) {
            return ApplicationConstants.HTTP_ERROR_404;
        }

        InputStream inputStream = ossService.loadAsStream(file.getFilePath());
        String filename = file.getFileName();
        // The extension match is case-sensitive: "a.pdf" goes out as a PDF stream, while "a.PDF"
        // goes out as a named octet-stream download.
        if ("pdf".equals(StringUtils.substringAfterLast(filename, "."))) {
            return new PdfStreamResponse(inputStream);
        } else {
            return new OctetStreamResponse(inputStream, filename);
        }

    }

    private String getBase32Secret(Long staffId) {
        StaffSecret staffSecret = dao.findOne(StaffSecret.class, Arrays.asList(Restrictions.eq("staff.id", staffId)));
        return staffSecret.getBase32Secret();
    }

    /**
     * Grants access only when the caller has at least one department and the leave owner's
     * department is among them. The owner must also not be in the caller's supervisor list.
     * Example: with departments [3] and supervisors [42], owner 7 in department 3 is allowed and
     * owner 42 in department 3 is denied.
     */
    private boolean hasRight(Long userStaffId, Leave leave) {
        List<List<Long>> array = appService.findDepIdsAndSupervisorIds(userStaffId);
        Iterator<List<Long>> iterator = array.iterator();
        // Expects the service result to hold at least two lists: department ids first, supervisor
        // ids second.
        List<Long> depIds = iterator.next();
        List<Long> supervisorIds = iterator.next();
        return !depIds.isEmpty() && depIds.contains(leave.getStaff().getDepartmentId()) &&
                (supervisorIds.isEmpty() || !supervisorIds.contains(leave.getStaff().getId()));
    }
}
