#!/usr/bin/env bash
# Android part of the Maven build, run by antrun in generate-sources:
# - unpacks the AARs that maven-dependency-plugin copied and puts their classes into target/classes
#   (the compile, test and start class paths all hold that folder);
# - rewrites the few resource forms that Debian's aapt (Android 10) can't read;
# - runs aapt over src/main/res and the AARs' res for the app's R.java and the resource apk that
#   Robolectric reads, and gives each library package an R whose classes extend the app's;
# - makes the stand-in servers' certificate, the trust store the test JVM trusts and the JVM hosts
#   file that points the code's host names at this machine.
set -euo pipefail
base=$1 out=$2 fwres=$3
lib=$out/aar gen=$out/generated-sources/r sd=$out/standin
mkdir -p "$lib" "$out/classes" "$gen" "$sd"

if [ ! -f "$lib/.done" ] || [ -n "$(find "$out/aars" -name '*.aar' -newer "$lib/.done")" ]; then
  for f in "$out"/aars/*/*.aar; do
    d=$lib/$(basename "$f" .aar)
    rm -rf "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"
    done
    rm -f "$out/classes/module-info.class"
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v3[0-9] "$d"/res/*-v3[0-9]-*
    perl "$base/scripts/aapt-rewrite.pl" "$d/res"
  done
  touch "$lib/.done"
fi

res=(-S "$base/src/main/res")
for d in "$lib"/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fwres" \
  "${res[@]}" "${assets[@]}" -J "$gen" -F "$out/resources.ap_"
appR=$gen/com/bd/easytraxstandard/R.java
sed -i 's/public static final class/public static class/' "$appR"
types=$(grep -o 'public static class [a-z]*' "$appR" | awk '{print $4}')
for m in "$lib"/*/AndroidManifest.xml; do
  [ -s "$(dirname "$m")/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  case $pkg in ''|androidx.cardview|com.bd.easytraxstandard) continue;; esac
  f=$gen/${pkg//.//}/R.java
  [ -f "$f" ] && continue
  mkdir -p "$(dirname "$f")"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends com.bd.easytraxstandard.R.$t {}"; done
    echo "}"; } > "$f"
done

if [ ! -f "$sd/truststore.p12" ]; then
  hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' "$base/src/main/java" | sed 's|.*://||' | sort -u)
  san=$(printf 'dns:%s,' $hosts localhost); san=${san%,}
  { echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$sd/hosts"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$sd/keystore.p12" -storepass changeit -keypass changeit -dname CN=standin -ext "SAN=$san"
  keytool -exportcert -alias standin -keystore "$sd/keystore.p12" -storepass changeit -file "$sd/standin.crt"
  keytool -importcert -noprompt -alias standin -file "$sd/standin.crt" -storetype PKCS12 \
    -keystore "$sd/truststore.p12" -storepass changeit
fi
