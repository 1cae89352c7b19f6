-- Shared by the stand-ins for the vendor's sub-domain services (mod_nimbuzz_phone, _services, _files, _gateway, _bot):
-- the domain's stores, replies with a legacy error code, the SMS stand-in (sms.log in the data folder), phone numbers.
local st = require "util.stanza";
local jid = require "util.jid";
local sm = require "core.storagemanager";
module:depends("iq");
local D = module:get_option_string("nimbuzz_domain", "chat.example");
local stores = {};
local function store(name) stores[name] = stores[name] or sm.open(D, name); return stores[name]; end
local function user_of(stanza) local node, host = jid.split(stanza.attr.from); return host == D and node or nil; end
local function sms(number, text)
	module:log("info", "SMS to +%s: %s", number, text);
	local f = io.open((prosody.paths.data or ".") .. "/sms.log", "a");
	if f then f:write("+", number, " ", text, "\n"); f:close(); end
end
local function err(event, etype, cond, code, extra)
	local e = st.error_reply(event.stanza, etype, cond);
	e:get_child("error").attr.code = tostring(code);
	if extra then for k, v in pairs(extra) do e:get_child("error"):text_tag(k, tostring(v)); end end
	event.origin.send(e); return true;
end
local function ok(event, payload) local r = st.reply(event.stanza); if payload then r:add_child(payload); end event.origin.send(r); return true; end
local function handle(kind, ns, name, f) module:hook(kind .. "/host/" .. ns .. ":" .. name, f); end

-- countries: iso code, dial code, continent, name (iplocation's list, and the phone number normalization)
local countries = {
	{ "nl", "31", "europe", "Netherlands" }, { "de", "49", "europe", "Germany" }, { "gb", "44", "europe", "United Kingdom" },
	{ "fr", "33", "europe", "France" }, { "es", "34", "europe", "Spain" }, { "it", "39", "europe", "Italy" },
	{ "tr", "90", "europe", "Turkey" }, { "pl", "48", "europe", "Poland" }, { "us", "1", "northamerica", "United States" },
	{ "ca", "1", "northamerica", "Canada" }, { "mx", "52", "northamerica", "Mexico" }, { "br", "55", "southamerica", "Brazil" },
	{ "ar", "54", "southamerica", "Argentina" }, { "in", "91", "asia", "India" }, { "id", "62", "asia", "Indonesia" },
	{ "pk", "92", "asia", "Pakistan" }, { "sa", "966", "asia", "Saudi Arabia" }, { "ae", "971", "asia", "United Arab Emirates" },
	{ "cn", "86", "asia", "China" }, { "eg", "20", "africa", "Egypt" }, { "ng", "234", "africa", "Nigeria" },
	{ "za", "27", "africa", "South Africa" }, { "au", "61", "oceania", "Australia" }, { "nz", "64", "oceania", "New Zealand" },
};
local dial = {}; for _, c in ipairs(countries) do dial[c[1]] = c[2]; end
local function normalize(number, cc)
	local plus = (number or ""):match("^%s*%+") or (number or ""):match("^%s*00");
	local n = (number or ""):gsub("%D", "");
	if plus then n = n:gsub("^00", ""); return n; end
	local d = cc and (dial[cc:lower()] or cc:match("^%d+$"));
	if d and n:sub(1, 1) == "0" then return d .. n:gsub("^0+", ""); end
	if d and n:sub(1, #d) ~= d then return d .. n; end
	return n;
end
local function owner_of(number) local o = number and number ~= "" and store("nimbuzz_phone_owner"):get(number); return o and o.user; end
-- A contact that accepts every subscription and is always online (a gateway's buddy, a bot): hooked on presence/bare.
local function online_contact(event)
	local stanza = event.stanza;
	local from, to = jid.bare(stanza.attr.from), jid.bare(stanza.attr.to);
	if stanza.attr.type == "subscribe" then
		module:send(st.presence({ to = from, from = to, type = "subscribed" }));
		module:send(st.presence({ to = from, from = to }));
	elseif stanza.attr.type == "probe" or stanza.attr.type == nil then
		module:send(st.presence({ to = stanza.attr.from, from = to }));
	end
	return true;
end
return { D = D, store = store, user_of = user_of, sms = sms, err = err, ok = ok, handle = handle,
	countries = countries, dial = dial, normalize = normalize, owner_of = owner_of, online_contact = online_contact };
