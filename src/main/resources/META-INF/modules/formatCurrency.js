// Pages with amounts require this module; amounts are shown as the server formats them.
define([], function () {
});
