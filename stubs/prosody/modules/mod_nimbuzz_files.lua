-- Stands in for the vendor's file services: saf. (file store: receive by SI/IBB, list, get a download URL, getfile
-- pushed by SI/IBB, forward, delete; recipients get a <file> notice message) and avatar. (store the user's picture,
-- its md5, push it by SI/IBB to whoever asks). File data lives in the data folder; services.D/saf/ serves the URLs.
local st = require "util.stanza";
local jid = require "util.jid";
local md5 = require "util.hashes".md5;
local b64 = require "util.encodings".base64;
local id = require "util.id";
local rnd = require "util.random";
local datetime = require "util.datetime";
local c = module:require("nimbuzz_common");
local D, store, user_of, sms, err, ok, handle = c.D, c.store, c.user_of, c.sms, c.err, c.ok, c.handle;
local prefix = module.host:match("^([^.]+)%.");

if prefix == "saf" or prefix == "avatar" then
	local SI, FT, FN, IBB = "http://jabber.org/protocol/si", "http://jabber.org/protocol/si/profile/file-transfer",
		"http://jabber.org/protocol/feature-neg", "http://jabber.org/protocol/ibb";
	local dir = (prosody.paths.data or ".") .. "/nimbuzz_" .. prefix;
	require "lfs".mkdir(dir);
	local function save(data) local fid = md5(data .. rnd.bytes(8), true); local f = io.open(dir .. "/" .. fid, "wb"); f:write(data); f:close(); return fid; end
	local function load(fid) local f = fid and io.open(dir .. "/" .. fid, "rb"); if not f then return nil; end local d = f:read("a"); f:close(); return d; end
	local transfers = {}; -- from full jid .. sid -> { file, recipients, chunks, seq }

	-- push a file to a client: si offer, ibb open, data blocks, close; each waits for the client's result
	local function push(to, sid, name, data, file)
		local function iq(payload) return st.iq({ type = "set", to = to, from = module.host, id = id.short() }):add_child(payload); end
		local offer = st.stanza("si", { xmlns = SI, id = sid, profile = FT });
		offer:add_child(file or st.stanza("file", { xmlns = FT, name = name, size = tostring(#data) }));
		offer:tag("feature", { xmlns = FN }):tag("x", { xmlns = "jabber:x:data", type = "form" })
			:tag("field", { var = "stream-method", type = "list-single" }):tag("option"):text_tag("value", IBB);
		local bs = 4096;
		local function block(seq)
			local part = data:sub(seq * bs + 1, (seq + 1) * bs);
			if part == "" and seq > 0 then return module:send_iq(iq(st.stanza("close", { xmlns = IBB, sid = sid }))); end
			return module:send_iq(iq(st.stanza("data", { xmlns = IBB, sid = sid, seq = tostring(seq) }):text(b64.encode(part))))
				:next(function () return block(seq + 1); end);
		end
		module:send_iq(iq(offer))
			:next(function () return module:send_iq(iq(st.stanza("open", { xmlns = IBB, sid = sid, ["block-size"] = tostring(bs) }))); end)
			:next(function () return block(0); end)
			:catch(function (e) module:log("debug", "push of %s to %s stopped: %s", name, to, tostring(e)); end);
	end

	-- the file store of one user: a list of { name, size, desc, sender, tags, duration, timestamp, fid }
	local function files(user) return store("nimbuzz_files"):get(user) or {}; end
	local function file_elem(f, with_sender)
		local e = st.stanza("file", { xmlns = FT, name = f.name, size = tostring(f.size) });
		if f.desc then e:text_tag("desc", f.desc); end
		if with_sender and f.sender then e:text_tag("sender", f.sender); end
		local x = e:tag("x", { xmlns = "jabber:x:data", type = "result" });
		x:tag("field", { var = "tags" }):text_tag("value", f.tags or ""):up();
		if f.duration then x:tag("field", { var = "duration" }):text_tag("value", f.duration):up(); end
		x:tag("field", { var = "timestamp" }):text_tag("value", f.timestamp):up();
		return e:up();
	end
	local function deliver(f, to_bare) -- into the recipient's store, with a notice message from the sender
		local node, host = jid.split(to_bare);
		if host ~= D or not node then return; end
		local list = files(node);
		local copy = {}; for k, v in pairs(f) do copy[k] = v; end
		local n, base = 1, f.name;
		local function taken(name) for _, g in ipairs(list) do if g.name == name then return true; end end end
		while taken(copy.name) do n = n + 1; copy.name = base:gsub("(%.?[^.]*)$", "_" .. n .. "%1", 1); end
		list[#list + 1] = copy;
		store("nimbuzz_files"):set(node, list);
		module:send(st.message({ to = to_bare, from = f.sender, type = "normal", id = id.short() }):add_child(file_elem(copy, false)));
	end

	handle("iq-set", SI, "si", function (event)
		local si = event.stanza.tags[1];
		local file = si:get_child("file", FT);
		if not file or not si.attr.id then return err(event, "modify", "bad-request", 400); end
		local t = { name = file.attr.name or "file", size = tonumber(file.attr.size) or 0, desc = file:get_child_text("desc"), recipients = {}, chunks = {}, seq = -1 };
		local x = file:get_child("x", "jabber:x:data");
		for f in (x or st.stanza("x")):childtags("field") do
			if f.attr.var == "tags" then t.tags = f:get_child_text("value"); elseif f.attr.var == "duration" then t.duration = f:get_child_text("value"); end
		end
		local addresses = si:get_child("addresses", "http://jabber.org/protocol/address");
		for a in (addresses or st.stanza("a")):childtags("address") do t.recipients[#t.recipients + 1] = jid.bare(a.attr.jid); end
		transfers[event.stanza.attr.from .. "\0" .. si.attr.id] = t;
		return ok(event, st.stanza("si", { xmlns = SI }):tag("feature", { xmlns = FN }):tag("x", { xmlns = "jabber:x:data", type = "submit" })
			:tag("field", { var = "stream-method" }):text_tag("value", IBB):up():up():up());
	end);
	handle("iq-set", IBB, "open", function (event)
		local t = transfers[event.stanza.attr.from .. "\0" .. (event.stanza.tags[1].attr.sid or "")];
		if not t then return err(event, "cancel", "item-not-found", 404); end
		return ok(event);
	end);
	handle("iq-set", IBB, "data", function (event)
		local d = event.stanza.tags[1];
		local t = transfers[event.stanza.attr.from .. "\0" .. (d.attr.sid or "")];
		if not t then return err(event, "cancel", "item-not-found", 404); end
		local seq = tonumber(d.attr.seq);
		if seq ~= (t.seq + 1) % 65536 then return err(event, "cancel", "unexpected-request", 400); end
		local bytes = b64.decode((d:get_text() or ""):gsub("%s", ""));
		if not bytes then return err(event, "modify", "bad-request", 400); end
		t.seq = seq; t.chunks[#t.chunks + 1] = bytes;
		return ok(event);
	end);
	handle("iq-set", IBB, "close", function (event)
		local key = event.stanza.attr.from .. "\0" .. (event.stanza.tags[1].attr.sid or "");
		local t = transfers[key];
		if not t then return err(event, "cancel", "item-not-found", 404); end
		transfers[key] = nil;
		local user = user_of(event.stanza);
		local data = table.concat(t.chunks);
		if not user then return err(event, "auth", "forbidden", 403); end
		ok(event);
		if prefix == "avatar" then
			store("nimbuzz_avatar"):set(user, { fid = save(data), md5 = md5(data, true), size = #data });
		else
			local f = { name = t.name, size = #data, desc = t.desc, tags = t.tags, duration = t.duration,
				sender = user .. "@" .. D, timestamp = datetime.datetime(), fid = save(data) };
			for _, r in ipairs(t.recipients) do deliver(f, r); end
			if #t.recipients == 0 then deliver(f, user .. "@" .. D); end
		end
		return true;
	end);

	if prefix == "avatar" then
		local A = "nimbuzz:avatar";
		handle("iq-get", A, "avatar", function (event)
			local q = event.stanza.tags[1];
			local node, host = jid.split(q.attr.jid or "");
			local a = host == D and node and store("nimbuzz_avatar"):get(node);
			if not a then return err(event, "cancel", "item-not-found", 404); end -- no avatar: the client asks for the next
			if q.attr.md5 and q.attr.md5 == a.md5 then return ok(event); end -- the client has it
			local data = load(a.fid);
			if not data then return ok(event); end
			local sid = "av" .. id.short();
			ok(event, st.stanza("avatar", { xmlns = A, sid = sid, jid = jid.bare(q.attr.jid), md5 = a.md5 }));
			push(event.stanza.attr.from, sid, node .. ".img", data);
			return true;
		end);
		handle("iq-set", A, "avatar", function (event)
			local user = user_of(event.stanza);
			if not user then return err(event, "auth", "forbidden", 403); end
			local a = store("nimbuzz_avatar"):get(user);
			if a then os.remove(dir .. "/" .. a.fid); store("nimbuzz_avatar"):set(user, nil); end
			return ok(event);
		end);
	else
		local FS = "nimbuzz:filestore";
		local function find(user, name) for i, f in ipairs(files(user)) do if f.name == name then return f, i; end end end
		handle("iq-get", FS, "list", function (event)
			local user = user_of(event.stanza);
			if not user then return err(event, "auth", "forbidden", 403); end
			local type_ = event.stanza.tags[1]:get_child("type");
			local want = type_ and type_.attr.name;
			local kinds = { image = "^image", audio = "^audio", video = "^video" };
			local ext = { jpg = "image", jpeg = "image", png = "image", gif = "image", bmp = "image", amr = "audio", mp3 = "audio",
				wav = "audio", mid = "audio", aac = "audio", ["3gp"] = "video", mp4 = "video", avi = "video" };
			local r = st.stanza("list", { xmlns = FS });
			for _, f in ipairs(files(user)) do
				local kind = f.tags == "voicemessage" and "voicemessage" or ext[(f.name:match("%.([^.]+)$") or ""):lower()] or "other";
				if not want or want == "all" or want == kind or (kinds[want] and kind == want) then r:add_child(file_elem(f, true)); end
			end
			return ok(event, r);
		end);
		handle("iq-get", FS, "get", function (event)
			local user, name = user_of(event.stanza), event.stanza.tags[1].attr.name;
			local f = user and find(user, name);
			if not f then return err(event, "cancel", "item-not-found", 404); end
			return ok(event, st.stanza("get", { xmlns = FS, name = name, url = ("http://services.%s/saf/%s/%s"):format(D, user, f.fid) }));
		end);
		handle("iq-get", FS, "getfile", function (event)
			local user, name = user_of(event.stanza), event.stanza.tags[1].attr.name;
			local f = user and find(user, name);
			local data = f and load(f.fid);
			if not data then return err(event, "cancel", "item-not-found", 404); end
			ok(event);
			push(event.stanza.attr.from, "fs" .. id.short(), f.name, data, file_elem(f, true));
			return true;
		end);
		handle("iq-set", FS, "delete", function (event)
			local user, name = user_of(event.stanza), event.stanza.tags[1].attr.name;
			local list = user and files(user);
			local f, i = nil, nil;
			if list then for k, g in ipairs(list) do if g.name == name then f, i = g, k; end end end
			if not f then return err(event, "cancel", "item-not-found", 404); end
			table.remove(list, i);
			store("nimbuzz_files"):set(user, list);
			return ok(event);
		end);
		handle("iq-set", FS, "forward", function (event)
			local q = event.stanza.tags[1];
			local user = user_of(event.stanza);
			local f = user and find(user, q.attr.name);
			if not f then return err(event, "cancel", "item-not-found", 404); end
			local copy = {}; for k, v in pairs(f) do copy[k] = v; end
			copy.sender, copy.timestamp = user .. "@" .. D, datetime.datetime();
			for to in q:childtags("to") do deliver(copy, jid.bare(to:get_text() or "")); end
			return ok(event);
		end);
	end
end
