/*
 * Edits a single annual policy chosen by the required annualPolicyId parameter. Because row lives
 * only for one request, it is fetched both before render and before submit. The submitted form
 * values land on the fetched entity, which onSuccess saves or updates before the transaction
 * commits.
 */
package mo.com.widebox.jchr.components;

import mo.com.widebox.jchr.entities.AnnualPolicy;
import mo.com.widebox.jchr.services.AnnualPolicyService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class AnnualPolicyDialog {

	@Parameter(required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long annualPolicyId;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Property
	private AnnualPolicy row;

	public void onPrepareForSubmit() {
		row = annualPolicyService.findAnnualPolicy(annualPolicyId);
	}

	@CommitAfter
	public void onSuccess() {
		annualPolicyService.saveOrUpdateAnnualPolicy(row);
	}

	@BeginRender
	public void beginRender() {
		row = annualPolicyService.findAnnualPolicy(annualPolicyId);
	}
}
