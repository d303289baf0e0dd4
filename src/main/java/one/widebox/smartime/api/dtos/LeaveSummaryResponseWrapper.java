/*
 * Pairs an array of leave summary records with a showBalance flag. The flag is a primitive
 * boolean, so it reads false until set, and the array is held by reference.
 */
package one.widebox.smartime.api.dtos;

public class LeaveSummaryResponseWrapper {

    private boolean showBalance;

    private LeaveSummaryResponseDto[] leaveSummaryResponseDtos;

    public boolean isShowBalance() {
        return showBalance;
    }

    public void setShowBalance(boolean showBalance) {
        this.showBalance = showBalance;
    }

    public LeaveSummaryResponseDto[] getLeaveSummaryResponseDtos() {
        return leaveSummaryResponseDtos;
    }

    public void setLeaveSummaryResponseDtos(LeaveSummaryResponseDto[] leaveSummaryResponseDtos) {
        this.leaveSummaryResponseDtos = leaveSummaryResponseDtos;
    }
}
