#!/bin/bash
# Run by the pom: unpacks the AARs into target/classes, makes R (app and libraries) and the resources
# APK with Debian's aapt, and points Robolectric at them.
set -e
T=target; R=$T/res; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $R $T/gen; mkdir -p $R $T/gen $T/classes $T/test-classes/com/android/tools
cp -r src/main/res $R/app
mv $R/app/navigation $R/app/xml
dirs=(-S $R/app); pkgs=()
for aar in $T/aars/*.aar; do
  n=$(basename $aar .aar); d=$T/aars/$n
  rm -rf $d; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    cp -r $d/res $R/$n; dirs+=(-S $R/$n)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
# aapt v1 quirks: no navigation type, <id> items, formats on android: attrs, forward @id references
find $R -name '*.xml' -path '*/values*' | xargs sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
find $R -name '*.xml' \( -path '*/layout*' -o -path '*/xml/*' \) | xargs sed -i -e 's#"@id/#"@+id/#g' -e 's#@navigation/#@xml/#g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${dirs[@]}" -I $FW \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -J $T/gen -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
