#!/bin/sh
# Run by the pom at generate-sources, with the build directory (default target). Maven puts no aar on a class path: each aar copied to
# target/aar is unpacked beside itself, its classes go into target/classes (the test-only
# androidx.test:monitor stays out and reaches the tests through surefire), and Debian's aapt
# makes R for the app, the framework and each aar with resources, and the resource apk that
# Robolectric reads.
set -e
cd "$(dirname "$0")"
out=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
mkdir -p $out/classes $out/generated-sources/r
res=""
pkgs="com.dalvolor.base"
for f in $out/aar/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
  fi
  case "$d" in
    */monitor-*|*/espresso-*) ;;
    *) for j in "$d/classes.jar" "$d"/libs/*.jar; do
         [ -f "$j" ] && (cd $out/classes && jar xf "$j")
       done ;;
  esac
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r --extra-packages "$pkgs" -F $out/resources.apk
