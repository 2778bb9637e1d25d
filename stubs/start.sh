#!/usr/bin/env bash
# Starts the freshly built plug-in in the stand-ins: the lookup stand-in on 127.0.0.1:8110, answering
# from stubs/proxies.txt, and the stand-in proxy with target/ProxyBlocker.jar in plugins/. On a first
# start, plugins/ProxyBlocker/config.yml is written from the bundled one, its two service addresses
# pointed at the lookup stand-in; edit it there and start again to change modes.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
mkdir -p plugins/ProxyBlocker
cp target/ProxyBlocker.jar plugins/
if [ ! -f plugins/ProxyBlocker/config.yml ]; then
  sed -e "s#^getipintel_address:.*#getipintel_address: 'http://127.0.0.1:8110/check.php'#" \
      -e "s#^ipinfo_address:.*#ipinfo_address: 'http://127.0.0.1:8110/lookup/'#" \
      src/main/resources/config.yml > plugins/ProxyBlocker/config.yml
fi
classpath="$PWD/target/test-classes:$(cat target/classpath.txt)"
java -cp "$classpath" standin.LookupServer 8110 stubs/proxies.txt &
trap 'kill $!' EXIT
java -cp "$classpath" standin.StubProxy
