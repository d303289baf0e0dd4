/*
 * Declares the roster operations: building, deleting and listing monthly rosters from RosterRow
 * lists, reading rosters from an ExcelSheet, and managing advanced rosters with their staff
 * entries. Many methods take a companyId. createListRosterRow and parseRosterRow also take depIds
 * and supervisorIds lists, while listRoster and countRoster accept caller-built Hibernate criteria
 * instead.
 */
package mo.com.widebox.jchr.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.dtos.RosterRow;
import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.AdvancedRosterStaff;
import mo.com.widebox.jchr.entities.PositionRecord;
import mo.com.widebox.jchr.entities.Roster;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.enums.StaffStatus2;
import mo.com.widebox.jchr.entities.examples.AdvancedRosterExample;

import one.widebox.foggyland.tapestry5.services.jxl.ExcelSheet;

import org.hibernate.criterion.Criterion;

public interface RosterService
{
    /**
     * deleteOriginalRoster and createRoster take the same rows, year, month and days; createRoster
     * also takes the company and returns a list of Long ids.
     */
    void deleteOriginalRoster(List<RosterRow> rosterRows, Integer year, Integer month, Integer days);

    List<Long> createRoster(List<RosterRow> rosterRows, Integer year, Integer month, Long companyId,
            Integer days);

    void createSpecialShift(List<Long> staffIds);

    Roster findRoster(Long id, Long companyId);

    Roster findRoster(Date date, Long staffId, Long companyId);

    /**
     * deleteRoster and deleteAdvancedRoster both return a boolean result, while
     * deleteAdvancedRosterStaff returns nothing.
     */
    boolean deleteRoster(Long id, Long companyId);

    List<Roster> listRoster(List<? extends Criterion> criterions);

    Integer countRoster(List<? extends Criterion> criterions);

    List<RosterRow> createListRosterRow(Date beginDate, Date endDate, Long companyId,
            Long departmentId,
            String keyword, StaffStatus2 status, List<Long> depIds, List<Long> supervisorIds, boolean showAll);

    /**
     * The period comes back as an Integer array, while parseRosterRow takes year and month as
     * separate arguments alongside the sheet.
     */
    Integer[] yearAndMonth(ExcelSheet sheet);

    List<RosterRow> parseRosterRow(ExcelSheet sheet, Integer year, Integer month, Long companyId, String keyword,
            List<Long> depIds, List<Long> supervisorIds, int days);

    boolean isDayOf(Date date, Long typeId);

    boolean isConfirmedRoster(Integer year, Integer month, Long companyId);

    List<RosterRow> createListRosterRowByYear(Long companyId, Integer year, Long departmentId);

    /**
     * The roster types list and the codes array are passed side by side with the advanced roster
     * being saved and its company.
     */
    void saveOrUpdateAdvancedRoster(AdvancedRoster advancedRoster, List<RosterType> rosterTypes, String[] codes,
            Long companyId);

    AdvancedRoster findAdvancedRoster(Long id, Long companyId);

    boolean deleteAdvancedRoster(Long id, Long companyId);

    List<AdvancedRoster> listAdvancedRoster(AdvancedRosterExample advancedRosterExample, List<? extends Criterion> criterions);

    AdvancedRosterStaff findAdvancedRosterStaff(Long id, Long companyId);

    List<AdvancedRosterStaff> listAdvancedRosterStaff(Long advancedRosterId);

    List<Long> listAdvancedRosterStaffIdsByBeginDateAndEndDate(Date beginDate, Date endDate, Long companyId);

    void deleteAdvancedRosterStaff(Long id, Long companyId);

    List<PositionRecord> listPositionRecordForRoster(Long companyId, String keyword, Long departmentId, Date beginDate,
            Date endDate, StaffStatus2 status, List<Long> depIds, List<Long> staffIds);
}
