-- Stands in for the vendor's web services, one Prosody component per host (chosen by the Host header):
--  register.D  /init (captcha PNG + Session-Id), /register (checks the code c of the picture, creates the XMPP account; 403/408/409/400/500 in the body)
--  services.D  /map/ (a PNG drawn from lt, lg, a, w, h, z), /saf/<user>/<id> (file store links), /dbrequests/retrievePasswordSMS.php (SMS stand-in: a log)
--  services.example  /dbrequests/vm_latest_version.php;  mobileads.D  /splash.html and /ad.png (the ad network)
--  download.D  <ver>/ (list of language packs in stubs/prosody/lang) and <ver>/<file> (length, xor, data)
local usermanager = require "core.usermanager";
local storagemanager = require "core.storagemanager";
local formdecode = require "util.http".formdecode;
local nodeprep = require "util.encodings".stringprep.nodeprep;
local rnd = require "util.random";
local D = module.host:match("^[^.]+%.(.+)$");
if module.host == "services.example" then D = "chat.example"; end
module:depends("http");

-- PNG writer (stored deflate blocks), RGB rows from pixel(x, y) -> r, g, b
local crc_table = {};
for i = 0, 255 do local c = i; for _ = 1, 8 do c = (c & 1 == 1) and (0xEDB88320 ~ (c >> 1)) or (c >> 1); end crc_table[i] = c; end
local function crc32(s) local c = 0xFFFFFFFF; for i = 1, #s do c = crc_table[(c ~ s:byte(i)) & 0xFF] ~ (c >> 8); end return c ~ 0xFFFFFFFF; end
local function chunk(t, d) return string.pack(">I4", #d) .. t .. d .. string.pack(">I4", crc32(t .. d)); end
local function png(w, h, pixel)
	local rows = {};
	for y = 0, h - 1 do
		local r = { "\0" };
		for x = 0, w - 1 do r[#r + 1] = string.char(pixel(x, y)); end
		rows[#rows + 1] = table.concat(r);
	end
	local raw, z, a, b = table.concat(rows), { "\120\1" }, 1, 0;
	for i = 1, #raw do a = (a + raw:byte(i)) % 65521; b = (b + a) % 65521; end
	for i = 1, math.max(#raw, 1), 65535 do
		local part = raw:sub(i, i + 65534);
		z[#z + 1] = string.pack("<BI2I2", i + 65535 > #raw and 1 or 0, #part, ~#part & 0xFFFF) .. part;
	end
	z[#z + 1] = string.pack(">I4", (b << 16) | a);
	return "\137PNG\r\n\26\n" .. chunk("IHDR", string.pack(">I4I4BBBBB", w, h, 8, 2, 0, 0, 0))
		.. chunk("IDAT", table.concat(z)) .. chunk("IEND", "");
end
local font = { ["0"]="777555557", ["1"]="262222227", ["2"]="771177447", ["3"]="771171177", ["4"]="555771111",
	["5"]="774471177", ["6"]="774475577", ["7"]="771111111", ["8"]="775775577", ["9"]="775571177" };
local function text_png(w, h, text, bg) -- digits drawn in a 3x9 font, scaled to fit
	local s = math.max(1, math.min(h // 11, w // (#text * 4 + 1)));
	return png(w, h, function (x, y)
		local cx, cy = x // s - 1, y // s - 1;
		local ch = text:sub(cx // 4 + 1, cx // 4 + 1);
		local rowbits = font[ch] and cy >= 0 and cy < 9 and tonumber(font[ch]:sub(cy + 1, cy + 1)) or 0;
		if cx >= 0 and cx % 4 < 3 and (rowbits >> (2 - cx % 4)) & 1 == 1 then return 0, 0, 0; end
		return bg[1], bg[2], bg[3] ~ ((x + y) % 7 == 0 and 40 or 0);
	end);
end
local function num(v, d, lo, hi) v = tonumber(v) or d; return math.max(lo, math.min(hi, math.floor(v))); end
local function reply(event, ctype, body) event.response.headers.content_type = ctype; return body; end
local function q(event) return event.request.url.query and formdecode(event.request.url.query) or {}; end

local sessions = {}; -- Session-Id -> { code, time }
local routes = {};
local prefix = module.host:match("^([^.]+)%.");
if prefix == "register" then
	routes["GET /init"] = function (event)
		local p = q(event);
		local sid = rnd.bytes(8):gsub(".", function (c) return ("%02x"):format(c:byte()); end);
		local code = tostring(10000 + string.unpack("<I4", rnd.bytes(4)) % 90000);
		sessions[sid] = { code = code, time = os.time() };
		event.response.headers["Session-Id"] = sid;
		return reply(event, "image/png", text_png(num(p.w, 120, 8, 1000), num(p.h, 50, 8, 1000), code, { 230, 230, 200 }));
	end;
	routes["POST /register"] = function (event)
		local f = {};
		for k, v in (event.request.body or ""):gmatch("([^=\n]+)=([^\n]*)") do f[k] = v:gsub("\r$", ""); end
		local s = sessions[f.s or ""];
		if not s then return "<error>403</error>"; end
		if os.time() - s.time > 600 then sessions[f.s] = nil; return "<error>408</error>"; end
		-- c: the code typed from the picture; a wrong one costs the picture (the client asks for a new one)
		if (f.c or "") ~= s.code then sessions[f.s] = nil; return "<error>403</error>"; end
		local user = f.un and nodeprep(f.un);
		if not user or user == "" or user:find("[@/]") or not f.pw or #f.pw < 1 then return "<error>400</error>"; end
		if usermanager.user_exists(user, D) then return "<error>409</error>"; end
		local ok = usermanager.create_user(user, f.pw, D);
		if not ok then return "<error>500</error>"; end
		sessions[f.s] = nil;
		storagemanager.open(D, "account_details"):set(user, { email = f.e, language = f.l, partner = f.pid, campaign = f.cid, device = f.did });
		module:log("info", "registered %s@%s", user, D);
		return "<result>ok</result>";
	end;
elseif prefix == "services" and module.host ~= "services.example" then
	routes["GET /map/"] = function (event)
		local p = q(event);
		local w, h, z = num(p.w, 176, 8, 1000), num(p.h, 208, 8, 1000), num(p.z, 10, 1, 17);
		local lt, lg, a = tonumber(p.lt) or 0, tonumber(p.lg) or 0, tonumber(p.a) or 0;
		local scale = 256 * 2 ^ z / 360; -- pixels per degree at this zoom
		local rad = a / 111320 * scale;
		return reply(event, "image/png", png(w, h, function (x, y)
			local dx, dy = x - w / 2, y - h / 2;
			local gx, gy = (lg * scale + dx) / 40, (lt * scale - dy) / 40; -- a grid fixed to the map, 40 px apart
			if dx * dx + dy * dy < 9 then return 200, 0, 0; end
			if rad > 3 and math.abs(math.sqrt(dx * dx + dy * dy) - rad) < 1 then return 0, 0, 200; end
			if math.abs(gx - math.floor(gx + 0.5)) < 0.5 / 40 or math.abs(gy - math.floor(gy + 0.5)) < 0.5 / 40 then return 150, 150, 150; end
			return 220, 235, 210;
		end));
	end;
	routes["GET /map"] = routes["GET /map/"];
	routes["GET /portal/"] = function (event) -- the built-in browser's start page (the JAD's TestUrl)
		return reply(event, "text/html", "<html><head><title>Brightchat portal</title></head><body><p><b>Brightchat portal</b></p>"
			.. "<p>Games and extras for your phone.</p><ul><li><a href=\"/portal/games.html\">Games</a></li></ul></body></html>");
	end;
	routes["GET /portal/games.html"] = function (event)
		return reply(event, "text/html", "<html><head><title>Games</title></head><body><p>No games yet.</p><p><a href=\"/portal/\">Back</a></p></body></html>");
	end;
	routes["GET /saf/*"] = function (event, path) -- the file store's download links (get@url)
		local user, fid = path:match("^([^/]+)/(%x+)$");
		local f = user and io.open((prosody.paths.data or ".") .. "/nimbuzz_saf/" .. fid, "rb");
		if not f then return 404; end
		local data = f:read("a"); f:close();
		return reply(event, "application/octet-stream", data);
	end;
	routes["GET /dbrequests/retrievePasswordSMS.php"] = function (event)
		local number = (q(event).phonenumber or ""):gsub("%D", "");
		local owner = number ~= "" and storagemanager.open(D, "nimbuzz_phone_owner"):get(number);
		local password = owner and usermanager.get_password(owner.user, D);
		if not password then return "<error>404</error>"; end
		module:log("info", "SMS to +%s: your password is %s", number, password); -- the SMS gateway stand-in
		local log = io.open((prosody.paths.data or ".") .. "/sms.log", "a");
		if log then log:write("+", number, " password ", password, "\n"); log:close(); end
		return "<result>sent</result>";
	end;
elseif module.host == "services.example" then
	routes["GET /dbrequests/vm_latest_version.php"] = function (event)
		local v = module:get_option_string("nimbuzz_latest_version", "1.9.4");
		local major, minor, build = v:match("(%d+)%.(%d+)%.(%d+)");
		return reply(event, "text/xml", ("<vm><version><major>%s</major><minor>%s</minor><build>%s</build><descriptive_url>http://www.chatapp.example/download</descriptive_url></version></vm>"):format(major, minor, build));
	end;
elseif prefix == "mobileads" then
	routes["GET /splash.html"] = function (event)
		local p = q(event);
		-- the picture: as asked, up to the room the client's splash leaves between its title and its messages (its 40 px icon size)
		local w, h = math.min(num(p.w, 192, 8, 400), 40), math.min(num(p.h, p.w, 8, 400), 40);
		local id = ("%s-%d"):format(p.nid or "0", os.time() // 3600);
		return reply(event, "text/xml", ("<response><id>%s</id><exp>%d</exp><text>Chat with your friends</text><img>http://mobileads.%s/ad.png?w=%d&amp;h=%d</img><imp>http://mobileads.%s/imp?id=%s</imp><action>http://www.chatapp.example</action></response>"):format(id, 3600, D, w, h, D, id));
	end;
	routes["GET /ad.png"] = function (event)
		local p = q(event);
		return reply(event, "image/png", text_png(num(p.w, 40, 8, 400), num(p.h, 40, 8, 400), "1", { 120, 180, 240 }));
	end;
	routes["GET /imp"] = function () return 204; end;
elseif prefix == "download" then
	local dir = module:get_option_string("nimbuzz_lang_dir", (os.getenv("NIMBUZZ_STUBS") or ".") .. "/lang");
	local lfs = require "lfs";
	routes["GET /*"] = function (event, path)
		local file = path:match("^[^/]+/(.*)$");
		if not file then return 404; end
		if file == "" then
			local items = {};
			for name in (lfs.attributes(dir, "mode") == "directory" and lfs.dir or function () return next, {}; end)(dir) do
				if name:sub(1, 1) ~= "." then
					-- n: the language's name (the pack's "# language:" line), i: its code, t: text direction, text: the file
					local fh = io.open(dir .. "/" .. name, "rb");
					local title = fh and fh:read("l"):match("^# language: (.+)$"); if fh then fh:close(); end
					items[#items + 1] = ('<l n="%s" i="%s" t="LTR">%s</l>'):format(title or name, name:match("^[^.]+"), name);
				end
			end
			return reply(event, "text/xml", ('<li c="%d">%s</li>'):format(#items, table.concat(items)));
		end
		if file:find("/") or file:sub(1, 1) == "." then return 404; end
		local fh = io.open(dir .. "/" .. file, "rb");
		if not fh then return 404; end
		local data = fh:read("a"); fh:close();
		local x = 0; for i = 1, #data do x = x ~ data:byte(i); end
		return reply(event, "application/octet-stream", string.pack(">I2B", #data, x) .. data);
	end;
end
module:provides("http", { default_path = "/", route = routes });
