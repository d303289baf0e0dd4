// AdminRuleDetails requires this module; its form needs no script (the zone shows the effective date).
define([], function () {
});
