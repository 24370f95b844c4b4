#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the resources with Debian's aapt.
# Run by Maven in generate-sources (pom.xml); needs the aapt, android-framework-res and unzip packages.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"

unpack() { # $1: folder of AARs, $2: classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    tmp=$(mktemp -d)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qqo "$jar" -d "$2"; fi
    done
    if [ "$2" = "$t/classes" ] && [ -d "$tmp/res" ]; then
      rm -rf "$t/aar-res/$name" && mv "$tmp/res" "$t/aar-res/$name"
    fi
    rm -rf "$tmp"
  done
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

res_args=(-S src/main/res)
for d in "$t"/aar-res/*; do [ -d "$d" ] && res_args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout:androidx.core:androidx.recyclerview:androidx.transition:com.google.android.material \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenvitix.mmc
PROPS
