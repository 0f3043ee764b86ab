#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs into the class folders, makes R
# with Debian's aapt and IMusicService with Debian's aidl, and writes Robolectric's test config.
set -euo pipefail
base="$1"
framework="$2"
target="$base/target"
work="$target/aar-unpacked"
rm -rf "$work"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/generated-sources/aidl"

unpack() { # aar folder, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$work/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
    done
    return 0
}
unpack "$target/aar-main" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res_args=()
packages=()
for rtxt in $(for f in "$work"/*/R.txt; do echo "$(wc -l < "$f") $f"; done | sort -rn | awk '$1 > 0 {print $2}'); do
    dir=$(dirname "$rtxt")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

aidl --lang=java -I "$base/src/main/aidl" -o "$target/generated-sources/aidl" \
    $(find "$base/src/main/aidl" -name 'I*.aidl')

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.minyue.guzhengqu
EOF
