#!/bin/bash
# Starts the workbench on the current DISPLAY from the bundle set in runtime/target/plugins
# (build it first: mvn -B install -DskipTests). The program's working folder (connections.txt,
# saved displays, command history, open items) is -Dgpl.workdir, default ~/gpl.
# usage: [JAVA_OPTS=-Dgpl.workdir=/some/folder] ./launch.sh [eclipse args...]
set -euo pipefail
cd "$(dirname "$0")"
PLUGINS=${PLUGINS:-runtime/target/plugins}
WORK=${WORK:-runtime/target/run}
rm -rf "$WORK/configuration"; mkdir -p "$WORK"
./mkconfig.sh "$PLUGINS" "$WORK/configuration" com.renvolor.gpl.eclipse.application
FW=$(ls "$PLUGINS"/org.eclipse.osgi-*.jar)
exec java ${JAVA_OPTS:-} -jar "$FW" \
  -configuration "$WORK/configuration" \
  -data "$WORK/workspace" \
  -user "$WORK/user" \
  -consoleLog -clearPersistedState "$@"
