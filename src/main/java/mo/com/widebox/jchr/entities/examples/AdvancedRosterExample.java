/*
 * AdvancedRoster subclass whose one override only calls the parent, so valid reads exactly as it
 * does in AdvancedRoster.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.AdvancedRoster;
import mo.com.widebox.jchr.entities.enums.YesOrNo;

public class AdvancedRosterExample extends AdvancedRoster {
	private static final long serialVersionUID = 1L;

	@Override
	public YesOrNo getValid() {
		return super.getValid();
	}

}
