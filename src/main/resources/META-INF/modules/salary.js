// The regular payroll listing requires this module; its links and forms need no script.
define([], function () {
});
