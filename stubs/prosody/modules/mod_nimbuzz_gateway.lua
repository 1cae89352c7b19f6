-- Stands in for the vendor's gateways <network>.D to the other IM networks (MSN, Yahoo, ...): jabber:iq:register
-- (form, register, remove), the gateway presence with <username xmlns="nimbuzz:gateway">, and a stand-in network
-- whose buddies accept subscriptions, are online, and acknowledge the messages they get (XEP-0184 receipts).
local st = require "util.stanza";
local jid = require "util.jid";
local c = module:require("nimbuzz_common");
local D, store, user_of, sms, err, ok, handle = c.D, c.store, c.user_of, c.sms, c.err, c.ok, c.handle;
local prefix = module.host:match("^([^.]+)%.");
local G = "nimbuzz:gateway";
local function reg(user) return store("nimbuzz_gateway"):get(user .. "@" .. prefix); end
local function gw_presence(to, user, ptype)
	local p = st.presence({ to = to, from = module.host, type = ptype });
	if not ptype then p:text_tag("username", reg(user).username, { xmlns = G }); end
	module:send(p);
end
module:hook("iq/host/jabber:iq:register:query", function (event)
	local stanza, user = event.stanza, user_of(event.stanza);
	if not user then return err(event, "auth", "forbidden", 403); end
	local q = stanza.tags[1];
	local r = reg(user);
	if stanza.attr.type == "get" then
		local reply = st.stanza("query", { xmlns = "jabber:iq:register" });
		if r then reply:tag("registered"):up():text_tag("username", r.username);
		else reply:text_tag("instructions", "Enter your " .. prefix .. " username and password"):tag("username"):up():tag("password"):up(); end
		return ok(event, reply);
	elseif stanza.attr.type == "set" then
		if q:get_child("remove") then
			if not r then return err(event, "cancel", "item-not-found", 404); end
			store("nimbuzz_gateway"):set(user .. "@" .. prefix, nil);
			ok(event); gw_presence(stanza.attr.from, user, "unavailable");
			return true;
		end
		local name, pw = q:get_child_text("username"), q:get_child_text("password");
		if not name or name == "" or not pw or pw == "" then return err(event, "modify", "not-acceptable", 406); end
		store("nimbuzz_gateway"):set(user .. "@" .. prefix, { username = name });
		ok(event);
		gw_presence(stanza.attr.from, user, nil);
		return true;
	end
end);
module:hook("presence/host", function (event)
	local stanza, user = event.stanza, user_of(event.stanza);
	if not user then return true; end
	if stanza.attr.type == "subscribe" then module:send(st.presence({ to = jid.bare(stanza.attr.from), from = module.host, type = "subscribed" }));
	elseif (stanza.attr.type == nil or stanza.attr.type == "probe") and reg(user) then gw_presence(stanza.attr.from, user, nil);
	elseif stanza.attr.type == "unavailable" then module:send(st.presence({ to = stanza.attr.from, from = module.host, type = "unavailable" })); end
	return true;
end);
module:hook("presence/bare", c.online_contact); -- a buddy on the other network
module:hook("message/bare", function (event) -- the buddy's client acknowledges what it got
	local stanza = event.stanza;
	if stanza.attr.id and stanza:get_child("body") then
		module:send(st.message({ to = stanza.attr.from, from = stanza.attr.to, id = stanza.attr.id })
			:tag("received", { xmlns = "urn:xmpp:receipts", id = stanza.attr.id }));
	end
	return true;
end);
