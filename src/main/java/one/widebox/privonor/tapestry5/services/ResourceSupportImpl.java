/*
 * Loads class-path resources as a stream, bytes or text from one folder. The folder comes from the
 * servlet context's tapestry.app-package parameter plus .services.resources. The byte and text
 * loaders both go through loadResourceAsStream, which recomputes the folder on every call.
 */
package one.widebox.privonor.tapestry5.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.ApplicationGlobals;

public class ResourceSupportImpl implements ResourceSupport {

    private static final String RESOURCE_SUB_PACKAGE = ".services.resources";

    @Inject
    private ApplicationGlobals applicationGlobals;

    @Override
    public String getResourceFolder() {
        String pkg = applicationGlobals.getServletContext().getInitParameter("tapestry.app-package")
                + RESOURCE_SUB_PACKAGE;
        // Dots become slashes to form a class-path path: package a.b gives a/b/services/resources.
        // A missing parameter concatenates as "null", giving null/services/resources.
        return pkg.replaceAll("\\.", "/");
    }

    /**
     * Loads the resource at resourceFolder + "/" + name from the class path.
     */
    @Override
    public InputStream loadResourceAsStream(String name) {
        // getResourceAsStream returns null when nothing exists at that path.
        return getClass().getClassLoader().getResourceAsStream(getResourceFolder() + "/" + name);
    }

    @Override
    public byte[] loadResourceAsByteArray(String name) {
        final InputStream in = loadResourceAsStream(name);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOUtils.copy(in, out);
            // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray below
            // still returns the copied bytes.
            out.close();
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    @Override
    public String loadResourceAsText(String name) {
        final InputStream in = loadResourceAsStream(name);
        final StringWriter writer = new StringWriter();
        try {
            // Copying bytes into a Writer decodes them with the platform default charset.
            IOUtils.copy(in, writer);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

}
