// The "select all" box of a listing (class select-page) checks the row boxes (class select-row) of its table.
define(["jquery"], function ($) {
    $(document).on("change", "input.select-page", function () {
        $(this).closest("table").find("input.select-row").prop("checked", this.checked);
    });
});
