-- Stands in for the vendor's room services on conference.D (loaded with Prosody's MUC component):
--  * the room directory: jabber:iq:search (set, x-data field name, include_password_protected) with RSM index/max;
--    reply query/x/item/field[name, num_users, num_max_users, is_password_protected] and query/set/count;
--  * http://jabber.org/protocol/muc#ignore on a room: the user's ignore list (get) and its changes (set, value 1/0);
--    mod_nimbuzz_core drops groupchat messages from ignored nicks;
--  * muc#roomconfig_maxusers (the client sets 25), kept and enforced on join;
--  * disco#items on a room: its occupants by their bare JIDs (the client reads the user names as nicks);
--  * the group chats a client starts from a contact group (_groupchat_<user>_<n>_, n counted from 0 at each start
--    of the client) end when their last occupant leaves, even when the client asks for a persistent room;
--  * a mediated invitation with several <invite>s (the client invites a contact group in one message): each is passed on.
local st = require "util.stanza";
local jid = require "util.jid";
local muc = module:depends("muc");
local ignores = module:open_store("nimbuzz_muc_ignore"); -- key user bare jid: { [room] = { [nick] = true } }
local DEFAULT_MAX = 25;

local function max_users(room) return room._data.nimbuzz_maxusers or DEFAULT_MAX; end
local function count(room) local n = 0; for _ in room:each_occupant() do n = n + 1; end return n; end

module:hook("muc-config-form", function (event)
	table.insert(event.form, { name = "muc#roomconfig_maxusers", type = "list-single", label = "Maximum number of participants",
		value = tostring(max_users(event.room)), options = { "10", "20", "25", "30", "50", "100" } });
end, 100 - 10);
module:hook("muc-config-submitted/muc#roomconfig_maxusers", function (event)
	event.room._data.nimbuzz_maxusers = tonumber(event.value) or DEFAULT_MAX;
end);
module:hook("muc-config-submitted/muc#roomconfig_persistentroom", function (event)
	if (jid.node(event.room.jid) or ""):match("^_groupchat_") then event.room:set_persistent(false); end
end, -10);
module:hook("muc-occupant-pre-join", function (event)
	if count(event.room) >= max_users(event.room) then
		event.origin.send(st.error_reply(event.stanza, "wait", "service-unavailable", "room is full", event.room.jid));
		return true;
	end
end, 5);

local handle_invite = muc.room_mt.handle_mediated_invite; -- Prosody's passes on the first <invite> only
function muc.room_mt:handle_mediated_invite(origin, stanza)
	for invite in stanza:get_child("x", "http://jabber.org/protocol/muc#user"):childtags("invite") do
		local one = st.clone(stanza);
		one:get_child("x", "http://jabber.org/protocol/muc#user"):maptags(function (c) return (c.name ~= "invite" or c.attr.to == invite.attr.to) and c or nil; end);
		handle_invite(self, origin, one);
	end
	return true;
end

local function field(x, var) -- value of an x-data field
	for f in x:childtags("field") do if f.attr.var == var then return f:get_child_text("value"); end end
end

module:hook("iq/host", function (event)
	local origin, stanza = event.origin, event.stanza;
	local q = stanza:get_child("query", "jabber:iq:search");
	if not q or stanza.attr.type == "result" or stanza.attr.type == "error" then return; end
	if stanza.attr.type == "get" then -- the search form
		origin.send(st.reply(stanza):query("jabber:iq:search"):tag("x", { xmlns = "jabber:x:data", type = "form" })
			:tag("field", { var = "name", type = "text-single" }):up()
			:tag("field", { var = "include_password_protected", type = "boolean" }));
		return true;
	end
	local x, rsm = q:get_child("x", "jabber:x:data"), q:get_child("set", "http://jabber.org/protocol/rsm");
	local name = (x and field(x, "name") or ""):lower();
	local with_pw = x and field(x, "include_password_protected") == "true";
	local found = {};
	for room in muc.all_rooms() do
		local node = jid.split(room.jid);
		local title = room:get_name() or node;
		if room:get_public() and (name == "" or node:lower():find(name, 1, true) or title:lower():find(name, 1, true))
			and (with_pw or not room:get_password()) then
			found[#found + 1] = room;
		end
	end
	table.sort(found, function (a, b) return a.jid < b.jid; end);
	local index = tonumber(rsm and rsm:get_child_text("index")) or 0;
	local max = tonumber(rsm and rsm:get_child_text("max")) or 10;
	local reply = st.reply(stanza):query("jabber:iq:search"):tag("x", { xmlns = "jabber:x:data", type = "result" });
	for i = index + 1, math.min(#found, index + max) do
		local room = found[i];
		reply:tag("item")
			:tag("field", { var = "name" }):text_tag("value", (jid.split(room.jid))):up()
			:tag("field", { var = "num_users" }):text_tag("value", tostring(count(room))):up()
			:tag("field", { var = "num_max_users" }):text_tag("value", tostring(max_users(room))):up()
			:tag("field", { var = "is_password_protected" }):text_tag("value", room:get_password() and "true" or "false"):up()
		:up();
	end
	reply:up():tag("set", { xmlns = "http://jabber.org/protocol/rsm" }):text_tag("count", tostring(#found))
		:text_tag("index", tostring(index));
	origin.send(reply);
	return true;
end, 10);

module:hook("iq/bare", function (event)
	local origin, stanza = event.origin, event.stanza;
	local q = stanza:get_child("query", "http://jabber.org/protocol/muc#ignore");
	if not q or (stanza.attr.type ~= "get" and stanza.attr.type ~= "set") then return; end
	local user, room = jid.bare(stanza.attr.from), jid.bare(stanza.attr.to);
	local all = ignores:get(user) or {};
	local list = all[room] or {};
	if stanza.attr.type == "set" then
		for item in q:childtags("item") do
			local nick = item.attr.ignore and (jid.split(item.attr.ignore) or item.attr.ignore); -- the client names nicks as nick@D
			if nick then list[nick] = (item.attr.value ~= "0") or nil; end
		end
		all[room] = next(list) and list or nil;
		ignores:set(user, all);
		origin.send(st.reply(stanza));
	else
		local reply = st.reply(stanza):query("http://jabber.org/protocol/muc#ignore");
		for nick in pairs(list) do reply:tag("item", { ignore = nick .. "@" .. jid.host(user) }):up(); end
		origin.send(reply);
	end
	return true;
end, 10);

module:hook("iq-get/bare/http://jabber.org/protocol/disco#items:query", function (event)
	local room = muc.get_room_from_jid(jid.bare(event.stanza.attr.to));
	if not room then return; end
	local reply = st.reply(event.stanza):query("http://jabber.org/protocol/disco#items");
	for _, occupant in room:each_occupant() do reply:tag("item", { jid = occupant.bare_jid }):up(); end
	event.origin.send(reply);
	return true;
end, 10);

-- A wrong room password: the error carries the joining <x> (with its password) back, as the client tells
-- "wrong password" from "no password" by x/password in the error presence.
module:hook("muc-occupant-pre-join", function (event)
	local room, stanza = event.room, event.stanza;
	local x = stanza:get_child("x", "http://jabber.org/protocol/muc");
	local given = x and x:get_child_text("password", "http://jabber.org/protocol/muc");
	if room:get_password() and given and given ~= "" and given ~= room:get_password() then
		event.origin.send(st.error_reply(stanza, "auth", "not-authorized", nil, room.jid):up():add_child(x));
		return true;
	end
end, -19);
