#!/usr/bin/env bash
# Prepares what Maven cannot do by itself for this Android app (output under build/android, not tracked):
#  1. fetches the Android libraries (tools/aars/pom.xml), jetifies the four built on the old support library,
#     and merges every library's classes into build/android/libs/android-libs.jar (the pom's class path);
#  2. runs Debian's aapt2: R for the app and every library package, and the resource apk Robolectric loads;
#  3. builds the JNI library native-lib (src/main/cpp) with gcc;
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
OUT=$ROOT/build/android
# R, the resource apk, native-lib and the Robolectric config go to ANDROID_OUT (default build/android),
# so that several builds can run side by side (with mvn -Dandroid.out=... -DbuildDir=...).
GEN=${ANDROID_OUT:-$OUT}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFIED="appintro bottom-navigation picasso android-maps-utils"
MVN="mvn -q -B"

# ----- ** *** Libraries *** ** -----
if [ ! -f "$OUT/libs/android-libs.jar" ]; then
    rm -rf "$OUT/deps" "$OUT/aars" "$OUT/merged" "$OUT/libs" "$OUT/jetifier"
    $MVN -f tools/aars/pom.xml dependency:copy-dependencies -DoutputDirectory="$OUT/deps" -DexcludeGroupIds=org.jetbrains.kotlin
    $MVN -f tools/jetifier/pom.xml dependency:copy-dependencies -DoutputDirectory="$OUT/jetifier"
    JCP=$(ls "$OUT"/jetifier/*.jar | tr '\n' ':')
    mkdir -p "$OUT/aars" "$OUT/merged" "$OUT/libs"
    for f in "$OUT"/deps/*; do
        name=$(basename "$f"); base=${name%.*}
        case "$name" in
            *.jar) (cd "$OUT/merged" && unzip -qo "$f" -x 'META-INF/*') ;;
            *.aar)
                src=$f
                for j in $JETIFIED; do
                    case "$base" in "$j"-[0-9]*) java -cp "$JCP" tools/jetifier/Jetify.java "$f" "$OUT/deps/$base.jetified"; src=$OUT/deps/$base.jetified ;; esac
                done
                unzip -qo "$src" -d "$OUT/aars/$base"
                (cd "$OUT/merged" && unzip -qo "$OUT/aars/$base/classes.jar" -x 'META-INF/*')
                for lib in "$OUT/aars/$base"/libs/*.jar; do
                    [ -f "$lib" ] && (cd "$OUT/merged" && unzip -qo "$lib" -x 'META-INF/*')
                done ;;
        esac
    done
    (cd "$OUT/merged" && jar cf "$OUT/libs/android-libs.jar" .)
    rm -rf "$OUT/merged"
fi

# ----- ** *** Resources *** ** -----
# Debian's aapt2 (package aapt): library resources are compiled once, the app's and the stand-ins' each time;
# later overlays win, so the app's own resources come last. stubs/res/values/public.xml keeps the ids
# that the committed im/crisp/sdk/R.java gives.
PKGS=com.androidadvance.topsnackbar
LINK=()
mkdir -p "$OUT/libflat"
for d in "$OUT"/aars/*/; do
    name=$(basename "$d")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        [ -f "$OUT/libflat/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$OUT/libflat/$name.zip"
        LINK+=(-R "$OUT/libflat/$name.zip")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
rm -rf "$GEN/gen" "$GEN/flat" && mkdir -p "$GEN/gen" "$GEN/flat"
aapt2 compile --dir stubs/res -o "$GEN/flat/stubs.zip"
aapt2 compile --dir src/main/res -o "$GEN/flat/app.zip"
aapt2 link --auto-add-overlay --no-version-vectors -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    "${LINK[@]}" -R "$GEN/flat/stubs.zip" -R "$GEN/flat/app.zip" -A src/main/assets \
    --java "$GEN/gen" --extra-packages "$PKGS" -o "$GEN/resources.ap_"
rm -f "$GEN/gen/client/drdr/ir/drdrclient/Manifest.java"   # the committed Manifest.java names the permission

# ----- ** *** Native library *** ** -----
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$GEN/native"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$GEN/native/libnative-lib.so" src/main/cpp/native-lib.c

# ----- ** *** Robolectric *** ** -----
mkdir -p "$GEN/test-config/com/android/tools"
cat > "$GEN/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$GEN/resources.ap_
android_custom_package=client.drdr.ir.drdrclient
PROPS
