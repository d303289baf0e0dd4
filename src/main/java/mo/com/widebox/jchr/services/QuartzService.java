/*
 * Contract for a check that compares the server clock with an external time source.
 */
package mo.com.widebox.jchr.services;

public interface QuartzService {
    void checkTime();
}
