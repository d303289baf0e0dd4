// Leave and leave revision details: asks JsApi dateChange for the number of days whenever the type,
// the dates or the AM/PM of the form change, and shows it in #leaveDays.
define(["jquery"], function ($) {
    return function (chinese, url, staffId, typeId) {
        var form = $("#leaveDays").closest("form");
        function val(name) {
            return form.find("[name=" + name + "]").val() || "";
        }
        form.on("change", "[name=typeId],[name=beginDate],[name=beginAmOrPM],[name=endDate],[name=endAmOrPM]", function () {
            $.ajax({url: url, type: "POST", contentType: "application/json", dataType: "json",
                data: JSON.stringify({beginDate: val("beginDate"), beginAmOrPM: val("beginAmOrPM"), endDate: val("endDate"),
                    endAmOrPM: val("endAmOrPM"), staffId: String(staffId), typeId: val("typeId") || String(typeId)})
            }).done(function (result) {
                $("#leaveDays").text(result.days);
            });
        });
    };
});
