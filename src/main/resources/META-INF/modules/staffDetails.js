// StaffDetails requires this module with whether the staff member exists; the page needs no script.
define([], function () {
    return function (existing) {
    };
});
