#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to target/aar-files, one folder each; puts every
# classes.jar (and libs/*.jar) into target/classes; copies CirclePageIndicator and what it needs from
# the apklib's sources; runs Debian's aapt over the app's and every library's res, writing R.java for
# the app and each library package, and target/resources.ap_.
set -e
base="$1"; target="$2"
aars="$target/aars"; out="$target/generated-sources/r"; apklib="$target/generated-sources/apklib"
mkdir -p "$aars" "$out" "$apklib/com/viewpagerindicator" "$target/classes"
for f in "$target"/aar-files/*; do
    name=$(basename "$f"); dir="$aars/${name%.*}"
    [ -d "$dir" ] && continue
    mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
    # The apklib's libs/ hold an old support-v4 that would overwrite the support AARs' classes.
    [ "${f##*.}" = aar ] || continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
done
vpi=$(ls -d "$aars"/*viewpagerindicator.library-2.4.1)
cp "$vpi"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$apklib/com/viewpagerindicator/"
res=(); pkgs="com.melvitra.android.library.widgets"
for dir in "$aars"/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out" --extra-packages "$pkgs" -F "$target/resources.ap_"
