#!/usr/bin/env python3
"""Unpacks the AARs that Maven resolved and compiles the app's resources with Debian's aapt.

Called by Maven at generate-sources with the folder that holds main.txt and all.txt (the AAR
class paths of the runtime scope and of every scope). Each AAR's classes go to target/classes,
or to target/test-classes when only the tests use it; its res/ goes to aapt, which writes R for
the app, the shared package and each library package (androidx.cardview keeps its own R.java)
and packs target/resources.apk for Robolectric.
"""
import glob, os, re, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
OWN_R = {"androidx.cardview"}

aar_dir = os.path.abspath(sys.argv[1])
target = os.path.dirname(aar_dir)
root = os.path.dirname(target)


def paths(name):
    with open(os.path.join(aar_dir, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unzip_jar(jar, out):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if not entry.startswith("META-INF/"):
                z.extract(entry, out)


def fix_values(res):
    """aapt v1 reads neither <id name/> nor a format on a redeclared android: attr."""
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", fixed)
        fixed = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", fixed)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)


main = set(paths("main.txt"))
res_dirs, packages, ids = [], [], set()
for aar in paths("all.txt"):
    dest = os.path.join(aar_dir, os.path.basename(aar)[:-len(".aar")])
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
    out = os.path.join(target, "classes" if aar in main else "test-classes")
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.isfile(jar):
            unzip_jar(jar, out)
    res = os.path.join(dest, "res")
    if aar not in main or not os.path.isdir(res):
        continue
    fix_values(res)
    res_dirs.append(res)
    with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    if package not in OWN_R and package not in packages:
        packages.append(package)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', f.read()))

# Forward @+id references of the libraries, declared once so that aapt v1 accepts them.
ids_res = os.path.join(aar_dir, "ids")
os.makedirs(os.path.join(ids_res, "values"), exist_ok=True)
with open(os.path.join(ids_res, "values", "ids.xml"), "w") as f:
    f.write("<resources>\n%s</resources>\n" % "".join(
        '    <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "resources.apk")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(root, "src", "main", "res")]
for res in res_dirs + [ids_res]:
    command += ["-S", res]
command += ["-A", os.path.join(root, "src", "main", "assets"), "-J", gen,
            "--extra-packages", ":".join(["com.belveno.gymboss.shared"] + packages), "-F", apk]
subprocess.run(command, check=True)

# Robolectric takes the manifest, resources and assets from this APK.
config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\n" % apk)
