#!/usr/bin/env python3
"""The Android build steps Maven has no plugin for; run by Maven at generate-sources.

Puts each AAR's classes on the class path (test-scope ones on the test class path), links the app's
resources with every AAR's through Debian's aapt into R classes and target/resources.apk, writes the
view binding of each layout that the sources import but src does not hold, and points Robolectric
at the linked resources through com/android/tools/test_config.properties.
"""
import glob, os, re, subprocess, zipfile
import xml.etree.ElementTree as ET

T, APP = 'target', 'com.lansadex.baseproject'
GEN, RES, MANIFEST = T + '/generated-sources/android', 'src/main/res', 'src/main/AndroidManifest.xml'
ANDROID = '{http://schemas.android.com/apk/res/android}'


def unzip(path, dest):
    with zipfile.ZipFile(path) as z:
        z.extractall(dest)


# AARs: classes onto the class path, resources patched for aapt 10 and linked with the app's.
res_dirs, packages = ['-S', RES], set()
for aar in sorted(glob.glob(T + '/aars/*/*.aar')):
    d = T + '/aar/' + os.path.basename(aar)[:-4]
    unzip(aar, d)
    for jar in glob.glob(d + '/classes.jar') + glob.glob(d + '/libs/*.jar'):
        unzip(jar, T + ('/test-classes' if '/test/' in aar else '/classes'))
    packages.add(re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1))
    if os.path.isdir(d + '/res'):
        res_dirs += ['-S', d + '/res']
    for f in glob.glob(d + '/res/values*/*.xml'):
        s = open(f, encoding='utf-8').read()
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
        s = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s*format="[^"]*"', '', m.group(0)), s)
        open(f, 'w', encoding='utf-8').write(s)

# View bindings that the sources import and src does not hold, generated from their layouts.
sources = {f: open(f, encoding='utf-8').read() for f in glob.glob('src/main/java/**/*.*', recursive=True)}
held = {os.path.basename(f).split('.')[0] for f in sources}
wanted = {m for s in sources.values() for m in re.findall(r'^import ([\w.]+)\.databinding\.(\w+)$', s, re.M)}
for s in sources.values():
    m = re.search(r'^package ([\w.]+)', s, re.M)
    imported = re.findall(r'^import ([\w.]+)\.R$', s, re.M)
    packages.update(imported)
    if not imported and re.search(r'(?<![\w.])R\.\w+\.', s) and m:
        packages.add(m.group(1))


def camel(name, first):
    parts = name.split('_')
    return (parts[0] if not first else parts[0][:1].upper() + parts[0][1:]) + ''.join(p[:1].upper() + p[1:] for p in parts[1:])


def view_type(tag):
    return tag if '.' in tag else ('android.view.' if tag in ('View', 'SurfaceView', 'TextureView') else 'android.widget.') + tag


layouts = {camel(os.path.basename(f)[:-4], True) + 'Binding': f for f in glob.glob(RES + '/layout/*.xml')}
for pkg, cls in sorted(wanted):
    if cls in held:
        continue
    packages.add(pkg)
    root = ET.parse(layouts[cls]).getroot()
    ids = [(v.get(ANDROID + 'id')[5:], v.tag) for v in root.iter() if v.get(ANDROID + 'id', '').startswith('@+id/')]
    views = [(camel(i, False), view_type(tag), i) for i, tag in ids]
    rt = view_type(root.tag)
    found = ''.join(f'''
      id = R.id.{i};
      {t} {f} = ViewBindings.findChildViewById(rootView, id);
      if ({f} == null) {{
        break missingId;
      }}
''' for f, t, i in views)
    os.makedirs(f'{GEN}/{pkg.replace(".", "/")}/databinding', exist_ok=True)
    open(f'{GEN}/{pkg.replace(".", "/")}/databinding/{cls}.java', 'w', encoding='utf-8').write(f'''package {pkg}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import {pkg}.R;

public final class {cls} implements ViewBinding {{
  @NonNull
  private final {rt} rootView;
{''.join(f"""
  @NonNull
  public final {t} {f};
""" for f, t, i in views)}
  private {cls}(@NonNull {rt} rootView{''.join(f", @NonNull {t} {f}" for f, t, i in views)}) {{
    this.rootView = rootView;{''.join(f"""
    this.{f} = {f};""" for f, t, i in views)}
  }}

  @Override
  @NonNull
  public {rt} getRoot() {{
    return rootView;
  }}

  @NonNull
  public static {cls} inflate(@NonNull LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  @NonNull
  public static {cls} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{os.path.basename(layouts[cls])[:-4]}, parent, false);
    if (attachToParent) {{
      parent.addView(root);
    }}
    return bind(root);
  }}

  @NonNull
  public static {cls} bind(@NonNull View rootView) {{
    int id;
    missingId: {{{found}
      return new {cls}(({rt}) rootView{''.join(", " + f for f, t, i in views)});
    }}
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }}
}}
''')

# An API-34 framework for aapt to link against, then the link itself.
with zipfile.ZipFile(T + '/framework.apk', 'w', zipfile.ZIP_STORED) as z:
    for name in ('AndroidManifest.xml', 'resources.arsc'):
        z.write(f'{T}/framework/{name}', name)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, *res_dirs, '-I', T + '/framework.apk',
                '--extra-packages', ':'.join(sorted(packages - {APP})), '-J', GEN, '-F', T + '/resources.apk'], check=True)
for f in glob.glob(GEN + '/**/R.java', recursive=True):
    s = re.sub(r'/\*.*?\*/\s*', '', open(f, encoding='utf-8').read(), flags=re.S)
    open(f, 'w', encoding='utf-8').write(s)

os.makedirs(T + '/assets', exist_ok=True)
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
a = os.path.abspath
open(T + '/test-classes/com/android/tools/test_config.properties', 'w').write(
    f'android_resource_apk={a(T)}/resources.apk\nandroid_merged_manifest={a(MANIFEST)}\n'
    f'android_merged_assets={a(T)}/assets\nandroid_custom_package={APP}\n')
