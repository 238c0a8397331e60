#!/usr/bin/env bash
# Builds each native replacement stubs/<name>/c/*.c into lib<name>.so with gcc and the JDK's JNI headers.
# A file stubs/<name>/c/LIBS lists extra linker flags.
set -euo pipefail
out="$1"; root="$(cd "$(dirname "$0")/../.." && pwd)"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
for d in "$root"/stubs/*/c; do
  [ -d "$d" ] || continue
  name=$(basename "$(dirname "$d")")
  libs=""; [ -f "$d/LIBS" ] && libs=$(cat "$d/LIBS")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -I"$d" "$d"/*.c -o "$out/lib$name.so" $libs -lpthread
done
