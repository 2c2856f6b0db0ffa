#!/usr/bin/env bash
# platform: Apache Cordova's Android framework, the H5 container of com.branoro.web, from the npm
# registry (cordova-android 8.1.0). Its CordovaInterface.getActivity() answers a plain Activity, as
# the plugins here and the support-library screens that host them need; the framework AARs Maven
# Central serves (10.0.0 on) answer an AndroidX AppCompatActivity instead. Unpacked once into
# $1/cordova; the pom compiles its framework/src with the app.
# With it Cordova's whitelist plugin of that era (cordova-plugin-whitelist 1.3.4), which
# lets the remote pages config.xml allows (wallet, foreign modules) navigate and reach the plugins;
# its one source file goes beside the framework's.
set -euo pipefail
out=$1
version=8.1.0
whitelist=1.3.4
dir="$out/cordova"
if [ ! -f "$dir/package/framework/src/org/apache/cordova/CordovaPlugin.java" ]; then
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && npm pack --silent --prefer-offline "cordova-android@$version" >/dev/null \
    && tar xzf "cordova-android-$version.tgz" package/framework/src)
fi
plugin="$dir/package/framework/src/org/apache/cordova/whitelist/WhitelistPlugin.java"
if [ ! -f "$plugin" ]; then
  mkdir -p "$dir/whitelist" "$(dirname "$plugin")"
  (cd "$dir/whitelist" && npm pack --silent --prefer-offline "cordova-plugin-whitelist@$whitelist" >/dev/null \
    && tar xzf "cordova-plugin-whitelist-$whitelist.tgz" package/src/android/WhitelistPlugin.java)
  cp "$dir/whitelist/package/src/android/WhitelistPlugin.java" "$plugin"
fi
