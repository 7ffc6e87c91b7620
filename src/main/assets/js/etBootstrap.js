// The tracking core. setup(url) loads the tracking mapping from the mapper back end; page, event
// and media calls then become tracker commands {provider, type, data} as the mapping says, handed
// to jsBridge.processCommands. The session id lives in localStorage and is told with
// jsBridge.emit("etSessionIdUpdate", {value}).
//
// Mapping: {
//   "trackers": {"<provider>": {"config": {...enable config...}, "vendorId": <IAB vendor id>}},
//   "pages":  [<rule>],                      rules for trackPage
//   "events": {"<event name>" | "*": [<rule>]},  rules for trackEvent ("*": any other event)
//   "media":  {"<event name>" | "*": [<rule>]}   rules for trackMedia
// }
// A rule is {"provider", "type", "data"}; in data, "{{path}}" takes a value of the context, the
// payload, eventName or screenName (a whole-string placeholder keeps the value's type; a missing
// value leaves the key out).
var etBootstrap = (function () {
  var SESSION_KEY = 'etSessionId';
  var mapping = null;
  var pending = [];
  var context = {};

  function startSession() {
    var id = '';
    for (var i = 0; i < 32; i++) id += Math.floor(Math.random() * 16).toString(16);
    localStorage.setItem(SESSION_KEY, id);
    jsBridge.emit('etSessionIdUpdate', { value: id });
  }

  function lookup(vars, path) {
    return path.split('.').reduce(function (value, key) { return value == null ? undefined : value[key]; }, vars);
  }

  function fill(template, vars) {
    if (typeof template === 'string') {
      var whole = /^\{\{([\w.]+)\}\}$/.exec(template);
      if (whole) return lookup(vars, whole[1]);
      return template.replace(/\{\{([\w.]+)\}\}/g, function (match, path) {
        var value = lookup(vars, path);
        return value == null ? '' : String(value);
      });
    }
    if (Array.isArray(template)) {
      return template.map(function (item) { return fill(item, vars); }).filter(function (item) { return item !== undefined; });
    }
    if (template && typeof template === 'object') {
      var result = {};
      Object.keys(template).forEach(function (key) {
        var value = fill(template[key], vars);
        if (value !== undefined) result[key] = value;
      });
      return result;
    }
    return template;
  }

  function variables(payload, extra) {
    var vars = {};
    [context, payload || {}, extra || {}].forEach(function (source) {
      Object.keys(source).forEach(function (key) { vars[key] = source[key]; });
    });
    return vars;
  }

  function send(rules, vars) {
    var commands = (rules || []).map(function (rule) {
      return { provider: rule.provider, type: rule.type, data: fill(rule.data || {}, vars) };
    });
    if (commands.length) jsBridge.processCommands(commands);
  }

  function setEnabled(provider, value) {
    var tracker = (mapping.trackers || {})[provider] || {};
    var data = value ? { value: true, config: fill(tracker.config || {}, context) } : { value: false };
    jsBridge.processCommands([{ provider: provider, type: 'enable', data: data }]);
  }

  function whenReady(call) {
    if (mapping) call(); else pending.push(call);
  }

  function rulesFor(table, name) {
    table = table || {};
    return table[name] || table['*'];
  }

  return {
    setup: function (url) {
      startSession();
      var xhr = new XMLHttpRequest();
      xhr.open('GET', url);
      xhr.onload = function () {
        if (xhr.status < 200 || xhr.status >= 300) {
          console.error('Tracking mapping not loaded from ' + url + ': HTTP ' + xhr.status);
          return;
        }
        mapping = JSON.parse(xhr.responseText);
        pending.splice(0).forEach(function (call) { call(); });
      };
      xhr.onerror = function (error) { console.error('Tracking mapping not loaded from ' + url + ': ' + error); };
      xhr.send();
    },
    enable: function (payload) {
      whenReady(function () {
        Object.keys(payload).forEach(function (provider) { setEnabled(provider, payload[provider]); });
      });
    },
    enableWithVendorList: function (vendorList, attConsent, tcfString) {
      whenReady(function () {
        if (tcfString != null) context.tcString = tcfString;
        var trackers = mapping.trackers || {};
        Object.keys(trackers).forEach(function (provider) {
          var vendorId = trackers[provider].vendorId;
          if (vendorId != null) setEnabled(provider, vendorList.map(String).indexOf(String(vendorId)) >= 0);
        });
      });
    },
    setContext: function (payload) {
      Object.keys(payload).forEach(function (key) { context[key] = payload[key]; });
    },
    trackPage: function (payload) {
      whenReady(function () { send(mapping.pages, variables(payload)); });
    },
    trackEvent: function (eventName, payload) {
      whenReady(function () { send(rulesFor(mapping.events, eventName), variables(payload, { eventName: eventName })); });
    },
    trackMedia: function (eventName, payload) {
      whenReady(function () { send(rulesFor(mapping.media, eventName), variables(payload, { eventName: eventName })); });
    },
    getSessionId: function () {
      return localStorage.getItem(SESSION_KEY);
    }
  };
})();
