#!/usr/bin/env python3
"""Writes res/values/public.xml (each resource that src/main/res defines, pinned to its id in R.java)
and res/values/ids.xml (each id that a layout declares). Run after adding or removing a resource."""
import os, re, glob
res = 'src/main/res'
rjava = {}
cls = None
for line in open('src/main/java/com/rendazo/fullmarketing/R.java', encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m: cls = m.group(1)
    m = re.search(r'static final int (\w+) = (\d+);', line)
    if m: rjava[(cls, m.group(1))] = int(m.group(2))
defined, layout_ids = set(), set()
for path in glob.glob(res + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path)
    if folder == 'values':
        if name in ('public.xml', 'ids.xml'): continue
        text = open(path, encoding='utf-8').read()
        text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
        for tag, n in re.findall(r'<(string|color|dimen|style|array|string-array|integer-array|attr|declare-styleable|bool|integer|item)\s[^>]*?name="([^"]+)"', text):
            if tag == 'item':
                continue
            kind = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            if kind == 'declare-styleable': continue
            defined.add((kind, n))
        for n in re.findall(r'<attr\s+name="([^":]+)"', text):
            defined.add(('attr', n))
    else:
        defined.add((folder, name.split('.')[0]))
        if name.endswith('.xml'):
            for n in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                layout_ids.add(n)
for n in layout_ids: defined.add(('id', n))
missing = sorted(k for k in defined if (k[0], k[1].replace('.', '_')) not in rjava)
if missing:
    raise SystemExit('not in R.java: ' + ', '.join('%s.%s' % k for k in missing))
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for kind, n in sorted(defined):
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, n, rjava[(kind, n.replace('.', '_'))]))
lines.append('</resources>')
open(res + '/values/public.xml', 'w').write('\n'.join(lines) + '\n')
ids = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
ids += ['    <item type="id" name="%s"/>' % n for n in sorted(layout_ids)]
ids.append('</resources>')
open(res + '/values/ids.xml', 'w').write('\n'.join(ids) + '\n')
print('pinned %d resources, %d ids' % (len(defined), len(layout_ids)))
