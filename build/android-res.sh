#!/bin/bash
# Builds the Android parts that Maven cannot: unpacks each AAR that copy-dependencies put in
# target/aars (its classes into target/classes, its res handed to aapt), runs Debian's aapt to make
# R for the app and for each AAR's package plus the resource APK that Robolectric loads, unpacks the
# classes of the AARs that only the tests use into target/test-classes, and writes
# the test_config.properties that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aars
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# AARs only the tests use (Robolectric's androidx.test): their classes go to the test classes.
for aar in $T/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$T/aars/$(basename "$aar")" ] && continue
    unzip -q -o -d $T/test-aars/x "$aar" classes.jar && unzip -q -o $T/test-aars/x/classes.jar -d $T/test-classes
done
EXTRA=()
if [ ${#PACKAGES[@]} -gt 0 ]; then
    EXTRA=(--extra-packages "$(IFS=:; echo "${PACKAGES[*]}")")
fi
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK" -J $T/generated-sources/r "${EXTRA[@]}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.xm5.myapplication
PROPS
