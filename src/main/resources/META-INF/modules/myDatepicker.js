// RosterRevisionDetails requires this module with the language and the period; dates are typed as yyyy-MM-dd.
define([], function () {
    return function (chinese, endDate, beginDate) {
    };
});
