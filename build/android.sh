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
# Apklibs (Android libraries served as source: src/, res/, AndroidManifest.xml): their sources go
# to $1/generated-sources/apklib (a source root of the pom), their res/ to aapt.
mkdir -p "$out/generated-sources/apklib"
for f in "$out"/apklib-files/*.apklib; do
  [ -e "$f" ] || continue
  dir="$out/apklib/$(basename "$f" .apklib)"
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
  fi
  [ -d "$dir/src" ] && cp -r "$dir/src/." "$out/generated-sources/apklib/"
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

# R2 (ButterKnife's copy of R for annotation values) for each package whose R2 the listed code
# imports, or uses unimported in its own package: the same constants as that package's R.
r2_packages() {
  grep -rhoE 'import [a-zA-Z0-9_.]+\.R2;' "$out/listed-src" 2>/dev/null | sed 's/^import //; s/\.R2;$//'
  grep -rlE '(^|[^.a-zA-Z0-9_])R2\.' "$out/listed-src" 2>/dev/null | xargs -r grep -L 'import [a-zA-Z0-9_.]*\.R2;' \
    | xargs -r sed -n 's/^package \([a-zA-Z0-9_.]*\);.*/\1/p'
}
for pkg in $(r2_packages | sort -u); do
  r="$out/generated-sources/r/${pkg//.//}/R.java"
  if [ -f "$r" ]; then
    sed 's/^public final class R {/public final class R2 {/' "$r" > "${r%R.java}R2.java"
  fi
done
