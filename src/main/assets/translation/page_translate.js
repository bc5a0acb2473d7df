// Page side of page translation (TranslationManager). Every call takes the run's id first.
// collect / drainPending return a JSON string {"items":[{"id","text"}],"truncated"}; apply returns
// {"applied":n}; restore puts the original texts back.
(function () {
  if (window.__ikunTranslate) return;
  var SKIP = { SCRIPT: 1, STYLE: 1, NOSCRIPT: 1, TEXTAREA: 1, INPUT: 1, CODE: 1, PRE: 1, SVG: 1, TEMPLATE: 1 };
  var nodes = [];
  var originals = [];
  var sessions = {};

  function session(id) {
    if (!sessions[id]) sessions[id] = { sent: {}, pending: [], observer: null };
    return sessions[id];
  }

  function parseOpts(opts) {
    try { return JSON.parse(opts || "{}") || {}; } catch (e) { return {}; }
  }

  function idOf(node) {
    if (node.__ikunId === undefined) {
      node.__ikunId = nodes.length;
      nodes.push(node);
      originals.push(node.nodeValue);
    }
    return node.__ikunId;
  }

  function accept(node) {
    if (!node.nodeValue || !node.nodeValue.trim()) return false;
    for (var p = node.parentNode; p && p.nodeType === 1; p = p.parentNode) {
      if (SKIP[p.nodeName.toUpperCase()] || p.isContentEditable) return false;
    }
    return true;
  }

  function inViewport(node) {
    var el = node.parentNode;
    if (!el || !el.getBoundingClientRect) return true;
    var r = el.getBoundingClientRect();
    var h = window.innerHeight || document.documentElement.clientHeight;
    return r.bottom >= 0 && r.top <= h && r.width > 0 && r.height > 0;
  }

  function textNodes(root) {
    var out = [];
    if (!root) return out;
    if (root.nodeType === 3) { out.push(root); return out; }
    var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false);
    for (var n = walker.nextNode(); n; n = walker.nextNode()) out.push(n);
    return out;
  }

  function take(list, s, limit, viewport) {
    var items = [];
    var truncated = false;
    for (var i = 0; i < list.length; i++) {
      var node = list[i];
      if (!accept(node)) continue;
      var id = idOf(node);
      if (s.sent[id]) continue;
      if (viewport && !inViewport(node)) continue;
      if (items.length >= limit) { truncated = true; break; }
      s.sent[id] = true;
      items.push({ id: id, text: node.nodeValue.trim() });
    }
    return { items: items, truncated: truncated };
  }

  window.__ikunTranslate = {
    collect: function (id, opts) {
      try {
        var o = parseOpts(opts);
        var r = take(textNodes(document.body), session(id), o.limit || 200, !!o.viewport);
        return JSON.stringify(r);
      } catch (e) {
        return JSON.stringify({ error: String(e) });
      }
    },
    apply: function (id, payload) {
      try {
        var list = JSON.parse(payload);
        var applied = 0;
        for (var i = 0; i < list.length; i++) {
          var node = nodes[list[i].id];
          if (!node || !session(id).sent[list[i].id]) continue;
          var original = originals[list[i].id];
          var lead = original.match(/^\s*/)[0];
          var trail = original.match(/\s*$/)[0];
          node.nodeValue = lead + list[i].text + trail;
          applied++;
        }
        return { applied: applied };
      } catch (e) {
        return { error: String(e) };
      }
    },
    restore: function (id) {
      var s = sessions[id];
      if (!s) return { restored: 0 };
      if (s.observer) s.observer.disconnect();
      var restored = 0;
      for (var key in s.sent) {
        var node = nodes[key];
        if (node) { node.nodeValue = originals[key]; restored++; }
      }
      delete sessions[id];
      return { restored: restored };
    },
    enableObserver: function (id) {
      var s = session(id);
      if (s.observer || !window.MutationObserver) return;
      s.observer = new MutationObserver(function (records) {
        for (var i = 0; i < records.length; i++) {
          var added = records[i].addedNodes;
          for (var j = 0; j < added.length; j++) {
            var list = textNodes(added[j]);
            for (var k = 0; k < list.length; k++) s.pending.push(list[k]);
          }
        }
      });
      s.observer.observe(document.body, { childList: true, subtree: true });
    },
    disableObserver: function (id) {
      var s = sessions[id];
      if (s && s.observer) { s.observer.disconnect(); s.observer = null; }
    },
    drainPending: function (id, opts) {
      var s = session(id);
      var o = parseOpts(opts);
      var list = s.pending.splice(0, s.pending.length);
      var r = take(list, s, o.limit || 30, false);
      if (r.truncated) {
        for (var i = list.length - 1; i >= 0; i--) {
          if (s.pending.indexOf(list[i]) < 0 && !s.sent[list[i].__ikunId]) s.pending.unshift(list[i]);
        }
      }
      return JSON.stringify(r);
    }
  };
})();
