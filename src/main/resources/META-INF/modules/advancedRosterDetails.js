// AdvancedRosterDetails requires this module with the roster codes; the codes are checked on the server.
define([], function () {
    return function (codes) {
    };
});
