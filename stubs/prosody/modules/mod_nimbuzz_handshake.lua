-- Stands in for the vendor server's pre-SASL client check `nimbuzz:handshake`: hskstart -> hskchallenge (hex),
-- hskresponse (hex) -> hsksuccess. It proves the client is genuine, not who the user is.
-- challenge = hex(R.."f28d6b"..","..hex(K.."cbad65")); response = hex(R..hex(md5(hex(md5(K..SECRET..R)))))
local st = require "util.stanza";
local md5 = require "util.hashes".md5;
local hex = require "util.hex";
local rnd = require "util.random";
local xmlns = "nimbuzz:handshake";
local SECRET = module:get_option_string("nimbuzz_handshake_secret", "YOUR_HANDSHAKE_SECRET"); -- the client's constant

local function digits()
	local b, s = rnd.bytes(12), "";
	for i = 1, #b do s = s .. (b:byte(i) % 10); end
	return s; -- digits only: can hold neither the markers nor a comma
end

module:hook("stanza/" .. xmlns .. ":hskstart", function (event)
	local session = event.origin;
	session.hsk_r, session.hsk_k = digits(), digits();
	local challenge = hex.to(session.hsk_r .. "f28d6b" .. "," .. hex.to(session.hsk_k .. "cbad65"));
	session.send(st.stanza("hskchallenge", { xmlns = xmlns }):text(challenge));
	return true;
end);

module:hook("stanza/" .. xmlns .. ":hskresponse", function (event)
	local session, r, k = event.origin, event.origin.hsk_r, event.origin.hsk_k;
	local expected = r and hex.to(r .. md5(md5(k .. SECRET .. r, true), true));
	if expected and (event.stanza:get_text() or ""):lower() == expected then
		session.hsk_done, session.hsk_r, session.hsk_k = true, nil, nil;
		session.send(st.stanza("hsksuccess", { xmlns = xmlns }));
	else
		session.send(st.stanza("hskfailure", { xmlns = xmlns }));
		session:close({ condition = "not-authorized", text = "handshake failed" });
	end
	return true;
end);
