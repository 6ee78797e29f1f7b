#!/usr/bin/env python3
# A stand-in for the app's backend, written for this project's tests (Python 3 stdlib only).
# It answers the SOAP call execute(arg0 service, arg1 method, arg2 "k=v;k=v;", arg3 "json") on any
# host and path, keeps multipart uploads and serves them (and stubs/files/) back by GET.
# The data lives in memory, loaded from stubs/seed.json at start; handlers read and change it.
# Plain http on 127.0.0.1:80 and https on :443 (run/cert.pem, run/key.pem, made by start.sh);
# UMI_HTTP_PORT / UMI_HTTPS_PORT / UMI_CERT / UMI_KEY / UMI_SEED override them for local tries.
# A new call = one function handler(store, params) -> dict plus one line in HANDLERS.
import email.parser, email.policy, http.server, json, mimetypes, os, ssl, sys, threading, urllib.parse
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape, quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'run')
UPLOADED = os.path.join(RUN, 'files')          # uploads, by request path
STATIC = os.path.join(HERE, 'files')           # fixed files served by GET
IM = 'im.schoolapp.example'                    # Constants.openfireIp: JIDs are OPERATOR_ID@IM
ROOMS = 'zkGroupChat.' + IM


def log(*a):
    print(*a, file=sys.stderr, flush=True)


# ---------- store helpers ----------

def find(rows, **match):
    return [r for r in rows if all(r.get(k) == v for k, v in match.items())]


def first(rows, **match):
    found = find(rows, **match)
    return found[0] if found else None


def org(store, org_id):
    return first(store['orgs'], ORG_ID=org_id) or {}


def ancestors(store, org_id):
    out, o = [], org(store, org_id).get('PARENTORGID', '')
    while o and o not in out:
        out.append(o)
        o = org(store, o).get('PARENTORGID', '')
    return out


def subtree(store, org_id):
    """org_id and every org below it."""
    return [o for o in store['orgs'] if o['ORG_ID'] == org_id or org_id in ancestors(store, o['ORG_ID'])]


def children_of(store, user_id):
    """(child row, PTITLE) for every child this user is a parent of."""
    return [(c, p['PTITLE']) for c in store['children'] for p in c.get('PARENTS', []) if p['OPERATOR_ID'] == user_id]


def user_orgs(store, user):
    if user['TYPE'] == '1012':
        return list(dict.fromkeys(c['CHILDORG'] for c, _ in children_of(store, user['OPERATOR_ID'])))
    return list(user.get('ORGS', []))


def user_classes(store, user):
    """The classes (ORGTYPE 1012) a user belongs to: a parent's children's, a teacher's orgs' below."""
    if user['TYPE'] == '1012':
        return user_orgs(store, user)
    return list(dict.fromkeys(o['ORG_ID'] for u in user_orgs(store, user)
                              for o in subtree(store, u) if o['ORGTYPE'] == '1012'))


def class_members(store, class_id):
    """Teachers of the class or of an org above it, then the parents of its children."""
    up = {class_id, *ancestors(store, class_id)}
    teachers = [u for u in store['users'] if u['TYPE'] != '1012' and up & set(u.get('ORGS', []))]
    parent_ids = [p['OPERATOR_ID'] for c in find(store['children'], CHILDORG=class_id) for p in c.get('PARENTS', [])]
    parents = [u for u in store['users'] if u['OPERATOR_ID'] in parent_ids]
    return teachers + parents


def contact(group, u):
    return {'GROUPNAME': group, 'NAME': u['NAME'], 'MOBILE': u.get('MOBILE', ''), 'TYPE': u['TYPE'],
            'ISAPP': u.get('ISAPP', '1'), 'POSITION': u.get('POSITION', ''), 'OPERATOR_ID': u['OPERATOR_ID']}


def jid(user_id):
    return user_id + '@' + IM


# ---------- handlers: handler(store, params) -> dict ----------

def select_last_version(store, p):
    return {'returnCode': '000', 'selectLastVersion': store['version'][-1:]}


def select_login_info(store, p):
    user = first(store['users'], OPERATOR_ID=p.get('username', ''))
    if not user or user.get('PASSWORD') != p.get('password'):
        return {'returnCode': '001', 'message': '用户名或密码错误', 'selectUserInfo': [], 'selectOrgInfo': [],
                'selectSchoolInfo': [], 'listContactList': [], 'selectRoomByUser': []}
    uid, parent = user['OPERATOR_ID'], user['TYPE'] == '1012'
    info = {k: user.get(k, '') for k in ('OPERATOR_ID', 'NAME', 'TYPE', 'TENANT_ID', 'MOBILE', 'IMEI', 'ISAD')}
    if parent:
        info.update({k: user.get(k, '0') for k in ('NO_BUTTONS', 'NO_QUNLIAO', 'NO_PARENTS')})
    # Contacts: one group per class (self included: the app drops itself and marks the group).
    contacts = [contact(org(store, c)['ORG_NAME'], u) for c in user_classes(store, user)
                for u in class_members(store, c)]
    if not parent:
        contacts += [contact('教职工', u) for u in find(store['users'], TENANT_ID=user['TENANT_ID'])
                     if u['TYPE'] != '1012']
    rooms = [{'NAME': r['NAME'], 'NATURALNAME': r['NATURALNAME'], 'CREATEUSERJID': jid(r['CREATOR']),
              'ROOM_MEMBER': [{'JID': jid(m)} for m in r['MEMBERS']]}
             for r in store['rooms'] if uid in r['MEMBERS']]
    out = {'returnCode': '000', 'selectUserInfo': [info],
           'selectOrgInfo': [{'ORG_ID': o, 'ORG_NAME': org(store, o).get('ORG_NAME', '')}
                             for o in user_orgs(store, user)],
           'selectSchoolInfo': find(store['schools'], TENANT_ID=user['TENANT_ID']),
           'listContactList': contacts, 'selectRoomByUser': rooms}
    if parent:
        out['selectChildrenInfo'] = [{'CUID': c['CUID'], 'SNAME': c['SNAME'], 'SNUMBER': c['SNUMBER'],
                                      'CHILDORG': c['CHILDORG'], 'CHILDORGNAME': org(store, c['CHILDORG']).get('ORG_NAME', ''),
                                      'PTITLE': t} for c, t in children_of(store, uid)]
    else:
        out['selectPositionInfo'] = [{'POSITION': user.get('POSITION', '')}]
        out['selectMenuInfo'] = [m for m in store['menus'] if m['MENU_ID'] in user.get('MENUS', [])]
        out['listChildOrg'] = [{'ORGID': o['ORG_ID'], 'ORGTYPE': o['ORGTYPE'], 'ORGNAME': o['ORG_NAME'],
                                'PARENTORGID': o['PARENTORGID']}
                               for o in {o['ORG_ID']: o for u in user.get('ORGS', []) for o in subtree(store, u)}.values()]
    return out


HANDLERS = {
    ('TxyVersion', 'selectLastVersionService'): select_last_version,
    ('txyUserinfo', 'selectLoginInfoService'): select_login_info,
}

# Uploads: request path -> function(store, record) -> reply text; any other path answers "success".
UPLOAD_HANDLERS = {}


# ---------- protocol ----------

def parse_params(arg2):
    """'k=v;k2=v2;' -> dict; keys trimmed ('age ' -> 'age'), split on the first '='."""
    out = {}
    for pair in (arg2 or '').split(';'):
        k, _, v = pair.partition('=')
        if k.strip():
            out[k.strip()] = v
    return out


def local(tag):
    return tag.rsplit('}', 1)[-1]


def parse_soap(body):
    """-> (namespace, service, method, params, header account) or None when no execute element."""
    root = ET.fromstring(body)
    call = next((e for e in root.iter() if local(e.tag) == 'execute'), None)
    if call is None:
        return None
    args = {local(c.tag): (c.text or '') for c in call}
    account = next((e.text or '' for e in root.iter() if local(e.tag) == 'username'), '')
    ns = call.tag[1:].split('}')[0] if call.tag.startswith('{') else ''
    return ns, args.get('arg0', '').strip(), args.get('arg1', '').strip(), parse_params(args.get('arg2')), account


def soap_reply(ns, text):
    return ('<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>'
            '<ns2:executeResponse xmlns:ns2=%s><return>%s</return></ns2:executeResponse>'
            '</soap:Body></soap:Envelope>' % (quoteattr(ns), escape(text)))


def safe_path(url_path):
    """URL path -> relative file path without '..', or '' when unusable."""
    path = urllib.parse.unquote(url_path.split('?')[0].split('#')[0])
    parts = [p for p in path.split('/') if p not in ('', '.')]
    return '' if '..' in parts else os.path.join(*parts) if parts else ''


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    store, lock = None, threading.Lock()

    def reply(self, code, body, ctype='text/plain; charset=utf-8'):
        data = body.encode('utf-8') if isinstance(body, str) else body
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def do_POST(self):
        body, ctype = self.body(), self.headers.get('Content-Type', '')
        if ctype.lower().startswith('multipart/form-data'):
            return self.upload(body, ctype)
        try:
            call = parse_soap(body)
        except ET.ParseError as e:
            call = None
            log('bad SOAP body on', self.path, e)
        if call is None:
            return self.reply(400, 'not a SOAP execute call')
        ns, service, method, params, account = call
        fn = HANDLERS.get((service, method))
        if fn is None:
            log('UNKNOWN SOAP call %s/%s %r' % (service, method, params))
            result = {'returnCode': '999', 'message': 'no stand-in for %s/%s' % (service, method)}
        else:
            with self.lock:
                try:
                    result = fn(self.store, dict(params, **({'@account': account} if account else {})))
                except Exception as e:
                    log('handler %s/%s failed: %r' % (service, method, e))
                    result = {'returnCode': '998', 'message': 'stand-in error: %r' % e}
        log('SOAP %s/%s %r -> %s' % (service, method, params, result.get('returnCode')))
        self.reply(200, soap_reply(ns, json.dumps(result, ensure_ascii=False)), 'text/xml; charset=utf-8')

    def upload(self, body, ctype):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode('latin-1') + b'\r\nMIME-Version: 1.0\r\n\r\n' + body)
        where = safe_path(self.path)
        record = {'path': self.path.split('?')[0], 'host': self.headers.get('Host', ''), 'fields': {}, 'files': []}
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition') or ''
            filename, data = part.get_filename(), part.get_payload(decode=True) or b''
            if filename is None:
                record['fields'][name] = data.decode(part.get_content_charset() or 'utf-8', 'replace')
                continue
            filename = os.path.basename(filename.replace('\\', '/')) or 'upload.bin'
            os.makedirs(os.path.join(UPLOADED, where), exist_ok=True)
            with open(os.path.join(UPLOADED, where, filename), 'wb') as f:
                f.write(data)
            record['files'].append({'field': name, 'filename': filename, 'size': len(data),
                                    'url': '/' + '/'.join(filter(None, [where.replace(os.sep, '/'), filename]))})
        with self.lock:
            self.store['uploads'].append(record)
            fn = UPLOAD_HANDLERS.get(record['path'])
            answer = fn(self.store, record) if fn else 'success'
        log('UPLOAD %s fields=%r files=%r' % (record['path'], record['fields'], record['files']))
        self.reply(200, answer)

    def do_GET(self):
        rel = safe_path(self.path)
        for base in (UPLOADED, STATIC):
            full = os.path.join(base, rel)
            if rel and os.path.isfile(full):
                with open(full, 'rb') as f:
                    return self.reply(200, f.read(), mimetypes.guess_type(full)[0] or 'application/octet-stream')
        self.reply(404, 'not found')

    do_HEAD = do_GET

    def log_message(self, fmt, *args):
        log('%s %s' % (self.headers.get('Host', '-') if hasattr(self, 'headers') else '-', fmt % args))


class TLSServer(http.server.ThreadingHTTPServer):
    """Does the TLS handshake in the request's own thread, so a slow client blocks no one."""
    def __init__(self, addr, handler, context):
        super().__init__(addr, handler)
        self.context = context

    def finish_request(self, request, client_address):
        with self.context.wrap_socket(request, server_side=True) as tls:
            super().finish_request(tls, client_address)

    def handle_error(self, request, client_address):
        log('https connection from %s:%d failed: %r' % (client_address + (sys.exc_info()[1],)))


def main():
    os.makedirs(UPLOADED, exist_ok=True)
    with open(os.environ.get('UMI_SEED', os.path.join(HERE, 'seed.json')), encoding='utf-8') as f:
        Handler.store = json.load(f)
    Handler.store.setdefault('uploads', [])
    servers = [http.server.ThreadingHTTPServer(('127.0.0.1', int(os.environ.get('UMI_HTTP_PORT', 80))), Handler)]
    cert = os.environ.get('UMI_CERT', os.path.join(RUN, 'cert.pem'))
    key = os.environ.get('UMI_KEY', os.path.join(RUN, 'key.pem'))
    if os.path.isfile(cert) and os.path.isfile(key):
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
        servers.append(TLSServer(('127.0.0.1', int(os.environ.get('UMI_HTTPS_PORT', 443))), Handler, ctx))
    else:
        log('no %s / %s: https is off' % (cert, key))
    for s in servers:
        log('listening on %s:%d' % s.server_address)
        threading.Thread(target=s.serve_forever, daemon=True).start()
    threading.Event().wait()


if __name__ == '__main__':
    main()
