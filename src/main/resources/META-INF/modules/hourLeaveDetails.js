// Hour leave and hour leave revision details. The "update" button sends the form by Ajax so that the page
// shows the roster of the chosen date; the other buttons submit it as usual. privateFunc fills the time
// fields (HH:mm) from the minutes after the day's start and hides the second part when the roster has one.
define(["jquery"], function ($) {
    $(document).on("click", "form input[type=submit]", function () {
        var form = $(this).closest("form");
        if (this.name === "update") {
            form.attr("data-async-trigger", "true");
        } else {
            form.removeAttr("data-async-trigger");
        }
    });
    function time(minutes) {
        var h = Math.floor(minutes / 60) % 24, m = minutes % 60;
        return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
    }
    return {
        privateFunc: function (beginNum, endNum, beginNum2, endNum2, minNum, maxNum, minNum2, maxNum2, onlyOnePart) {
            var values = {beginTime: beginNum, endTime: endNum, beginTime2: beginNum2, endTime2: endNum2};
            $.each(values, function (name, minutes) {
                $("input[name=" + name + "]").val(time(minutes || 0));
            });
            $(".part2").toggle(!onlyOnePart);
        }
    };
});
