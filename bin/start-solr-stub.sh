#!/usr/bin/env bash
# Starts the stand-in Solr for the Solr Console view (stubs/solr): a real Solr 9 (JettySolrRunner) in its own JVM,
# plain http on this machine, base URL http://localhost:<port>/solr, basic auth solradmin / admin123 (the Config tab's
# default login and password).
#
#   bin/start-solr-stub.sh <docs-file> [port]        (port 8983 by default)
#
# - The docs file is a JSON object: each key is a core to create (classic schema with id, pk, catalogId,
#   catalogVersion, code, name, price), its value the array of documents loaded into it.
#   Example: src/test/resources/solr/products.json (cores master_electronics_Product and master_apparel_Product).
# - stubs/solr is built with Maven into ${SOLR_STUB_BUILD:-<repo>/stubs/solr/target} when its sources changed.
# - Runs in the foreground and prints "SOLR STUB READY <base-url>" when the documents are searchable; Ctrl+C stops it.
set -euo pipefail

[ $# -ge 1 ] || { echo "usage: $0 <docs-file> [port]" >&2; exit 2; }
REPO=$(cd "$(dirname "$0")/.." && pwd)
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
export JAVA_HOME
BUILD=$(realpath -m "${SOLR_STUB_BUILD:-$REPO/stubs/solr/target}")

if [ ! -f "$BUILD/classpath.txt" ] || [ -n "$(find "$REPO/stubs/solr/src" "$REPO/stubs/solr/pom.xml" -newer "$BUILD/classpath.txt")" ]; then
  echo "building $BUILD" >&2
  mvn -B -q -ntp -f "$REPO/stubs/solr/pom.xml" package -DbuildDir="$BUILD"
fi

exec "$JAVA_HOME/bin/java" -XX:TieredStopAtLevel=1 -cp "$BUILD/classes:$(cat "$BUILD/classpath.txt")" \
  com.epam.yplugin.stubs.solr.SolrStub "$(realpath "$1")" "${2:-8983}"
