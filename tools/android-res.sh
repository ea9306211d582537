#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes on
# the class path (target/classes) and runs Debian's aapt over the app's res and the libraries' res:
# R.java for the app and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
pkg="$1"
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
stamp="$t/resources.ap_"
if [ -f "$stamp" ] && [ -z "$(find "$t/aar-files" "$root/src/main/res" "$root/src/main/AndroidManifest.xml" "$0" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
x() { unzip -qo "$1" -d "$2" || [ $? -eq 1 ]; }
for f in "$t"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  name=${name%-*}            # drop the version
  d="$t/aar/$name"
  x "$f" "$d"
  if [ -s "$d/classes.jar" ]; then x "$d/classes.jar" "$t/classes"; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do x "$j" "$t/classes"; done; fi
  if [ -d "$d/res" ]; then
    # aapt v1 does not know these AAPT2 forms
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g; /<attr name="android:lStar"\/>/d; s#\s*android:lStar="[^"]*"##g' {} +
    if ls "$d"/res/layout* >/dev/null 2>&1; then find "$d"/res/layout* -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +; fi
  fi
done
rm -rf "$t/classes/META-INF/"*.SF "$t/classes/META-INF/"*.RSA "$t/classes/META-INF/"*.DSA
args=(-S "$root/src/main/res")
pkgs=()
for d in $(ls -d "$t"/aar/*/ | sort); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
    if [ -n "$p" ] && [ "$p" != "$pkg" ] && { [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; }; then pkgs+=("$p"); fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package "$pkg" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$stamp"
# the project keeps its own Manifest class
find "$t/generated-sources/r" -name Manifest.java -delete
echo "android-res: R for $pkg and $extra"
