#!/usr/bin/env bash
# Starts the app as its host would: builds it, then AppHost (Robolectric) opens the manifest's
# launcher with every request sent to the app server stand-in, which it starts when none listens.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -Dappserver.amsPort="${AMS_PORT:-9090}" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.lantatia.ott.amazetv.AppHost
