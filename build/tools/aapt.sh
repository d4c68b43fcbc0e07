#!/usr/bin/env bash
# Compiles the app's resources + every unpacked AAR's res/ with Debian's aapt (API-29 framework-res),
# generates R.java for the app package and for each library package that has an R.txt, packages
# the resource APK and writes Robolectric's com/android/tools/test_config.properties.
# usage: aapt.sh <AndroidManifest.xml> <app res dir> <unpacked aars dir> <out dir> [second R package of the app]
set -euo pipefail
MANIFEST=$(realpath "$1"); APPRES=$(realpath "$2"); AARS=$(realpath "$3"); OUT=$4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$OUT"; OUT=$(realpath "$OUT")
rm -rf "$OUT/r" "$OUT/test-config"; mkdir -p "$OUT/r" "$OUT/test-config/com/android/tools"

resargs=(); pkgs=(${5:-})
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && resargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then   # the library's code reads <its package>.R
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$(dirname "$APPRES")/assets" ] && assets=(-A "$(dirname "$APPRES")/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$APPRES" "${resargs[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$OUT/r" -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

pkg=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$pkg
PROPS
