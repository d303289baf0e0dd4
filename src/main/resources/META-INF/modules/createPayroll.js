// The create payroll page requires this module; its "select all" box works through the select module.
define([], function () {
});
