#!/usr/bin/env bash
# The start command: builds the app and its stand-ins, then boots it under Robolectric as a phone
# would and takes steps from standard input until it ends (see README). Settings of the stand-ins
# go in as Java system properties: START_OPTS="-Dmca.certDays=10" bash start.sh
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/start.classpath < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="${HOSTS_FILE:-stubs/hosts}" ${START_OPTS:-} \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" by.teltavik.gandlyarok.StartApp
