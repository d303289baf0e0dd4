/*
 * Holds a location array and places it in a fresh wrapper on each create call; an array never set
 * stays null.
 */
package one.widebox.smartime.api.dtos;

public class GeoLocationResponseWrapperBuilder {

    private GeoLocationResponseDto[] dtos;

    public GeoLocationResponseWrapper create() {
       GeoLocationResponseWrapper wrapper = new GeoLocationResponseWrapper();
       wrapper.setDtos(this.dtos);
       return wrapper;
    }

    public GeoLocationResponseWrapperBuilder setDtos(GeoLocationResponseDto[] dtos) {
        this.dtos = dtos;
        return this;
    }
}
