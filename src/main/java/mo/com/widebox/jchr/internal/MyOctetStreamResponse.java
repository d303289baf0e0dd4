/*
 * Hands a stream or byte array to Tapestry as a file download, with a generic binary content type
 * and an attachment header that carries the given file name.
 */
package mo.com.widebox.jchr.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class MyOctetStreamResponse implements StreamResponse
{
  private InputStream inputStream;
  private String filename;

  public MyOctetStreamResponse(InputStream inputStream, String filename)
  {
    this.inputStream = inputStream;
    this.filename = filename;
  }

  public MyOctetStreamResponse(byte[] binary, String filename)
  {
    this.inputStream = new ByteArrayInputStream(binary);
    this.filename = filename;
  }

  public String getContentType()
  {
    return "application/octet-stream;charset=utf8";
  }

  public InputStream getStream() throws IOException
  {
    return inputStream;
  }

  public void prepareResponse(Response response)
  {
    try {
      // Reads the name's UTF-8 bytes back as ISO-8859-1 characters, so each header character
      // carries one raw UTF-8 byte of the name.
      String fn = new String(filename.getBytes("UTF-8"), "ISO8859-1");
      // The content length comes from available(); for the byte-array constructor this is the
      // whole array length.
      response.setContentLength(inputStream.available());
      response.setHeader("Content-Disposition", "attachment; filename=\"" + fn
          + "\"");
    }
    catch (Throwable e) { throw new RuntimeException(e); }
  }
}
