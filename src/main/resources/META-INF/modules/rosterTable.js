// RosterListing and MyRosterListing require this module with the roster codes and the edit mode;
// the roster cells are plain text fields checked on the server, so no script is needed.
define([], function () {
    return function (codes, edit) {
    };
});
