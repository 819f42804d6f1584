#!/bin/sh
# Stand-in back end, part 1: makes the self-signed certificate, the JVM trust store and the hosts
# file that let the app reach stubs/backend/server.py under the back end's host names.
# Usage: prepare.sh DIR   (does nothing when DIR/trust.p12 already exists)
set -e
DIR=${1:?usage: prepare.sh DIR}
[ -f "$DIR/trust.p12" ] && exit 0
NAMES="shop.example orders.example pharmacy.example pharmacy-backend.example pharmacy-portal.example"
mkdir -p "$DIR"
SAN=$(for n in $NAMES; do printf 'DNS:%s,' "$n"; done)
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=shop.example" \
    -addext "subjectAltName=${SAN%,}" -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
for n in localhost $NAMES; do echo "127.0.0.1 $n"; done > "$DIR/hosts"
keytool -importcert -noprompt -alias stub -file "$DIR/cert.pem" -keystore "$DIR/trust.p12.tmp" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
mv "$DIR/trust.p12.tmp" "$DIR/trust.p12"
