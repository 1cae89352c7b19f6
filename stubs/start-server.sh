#!/bin/bash
# Starts the stand-in server (Debian's prosody + stubs/prosody) in the background on 127.0.0.1:5222 (XMPP) and
# 127.0.0.1:80 (BOSH and the HTTP services) and :443 (the registration's HTTPS), data in a temporary folder; waits until 5222 answers.
# Usage: stubs/start-server.sh [start|stop|adduser USER PASSWORD]. Needs `apt-get install -y prosody prosody-modules`, openssl, keytool (the JDK) and root (ports 80 and 443).
STUBS=$(cd "$(dirname "$0")" && pwd)
STATE=${NIMBUZZ_SERVER_STATE:-/tmp/nimbuzz-server}
if [ "$1" = stop ]; then
	PID=$(cat "$STATE/pid" 2>/dev/null) && kill "$PID" 2>/dev/null
	for i in $(seq 1 50); do [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
	[ -f "$STATE/data" ] && rm -rf "$(cat "$STATE/data")"
	rm -f "$STATE/pid" "$STATE/data"; exit 0
fi
if [ "$1" = adduser ]; then
	NIMBUZZ_STUBS="$STUBS/prosody" NIMBUZZ_DATA=$(cat "$STATE/data") prosodyctl --config "$STUBS/prosody/prosody.cfg.lua" register "$2" chat.example "$3"; exit $?
fi
if [ -f "$STATE/pid" ] && kill -0 "$(cat "$STATE/pid")" 2>/dev/null; then echo "already running: $(cat "$STATE/pid")"; exit 0; fi
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }
# the Debian package may have started its own service on 5222
[ -f /run/prosody/prosody.pid ] && kill "$(cat /run/prosody/prosody.pid)" 2>/dev/null && sleep 1
mkdir -p "$STATE"
export NIMBUZZ_STUBS="$STUBS/prosody" NIMBUZZ_DATA=$(mktemp -d /tmp/nimbuzz-data.XXXXXX)
echo "$NIMBUZZ_DATA" > "$STATE/data"
# the registration service's HTTPS certificate (self-signed), and the truststore the phone's JVM takes it from
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=register.chat.example -addext subjectAltName=DNS:register.chat.example \
	-keyout "$NIMBUZZ_DATA/register.chat.example.key" -out "$NIMBUZZ_DATA/register.chat.example.crt" 2>/dev/null
rm -f "$STATE/truststore.p12"
keytool -importcert -noprompt -alias register -file "$NIMBUZZ_DATA/register.chat.example.crt" -keystore "$STATE/truststore.p12" -storetype PKCS12 -storepass nimbuzz >/dev/null 2>&1
prosody --config "$STUBS/prosody/prosody.cfg.lua" -F > "$NIMBUZZ_DATA/stdout.log" 2>&1 &
echo $! > "$STATE/pid"
for i in $(seq 1 100); do
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody running, pid $(cat "$STATE/pid"), data $NIMBUZZ_DATA"; exit 0; fi
	kill -0 "$(cat "$STATE/pid")" 2>/dev/null || break
	sleep 0.2
done
echo "prosody did not start; see $NIMBUZZ_DATA" >&2; cat "$NIMBUZZ_DATA/stdout.log" "$NIMBUZZ_DATA/prosody.log" >&2 2>/dev/null; exit 1
