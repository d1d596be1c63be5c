#!/usr/bin/env bash
# Starts the hAC stand-in (stubs/hac) on localhost in the foreground; stop it with Ctrl+C.
#
#   bin/start-hac-stub.sh [port (default 9002)] [user (default admin)] [password (default nimda)]
#
# Then set Window > Preferences > hAC > hAC Hostname to http://localhost:<port>.
# Builds with Maven into stubs/hac/target (or $HAC_STUB_BUILD_DIR) first.
set -euo pipefail
REPO=$(cd "$(dirname "$0")/.." && pwd)
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -1)
export JAVA_HOME
exec mvn -B -q -f "$REPO/stubs/hac/pom.xml" -DbuildDir="${HAC_STUB_BUILD_DIR:-$REPO/stubs/hac/target}" \
  compile exec:java -Dexec.args="$*"
