#!/bin/bash
# Makes the local stand-in server's TLS key (server.p12) and a trust store holding only its
# certificate (server-trust.p12) in the target directory given as $1, unless they exist.
# Both are PKCS12 with the password "changeit"; the certificate names localhost and the loopback
# address so the app's HTTPS client accepts it once the trust store is passed to the test JVM.
set -e
T="${1:?usage: server-cert.sh <target dir>}"
KS="$T/server.p12"; TS="$T/server-trust.p12"
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
mkdir -p "$T"; rm -f "$KS" "$TS" "$T/server.cer"
KT="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
"$KT" -genkeypair -noprompt -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$KS" -storepass changeit -keypass changeit
"$KT" -exportcert -noprompt -alias stubserver -storetype PKCS12 -keystore "$KS" -storepass changeit \
  -file "$T/server.cer"
"$KT" -importcert -noprompt -alias stubserver -file "$T/server.cer" \
  -storetype PKCS12 -keystore "$TS" -storepass changeit
rm -f "$T/server.cer"
