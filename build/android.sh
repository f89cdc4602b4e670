#!/bin/bash
# Android build steps that Maven has no plugin for: unpacks the AndroidX AARs, links the app's
# resources with theirs by Debian's aapt (R for the app's two packages and the libraries'), puts the
# AARs' classes on the class path and tells Robolectric where the manifest and resources are.
# Usage: build/android.sh TARGET_DIR
set -euo pipefail
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

X=$T/aar-x; mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
for kind in main test; do
    for aar in $T/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=$X/$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
            # aapt v1 reads neither <id name=""/> nor a format= repeated on android: attrs
            for f in "$d"/res/values*/*.xml; do
                [ -e "$f" ] || continue
                sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
                perl -0pi -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*"\s+(name="android:)#<attr $1#g' "$f"
            done
        fi
        out=$T/classes; [ $kind = test ] && out=$T/test-classes
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d $out
        done
        if [ $kind = main ] && [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
        if [ -s "$d/R.txt" ]; then
            PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
        fi
    done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}${PKGS:+:}com.ro.dualscreen.assistant")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${RES[@]}" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$EXTRA"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elrotec.dualscreen.assistant
PROPS
