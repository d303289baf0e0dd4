/*
 * Wraps an array of punch-card entries; the array is stored and returned as given, with no copy.
 */
package one.widebox.smartime.api.dtos;

public class PunchCardResponseWrapper {

    private PunchCardResponseDto[] punchCardResponseDtos;

    public PunchCardResponseDto[] getPunchCardResponseDtos() {
        return punchCardResponseDtos;
    }

    public void setPunchCardResponseDtos(PunchCardResponseDto[] punchCardResponseDtos) {
        this.punchCardResponseDtos = punchCardResponseDtos;
    }
}
