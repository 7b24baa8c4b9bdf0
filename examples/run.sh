#!/usr/bin/env bash
# Runs SendExample against the stand-in crypto server of stubs/, started on the port of
# config_files/crypto_server.txt and stopped at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B package -DskipTests dependency:copy-dependencies -DincludeScope=runtime
CP="target/classes:target/dependency/*"
PORT=$(sed -n 3p src/main/resources/config_files/crypto_server.txt)
java @stubs/ssl.args -cp "$CP" ve.com.novared.crypto.server.CryptoServerStub "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
until ss -ltn | grep -q ":$PORT "; do sleep 0.2; done
java @stubs/ssl.args -cp "$CP" examples/SendExample.java
