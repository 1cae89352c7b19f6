#!/usr/bin/env bash
# Builds the client and starts it in MicroEmulator (its host), with the stand-in server's host names on this machine.
# Without a display, it starts Xvfb on :99 first.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  pgrep -x Xvfb >/dev/null || { Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 & sleep 1; }
fi
exec java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=/tmp/nimbuzz-server/truststore.p12 -Djavax.net.ssl.trustStorePassword=nimbuzz \
  -Dfile.encoding=ISO-8859-1 -Dvideo.snapshot.encodings="encoding=jpeg&width=160&height=120 encoding=jpeg&width=320&height=240" -Dsupports.audio.capture=true -Daudio.encodings="encoding=amr encoding=pcm" -cp "target/classes:$(cat target/classpath.txt)" \
  org.microemu.app.Main --propertiesjad src/main/jad/nimbuzz.jad com.nimbuzz.Nimbuzz
