/*
 * Declares saving, scoped lookup, deletion and status change of SpecialShift records; each by-id
 * operation takes a company id, department ids and supervisor ids that limit which records it can
 * reach.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import mo.com.widebox.jchr.entities.SpecialShift;
import mo.com.widebox.jchr.entities.enums.DataStatus;

import org.hibernate.criterion.Criterion;

public interface SpecialShiftService
{
  void saveOrUpdateSpecialShift(SpecialShift specialShift);  
  
  SpecialShift findSpecialShift(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds);
  
  void deleteSpecialShift(Long id, Long companyId, List<Long> depIds, List<Long> supervisorIds);
  
  void setStatus(Long id, DataStatus status, Long companyId, List<Long> depIds, List<Long> supervisorIds);
  
  List<SpecialShift> listSpecialShift(List<? extends Criterion> criterions);
}
