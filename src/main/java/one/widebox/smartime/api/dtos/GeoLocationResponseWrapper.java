/*
 * Wraps an array of location records, stored and returned by reference.
 */
package one.widebox.smartime.api.dtos;

public class GeoLocationResponseWrapper {

    private GeoLocationResponseDto[] dtos;

    public GeoLocationResponseDto[] getDtos() {
        return dtos;
    }

    public void setDtos(GeoLocationResponseDto[] dtos) {
        this.dtos = dtos;
    }
}
