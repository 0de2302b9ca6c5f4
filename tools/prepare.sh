#!/bin/bash
# Does for Maven what the Android Gradle plugin does for a Robolectric build:
#  - stages the sources (src/main/java and stubs/) in one tree;
#  - unpacks every AAR (their paths: target/aars.txt) and puts its classes on the class path (target/classes);
#  - runs aapt over the app's and the libraries' resources: R for ralretia.tech.pinit, small R classes for the
#    libraries' packages and the other packages the code names, and the resource package Robolectric loads;
#  - rewrites the shaded kotlin-android-extensions compiler plugin for the plain compiler that Maven runs.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=ralretia.tech.pinit
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources
rm -rf $T/staged-src && mkdir -p $T/staged-src
cp -r src/main/java/. $T/staged-src/
[ -d stubs ] && cp -r stubs/. $T/staged-src/

# Libraries
mkdir -p $T/aar $T/classes
LIB_RES=()
LIB_PACKAGES=()
for aar in $(tr ':' '\n' < $T/aars.txt); do
  # Named with the last part of the group too: the easing and animations AARs are both library-2.4
  d=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    # aapt v1 refuses re-declared android: attributes that carry a format, and bare <id> tags
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E -e 's/(<attr name="android:[A-Za-z_]+") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -d "$d/res" ] && LIB_RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && LIB_PACKAGES+=("$p")
done

# Resources: aapt v1 has no navigation type and no forward @id/ references
rm -rf $T/res-app && cp -r src/main/res $T/res-app
if [ -d $T/res-app/navigation ]; then
  mkdir -p $T/res-app/xml && mv $T/res-app/navigation/* $T/res-app/xml/ && rmdir $T/res-app/navigation
fi
find $T/res-app -name '*.xml' -exec sed -i -e 's#@navigation/#@xml/#g' -e 's#"@id/#"@+id/#g' {} +
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/r-txt
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S $T/res-app "${LIB_RES[@]}" "${ASSETS[@]}" --custom-package $APP \
  -J $T/generated-sources/r --output-text-symbols $T/r-txt -F $T/resources.ap_
R=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $R
# Every other package gets an R whose nested classes extend the app's
NESTED=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' $R)
for p in "${LIB_PACKAGES[@]}" com.bralavex.dialoglib owl.notes.notepad.notesappforandroid.notepadappforandroidfree; do
  [ "$p" = "$APP" ] && continue
  f=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for n in $NESTED; do echo "  public static class $n extends $APP.R.$n {}"; done
    echo "}"; } > "$f"
done

# Robolectric's view of the app
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP
PROPS

# The compiler plugin for synthetic views and @Parcelize
if [ ! -f $T/tools/kotlin-android-extensions.jar ]; then
  java tools/RewriteJar.java $T/tools/kotlin-android-extensions-shaded.jar $T/tools/kotlin-android-extensions.jar
fi
