#!/usr/bin/env bash
# The README's start command for the backend stand-in: compiles stubs/standin/server and the IM
# and meeting servers it starts, stubs/standin/im and stubs/standin/meeting (JDK and Gson only), and
# runs it in the foreground on this machine's loopback, HTTPS on 443 and HTTP on 80 (as root), the
# IM server on 8000 and 8001, the meeting MCU on 9443, with the certificate stubs/standin/bin/java
# makes. Reach it with, for example:
#   curl --cacert /tmp/standin-*/standin.crt --resolve api.host.example:443:127.0.0.1 \
#        https://api.host.example//muc-api/api/server/getServers
set -euo pipefail
home=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
cd "$home/../.."
out=$(mktemp -d "${TMPDIR:-/tmp}/standin-classes.XXXXXX")
trap 'rm -rf "$out"' EXIT
mvn -q dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile="$out/cp.txt" >/dev/null
javac -nowarn -encoding UTF-8 -d "$out" -cp "$(cat "$out/cp.txt")" "$home"/server/*.java "$home"/im/*.java "$home"/meeting/*.java
STANDIN_HOST_NETWORK=1 "$home/bin/java" -cp "$out:$(cat "$out/cp.txt")" standin.server.StandInServer
