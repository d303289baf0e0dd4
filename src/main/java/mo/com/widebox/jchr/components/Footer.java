package mo.com.widebox.jchr.components;

import java.util.Locale;

import one.widebox.foggyland.tapestry5.RedirectException;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.SetupRender;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PersistentLocale;

public class Footer {


    @Inject
    private Messages messages;
    @Inject
    private ComponentResources resources;
    @Inject
    private PersistentLocale persistentLocaleService;


    @SetupRender
    public void setupRender() {
        // On the first visit no locale is stored yet, so US is stored and the same page class is
        // requested again; the page then renders under the stored locale.
        if (persistentLocaleService.get() == null) {
            persistentLocaleService.set(Locale.US);
            throw new RedirectException(resources.getPage().getClass());
        }
    }

    public void onActionFromZh() {
        persistentLocaleService.set(Locale.TAIWAN);
    }

    public void onActionFromEn() {
        persistentLocaleService.set(Locale.US);
    }

    public String getCopyrightText() {
        Integer year = CalendarHelper.yearOfToday();
        return messages.format("copyright-text", year);
    }


}
