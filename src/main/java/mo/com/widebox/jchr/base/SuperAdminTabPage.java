package mo.com.widebox.jchr.base;

import org.apache.tapestry5.annotations.Property;

/** A super administrator's page that shows one block per tab, the first tab until another is chosen. */
public abstract class SuperAdminTabPage extends SuperAdminPage {

	@Property
	private String category;

	public abstract String[] getCategories();

	@Override
	public void beginRender() {
		super.beginRender();
		// On first render this falls back to the first category, so getCategories must return at
		// least one entry.
		if (getActiveCategory() == null) {
			setActiveCategory(getCategories()[0]);
		}
	}

	public void onActionFromTab(String category) {
		setActiveCategory(category);
	}

	public String getCategoryLabel() {
		return getMessages().get(category);
	}

	public String getCategoryCss() {
		return category.equals(getActiveCategory()) ? "active" : null;
	}

	public Object getActiveBlock() {
		// Each category name must match a block id in the page template.
		return getResources().getBlock(getActiveCategory());
	}
}
