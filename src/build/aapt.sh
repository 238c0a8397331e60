#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml, src/main/res (+ the AARs' res) and src/main/assets with Debian's aapt,
# writes the AARs' R classes (the app's own R.java is the given one; res/values/public.xml keeps its ids)
# and the test_config.properties through which Robolectric finds the packaged resources.
set -euo pipefail
target="$1"; framework="$2"
root="$(cd "$(dirname "$0")/../.." && pwd)"
# each AAR unpacked into $target/aar/<name>/ (core-splashscreen's values-v31 does not link against API 29)
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf "$target/aar/$name"; mkdir -p "$target/aar/$name"
  (cd "$target/aar/$name" && jar xf "$f")
done
rm -rf "$target/aar/core-splashscreen/res/values-v31"
# aapt (v1) reads <id name=".."/> only in its older form <item type="id" name=".."/>
find "$target/aar" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
res_args=(-S "$root/src/main/res")
pkgs=()
for d in "$target"/aar/*/; do
  name=$(basename "$d")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  m="$target/aar/$name/AndroidManifest.xml"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$target/gen-r"; mkdir -p "$target/gen-r" "$target/test-config/com/android/tools"
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$framework" -J "$target/gen-r" --extra-packages "$extra" -F "$target/app.apk"
# this aapt writes every package's R into one R.java: give each AAR package its own copy
gen=$(find "$target/gen-r" -name R.java | head -1)
for p in "${pkgs[@]}"; do
  d="$target/gen-r/${p//.//}"; mkdir -p "$d"
  sed "s/^package .*;/package $p;/" "$gen" > "$d/R.java.tmp"
done
find "$target/gen-r" -name R.java -delete
find "$target/gen-r" -name R.java.tmp -exec sh -c 'mv "$1" "${1%.tmp}"' _ {} \;
cat > "$target/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/app.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=net.landevan.pos
P
