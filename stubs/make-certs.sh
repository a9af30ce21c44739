#!/bin/bash
# Makes the stand-in server's TLS key (one SAN per host of stubs/hosts) and the truststore the
# app's JVM is pointed at; both under target/standin. Kept when they already exist.
set -e
cd "$(dirname "$0")/.."
D=target/standin
[ -f $D/truststore.p12 ] && exit 0
mkdir -p $D
SAN=$(tr ' ' '\n' < stubs/hosts | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$SAN,ip:127.0.0.1" -keystore $D/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore $D/keystore.p12 -storepass changeit -file $D/standin.cer
keytool -importcert -noprompt -alias standin -file $D/standin.cer -keystore $D/truststore.p12 -storetype PKCS12 -storepass changeit
