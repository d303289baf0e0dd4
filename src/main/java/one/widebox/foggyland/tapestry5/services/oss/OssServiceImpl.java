/*
 * Stores content as files under a configured root folder, naming new files by a date-formatted
 * bucket folder plus a random hex id and the original extension. Every write variant ends up in
 * doWrite with an InputStream, and every write, load and delete passes its path through resolve
 * first, which rejects paths that normalize outside the root. The relative path returned by write
 * is the key later passed to the load and delete methods.
 */
package one.widebox.foggyland.tapestry5.services.oss;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import one.widebox.foggyland.utils.UUIDHelper;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.ioc.annotations.Symbol;

public class OssServiceImpl implements OssService {
    private final String rootFolder;
    private final SimpleDateFormat bucketFormat;

    public OssServiceImpl(@Symbol("privonor.oss.root-folder") String ossRootFolder,
                          @Symbol("privonor.oss.bucket-format") String ossBucketFormat) {
        // Either separator counts as a trailing slash, so "/data/oss" becomes "/data/oss/" while
        // "C:\oss\" is kept as is; relative paths are simply appended after this.
        boolean endWithSlash = ossRootFolder.endsWith("/") || ossRootFolder.endsWith("\\");
        rootFolder = endWithSlash ? ossRootFolder : ossRootFolder + "/";
        bucketFormat = new SimpleDateFormat(ossBucketFormat);
    }

    @Override
    public String getRootFolder() {
        return rootFolder;
    }

    @Override
    public String writeToFileSystem(byte[] binary, String originalFilename) {
        return write(binary, originalFilename);
    }

    @Override
    public String writeToFileSystem(final InputStream in, final String originalFilename) {
        return write(in, originalFilename);
    }

    @Override
    public String write(final byte[] binary, final String originalFilename) {
        return write(new ByteArrayInputStream(binary), originalFilename);
    }

    @Override
    public String write(final InputStream in, final String originalFilename) {
        String filePath = buildFilePath(originalFilename);
        doWrite(in, filePath);
        return filePath;
    }

    @Override
    public void writeToPath(byte[] binary, String filePath) {
        doWrite(new ByteArrayInputStream(binary), filePath);
    }

    /**
     * Both paths are made absolute, so a relative root is taken from the working directory, and
     * normalized, so ".." segments are collapsed before comparing: with root "/data/" and
     * "../etc/x" the target is "/etc/x", which is not under "/data", and the call throws.
     */
    private File resolve(String filePath) {
        Path base = Paths.get(rootFolder).toAbsolutePath().normalize();
        Path target = Paths.get(rootFolder + filePath).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("File path outside root folder: " + filePath);
        }
        // The returned File keeps the joined string as given, not the normalized form.
        return new File(rootFolder + filePath);
    }

    private void doWrite(InputStream in, String filePath) {
        File file = resolve(filePath);
        // Creates the bucket folders first; without them the FileOutputStream would fail with
        // FileNotFoundException, which the catch block rethrows as a RuntimeException.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            out.close();
            // The caller's stream is closed here as well, so it can't be reused after a write.
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateToFileSystem(byte[] binary, String filePath) {
        doWrite(new ByteArrayInputStream(binary), filePath);
    }

    /**
     * For "report.pdf" this gives bucket + "/" + hex id + ".pdf"; a name without an extension gets
     * an empty extension, so the path ends in a bare ".".
     */
    private String buildFilePath(String originalFilename) {
        String bucket = bucketFormat.format(new Date());
        String extension = FilenameUtils.getExtension(originalFilename);
        return new StringBuffer().append(bucket).append("/").append(UUIDHelper.randomUUIDHexString()).append(".").append(extension).toString();
    }

    @Override
    public File loadAsFile(String filePath) {
        // Only the path is resolved; the file is not required to exist.
        return resolve(filePath);
    }

    @Override
    public InputStream loadAsStream(String filePath) {
        try {
            // A missing file surfaces as a RuntimeException wrapping FileNotFoundException.
            return new FileInputStream(resolve(filePath));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] loadAsByteArray(String filePath) {
        try {
            InputStream inputStream = loadAsStream(filePath);
            // The whole file is read into memory before the stream is closed.
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            inputStream.close();
            return byteArray;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void delete(String filePath) {
        File file = resolve(filePath);
        // A missing file is skipped without error, so repeated deletes of the same path are
        // harmless.
        if (file.exists()) {
            file.delete();
        }
    }

}
