#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs
# to target/aars: puts their classes in target/classes, compiles app + library resources with
# Debian's aapt (v1) into target/resources.apk and R.java files, writes Robolectric's
# test_config.properties, and makes the TLS/hosts fixtures the tests' JVM flags point at.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=$PWD/target; GEN=$T/generated-sources/r
pkg() { grep -o -m1 'package="[^"]*"' "$1" | cut -d'"' -f2; }
mkdir -p "$T/classes" "$GEN" "$T/test-classes/com/android/tools"
S=(); P=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$T/classes"; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # Debian's aapt v1 rejects <id name="x"/> in values files
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S+=(-S "$d/res"); P+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
[ ! -d src/main/assets ] || S+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/resources.apk" \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
# Test fixtures: the hosts the app calls resolve to 127.0.0.1 (-Djdk.net.hosts.file), where the
# stand-in server of stubs/ answers, with a self-signed cert (server key + client trust store).
TEST_HOSTS="api.example api.edu-portal.example app.example books.example classes.example content.example
 edu-portal.example learning.example learnings.example lessons.example library.school-portal.example media.example
 portal.example staging.content.example staging.school-portal.example videoportal.example
 ifsc.razorpay.com www.googleapis.com img.youtube.com www.youtube.com play.google.com graph.facebook.com"
TEST_HOSTS=$(echo $TEST_HOSTS)
echo "127.0.0.1 localhost $TEST_HOSTS" > "$T/test-hosts"
rm -f "$T/test-tls.p12"
keytool -genkeypair -noprompt -keystore "$T/test-tls.p12" -storetype PKCS12 -storepass changeit \
  -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=${TEST_HOSTS%% *}" \
  -ext "SAN=$(printf 'dns:%s,' $TEST_HOSTS | sed 's/,$//')" 2>/dev/null
