/*
 * Static helpers for Hibernate Criteria queries. One runs a distinct count and unwraps the number;
 * the other builds a projection list of an entity's identifier and every non-collection property.
 */
package mo.com.widebox.jchr.internal;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

public class HibernateHelper
{

  public static Integer countDistinct(Criteria c, String propertyName)
  {
    // Replaces any projection already set on the criteria, so the caller's criteria keeps this
    // count projection afterwards.
    c.setProjection(Projections.countDistinct(propertyName));
    Number num = (Number) c.list().get(0);
    return num == null ? 0 : num.intValue();
  }

  public static Projection formProjection(ClassMetadata metadata, String alias)
  {
    String pro_prefix = alias == null ? "" : alias + ".";
    String[] properties = metadata.getPropertyNames();
    Type[] types = metadata.getPropertyTypes();
    ProjectionList list = Projections.projectionList();
    String idName = metadata.getIdentifierPropertyName();
    // Each path is aliased by its bare property name, e.g. alias "e" and id "id" give path "e.id"
    // under alias "id"; collection-typed properties are skipped.
    list.add(Projections.property(pro_prefix + idName), idName);
    for (int i = 0; i < properties.length; i++) {
      if (!types[i].isCollectionType()) {
        list.add(Projections.property(pro_prefix + properties[i]),
            properties[i]);
      }
    }
    return list;
  }

}
