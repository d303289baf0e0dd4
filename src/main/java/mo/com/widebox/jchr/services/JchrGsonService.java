/*
 * Defines turning any object into a JSON string.
 */
package mo.com.widebox.jchr.services;

public interface JchrGsonService {
  String toJson(Object obj);
}
