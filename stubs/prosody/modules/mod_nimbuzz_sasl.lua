-- Stands in for the vendor server's SASL DIGEST-MD5 (RFC 2831), the client's only mechanism; Prosody ships none.
-- Needs authentication = "internal_plain", whose "plain" backend hands over the clear password.
local registerMechanism = require "util.sasl".registerMechanism;
local md5 = require "util.hashes".md5;
local id = require "util.id";
local nodeprep = require "util.encodings".stringprep.nodeprep;

local function parse(s)
	local t = {};
	for k, q, v in s:gmatch('([%w%-]+)%s*=%s*(")([^"]*)"') do t[k] = v; end
	for k, v in s:gmatch('([%w%-]+)%s*=%s*([^",]+)') do if not t[k] then t[k] = v; end end
	return t;
end

local function digest_md5(self, message)
	if not self.dm5_nonce then
		self.dm5_nonce = id.medium();
		return "challenge", ('realm="%s",nonce="%s",qop="auth",charset=utf-8,algorithm=md5-sess'):format(self.realm or "", self.dm5_nonce);
	elseif not self.dm5_rspauth then
		local r = parse(message or "");
		if not (r.username and r.nonce == self.dm5_nonce and r.cnonce and r.response and r["digest-uri"]) then
			return "failure", "malformed-request";
		end
		local user = nodeprep(r.username);
		if not user then return "failure", "not-authorized"; end
		local password, state = self.profile.plain(self, user, self.realm);
		if state == false then return "failure", "account-disabled"; end
		if not password then return "failure", "not-authorized"; end
		local a1 = md5(r.username .. ":" .. (r.realm or "") .. ":" .. password) .. ":" .. r.nonce .. ":" .. r.cnonce;
		if r.authzid then a1 = a1 .. ":" .. r.authzid; end
		local ha1 = md5(a1, true);
		local function kd(a2)
			return md5(ha1 .. ":" .. r.nonce .. ":" .. (r.nc or "00000001") .. ":" .. r.cnonce .. ":" .. (r.qop or "auth") .. ":" .. md5(a2, true), true);
		end
		if kd("AUTHENTICATE:" .. r["digest-uri"]) ~= r.response:lower() then
			return "failure", "not-authorized";
		end
		self.username = user;
		self.dm5_rspauth = true;
		return "challenge", "rspauth=" .. kd(":" .. r["digest-uri"]);
	end
	return "success";
end

registerMechanism("DIGEST-MD5", { "plain" }, digest_md5);
