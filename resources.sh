#!/bin/bash
# Puts the AARs that Maven copied to target/aar on the class paths (their classes.jar and libs/*.jar
# into target/classes, test-only ones into target/aar/test-classes) and links the app's resources with
# theirs through Debian's aapt: R.java for the app and each library package, and the resource APK
# that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=target
res=() packages=()
unpack() {
  for aar in $t/aar/$1/*.aar; do
    dir=$t/aar/x/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ "$1" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
rm -rf $t/aar/x $t/aar/test-classes
unpack main $t/classes
unpack test $t/aar/test-classes
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
