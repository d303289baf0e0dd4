/*
 * Serialises entities to pretty-printed JSON, using one of four Gson instances chosen by the
 * runtime type of the object. Each instance registers MyTypeAdapter for the entity types that
 * should appear only as their id, so related entities are written as numbers instead of whole
 * nested objects. All four share MyExclusionStrategy, null serialisation and the same date
 * pattern.
 */
package mo.com.widebox.jchr.services;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import mo.com.widebox.jchr.entities.Company;
import mo.com.widebox.jchr.entities.CompanyBr;
import mo.com.widebox.jchr.entities.CompanyPlace;
import mo.com.widebox.jchr.entities.Department;
import mo.com.widebox.jchr.entities.Division;
import mo.com.widebox.jchr.entities.Grading;
import mo.com.widebox.jchr.entities.MonthlySalary;
import mo.com.widebox.jchr.entities.Position;
import mo.com.widebox.jchr.entities.Role;
import mo.com.widebox.jchr.entities.RosterType;
import mo.com.widebox.jchr.entities.Staff;
import mo.com.widebox.jchr.entities.StaffFinger;
import mo.com.widebox.jchr.entities.StaffPhoto;

import org.apache.commons.beanutils.PropertyUtils;

public class JchrGsonServiceImpl implements JchrGsonService {

  /**
   * Serialisation only: read always returns null, so these Gson instances cannot rebuild the
   * registered types from JSON.
   */
  class MyTypeAdapter<T extends Serializable> extends TypeAdapter<T> {

    @Override
    public T read(JsonReader input) throws IOException {
      return null;
    }

    @Override
    public void write(JsonWriter out, T obj) throws IOException {
      // Byte arrays are written as JSON null, so binary data never appears in the output. Any
      // other object is written as its id.
      if (obj == null || (obj instanceof byte[])) {
        out.nullValue();
      } else {
        out.value(getProperty(obj));
      }
    }

    /**
     * The id property is read through reflection. If it is missing, unreadable or not a Long, the
     * exception is printed and null is returned, which is written as JSON null.
     */
    private Long getProperty(T obj) {
      try {
        return (Long) PropertyUtils.getProperty(obj, "id");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

  }

  /**
   * This is the default instance, where Staff, Company and MonthlySalary references are each
   * written as their id.
   */
  private Gson gson = new GsonBuilder()
      .registerTypeAdapter(Staff.class, new MyTypeAdapter<Staff>())
      .registerTypeAdapter(Company.class, new MyTypeAdapter<Company>())
      .registerTypeAdapter(MonthlySalary.class, new MyTypeAdapter<MonthlySalary>())
      .registerTypeAdapter(byte[].class, new MyTypeAdapter<byte[]>())
      .serializeNulls()
      .setExclusionStrategies(new MyExclusionStrategy())
      .setDateFormat("yyyy-MM-dd HH:mm:ss")
      .setPrettyPrinting()
      .create();


  /**
   * Used for Staff: Staff itself is written in full, while its company, place, division,
   * department, position, grading, roster type, role, finger and photo references are written as
   * ids.
   */
  private Gson staffGson = new GsonBuilder()
      .registerTypeAdapter(Company.class, new MyTypeAdapter<Company>())
      .registerTypeAdapter(CompanyPlace.class, new MyTypeAdapter<CompanyPlace>())
      .registerTypeAdapter(Division.class, new MyTypeAdapter<Division>())
      .registerTypeAdapter(Department.class, new MyTypeAdapter<Department>())
      .registerTypeAdapter(Position.class, new MyTypeAdapter<Position>())
      .registerTypeAdapter(Grading.class, new MyTypeAdapter<Grading>())
      .registerTypeAdapter(RosterType.class, new MyTypeAdapter<RosterType>())
      .registerTypeAdapter(Role.class, new MyTypeAdapter<Role>())
      .registerTypeAdapter(StaffFinger.class,new MyTypeAdapter<StaffFinger>())
      .registerTypeAdapter(StaffPhoto.class, new MyTypeAdapter<StaffPhoto>())
      .registerTypeAdapter(byte[].class, new MyTypeAdapter<byte[]>())
      .serializeNulls()
      .setExclusionStrategies(new MyExclusionStrategy())
      .setDateFormat("yyyy-MM-dd HH:mm:ss")
      .setPrettyPrinting()
      .create();

  /**
   * Used for Company: the company is written in full, and CompanyBr references become ids.
   */
  private Gson companyGson = new GsonBuilder()
      .registerTypeAdapter(CompanyBr.class, new MyTypeAdapter<CompanyBr>())
      .registerTypeAdapter(byte[].class, new MyTypeAdapter<byte[]>())
      .serializeNulls()
      .setExclusionStrategies(new MyExclusionStrategy())
      .setDateFormat("yyyy-MM-dd HH:mm:ss")
      .setPrettyPrinting()
      .create();
  /**
   * Used for MonthlySalary: only Staff is reduced to an id. No byte[] adapter is registered here,
   * so byte arrays are handled by Gson's default handling.
   */
  private Gson monthlySalaryGson = new GsonBuilder()
      .registerTypeAdapter(Staff.class, new MyTypeAdapter<Staff>())
      .serializeNulls()
      .setExclusionStrategies(new MyExclusionStrategy())
      .setDateFormat("yyyy-MM-dd HH:mm:ss")
      .setPrettyPrinting()
      .create();

  @Override
  public String toJson(Object obj) {
    // Only single objects and arrays match these checks. A List of Staff is neither a Staff nor a
    // Staff[], so it goes to the default instance.
    if (obj instanceof Staff || obj instanceof Staff[]) {
      return staffGson.toJson(obj);
    }
    if (obj instanceof Company || obj instanceof Company[]) {
      return companyGson.toJson(obj);
    }
    if (obj instanceof MonthlySalary || obj instanceof MonthlySalary[]) {
      return monthlySalaryGson.toJson(obj);
    }
    return  gson.toJson(obj);
  }

  class MyExclusionStrategy implements ExclusionStrategy {
    private boolean isClassCollection(Class<?> c) {
      return Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
      return isClassCollection(clazz);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
      if (f.getAnnotation(Deprecated.class) != null) {
        return true;
      }
      return false;
    }
  }
}
