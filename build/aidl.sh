#!/usr/bin/env bash
# platform: the AIDL step, run by the pom before javac. Debian's aidl turns each listed interface
# ($1/listed-aidl, the .aidl files of src/main/aidl) into Java under
# $1/generated-sources/aidl; imports resolve against all of src/main/aidl (parcelable declarations).
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/generated-sources/aidl"
mkdir -p "$out/generated-sources/aidl"
[ -d "$out/listed-aidl" ] || exit 0
(cd "$out/listed-aidl" && find . -name '*.aidl' | sort) | while read -r f; do
  aidl -I"$base/src/main/aidl" -o"$out/generated-sources/aidl" "$base/src/main/aidl/${f#./}"
done
