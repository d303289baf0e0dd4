/*
 * Shows the application config either read-only or in an edit form, switching on a
 * session-persisted edit flag. Every render reloads the config into row. The Edit action reloads
 * it and turns the flag on; Cancel and a successful save turn the flag off, so the next render
 * shows the view block again.
 */
package mo.com.widebox.jchr.components;

import mo.com.widebox.jchr.entities.AppConfig;
import mo.com.widebox.jchr.services.AppService;

import org.apache.tapestry5.Block;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ConfigParam extends BaseComponent {


    @Inject
    private Block viewBlock;
    @Inject
    private Block editBlock;
    @Component
    private Form editForm;
    @Inject
    private AppService appService;
    @Property
    private AppConfig row;
    @Persist
    @Property
    private boolean edit;


    /**
     * row is not persisted, so on submit the config is loaded again before the form writes the
     * posted values onto it; onSuccess then saves that object.
     */
    public void onPrepareForSubmit() {
        row = getAppConfig();
    }

    /**
     * The template renders whichever block this returns, so the edit flag alone decides view or
     * edit mode.
     */
    public Object getActiveBlock() {
        return edit ? editBlock : viewBlock;
    }

    public void onActionFromEdit() {
        beginRender();
        edit = true;
    }

    @CommitAfter
    public void onSuccess() {
        appService.saveOrUpdateAppConfig(row);
        edit = false;
    }

    @BeginRender
    public void beginRender() {
        row = getAppConfig();
    }


    public void onActionFromCancel() {
        edit = false;
    }


}
