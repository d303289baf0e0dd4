/*
 * Implements the password digest by passing the text straight to PasswordHelper's SHA-1 digest,
 * adding no salt of its own.
 */
package mo.com.widebox.jchr.services;

import one.widebox.foggyland.utils.PasswordHelper;

public class PasswordServiceImpl implements PasswordService {

    @Override
    public String digest(String planText) {
        return PasswordHelper.digestSHA1(planText);
    }
}
