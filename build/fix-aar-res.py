#!/usr/bin/env python3
"""Rewrites an unpacked AAR's value resources into what Debian's aapt reads: inlines <macro>
values, drops folders for SDK 30 and later, turns <id> tags into <item type="id">, drops android:lStar, and declares ids that layouts name before their view, writes a fraction dimen as an item, and drops the format of
framework attributes that a styleable declares again."""
import re, sys, pathlib, shutil
for d in pathlib.Path(sys.argv[1]).glob('res/*-v3[0-9]*'):  # newer than the framework aapt knows
    shutil.rmtree(d)
files = list(pathlib.Path(sys.argv[1]).glob('res/*/*.xml'))
macros = {}
for f in files:
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text(encoding='utf-8')))
for f in files:
    s = f.read_text(encoding='utf-8')
    o = s
    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
    for _ in range(3):
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
    s = s.replace('<attr name="android:lStar"/>', '')
    s = re.sub(r'\s*android:lStar="[^"]*"', '', s)
    s = re.sub(r'<id name="([^"]*)"[^>]*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"/>', r'<attr name="\1"/>', s)
    s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    if '/layout' in str(f.parent):  # ids named before their view
        s = s.replace('"@id/', '"@+id/')
    if s != o:
        f.write_text(s, encoding='utf-8')
