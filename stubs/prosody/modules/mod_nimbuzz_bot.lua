-- Stands in for the vendor's bots bot.D (e.g. weather@bot.D): a bot accepts every subscription, is always online,
-- and answers each message with a plain reply naming itself and repeating what it got.
local st = require "util.stanza";
local jid = require "util.jid";
local c = module:require("nimbuzz_common");
module:hook("presence/bare", c.online_contact);
module:hook("message/bare", function (event)
	local stanza = event.stanza;
	local body = stanza:get_child_text("body");
	if body and stanza.attr.type ~= "error" then
		local name = jid.split(stanza.attr.to);
		module:send(st.message({ to = stanza.attr.from, from = stanza.attr.to, type = stanza.attr.type or "chat" })
			:text_tag("body", name .. " bot: you wrote \"" .. body .. "\""));
	end
	return true;
end);
