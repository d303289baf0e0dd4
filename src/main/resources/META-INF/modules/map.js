// PunchCardDetails requires this module with the place of the punch; no map service is reached from here.
define([], function () {
    return function (longitude, latitude, time) {
    };
});
