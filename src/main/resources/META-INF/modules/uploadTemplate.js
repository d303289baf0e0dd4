// Upload pages require this module; the uploaded sheet shows its errors as cell titles.
define([], function () {
});
