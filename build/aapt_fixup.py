#!/usr/bin/env python3
"""Build helper: rewrites an unpacked AAR's values XML into the older form Debian's aapt (Android 10) reads.
<id name/> becomes <item type="id"/>, framework attribute redeclarations lose their format, attributes that
framework-res (API 29) lacks become local ones, -v30+ folders are dropped (android:lStar -> android_lStar), <macro> values are inlined,
and forward @id/ references in layouts become @+id/."""
import pathlib, re, shutil, sys

NEW_FRAMEWORK_ATTRS = ('lStar', 'fontVariationSettings', 'ttcIndex')
res = pathlib.Path(sys.argv[1])
for d in list(res.iterdir()):  # resources for API 30+ need framework resources that framework-res (API 29) lacks
    m = re.search(r'-v(\d+)$', d.name)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(d)
files = sorted(res.glob('values*/*.xml'))
macros = {}
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text(encoding='utf-8')):
        macros[name] = value.strip()
local = set()
for f in files:
    s = f.read_text(encoding='utf-8')
    s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', s)
    s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), '@null'), s)
    s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
    def attr(m):
        tag = m.group(0)
        if 'name="android:' in tag:
            tag = re.sub(r'\s+format="[^"]*"', '', tag)
        return tag
    s = re.sub(r'<attr\b[^>]*>', attr, s)
    for a in NEW_FRAMEWORK_ATTRS:
        if f'android:{a}' in s:
            local.add(a)
            s = s.replace(f'name="android:{a}"', f'name="android_{a}"')
    f.write_text(s, encoding='utf-8')
for f in sorted(res.glob('*/*.xml')):
    if f.parent.name.startswith('values'):
        continue
    s = f.read_text(encoding='utf-8')
    t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), '@null'), s)
    t = t.replace('"@id/', '"@+id/')
    if t != s:
        f.write_text(t, encoding='utf-8')
if local:
    (res / 'values').mkdir(exist_ok=True)
    (res / 'values' / 'zz_local_attrs.xml').write_text(
        '<resources>' + ''.join(f'<attr name="android_{a}" format="float|string|integer"/>' for a in sorted(local)) + '</resources>\n')
