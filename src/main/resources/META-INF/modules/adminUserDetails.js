// The rights boxes: ticking edit or delete ticks read of the same module; clearing read clears them.
// init() binds the boxes again after the page re-renders its zones.
define(["jquery"], function ($) {
    window.init = function () {
        $("input[type=checkbox]").off(".rights").on("change.rights", function () {
            var m = /^(read|edit|delete)(.*)$/.exec(this.name);
            if (m && m[1] === "read" && !this.checked) {
                $("input[name=edit" + m[2] + "], input[name=delete" + m[2] + "]").prop("checked", false);
            } else if (m && m[1] !== "read" && this.checked) {
                $("input[name=read" + m[2] + "]").prop("checked", true);
            }
        });
    };
    window.init();
});
