/*
 * Declares the holiday operations: saving, finding, listing and deleting holidays and
 * work-at-holiday records, checking for repeated dates, confirming or validating batches of
 * work-at-holiday ids, copying a previous year's holidays, unlocking a record and handling total
 * pay. findWorkAtHoliday and handleTotalPay are overloaded, and the second handleTotalPay also
 * takes a PositionRecord. Several lookups and deletes take a company id or an index in addition to
 * the record id.
 */
package mo.com.widebox.jchr.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.Holiday;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.WorkAtHoliday;
import mo.com.widebox.jchr.entities.enums.StaffType;

import org.hibernate.criterion.Criterion;

public interface HolidayService {

    void saveOrUpdateHoliday(Holiday holiday);

    Holiday findOne(Long staffId, Date date, StaffType staffType);

    Holiday findHoliday(Long id, Long companyId);

    boolean deleteHoliday(Long id, Long companyId);

    List<Holiday> listHoliday(List<? extends Criterion> criterions);

    WorkAtHoliday findWorkAtHoliday(Long staffId, Long index, List<Long> staffIds, List<Long> holidayIds);

    List<WorkAtHoliday> listWorkAtHoliday(List<? extends Criterion> criterions);

    void deleteWorkAtHoliday(Long id, Long index);

    void saveOrUpdateWorkAtHoliday(WorkAtHoliday workAtHoliday);

    WorkAtHoliday findWorkAtHoliday(Long staffId, Date date);

    void deleteWorkAtHoliday(WorkAtHoliday workAtHoliday);

    boolean isDateRepeated(Holiday holiday, Long index, StaffType staffType);

    boolean isDateRepeatedOfWorkAtHoliday(WorkAtHoliday workAtHoliday);

    void confirmedAllWorkAtHoliday(List<Long> ids);

    void validAllWorkAtHoliday(List<Long> ids);

    void copyPreviousYearHoliday(Integer year, Long index);

    void unlockWorkAtHoliday(Long id);

    void handleTotalPay(WorkAtHoliday workAtHoliday);

    void handleTotalPay(WorkAtHoliday workAtHoliday, PositionRecord positionRecord);
}
