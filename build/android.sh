#!/usr/bin/env bash
# The Android part of the build, run by the pom before javac:
# - unpacks each AAR that Maven copied to $1/aar-files: its classes.jar and libs/*.jar into the
#   class output folder $2 (which leads the class path), its res/ and manifest to $1/aar/NAME;
#   the AARs that only the tests use ($1/aar-test-files) give their classes to $3;
# - runs Debian's aapt (-I $4) over the app's resources and each AAR's: one resource table, written
#   to $1/resources.ap_ (what Robolectric reads), and R for the app package, for the packages in $5
#   and for each AAR's own package, into $1/generated-sources/r.
set -euo pipefail
out=$1; classes=$2; testclasses=$3; framework=$4; extra=$5
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aar" "$classes" "$testclasses" "$out/generated-sources/r"

unpack() { # AAR file, folder for its classes
  local dir="$out/aar/$(basename "$1" .aar)"
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # unzip answers 11 when a jar holds nothing but META-INF
    [ -e "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$2" >/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}

for f in "$out"/aar-test-files/*.aar; do
  [ -e "$f" ] && [ ! -e "$out/aar-files/$(basename "$f")" ] && unpack "$f" "$testclasses"
done
args=(-S "$base/src/main/res")
for f in "$out"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  unpack "$f" "$classes"
  dir="$out/aar/$(basename "$f" .aar)"
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
