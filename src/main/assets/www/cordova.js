/*
 * Bridge of the web apps to the campus portal app, served by the app's local page server at
 * http://localhost:<port>/www/cordova.js.
 *   iPortal.exec(service, action, params, callback): calls the app's _suAndroidCall.exec with
 *     {service, action, callback, params}; returns the app's immediate answer ({result, desc, data})
 *     and hands a later answer to callback(result).
 *   iPortal.ready(fn): runs fn(context) once the app has injected iPortal.context
 *     ({libPath, windowId, windowWidth, windowHeight, extras}); a 'iportalready' event goes to document.
 */
(function (w) {
    if (w.iPortal) {
        return;
    }
    var seq = 0;
    var waiting = [];
    var api = {
        isReady: false,
        context: null,
        callbacks: {},
        exec: function (service, action, params, callback) {
            var name = '';
            if (typeof callback === 'function') {
                seq += 1;
                var key = 'cb' + seq;
                api.callbacks[key] = function (result) {
                    delete api.callbacks[key];
                    callback(result);
                };
                name = 'iPortal.callbacks.' + key;
            }
            var p = {};
            params = params || {};
            for (var k in params) {
                if (Object.prototype.hasOwnProperty.call(params, k)) {
                    var v = params[k];
                    p[k] = typeof v === 'string' ? v : JSON.stringify(v);
                }
            }
            if (!w._suAndroidCall) {
                return {result: 0, desc: 'not inside the app', data: null};
            }
            var ret = w._suAndroidCall.exec(JSON.stringify({service: service, action: action, callback: name, params: p}));
            if (!ret) {
                return null;
            }
            try {
                return JSON.parse(ret);
            } catch (e) {
                return ret;
            }
        },
        ready: function (fn) {
            if (api.isReady) {
                fn(api.context);
            } else {
                waiting.push(fn);
            }
        },
        fireReady: function () {
            api.isReady = true;
            var list = waiting;
            waiting = [];
            for (var i = 0; i < list.length; i++) {
                list[i](api.context);
            }
            if (w.document && w.document.createEvent) {
                var ev = w.document.createEvent('Event');
                ev.initEvent('iportalready', true, true);
                w.document.dispatchEvent(ev);
            }
        }
    };
    w.iPortal = api;
})(window);
