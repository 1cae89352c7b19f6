-- Stands in for the vendor's small services: clientconf. (client settings form), update. (latest version),
-- iplocation. (country list), token. and token.nimbuzz.com (web links with a token for the shop / "tell us" pages),
-- uprofile. (XEP-0154 profile set; the get is answered on the user's JID by mod_nimbuzz_core).
local st = require "util.stanza";
local id = require "util.id";
local c = module:require("nimbuzz_common");
local D, store, user_of, sms, err, ok, handle = c.D, c.store, c.user_of, c.sms, c.err, c.ok, c.handle;
local prefix = module.host:match("^([^.]+)%.");
local countries = c.countries;

if prefix == "clientconf" then
	handle("iq-get", "nimbuzz:clientconf", "query", function (event)
		local conf = module:get_option("nimbuzz_clientconf", { ["sms.push.enabled"] = "true" });
		local x = st.stanza("query", { xmlns = "nimbuzz:clientconf" }):tag("x", { xmlns = "jabber:x:data", type = "result" });
		for k, v in pairs(conf) do x:tag("field", { var = k }):text_tag("value", tostring(v)):up(); end
		return ok(event, x:up());
	end);

elseif prefix == "update" then
	handle("iq-get", "http://nimbuzz.com/protocol/versionmanagement", "vm", function (event)
		local v = event.stanza.tags[1]:get_child("version");
		local have = { tonumber(v and v:get_child_text("major")) or 0, tonumber(v and v:get_child_text("minor")) or 0, tonumber(v and v:get_child_text("build")) or 0 };
		local latest = {}; for n in module:get_option_string("nimbuzz_latest_version", "1.9.4"):gmatch("%d+") do latest[#latest + 1] = tonumber(n); end
		local newer = false;
		for i = 1, 3 do if latest[i] ~= have[i] then newer = latest[i] > have[i]; break; end end
		local vm = st.stanza("vm", { xmlns = "http://nimbuzz.com/protocol/versionmanagement" });
		if newer then
			vm:tag("version"):text_tag("major", tostring(latest[1])):text_tag("minor", tostring(latest[2])):text_tag("build", tostring(latest[3]))
				:text_tag("descriptive_url", "http://www.chatapp.example/download"):up();
		end
		return ok(event, vm);
	end);

elseif prefix == "iplocation" then
	handle("iq-get", "http://nimbuzz.com/protocol/countrylist", "countrylist", function (event)
		local continent = event.stanza.tags[1].attr.continent;
		local r = st.stanza("countrylist", { xmlns = "http://nimbuzz.com/protocol/countrylist", continent = continent });
		for _, c in ipairs(countries) do
			if not continent or continent == "" or continent:upper() == "ALL" or continent:lower() == c[3] then r:tag("country", { cc = c[1] }):text(c[4]):up(); end
		end
		return ok(event, r);
	end);

elseif prefix == "token" then
	handle("iq-get", "nimbuzz:token", "query", function (event)
		local q = event.stanza.tags[1];
		local v = q:get_child("version");
		local token = id.medium();
		store("nimbuzz_tokens"):set(token:gsub("[^%w]", "_"), { user = user_of(event.stanza), type = q:get_child_text("type"), time = os.time() });
		local url = ("http://www.chatapp.example/%s?token=%s&branch=%s&v=%s.%s"):format(q:get_child_text("type") or "shop", token,
			q:get_child_text("branch") or "", v and v:get_child_text("major") or "0", v and v:get_child_text("minor") or "0");
		return ok(event, st.stanza("query", { xmlns = "nimbuzz:token" }):text(url));
	end);

elseif prefix == "uprofile" then
	handle("iq-set", "http://jabber.org/protocol/profile", "profile", function (event)
		local user = user_of(event.stanza);
		if not user then return err(event, "auth", "forbidden", 403); end
		local x = event.stanza.tags[1]:get_child("x", "jabber:x:data");
		local fields = store("nimbuzz_profile"):get(user) or {};
		for f in (x or st.stanza("x")):childtags("field") do
			if f.attr.var and f.attr.var ~= "FORM_TYPE" then fields[f.attr.var] = f:get_child_text("value"); end
		end
		store("nimbuzz_profile"):set(user, fields);
		return ok(event);
	end);
end
