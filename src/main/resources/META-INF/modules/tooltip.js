// Pages with title attributes require this module; the browser shows the titles itself.
define([], function () {
});
