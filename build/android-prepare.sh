#!/usr/bin/env bash
# Called by the Maven build (initialize phase): unpacks the AARs that target/aar/{main,test} hold,
# puts their jars' classes on the class path, unpacks the viewpagerindicator apklib, and runs
# Debian's aapt to generate R (app and library packages) and the binary resources for Robolectric.
# Usage: android-prepare.sh TARGET_DIR LIBRARY_PACKAGES
set -eu
target=$1 packages=$2
aar=$target/aar
for kind in main test; do
    out=$target/classes
    [ "$kind" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for f in "$aar/$kind"/*.aar; do
        d=$aar/unpacked/$(basename "$f" .aar)
        rm -rf "$d" && mkdir -p "$d"
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$out"; fi
        done
    done
done
rm -rf "$aar/viewpagerindicator"
unzip -qo "$aar/viewpagerindicator.apklib" -d "$aar/viewpagerindicator"
res=()
for d in "$aar"/unpacked/*/res; do res+=(-S "$d"); done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" -A src/main/assets \
    --extra-packages "$packages" -S src/main/res -S "$aar/viewpagerindicator/res" "${res[@]}"
# com/elnoro/varel/Manifest.java is the app's own; the build must not make a second one.
rm -f "$target/generated-sources/r/com/elnoro/varel/Manifest.java"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
