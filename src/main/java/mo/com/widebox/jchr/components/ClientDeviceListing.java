/*
 * Lists the client devices of the company being shown, reloading them on every render. When there
 * are rows and the user has not chosen a sort, the grid is sorted by last visit time.
 */
package mo.com.widebox.jchr.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.entities.ClientDevice;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class ClientDeviceListing extends BaseComponent {


    @Component
    private MyGrid grid;
    @Inject
    private Dao dao;
    @Property
    private ClientDevice row;
    @Property
    private List<ClientDevice> rows;


    @BeginRender
    public void beginRender() {
        rows = dao.list(ClientDevice.class, Arrays.asList(Restrictions.eq("company.id", getCurrentShowCompanyId())));
        // The sort is applied only while no sort constraint exists, so a column the user sorted by
        // is kept across later renders.
        if (rows.size() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("lastVisitTime");
        }
    }

}
