/*
 * Declares factories for Tapestry SelectModel objects, the option lists used by select components.
 * Most take a companyId; getDepartmentModel also takes a depIds list, getDivisionModel takes an
 * id, and the rest take no arguments.
 */
package mo.com.widebox.jchr.services;

import java.util.List;

import org.apache.tapestry5.SelectModel;

public interface SelectModelService
{
    SelectModel getStaffModel(Long companyId);

    SelectModel getRosterStaffModel(Long companyId);

    SelectModel getAllCompanyModel();

    SelectModel getCompanyModel();

    SelectModel getPositionModel(Long companyId);

    SelectModel getMoveReasonModel();

    SelectModel getGradingModel(Long companyId);

    SelectModel getDivisionModel(Long id);

    SelectModel getDepartmentModel(Long companyId, List<Long> depIds);

    SelectModel getRosterTypeModel(Long companyId);

    SelectModel getRosterType2Model(Long companyId);

    SelectModel getLeaveTypeModel(Long companyId);

    SelectModel getCompanyPlaceModel(Long companyId);

    SelectModel getRoleModel(Long companyId);

    SelectModel getBankModel();

    SelectModel getAttCalMethodModel();
}
