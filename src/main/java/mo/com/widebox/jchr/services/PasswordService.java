/*
 * Contract for turning a plain-text password into a digest string.
 */
package mo.com.widebox.jchr.services;

public interface PasswordService {
    String digest(String planText);
}
