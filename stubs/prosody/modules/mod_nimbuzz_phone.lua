-- Stands in for the vendor's phone-number services: validate. (validate and normalize a number, verify it with a code
-- sent by SMS), friends. (phone book matching against the numbers users have verified), proxy. (SMS push notifications:
-- pns on/off, the roster of contacts that can be notified; a chat message stored for an offline user with them on
-- goes out as an SMS notice). The SMS itself is written to sms.log in the data folder.
local st = require "util.stanza";
local jid = require "util.jid";
local rnd = require "util.random";
local rm = require "core.rostermanager";
local c = module:require("nimbuzz_common");
local D, store, user_of, sms, err, ok, handle = c.D, c.store, c.user_of, c.sms, c.err, c.ok, c.handle;
local prefix = module.host:match("^([^.]+)%.");
local normalize, owner_of, dial = c.normalize, c.owner_of, c.dial;

if prefix == "validate" then
	local V = "http://nimbuzz.com/protocol/validate";
	local function phone_reply(event, p)
		local v = st.stanza("validate", { xmlns = V });
		if p and p.number then v:tag("p", { state = p.verified and "verified" or "unverified", cc = p.cc }):text(p.number):up(); end
		if p and p.cc then v:text_tag("c", dial[p.cc:lower()] or p.cc); end
		return ok(event, v);
	end
	local function validate(event)
		local user, q = user_of(event.stanza), event.stanza.tags[1];
		if not user then return err(event, "auth", "forbidden", 403); end
		local phones, p = store("nimbuzz_phone"), q:get_child("p");
		local cur = phones:get(user) or {};
		if not p then return phone_reply(event, cur); end
		local number = normalize(p:get_text(), p.attr.cc);
		if #number < 6 then return err(event, "modify", "bad-request", 400); end
		if event.stanza.attr.type == "get" then -- check the number: its normalized form and country
			return phone_reply(event, { number = number, cc = p.attr.cc, verified = owner_of(number) == user });
		end
		if cur.number ~= number then
			if cur.verified and owner_of(cur.number) == user then store("nimbuzz_phone_owner"):set(cur.number, nil); end
			cur = { number = number, cc = p.attr.cc };
			phones:set(user, cur);
		end
		return phone_reply(event, cur);
	end
	handle("iq-get", V, "validate", validate); handle("iq-set", V, "validate", validate);
	handle("iq-set", "nimbuzz:verify", "query", function (event)
		local user = user_of(event.stanza);
		if not user then return err(event, "auth", "forbidden", 403); end
		local phones = store("nimbuzz_phone");
		local p = phones:get(user);
		if not p or not p.number then return err(event, "cancel", "gone", 410); end
		local code = event.stanza.tags[1]:get_child_text("code");
		if p.verified then
			event.origin.send(st.reply(event.stanza):tag("query", { xmlns = "nimbuzz:verify" }):text_tag("state", "verified"));
			return true;
		end
		if code then
			if not p.code then return err(event, "cancel", "gone", 410); end
			if code:gsub("%s", "") == p.code then
				p.verified, p.code, p.attempts = true, nil, nil;
				phones:set(user, p);
				store("nimbuzz_phone_owner"):set(p.number, { user = user });
				event.origin.send(st.reply(event.stanza):tag("query", { xmlns = "nimbuzz:verify" }):text_tag("state", "verified"));
				return true;
			end
			p.attempts = (p.attempts or 3) - 1;
			if p.attempts <= 0 then p.code = nil; end
			phones:set(user, p);
			return err(event, "modify", "bad-request", 400, { remaining = math.max(p.attempts, 0) });
		end
		local now = os.time();
		if p.sent and now - p.sent < 60 then -- one SMS a minute
			return err(event, "wait", "resource-constraint", 403, { wait = math.ceil((60 - (now - p.sent)) / 60) });
		end
		p.code, p.attempts, p.sent = tostring(1000 + string.unpack("<I4", rnd.bytes(4)) % 9000), 3, now;
		phones:set(user, p);
		sms(p.number, "Your verification code is " .. p.code);
		event.origin.send(st.reply(event.stanza):tag("query", { xmlns = "nimbuzz:verify" }):text_tag("state", "unverified"));
		return true;
	end);
	handle("iq-get", "nimbuzz:normalize", "query", function (event)
		local n = event.stanza.tags[1]:get_child("n");
		if not n then return err(event, "modify", "bad-request", 400); end
		return ok(event, st.stanza("query", { xmlns = "nimbuzz:normalize" }):tag("n", { cc = n.attr.cc }):text(normalize(n:get_text(), n.attr.cc)));
	end);

elseif prefix == "friends" then
	local function pb(event)
		local user, q = user_of(event.stanza), event.stanza.tags[1];
		if not user then return err(event, "auth", "forbidden", 403); end
		local books = store("nimbuzz_phonebook");
		local book = books:get(user) or { next = 1, devices = {} };
		local did = q.attr.did or "";
		local dev = (q.attr.xmlns == "nimbuzz:phonebook#merge" and book.devices[did]) or {};
		local reply = st.stanza("pb", { xmlns = q.attr.xmlns, did = q.attr.did });
		for e in q:childtags("e") do
			if e.attr.l then
				for n in e:childtags("n") do
					local other = owner_of(normalize(n:get_text(), nil));
					if other and other ~= user then
						local guid = book.next; book.next = guid + 1;
						dev[tostring(guid)] = other .. "@" .. D;
						reply:tag("e", { l = e.attr.l, g = tostring(guid) }):up();
						break;
					end
				end
			end
		end
		book.devices[did] = dev;
		books:set(user, book);
		return ok(event, reply);
	end
	handle("iq-set", "nimbuzz:phonebook", "pb", pb); handle("iq-set", "nimbuzz:phonebook#merge", "pb", pb);
	handle("iq-get", "http://nimbuzz.com/protocols/phonebookroster", "phonebookroster", function (event)
		local user, q = user_of(event.stanza), event.stanza.tags[1];
		if not user then return err(event, "auth", "forbidden", 403); end
		local book = store("nimbuzz_phonebook"):get(user) or { devices = {} };
		local r = st.stanza("phonebookroster", { xmlns = "http://nimbuzz.com/protocols/phonebookroster", did = q.attr.did });
		for guid, who in pairs(book.devices[q.attr.did or ""] or {}) do
			r:tag("contact", { guid = guid }):tag("entry"):text_tag("jid", who):up():up();
		end
		return ok(event, r);
	end);

elseif prefix == "proxy" then
	handle("iq-get", "nimbuzz:notifications", "roster", function (event)
		local user = user_of(event.stanza);
		if not user then return err(event, "auth", "forbidden", 403); end
		local r = st.stanza("roster", { xmlns = "nimbuzz:notifications" });
		for contact in pairs(rm.load_roster(user, D) or {}) do
			local node, host = jid.split(contact or "");
			local p = host == D and node and store("nimbuzz_phone"):get(node);
			if p and p.verified then r:tag("item", { jid = contact }):up(); end
		end
		return ok(event, r);
	end);
	handle("iq-set", "nimbuzz:pns", "notifications", function (event)
		local user, q = user_of(event.stanza), event.stanza.tags[1];
		if not user then return err(event, "auth", "forbidden", 403); end
		local p = store("nimbuzz_phone"):get(user);
		local enable = q.attr.enable == "true";
		if enable and not (p and p.verified) then return err(event, "modify", "bad-request", 400); end
		store("nimbuzz_pns"):set(user, enable and { type = q:get_child_text("type") or "sms", time = q:get_child_text("time"), lang = event.stanza.attr["xml:lang"] } or nil);
		return ok(event);
	end);
	-- the push: a chat message stored for an offline user with notifications on goes out as an SMS notice
	module:context(D):hook("message/offline/handle", function (event)
		local node = jid.split(event.stanza.attr.to);
		local body = event.stanza:get_child_text("body");
		local pns = node and body and store("nimbuzz_pns"):get(node);
		local p = pns and store("nimbuzz_phone"):get(node);
		if p and p.verified then sms(p.number, "New message from " .. jid.bare(event.stanza.attr.from or "") .. ": " .. body); end
	end, 10);
end
