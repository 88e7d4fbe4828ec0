#!/usr/bin/env bash
# Unpacks each AAR's classes onto the class path and has Debian's aapt write R (for the app and
# for every support package) and the resource APK that Robolectric loads.
set -euo pipefail
target=${1:-target}
mkdir -p "$target/classes" "$target/generated-sources/r"
args=() packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}"):android.support.v4" -F "$target/resources.ap_"
