// The player's JS core. oasisNative.createCoreApi(config) gives the object behind OasisCoreJsApi:
// a playlist played through the native player (config.playbackApi: `player` and its events), the
// core events, the native UI's state and actions, tracking, recommendations and user settings.
//
// config.sourceFetcherConfig["source-fetcher"].url, when given, resolves content that has an id
// and no sources: "{id}" in the URL is replaced by the id, and the answer is a list of sources.
//
// Ads: the schedule comes from config.adScheduler, else from the content's adUrl, as
// {rolls: [{rollName: "preroll"|"midroll"|"postroll", position, ads: [{id, url, mimetype,
// clickThroughUrl, verifications}]}]}. The preroll plays before the content, a midroll once the
// content reaches its position (the content then goes on where it was), the postroll after the
// content; each ad plays through the same native player.
var oasisNative = (function () {
  var loggingEnabled = false;
  var SETTINGS_KEY = 'oasisUserSettings';

  function log() {
    if (loggingEnabled) console.log.apply(console, ['[oasis]'].concat(Array.prototype.slice.call(arguments)));
  }

  function assign(target, source) {
    Object.keys(source || {}).forEach(function (key) { target[key] = source[key]; });
    return target;
  }

  function createCoreApi(config) {
    var player = config.playbackApi.player;
    var playerEvents = config.playbackApi;
    var storage = config.localStorage;
    var fetcher = (config.sourceFetcherConfig || {})['source-fetcher'];
    var listeners = {};
    var trackers = [];
    var viewabilityProviders = [];
    var playlist = [];
    var recommendations = [];
    var playlistIndex = null;
    var enhancer = null;
    var nativeUi = null;
    var lifecycleId = 0;
    var positionTimer = null;
    var schedule = null;
    var ad = null; // the roll that plays: {rollIndex, index (of its ad), token, impressed, then}
    var contentBegun = false; // the item's content has played
    var scheduleUpdates = Promise.resolve();
    var state = {
      isActive: true, isPlaying: false, isPaused: false, isStalling: false, isSeeking: false,
      isReadyForPlayback: false, isStarted: false, isMuted: false, volume: 1, isFullscreen: false,
      isLivestream: false, isLiveEdge: false, playlistEnded: false, isWaitingForRecommendations: false,
      position: null, duration: null, playlist: [], playlistIndex: null, recommendations: [], error: null,
      isAd: false, adPositionWithinRoll: null, adRollLength: null, adCanClickThrough: false, adHasViewContent: false, adRollMarkers: []
    };
    if (config.conviva) trackers.push(config.conviva);

    function emit(name, payload) {
      (listeners[name] || []).slice().forEach(function (callback) { callback(payload || {}); });
    }

    function current() {
      return playlistIndex == null ? null : playlist[playlistIndex];
    }

    function track(eventName, extra) {
      var resource = current() || {};
      var payload = assign({
        runtime: { lifecycleId: 'lc-' + lifecycleId, position: state.position || 0, isInFullscreen: state.isFullscreen },
        content: { id: resource.id, contentType: resource.contentType, vasLifecycleId: resource.vasLifecycleId }
      }, extra);
      trackers.forEach(function (tracker) { tracker.track(eventName, payload); });
    }

    function update(changes) {
      assign(state, changes);
      if (nativeUi) nativeUi.setState(state);
    }

    function watchPosition(on) {
      if (positionTimer != null) clearTimeout(positionTimer);
      positionTimer = null;
      if (!on) return;
      positionTimer = setTimeout(function tick() {
        var info = player.getCurrentPositionInfo() || {};
        update({ position: info.position, duration: player.getDuration() });
        emit(ad ? 'adpositionchange' : 'positionchange', { position: info.position });
        var due = ad ? -1 : dueRoll(info.position, false);
        if (due >= 0) return playRoll(due, function () { playContent(info.position); });
        positionTimer = setTimeout(tick, 500);
      }, 500);
    }

    function getJson(url) {
      return new Promise(function (resolve, reject) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', url);
        xhr.onload = function () {
          if (xhr.status < 200 || xhr.status >= 300) return reject(new Error(url + ' answered ' + xhr.status));
          resolve(JSON.parse(xhr.responseText));
        };
        xhr.onerror = reject;
        xhr.send();
      });
    }

    function resolveSources(resource) {
      if ((resource.sources && resource.sources.length) || !fetcher || !fetcher.url || !resource.id) return Promise.resolve(resource);
      return getJson(fetcher.url.replace('{id}', encodeURIComponent(resource.id))).then(function (sources) {
        return assign(assign({}, resource), { sources: sources });
      });
    }

    function fetchSchedule(resource) {
      if (config.adScheduler) return config.adScheduler.get(resource, { position: resource.position || 0 });
      return resource.adUrl ? getJson(resource.adUrl) : Promise.resolve(null);
    }

    function rollMarkers() {
      return schedule.rolls.map(function (roll) {
        return { type: roll.rollName, position: roll.position || 0, started: !!roll.started, finished: !!roll.finished };
      });
    }

    // The first roll that is not started and is due at the content's position (the postroll once it ended).
    function dueRoll(position, ended) {
      var rolls = (schedule || {}).rolls || [];
      for (var i = 0; i < rolls.length; i++) {
        var roll = rolls[i];
        if (!roll.started && (roll.rollName === 'postroll' ? ended : roll.rollName === 'preroll' || (roll.position || 0) <= position)) return i;
      }
      return -1;
    }

    // Marks the roll at once, then hands the event to the ad scheduler, whose answer is the schedule.
    function markRoll(rollIndex, type) {
      schedule.rolls[rollIndex][type === 'adrollstarted' ? 'started' : 'finished'] = true;
      update({ adRollMarkers: rollMarkers() });
      if (!config.adScheduler) return;
      var lifecycle = lifecycleId;
      scheduleUpdates = scheduleUpdates.then(function () {
        if (lifecycle === lifecycleId) return config.adScheduler.update(schedule, { type: type, rollIndex: rollIndex }, state);
      }).then(function (answer) {
        if (lifecycle !== lifecycleId) return;
        if (answer && answer.rolls) schedule = answer;
        update({ adRollMarkers: rollMarkers() });
      }, function (error) { log('ad schedule update failed', error); });
    }

    // Tracks an ad event with the `ad` payload (a roll's own events give no ad index), and hands it to
    // the viewability providers by its viewability name.
    function trackAd(rollIndex, index, eventName, viewabilityName, extra) {
      var roll = schedule.rolls[rollIndex];
      var item = (roll.ads || [])[index] || {};
      var payload = assign({
        ad: { id: item.id, vmapUrl: (current() || {}).adUrl, positionIndex: index, rollName: roll.rollName, verifications: item.verifications || [] },
        duration: state.duration, isMuted: state.isMuted, volume: state.volume
      }, extra);
      if (eventName) track(eventName, payload);
      if (viewabilityName) viewabilityProviders.forEach(function (provider) { provider.track(viewabilityName, payload); });
    }

    // Plays the roll's ads one after another, then calls `then`.
    function playRoll(rollIndex, then) {
      var roll = schedule.rolls[rollIndex];
      watchPosition(false);
      markRoll(rollIndex, 'adrollstarted');
      emit('adrollstarted', { rollName: roll.rollName });
      trackAd(rollIndex, null, 'AdRoll Start');
      if (!(roll.ads || []).length) {
        emit('adrollempty', { rollName: roll.rollName });
        trackAd(rollIndex, null, 'AdRoll Empty');
      }
      ad = { rollIndex: rollIndex, index: -1, then: then };
      nextAd();
    }

    function nextAd() {
      var roll = schedule.rolls[ad.rollIndex];
      var index = ad.index += 1;
      var item = (roll.ads || [])[index];
      if (!item) {
        var rollIndex = ad.rollIndex, then = ad.then;
        ad = null;
        update({ isAd: false, adPositionWithinRoll: null, adRollLength: null, adCanClickThrough: false, adHasViewContent: false, isPlaying: false });
        markRoll(rollIndex, 'adrollfinished');
        emit('adrollfinished', { rollName: roll.rollName });
        trackAd(rollIndex, null, 'AdRoll End');
        return then();
      }
      var token = ad.token = {};
      ad.impressed = false;
      update({ isAd: true, adPositionWithinRoll: index + 1, adRollLength: roll.ads.length, adCanClickThrough: !!item.clickThroughUrl,
        adHasViewContent: true, position: 0, duration: null });
      // A load that fails also reports onError, which leaves the ad out.
      player.loadSource({ url: item.url, mimetype: item.mimetype }, null).then(function () {
        if (ad && ad.token === token) player.play();
      }, function () {});
    }

    // An ad that cannot be played is left out.
    function adFailed(error) {
      trackAd(ad.rollIndex, ad.index, 'Ad Error', 'Ad Error', { errorMessage: String(error && error.message || error) });
      nextAd();
    }

    function loadContent(resource, position) {
      return player.loadSource(player.getPreferredSource(resource.sources || []), position);
    }

    function playContent(position) {
      return loadContent(current(), position).then(function () { player.play(); }, fail);
    }

    // Plays the content, after the roll that is due at its position.
    function start() {
      if (ad) return player.play();
      var position = (player.getCurrentPositionInfo() || {}).position || 0;
      var due = dueRoll(position, false);
      if (due < 0) return player.play();
      playRoll(due, function () { playContent(position); });
    }

    function enhance(resource) {
      if (!enhancer) return Promise.resolve(resource);
      return Promise.resolve(enhancer(resource)).then(function (enhanced) { return enhanced || resource; });
    }

    function fail(error) {
      var oasisError = error && error.type ? error : { type: 'playback_source_invalid', message: String(error && error.message || error) };
      update({ error: oasisError, isPlaying: false, isStalling: false });
      track('Error', { runtime: { lifecycleId: 'lc-' + lifecycleId, errorCode: oasisError.code } });
    }

    function load(index, autoplay) {
      var resource = playlist[index];
      if (!resource) return;
      playlistIndex = index;
      lifecycleId += 1;
      schedule = ad = null;
      contentBegun = false;
      update({ playlistIndex: index, playlistEnded: false, error: null, isReadyForPlayback: false, isStarted: false, isAd: false, adRollMarkers: [],
        isLivestream: String(resource.contentType).toLowerCase() === 'live', position: resource.position || 0 });
      emit('playlistindexchanged', { playlistIndex: index });
      track('Lifecycle Create');
      return Promise.resolve(fetchSchedule(resource))
        .then(null, function (error) { log('no ad schedule', error); })
        .then(function (answer) {
          schedule = answer && answer.rolls ? answer : { rolls: [] };
          update({ adRollMarkers: rollMarkers() });
          return enhance(resource);
        })
        .then(resolveSources)
        .then(function (enhanced) {
          playlist[index] = enhanced;
          return loadContent(enhanced, enhanced.position == null ? null : enhanced.position);
        })
        .then(function () {
          emit('contentloaded', { playlistIndex: index });
          track('Lifecycle Start');
          if (autoplay) start();
        }, fail);
    }

    playerEvents.on('onReady', function () {
      update({ isReadyForPlayback: true, duration: player.getDuration() });
      if (!ad) return;
      emit('adstarted', { rollName: schedule.rolls[ad.rollIndex].rollName, index: ad.index });
      trackAd(ad.rollIndex, ad.index, 'Ad Begin', 'Ad Loaded');
    });
    playerEvents.on('onPlaying', function () {
      if (ad) {
        update({ isPlaying: true, isPaused: false, isStarted: true, isStalling: false, duration: player.getDuration() });
        if (!ad.impressed) {
          ad.impressed = true;
          emit('adimpression', {});
          trackAd(ad.rollIndex, ad.index, 'Ad Impression', 'Ad Impression');
          trackAd(ad.rollIndex, ad.index, null, 'Ad Video Start');
        }
        trackAd(ad.rollIndex, ad.index, null, 'Ad Playing');
        emit('adplaying', {});
        return watchPosition(true);
      }
      if (!contentBegun) track('Content Begin');
      contentBegun = true;
      update({ isPlaying: true, isPaused: false, isStarted: true, isStalling: false });
      emit('playing', {});
      watchPosition(true);
    });
    playerEvents.on('onPaused', function () {
      update({ isPlaying: false, isPaused: true });
      if (ad) trackAd(ad.rollIndex, ad.index, null, 'Ad Paused');
      emit(ad ? 'adpaused' : 'paused', {});
      watchPosition(false);
    });
    playerEvents.on('onStallStarted', function () { update({ isStalling: true }); });
    playerEvents.on('onStallEnded', function () { update({ isStalling: false }); });
    playerEvents.on('onSeek', function () { update({ isSeeking: true }); });
    playerEvents.on('onSeeked', function (payload) {
      // A wall-clock seek reports milliseconds since the epoch: the tick reads that position.
      update({ isSeeking: false, position: payload.to > 1e12 ? state.position : payload.to });
      track('Position Seek', { runtime: { lifecycleId: 'lc-' + lifecycleId, position: payload.to } });
    });
    playerEvents.on('onVolumeChanged', function (payload) { update({ isMuted: payload.isMuted, volume: payload.volume }); });
    playerEvents.on('onFullscreenEntered', function () { update({ isFullscreen: true }); emit('fullscreenentered', {}); });
    playerEvents.on('onFullscreenExited', function () { update({ isFullscreen: false }); emit('fullscreenexited', {}); });
    playerEvents.on('onMetadataReceived', function (payload) { emit('metadatareceived', payload); });
    playerEvents.on('onError', function (error) { if (ad) adFailed(error); else fail(error); });
    playerEvents.on('onPlaybackFinished', function () {
      watchPosition(false);
      if (!ad) return finished();
      trackAd(ad.rollIndex, ad.index, 'Ad Complete', 'Ad Video Complete');
      nextAd();
    });

    // The content ended: the rolls that are still due play first.
    function finished() {
      var due = dueRoll(Infinity, true);
      if (due >= 0) return playRoll(due, finished);
      track('Content Complete');
      track('Lifecycle End');
      if (playlistIndex != null && playlistIndex + 1 < playlist.length) {
        load(playlistIndex + 1, true);
        return;
      }
      update({ isPlaying: false, playlistEnded: true, isWaitingForRecommendations: true });
      emit('playlistend', {});
      emit('requirerecommendations', {});
    }

    var actions = {
      play: function () { if (state.playlistEnded) load(playlistIndex || 0, true); else start(); },
      pause: function () { player.pause(); },
      replay: function () { load(playlistIndex || 0, true); },
      mute: function () { player.mute('user'); },
      unmute: function () { player.unmute('user'); },
      setVolume: function (payload) { player.setVolume(payload.volume / 100, 'user'); },
      seekTo: function (payload) { player.seek(payload.position); },
      seek: function (payload) { player.seek((state.position || 0) + payload.offset); },
      seekStart: function () { update({ isSeeking: true }); },
      seekEnd: function () { update({ isSeeking: false }); },
      selectSubtitle: function (payload) { player.selectSubtitle(payload); update({ subtitleId: payload.label || payload.language || null }); },
      enterFullscreen: function () { player.enterFullscreen(); },
      exitFullscreen: function () { player.exitFullscreen(); },
      playRecommendationIndex: function (payload) {
        var recommendation = recommendations[payload.index];
        if (!recommendation) return;
        emit('recommendationselected', { index: payload.index });
        playlist.push(recommendation);
        update({ playlist: playlist, isWaitingForRecommendations: false });
        load(playlist.length - 1, true);
      },
      skipToPlaylistIndex: function (payload) { load(payload.index, true); }
    };
    var adActions = {
      adSlotClicked: function () {
        var item = ad && (schedule.rolls[ad.rollIndex].ads || [])[ad.index];
        if (!item || !item.clickThroughUrl) return;
        trackAd(ad.rollIndex, ad.index, 'Ad Click Through');
        config.openClickthroughTarget(item.clickThroughUrl);
      },
      adSlotResized: function () {},
      adContainerParentResized: function () {}
    };

    return {
      getPlaylistIndex: function () { return playlistIndex; },
      setPlaylistIndex: function (index) { return load(index, false); },
      on: function (name, callback) { (listeners[name] = listeners[name] || []).push(callback); },
      validateEvents: function () {},
      addContent: function (resources) {
        playlist = playlist.concat(resources);
        update({ playlist: playlist });
      },
      setContentResourceEnhancer: function (enhance) { enhancer = enhance; },
      setRecommendations: function (resources) {
        recommendations = resources;
        update({ recommendations: resources, isWaitingForRecommendations: false });
      },
      play: function () { if (playlistIndex == null) load(0, true); else start(); },
      pause: function () { player.pause(); },
      mute: function () { player.mute('api'); },
      unmute: function () { player.unmute('api'); },
      seekTo: function (secondsOrTimestamp) {
        // 0 is the live edge; numbers past the year 2001 in milliseconds are wall-clock times.
        if (secondsOrTimestamp === 0 && state.isLivestream) return player.seekToLive();
        if (secondsOrTimestamp > 1e12) return player.seekToMsecsSinceEpoch(secondsOrTimestamp);
        return player.seek(secondsOrTimestamp);
      },
      setNativeUi: function (ui) {
        nativeUi = ui;
        if (!ui) return;
        ui.setActions(actions);
        ui.setAdActions(adActions);
        ui.setState(state);
      },
      removeNativeUi: function () { nativeUi = null; },
      destroy: function (settings) {
        watchPosition(false);
        if (playlistIndex != null) track('Lifecycle Abort', { runtime: { lifecycleId: 'lc-' + lifecycleId, lifecycleAbortReason: settings && settings.reason } });
        storage.setItem(SETTINGS_KEY, { muted: state.isMuted, volume: state.volume });
        player.destroy();
        emit('destroyed', {});
      },
      loadUserSettings: function () {
        var settings = storage.getItem(SETTINGS_KEY);
        if (settings && settings.muted) player.mute('api');
        update({ isMuted: !!(settings && settings.muted) });
      },
      addTrackingProvider: function (provider) { trackers.push(provider); },
      addAdvertisementViewabilityProvider: function (provider) { viewabilityProviders.push(provider); },
      isLivestream: function () { return Promise.resolve(state.isLivestream); },
      getPosition: function () { return Promise.resolve((player.getCurrentPositionInfo() || {}).position || 0); }
    };
  }

  return {
    setLoggingEnabled: function (enabled) { loggingEnabled = enabled; },
    createCoreApi: createCoreApi
  };
})();
