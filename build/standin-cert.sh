#!/bin/bash
# Makes the certificate of the server stand-in (stubs/host/com/lanrato/riversdk/host/StandInServer):
# target/standin/server.p12 holds its key (SAN *.sdkportal.example and logcenter.example), and
# target/standin/truststore.p12 holds its certificate, which the tests trust through
# javax.net.ssl.trustStore (surefire's argLine in pom.xml). Made once per target folder.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/standin
PASS=standin
[ -f $D/truststore.p12 ] && [ -f $D/server.p12 ] && exit 0
rm -rf $D
mkdir -p $D
keytool -genkeypair -keystore $D/server.p12 -storetype PKCS12 -storepass $PASS -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=sdkportal.example, O=River SDK stand-in" \
    -ext "SAN=dns:*.sdkportal.example,dns:sdkportal.example,dns:logcenter.example" 2>/dev/null
keytool -exportcert -keystore $D/server.p12 -storepass $PASS -alias standin -file $D/standin.crt 2>/dev/null
keytool -importcert -noprompt -keystore $D/truststore.p12 -storetype PKCS12 -storepass $PASS \
    -alias standin -file $D/standin.crt 2>/dev/null
