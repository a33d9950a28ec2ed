function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}
['groupId', 'staffId', 'staffName', 'latnId'].forEach(function (n) {
    document.getElementById(n).textContent = param(n);
});
// closeHtmlApp finishes InviteMemberActivity when it was opened from the chat
document.getElementById('close').onclick = function () {
    if (window.cordova) {
        cordova.exec(null, null, 'CordovaPluginCustom', 'closeHtmlApp', []);
    } else {
        history.back();
    }
};
