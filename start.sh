#!/usr/bin/env bash
# The start command: builds the app and its stand-ins, then boots it under Robolectric as a phone
# would and takes steps from standard input until it ends (see README). Settings of the stand-ins
# go in as Java system properties: START_OPTS="-Dmca.certDays=10" bash start.sh
set -euo pipefail
cd "$(dirname "$0")"
build="${BUILD_DIR:-$PWD/target}"
mvn -B -q test-compile dependency:build-classpath -DbuildDir="$build" -Dmdep.includeScope=test \
    -Dmdep.outputFile="$build/start.classpath" < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="${HOSTS_FILE:-stubs/hosts}" ${START_OPTS:-} \
    -cp "$build/test-classes:$build/classes:$(cat "$build/start.classpath")" by.teltavik.gandlyarok.StartApp
