// Lists the phone's backups, each a link to its zip; the premium view says that needs premium.
function show(view) {
    var content = document.getElementById("content");
    if (view == "premium") {
        content.textContent = "Downloading backups needs premium.";
        return;
    }
    var request = new XMLHttpRequest();
    request.onload = function() {
        JSON.parse(request.responseText).backup.forEach(function(backup) {
            var link = document.createElement("a");
            link.href = "/api/backup/" + encodeURIComponent(backup.name) + ".zip";
            link.textContent = backup.name;
            content.appendChild(link);
            content.appendChild(document.createElement("br"));
        });
    };
    request.open("GET", "/api/backup");
    request.send();
}
