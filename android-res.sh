#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into BUILD/aars onto the class path, makes R with aapt from
# src/main/res and the AARs' res, and tells Robolectric where the resources and the manifest are.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
build=${1:-$root/target}
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
packages=()
for aar in "$build"/aars/*.aar; do
    dir=${aar%.aar}
    # An AAR already unpacked since it was copied is left as it is.
    if [ ! "$dir" -nt "$aar" ] || [ ! -f "$build/classes/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$build/classes"
        done
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
touch "$build/classes/.unpacked"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$build/generated-sources/r" \
    --extra-packages "$extra" -F "$build/market.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/market.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.ixradex.market
PROPS
