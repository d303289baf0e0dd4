// Border requires this module with the page's language; date fields are plain text fields in yyyy-MM-dd
// (DateTranslator) and date-time fields in yyyy-MM-dd HH:mm, so no picker is attached.
define([], function () {
    return function (chinese) {
    };
});
