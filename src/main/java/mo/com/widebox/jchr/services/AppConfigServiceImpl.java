/*
 * Implements AppConfigService by loading the configuration entity through the injected Dao, using
 * its fixed default id.
 */
package mo.com.widebox.jchr.services;

import mo.com.widebox.jchr.entities.AppConfig;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

public class AppConfigServiceImpl implements AppConfigService
{
    @Inject
    private Dao dao;

    public AppConfig findAppConfig()
    {
        return dao.findById(AppConfig.class, AppConfig.DEFAULT_ID);
    }
}
