#!/usr/bin/env bash
# Run by Maven: unpacks the AARs listed in target/aars.txt into target/classes, links their and
# the app's resources with aapt into target/app.apk (for Robolectric) and compiles R.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
res=() pkgs=()
for a in $(tr ':' ' ' < $t/aars.txt); do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] || continue
    # aapt 10 reads neither <id name=".."/> nor the API 31 attribute android:lStar
    grep -rlE '<id name=|android:lStar' "$d/res" | xargs -r sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/gen -F $t/app.apk
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
