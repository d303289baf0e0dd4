/*
 * Computes geodesic distances between GPS coordinates with the Gavaghan geodesy calculator and
 * tests whether a point lies within a given radius. validRadius delegates to the two-argument
 * getDistanceMeter, which fixes the model to Ellipsoid.Sphere before calling the three-argument
 * form. main prints every pair of distances between a few sample points.
 */
package mo.com.widebox.jchr.internal;

import java.util.ArrayList;
import java.util.List;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

public class GeoRadiusHelper {
	public static Boolean validRadius(GlobalCoordinates gpsFrom,
			GlobalCoordinates gpsTo, Integer geoRadius) {
		// geoRadius is auto-unboxed here, so a null radius throws NullPointerException.
		double radius = Double.valueOf(geoRadius);
		double meter = getDistanceMeter(gpsFrom, gpsTo);
		// The comparison is inclusive: a point exactly on the radius counts as inside.
		if(meter <= radius){
			return true;
		}
		return false;

	}

	public static double getDistanceMeter(GlobalCoordinates gpsFrom,
			GlobalCoordinates gpsTo) {
		// Using a sphere instead of a model such as WGS84 gives slightly different distances, so
		// the radius check depends on this choice.
		return getDistanceMeter(gpsFrom, gpsTo, Ellipsoid.Sphere);
	}

	public static double getDistanceMeter(GlobalCoordinates gpsFrom,
			GlobalCoordinates gpsTo, Ellipsoid ellipsoid) {
		// 创建GeodeticCalculator，调用计算方法，传入坐标系、经纬度用于计算距离
		GeodeticCurve geoCurve = new GeodeticCalculator().calculateGeodeticCurve(ellipsoid, gpsFrom, gpsTo);

		// The result is in metres.
		return geoCurve.getEllipsoidalDistance(); // 使用getEllipsoidalDistance()方法获取距离

	}

	public static void main(String[] args) {
		List<String[]> list = new ArrayList<String[]>();
		list.add(new String[] { "22.257648", "113.597610" });
		list.add(new String[] { "22.257891", "113.597568" });
		list.add(new String[] { "22.258338", "113.596807" });
		
		
		
		for (int i = 0; i < list.size(); i++) {
			String[] row = list.get(i);
			GlobalCoordinates source = new GlobalCoordinates(Double.parseDouble(row[0]), Double.parseDouble(row[1]));
			// j starts at i, so each point is also paired with itself, giving distance 0. Three
			// points yield six printed lines.
			for (int j = i; j < list.size(); j++) {
				String[] targetRow = list.get(j);
				GlobalCoordinates target = new GlobalCoordinates(Double.parseDouble(targetRow[0]), Double.parseDouble(targetRow[1]));
				double distance = getDistanceMeter(source, target, Ellipsoid.Sphere);
			    System.out.println("Sphere坐标系计算结果：" + distance + "米");
			}
		}
		

	}
}
