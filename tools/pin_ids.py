#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that the project's
res folders define is pinned to its id in the committed R.java, and every view id made by
@+id is declared, so that aapt keeps R.java's numbers. Run by the build before aapt."""
import os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = os.path.join(root, 'src/main/java/com/mn/dameinong/R.java')
res_dirs = [os.path.join(root, 'src/main/res')] + sys.argv[1:]
values_out = os.path.join(root, 'src/main/res/values')

ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
made_ids = set()
value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'style': 'style',
              'integer': 'integer', 'bool': 'bool', 'drawable': 'drawable'}
for res in res_dirs:
    for d in sorted(os.listdir(res)):
        path = os.path.join(res, d)
        kind = d.split('-')[0]
        for f in sorted(os.listdir(path)):
            text = open(os.path.join(path, f), encoding='utf-8', errors='ignore').read() \
                if f.endswith('.xml') else ''
            made_ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                defined.add((kind, f.split('.')[0]))
                continue
            if f in ('public.xml', 'ids.xml'):
                continue
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                if tag in value_tags:
                    defined.add((value_tags[tag], name))
                elif tag == 'attr' and re.search(r'<attr\s[^>]*name="%s"[^>]*format=' % re.escape(name), text):
                    defined.add(('attr', name))
            for name in re.findall(r'<item\s[^>]*type="id"[^>]*name="(\w+)"', text) + \
                    re.findall(r'<item\s[^>]*name="(\w+)"[^>]*type="id"', text):
                made_ids.add(name)

for name in made_ids:
    defined.add(('id', name))
entries = sorted((ids[(k, n.replace('.', '_'))], k, n) for k, n in defined if (k, n.replace('.', '_')) in ids)
with open(os.path.join(values_out, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_ids.py: the ids of R.java. -->\n<resources>\n')
    for value, k, n in entries:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, value))
    out.write('</resources>\n')
with open(os.path.join(values_out, 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_ids.py: the view ids of the layouts. -->\n<resources>\n')
    for n in sorted(i for i in made_ids if ('id', i) in ids):
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
