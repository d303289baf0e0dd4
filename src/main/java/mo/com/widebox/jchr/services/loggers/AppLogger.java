/*
 * Declares the application audit log: entries tied to the current user, with optional data, and
 * system entries with no user.
 */
package mo.com.widebox.jchr.services.loggers;

public interface AppLogger {

    void log(String category, String description);

    void log(String category, String description, Object dataObject);

    void logSystem(String category, String description);

}
