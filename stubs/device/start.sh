#!/usr/bin/env bash
# Starts the app on the phone's stand-in (stubs/device/Device.java):
#   bash stubs/device/start.sh [device-folder]
# then type commands: tap <id name or text>, type <id name> <text>, back, screen, shot <file>,
#   backend stop|start, push <key=value...>, open-notification, open-link <url>,
#   start-intent <action> [key=value...], quit
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/classes:target/test-classes:$(cat target/device.classpath)" device.Device "$@"
