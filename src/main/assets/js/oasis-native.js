// The player's JS core. oasisNative.createCoreApi(config) gives the object behind OasisCoreJsApi:
// a playlist played through the native player (config.playbackApi: `player` and its events), the
// core events, the native UI's state and actions, tracking, recommendations and user settings.
//
// config.sourceFetcherConfig["source-fetcher"].url, when given, resolves content that has an id
// and no sources: "{id}" in the URL is replaced by the id, and the answer is a list of sources.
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
    var state = {
      isActive: true, isPlaying: false, isPaused: false, isStalling: false, isSeeking: false,
      isReadyForPlayback: false, isStarted: false, isMuted: false, volume: 1, isFullscreen: false,
      isLivestream: false, isLiveEdge: false, playlistEnded: false, isWaitingForRecommendations: false,
      position: null, duration: null, playlist: [], playlistIndex: null, recommendations: [], error: null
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
        emit('positionchange', { position: info.position });
        positionTimer = setTimeout(tick, 500);
      }, 500);
    }

    function resolveSources(resource) {
      if ((resource.sources && resource.sources.length) || !fetcher || !fetcher.url || !resource.id) return Promise.resolve(resource);
      return new Promise(function (resolve, reject) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', fetcher.url.replace('{id}', encodeURIComponent(resource.id)));
        xhr.onload = function () {
          if (xhr.status < 200 || xhr.status >= 300) return reject(new Error('source fetcher answered ' + xhr.status));
          resolve(assign(assign({}, resource), { sources: JSON.parse(xhr.responseText) }));
        };
        xhr.onerror = reject;
        xhr.send();
      });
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
      update({ playlistIndex: index, playlistEnded: false, error: null, isReadyForPlayback: false,
        isLivestream: String(resource.contentType).toLowerCase() === 'live', position: resource.position || 0 });
      emit('playlistindexchanged', { playlistIndex: index });
      track('Lifecycle Create');
      var schedule = config.adScheduler ? config.adScheduler.get(resource, { position: resource.position || 0 }) : Promise.resolve(null);
      return Promise.resolve(schedule)
        .then(function () { return enhance(resource); })
        .then(resolveSources)
        .then(function (enhanced) {
          playlist[index] = enhanced;
          var source = player.getPreferredSource(enhanced.sources || []);
          return player.loadSource(source, enhanced.position == null ? null : enhanced.position);
        })
        .then(function () {
          emit('contentloaded', { playlistIndex: index });
          track('Lifecycle Start');
          if (autoplay) player.play();
        }, fail);
    }

    playerEvents.on('onReady', function () { update({ isReadyForPlayback: true, duration: player.getDuration() }); });
    playerEvents.on('onPlaying', function () {
      if (!state.isStarted) track('Content Begin');
      update({ isPlaying: true, isPaused: false, isStarted: true, isStalling: false });
      emit('playing', {});
      watchPosition(true);
    });
    playerEvents.on('onPaused', function () {
      update({ isPlaying: false, isPaused: true });
      emit('paused', {});
      watchPosition(false);
    });
    playerEvents.on('onStallStarted', function () { update({ isStalling: true }); });
    playerEvents.on('onStallEnded', function () { update({ isStalling: false }); });
    playerEvents.on('onSeek', function () { update({ isSeeking: true }); });
    playerEvents.on('onSeeked', function (payload) {
      // A wall-clock seek reports milliseconds since the epoch: the tick reads that position.
      update({ isSeeking: false, position: payload.to > 1e12 ? state.position : payload.to });
      track('Position Seek', { runtime: { lifecycleId: 'lc-' + lifecycleId, position: payload && payload.to } });
    });
    playerEvents.on('onVolumeChanged', function (payload) { update({ isMuted: payload.isMuted, volume: payload.volume }); });
    playerEvents.on('onFullscreenEntered', function () { update({ isFullscreen: true }); emit('fullscreenentered', {}); });
    playerEvents.on('onFullscreenExited', function () { update({ isFullscreen: false }); emit('fullscreenexited', {}); });
    playerEvents.on('onMetadataReceived', function (payload) { emit('metadatareceived', payload); });
    playerEvents.on('onError', function (error) { fail(error); });
    playerEvents.on('onPlaybackFinished', function () {
      watchPosition(false);
      track('Content Complete');
      track('Lifecycle End');
      if (playlistIndex != null && playlistIndex + 1 < playlist.length) {
        load(playlistIndex + 1, true);
        return;
      }
      update({ isPlaying: false, playlistEnded: true, isWaitingForRecommendations: true });
      emit('playlistend', {});
      emit('requirerecommendations', {});
    });

    var actions = {
      play: function () { if (state.playlistEnded) load(playlistIndex || 0, true); else player.play(); },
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
      adSlotClicked: function () { var resource = current(); if (resource && resource.adUrl) config.openClickthroughTarget(resource.adUrl); },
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
      play: function () { if (playlistIndex == null) load(0, true); else player.play(); },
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
