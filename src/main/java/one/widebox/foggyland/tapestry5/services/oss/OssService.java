/*
 * Declares storage of binary content as files addressed by relative paths: the write methods
 * generate and return a path, writeToPath stores at a caller-given path, and the load and delete
 * methods take such paths back.
 */
package one.widebox.foggyland.tapestry5.services.oss;

import java.io.File;
import java.io.InputStream;

public interface OssService {

    String getRootFolder();
    String write(byte[] binary, String originalFilename);
    String write(InputStream in, String originalFilename);
    void writeToPath(byte[] binary, String filePath);
    @Deprecated
    String writeToFileSystem(byte[] binary, String originalFilename);
    @Deprecated
    String writeToFileSystem(InputStream in, String originalFilename);
    @Deprecated
    void updateToFileSystem(byte[] binary, String filePath);
    File loadAsFile(String filePath);
    InputStream loadAsStream(String filePath);
    byte[] loadAsByteArray(String filePath);
    void delete(String filePath);

}
