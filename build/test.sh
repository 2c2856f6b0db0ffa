#!/usr/bin/env bash
# The README's test command: installs what the build needs from Debian when it is missing, then builds
# and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
# The tests run in a network namespace of their own (stubs/standin/bin/java): unshare and ip.
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || ! command -v gcc >/dev/null || ! command -v aidl >/dev/null || ! command -v npm >/dev/null \
    || ! command -v unshare >/dev/null || ! command -v ip >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt aidl npm android-framework-res unzip gcc util-linux iproute2
fi
mvn -B test "$@"
