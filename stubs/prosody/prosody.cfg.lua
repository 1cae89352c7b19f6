-- Stand-in for the vendor's chat server: Debian's Prosody 0.12 with the vendor layer in modules/.
-- Started by stubs/start-server.sh, which sets NIMBUZZ_STUBS (this folder) and NIMBUZZ_DATA (a temp folder).
local D = "chat.example"
run_as_root = true -- ports 80 and 443
daemonize = false
pidfile = ENV_NIMBUZZ_DATA .. "/prosody.pid"
data_path = ENV_NIMBUZZ_DATA
certificates = ENV_NIMBUZZ_DATA
plugin_paths = { ENV_NIMBUZZ_STUBS .. "/modules" }
log = { debug = ENV_NIMBUZZ_DATA .. "/debug.log"; info = ENV_NIMBUZZ_DATA .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = {}
legacy_ssl_ports = {}
http_ports = { 80 }
http_interfaces = { "127.0.0.1" }
https_ports = { 443 }
https_interfaces = { "127.0.0.1" }
http_default_host = D
consider_bosh_secure = true
cross_domain_bosh = true
bosh_max_inactivity = 60

authentication = "internal_plain" -- DIGEST-MD5 needs the clear password
storage = "internal"
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
disable_sasl_mechanisms = {}
allow_registration = false
muc_room_default_public = true
muc_room_default_persistent = true

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard"; "version"; "ping"; "register"; "offline";
	"blocklist"; "privacy_lists"; "carbons"; "bosh"; "http"; "posix";
	"nimbuzz_sasl"; "nimbuzz_handshake"; "nimbuzz_core";
}
modules_disabled = { "tls"; "s2s"; "vcard_legacy" }

-- the gateways <network>.D and the vendor services are components below; mod_disco lists them on the domain

VirtualHost (D)

Component ("conference." .. D) "muc"
	modules_enabled = { "nimbuzz_rooms" }
	restrict_room_creation = false

for module_name, subs in pairs {
	nimbuzz_files = { "saf", "avatar" }; nimbuzz_phone = { "validate", "friends", "proxy" };
	nimbuzz_services = { "clientconf", "update", "iplocation", "token", "uprofile" };
	nimbuzz_gateway = { "live", "skype", "yahoo", "fb", "gtalk", "aim", "myspace", "icq", "gadugadu", "hyves", "twitter" };
} do
	for _, sub in ipairs(subs) do Component (sub .. "." .. D) (module_name) end
end
Component "token.nimbuzz.com" "nimbuzz_services"
Component ("bot." .. D) "nimbuzz_bot"

-- HTTP services, told apart by the Host header
for _, h in ipairs { "register." .. D, "services." .. D, "mobileads." .. D, "download." .. D, "services.example" } do
	Component (h) "nimbuzz_http"
end
