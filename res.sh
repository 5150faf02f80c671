# Run by the pom with each AAR: unpacks their classes, links all resources with aapt, compiles R.
set -e
cd target
rm -rf aar r
mkdir -p aar r classes
for a; do
  d=aar/${a##*/}
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -s $d/R.txt ] || P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
# aapt 10 knows neither android:lStar nor <id name=.../>
sed -i 's/"android:lStar"/"android_lStar" format="float"/;s/<id /<item type="id" /' aar/*/res/values*/*.xml
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' aar/*/res) \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
