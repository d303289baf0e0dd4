/*
 * Checks GeoRadiusHelper.validRadius with three nearby coordinates: one point inside a radius of
 * 50, and one outside it but inside 150.
 */
package mo.com.widebox.jchr.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.gavaghan.geodesy.GlobalCoordinates;
import org.junit.Test;

public class GeoRadiusHelperTest {

	@Test
	public void pointsInsideAndOutsideTheRadius() {
		GlobalCoordinates office = new GlobalCoordinates(22.257648, 113.597610);
		GlobalCoordinates near = new GlobalCoordinates(22.257891, 113.597568);
		GlobalCoordinates far = new GlobalCoordinates(22.258338, 113.596807);
		assertTrue(GeoRadiusHelper.validRadius(office, near, 50));
		assertFalse(GeoRadiusHelper.validRadius(office, far, 50));
		// The same far point passes once the radius grows, so the result turns on distance against
		// radius.
		assertTrue(GeoRadiusHelper.validRadius(office, far, 150));
	}
}
