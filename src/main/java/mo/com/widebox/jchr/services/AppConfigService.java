/*
 * Contract for fetching the application's single configuration record.
 */
package mo.com.widebox.jchr.services;

import mo.com.widebox.jchr.entities.AppConfig;

public interface AppConfigService
{
    AppConfig findAppConfig();
}
