/*
 * Supplies Tapestry OptionModel defaults: no attributes and never disabled. getLabelByLanguageType
 * returns getChiName for CHINESE and getEngName for anything else, null included. Both of those
 * return getLabel unless a subclass overrides them.
 */
package mo.com.widebox.jchr.entities.base;

import java.util.Map;

import javax.persistence.Transient;

import mo.com.widebox.jchr.entities.enums.SysLanguageType;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.beaneditor.NonVisual;

public abstract class AbstractOptionModel implements OptionModel
{
	public String getLabelByLanguageType(SysLanguageType type)
	{
		return SysLanguageType.CHINESE.equals(type) ? getChiName() : getEngName();
	}
	
	@Transient
	public String getChiName()
	{
		return getLabel();
	}

	@Transient
	public String getEngName()
	{
		return getLabel();
	}

	@Transient
	public String getLabel(SysLanguageType type)
	{
		return getLabel();
	}
	
	public Map<String, String> getAttributes()
	{
		return null;
	}

	@NonVisual
	public boolean isDisabled()
	{
		return false;
	}	
}
