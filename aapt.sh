#!/bin/bash
# Unzips each AAR's classes into target/classes and links all resources with aapt into R.java and an APK of resources.
set -e
t=target
# The sources to compile: src/main/java less the first-commit files not yet in the build.
rm -rf $t/java && mkdir -p $t/java
tar -C src/main/java -cf - --exclude-from=excluded-sources.txt . | tar -C $t/java -xf -
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
args=(); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then args+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
pkgs+=(cz.solmetro.amber cz.solmetro.amber.dashboard cz.solmetro.amber.printing cz.solmetro.sfa)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=cz.solmetro.limigo_automaxoil
P
