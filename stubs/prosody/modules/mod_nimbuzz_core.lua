-- Stands in for the vendor server's additions on the domain itself:
--  * what the client reads in what it gets: MUC presence with the muc#user <x> first and only the status codes it
--    acts on (201, 301, 307); a legacy code= on every <error> (XEP-0086), which its verify/SMS/push flows read;
--  * the on-sender-server ack: <message id=X><on-sender-server/></message> once a chat message is accepted;
--  * NUEmail (jabber:iq:register set with username + email) and the e-mail in the registration get;
--  * rosterhash (http://nimbuzz.com/protocols/rosterhash): a hash of the user's roster;
--  * the XEP-0154 profile get on a user's JID (the set goes to uprofile.D, mod_nimbuzz_component);
--  * the privacy list "invisible" every user has (XEP-0126): it keeps the user's presence from everybody;
--  * a jabber:iq:roster set with several <item>s (the client's group changes): each applied, one reply;
--  * BOSH: the body's unqualified stanzas are jabber:client (Prosody reads their children as httpbind).
local st = require "util.stanza";
local jid = require "util.jid";
local filters = require "util.filters";
local md5 = require "util.hashes".md5;
local rm = require "core.rostermanager";
local um = require "core.usermanager";
local host = module.host;
local details = module:open_store("account_details");
local profiles = module:open_store("nimbuzz_profile");

local legacy = { ["bad-request"] = 400, ["conflict"] = 409, ["feature-not-implemented"] = 501, ["forbidden"] = 403,
	["gone"] = 302, ["internal-server-error"] = 500, ["item-not-found"] = 404, ["jid-malformed"] = 400,
	["not-acceptable"] = 406, ["not-allowed"] = 405, ["not-authorized"] = 401, ["payment-required"] = 402,
	["recipient-unavailable"] = 404, ["redirect"] = 302, ["registration-required"] = 407,
	["remote-server-not-found"] = 404, ["remote-server-timeout"] = 504, ["resource-constraint"] = 500,
	["service-unavailable"] = 503, ["subscription-required"] = 407, ["undefined-condition"] = 500,
	["unexpected-request"] = 400 };
local kept_status = { ["201"] = true, ["301"] = true, ["307"] = true };
local xmlns_muc_user = "http://jabber.org/protocol/muc#user";

local function outgoing(stanza)
	if type(stanza) ~= "table" or not stanza.name then return stanza; end
	local err = stanza:get_child("error");
	if err and not err.attr.code then
		stanza = st.clone(stanza); err = stanza:get_child("error");
		local cond = err.tags[1] and err.tags[1].name;
		err.attr.code = tostring(legacy[cond] or 500);
	end
	local x = stanza.name == "presence" and stanza:get_child("x", xmlns_muc_user);
	if x then
		stanza = st.clone(stanza); x = stanza:get_child("x", xmlns_muc_user);
		x:maptags(function (c) if c.name == "status" and not kept_status[c.attr.code] then return nil; end return c; end);
		local first;
		for i, c in ipairs(stanza.tags) do if c.name == "x" then first = i; break; end end
		if first and stanza.tags[first] ~= x then
			stanza:maptags(function (c) if c == x then return nil; end return c; end);
			-- put the muc#user <x> before the first other <x>
			local tags, children, pos = stanza.tags, stanza, nil;
			for i, c in ipairs(children) do if c == tags[first] then pos = i; break; end end
			table.insert(children, pos, x); table.insert(tags, first, x);
		end
	end
	return stanza;
end
local function unqualified(stanza) -- descendants in the body's namespace become jabber:client (nil, as over TCP)
	for c in stanza:childtags(nil, "http://jabber.org/protocol/httpbind") do c.attr.xmlns = nil; unqualified(c); end
	return stanza;
end
local function add_filter(session)
	if session.type == "c2s" or session.type == "c2s_unauthed" then filters.add_filter(session, "stanzas/out", outgoing, 100); end
	if session.bosh_version then filters.add_filter(session, "stanzas/in", unqualified); end
end
filters.add_filter_hook(add_filter);
function module.unload() filters.remove_filter_hook(add_filter); end

-- on-sender-server: the server has the message; pending messages on the client turn "failed" without it
local function ack(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or not stanza.attr.id or stanza.attr.type ~= "chat" or not stanza:get_child("body") then return; end
	local node, to_host = jid.split(stanza.attr.to);
	if not prosody.hosts[to_host] or (to_host == host and node and not um.user_exists(node, host)) then return; end
	origin.send(st.message({ to = origin.full_jid, from = jid.bare(stanza.attr.to), id = stanza.attr.id, type = "chat" })
		:tag("on-sender-server", { xmlns = "nimbuzz:ack" }));
end
-- the user comes online: the gateways are probed and the ones it is registered with sign it in (mod_nimbuzz_gateway)
module:hook("presence/initial", function (event)
	local full = event.origin.full_jid;
	module:add_timer(1, function ()
		for _, net in ipairs { "live", "skype", "yahoo", "fb", "gtalk", "aim", "myspace", "icq", "gadugadu", "hyves", "twitter" } do
			module:send(st.presence({ type = "probe", from = full, to = net .. "." .. module.host }));
		end
	end);
end);
-- after mod_privacy_lists has loaded the user's lists
module:hook("resource-bind", function (event)
	local lists = prosody.hosts[host].sessions[event.session.username].privacy_lists;
	if lists and lists.lists and not lists.lists.invisible then
		lists.lists.invisible = { name = "invisible", items = { { action = "deny", order = 1, message = false, iq = false,
			["presence-in"] = false, ["presence-out"] = true } } };
	end
end, -1);
module:hook("pre-message/bare", ack, 100);
module:hook("pre-message/full", ack, 100);
module:hook("pre-message/host", ack, 100);

-- e-mail update and the registration get with the e-mail
module:hook("iq/self/jabber:iq:register:query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local q = stanza.tags[1];
	if stanza.attr.type == "get" then return module:fire_event("nimbuzz-register-get", event); end
	if stanza.attr.type ~= "set" or not q:get_child("email") or q:get_child("password") or q:get_child("remove") then return; end
	local d = details:get(origin.username) or {};
	d.email = q:get_child_text("email");
	details:set(origin.username, d);
	origin.send(st.reply(stanza));
	return true;
end, 10);
module:hook("nimbuzz-register-get", function (event)
	local origin, stanza = event.origin, event.stanza;
	local d = details:get(origin.username) or {};
	local reply = st.reply(stanza):query("jabber:iq:register"):tag("registered"):up():text_tag("username", origin.username);
	if d.email then reply:text_tag("email", d.email); end
	origin.send(reply);
	return true;
end, 10);

-- a roster set with several <item>s: mod_roster applies each one; its replies are kept back for one answer
module:hook("iq/self/jabber:iq:roster:query", function (event)
	local stanza, err = event.stanza, nil;
	if stanza.attr.type ~= "set" or #stanza.tags[1].tags < 2 then return; end
	local quiet = setmetatable({ send = function (r) err = err or r.attr.type == "error" and r or nil; end }, { __index = event.origin });
	for _, item in ipairs(stanza.tags[1].tags) do
		module:fire_event("iq/self/jabber:iq:roster:query", { origin = quiet, stanza = st.iq(stanza.attr):query("jabber:iq:roster"):add_child(item) });
	end
	event.origin.send(err or st.reply(stanza));
	return true;
end, 10);

-- rosterhash
module:hook("iq-get/host/http://nimbuzz.com/protocols/rosterhash:query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local roster, lines = rm.load_roster(origin.username, host) or {}, {};
	for contact, item in pairs(roster) do
		if contact then
			local groups = {};
			for g in pairs(item.groups or {}) do groups[#groups + 1] = g; end
			table.sort(groups);
			lines[#lines + 1] = table.concat({ contact, item.name or "", item.subscription or "", item.ask or "", table.concat(groups, ",") }, "|");
		end
	end
	table.sort(lines);
	origin.send(st.reply(stanza):query("http://nimbuzz.com/protocols/rosterhash"):text_tag("hash", md5(table.concat(lines, "\n"), true)));
	return true;
end);

-- XEP-0154 profile get on a user's bare (or full) JID
local function profile_get(event)
	local origin, stanza = event.origin, event.stanza;
	local p = stanza.attr.type == "get" and stanza:get_child("profile", "http://jabber.org/protocol/profile");
	if not p then return; end
	local node = jid.split(stanza.attr.to or origin.full_jid);
	if not node or not um.user_exists(node, host) then origin.send(st.error_reply(stanza, "cancel", "item-not-found")); return true; end
	local fields = profiles:get(node) or {};
	local x = st.reply(stanza):tag("profile", { xmlns = "http://jabber.org/protocol/profile" }):tag("x", { xmlns = "jabber:x:data", type = "result" })
		:tag("field", { var = "FORM_TYPE", type = "hidden" }):text_tag("value", "http://jabber.org/protocol/profile"):up();
	local names = {};
	for k in pairs(fields) do names[#names + 1] = k; end
	table.sort(names);
	for _, k in ipairs(names) do x:tag("field", { var = k }):text_tag("value", fields[k]):up(); end
	origin.send(x);
	return true;
end
module:hook("iq/bare", profile_get, 10);
module:hook("iq/self", profile_get, 10);
module:hook("iq/full", profile_get, 10);

-- muc#ignore (the list is kept by mod_nimbuzz_rooms on conference.D): drop groupchat from ignored nicks
local ignores;
module:hook("message/full", function (event)
	local stanza = event.stanza;
	if stanza.attr.type ~= "groupchat" then return; end
	local room, nick = jid.bare(stanza.attr.from), select(3, jid.split(stanza.attr.from));
	ignores = ignores or require "core.storagemanager".open("conference." .. host, "nimbuzz_muc_ignore");
	local list = nick and (ignores:get(jid.bare(stanza.attr.to)) or {})[room];
	if list and list[nick] then return true; end
end, 10);
