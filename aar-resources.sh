#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that the build copied into target/aars:
# their classes go into target/classes, and their resources join the app's in Debian's aapt, which
# writes R for the app and for each library package, and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
work=target/aar-unpacked
rm -rf "$work" target/generated-sources/r
mkdir -p "$work" target/classes target/generated-sources/r
resources=()
packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$work/$name"
    if [ -f "$work/$name/classes.jar" ]; then
        unzip -q -o "$work/$name/classes.jar" -d target/classes
    fi
    if [ -d "$work/$name/res" ]; then
        resources+=(-S "$work/$name/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${resources[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
