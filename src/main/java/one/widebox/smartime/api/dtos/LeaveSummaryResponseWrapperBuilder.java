/*
 * Collects the showBalance flag and the summary array through chained setters, then copies both
 * into a new wrapper.
 */
package one.widebox.smartime.api.dtos;

public class LeaveSummaryResponseWrapperBuilder {

    /**
     * Starts false, so a reply built without calling setShowBalance reports false, not null.
     */
    private boolean showBalance;

    private LeaveSummaryResponseDto[] leaveSummaryResponseDtos;

    /**
     * The array is passed by reference, not copied.
     */
    public LeaveSummaryResponseWrapper create() {
        LeaveSummaryResponseWrapper leaveSummaryResponseWrapper = new LeaveSummaryResponseWrapper();
        leaveSummaryResponseWrapper.setShowBalance(showBalance);
        leaveSummaryResponseWrapper.setLeaveSummaryResponseDtos(leaveSummaryResponseDtos);
        return leaveSummaryResponseWrapper;
    }

    public LeaveSummaryResponseWrapperBuilder setShowBalance(boolean showBalance) {
        this.showBalance = showBalance;
        return this;
    }

    public LeaveSummaryResponseWrapperBuilder setLeaveSummaryResponseDtos(LeaveSummaryResponseDto[] leaveSummaryResponseDtos) {
        this.leaveSummaryResponseDtos = leaveSummaryResponseDtos;
        return this;
    }
}
