// A role's rights boxes behave as a user's.
define(["adminUserDetails"], function () {
});
