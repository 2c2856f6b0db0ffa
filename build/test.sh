#!/usr/bin/env bash
# The README's test command: installs from Debian only what the build needs and is missing, then builds
# and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
# The tests run in a network namespace of their own (stubs/standin/bin/java): unshare and ip.
pkgs=""
for c in aapt:aapt aidl:aidl npm:npm unzip:unzip gcc:gcc unshare:util-linux ip:iproute2; do
  command -v "${c%%:*}" >/dev/null || pkgs="$pkgs ${c#*:}"
done
[ -f /usr/share/android-framework-res/framework-res.apk ] || pkgs="$pkgs android-framework-res"
if [ -n "$pkgs" ]; then apt-get update -qq && apt-get install -y -qq $pkgs; fi
mvn -B test "$@"
