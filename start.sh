#!/usr/bin/env bash
# Starts the app-server stand-in on 127.0.0.1, then the app from IntroActivity under Robolectric,
# its hosts pointed at that server through the JVM proxy setting; prints what MainActivity shows.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
java stubs/server/appserver/AppServer.java "$port" &
server=$!
trap 'kill $server' EXIT
until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dextra="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port"
