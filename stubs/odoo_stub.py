#!/usr/bin/env python3
"""Stand-in for the Odoo server's REST API, as called by the app.

This is NOT the real Odoo server: it is a small HTTPS server (Python standard library only) used by the
app's tests and for manual runs. Users and databases come from a settings file (odoo_stub.json);
every other record is made by the API's create calls and kept in memory. All answers are computed
from the request and the stored state.

    python3 stubs/odoo_stub.py --port PORT --cert CERT.pem --key KEY.pem [--settings odoo_stub.json]

Prints `ready https://localhost:PORT` once listening on 127.0.0.1.
"""
import argparse
import ast
import base64
import json
import os
import re
import secrets
import ssl
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote


def m2o(target):
    return ('many2one', target)


# field -> type: 'char', 'bool', 'float', 'int', 'date', 'datetime' or ('many2one', target model)
SCHEMA = {
    'res.users': {'name': 'char', 'login': 'char'},
    'res.partner': {
        'name': 'char', 'email': 'char', 'phone': 'char', 'mobile': 'char', 'street': 'char',
        'street2': 'char', 'city': 'char', 'zip': 'char', 'state_id': m2o('res.country.state'),
        'country_id': m2o('res.country'), 'partner_latitude': 'float', 'partner_longitude': 'float',
        'is_read': 'bool'},
    'account.analytic.account': {
        'name': 'char', 'partner_id': m2o('res.partner'), 'type': 'char', 'state': 'char',
        'is_read': 'bool'},
    'contract.timesheet': {
        'contract_id': m2o('account.analytic.account'), 'date': 'date', 'time': 'char',
        'description': 'char', 'user_id': m2o('res.users'), 'user_initials': 'char', 'is_read': 'bool'},
    'goods.timesheet': {
        'contract_id': m2o('account.analytic.account'), 'description': 'char', 'qty': 'float',
        'user_initials': 'char', 'is_read': 'bool'},
    'contract.note': {
        'contract_id': m2o('account.analytic.account'), 'name': 'char', 'user_initials': 'char',
        'is_read': 'bool'},
    'purchase.line.zclick': {
        'name': 'char', 'qty': 'float', 'user_initials': 'char', 'is_read': 'bool'},
    'ir.attachment': {
        'name': 'char', 'type': 'char', 'url': 'char', 'res_model': 'char', 'res_id': 'int',
        'is_read': 'bool'},
}
for _fields in list(SCHEMA.values())[1:]:
    _fields['create_date'] = 'datetime'       # set at create, local time
DEFAULTS = {'account.analytic.account': {'type': 'contract', 'state': 'open'}}
# custom grouped routes: /api.<name> -> (model, field holding the day)
GROUPED = {
    'contract.timesheet': ('contract.timesheet', 'date'),
    'contract.goods': ('goods.timesheet', 'create_date'),
    'contract.note': ('contract.note', 'create_date'),
    'purchase': ('purchase.line.zclick', 'create_date'),
}
TRUE = (True, 1, '1', 'true', 'True')

PORT = 0
DATABASES = []
USERS = []        # res.users records; '_password' and '_initials' are never shown
DATA = {}         # db -> model -> id -> record (stored values: many2one as an int id)
NEXT_ID = {}      # model -> last id given; ids are unique across databases
FILES = {}        # attachment id -> bytes
TOKENS = {}       # token -> (db, user record)
LOCK = threading.Lock()


class Fail(Exception):
    pass


class _JsonNames(ast.NodeTransformer):
    def visit_Name(self, node):
        names = {'true': True, 'false': False, 'null': None}
        return ast.copy_location(ast.Constant(names[node.id]), node) if node.id in names else node


def parse_literal(text):
    """A JSON value or a Python literal (JSON's true/false/null are taken inside Python too)."""
    try:
        return json.loads(text)
    except ValueError:
        return ast.literal_eval(_JsonNames().visit(ast.parse(text.strip(), mode='eval')))


def param(q, key, default=None):
    if not q.get(key):
        return default
    try:
        return parse_literal(q[key])
    except Exception:
        raise Fail(f'cannot parse {key}: {q[key]}')


def records(db, model):
    if model == 'res.users':
        return {u['id']: u for u in USERS}
    return DATA.setdefault(db, {}).setdefault(model, {})


def find(db, model, rid):
    rec = records(db, model).get(int(rid)) if str(rid).isdigit() else None
    if rec is None:
        raise Fail(f'{model} record {rid} does not exist')
    return rec


def to_stored(ftype, value):
    """Turn a value sent by the client into the stored form (raises ValueError/TypeError)."""
    if ftype == 'bool':
        return value in TRUE
    if value is None or value is False:
        return False
    if ftype == 'float':
        return float(value) if value != '' else 0.0
    if ftype == 'int':
        return int(value) if value != '' else 0
    if ftype == 'date':                       # parsed as Odoo does; "2026-12-2" is stored "2026-12-02"
        return datetime.strptime(str(value), '%Y-%m-%d').strftime('%Y-%m-%d')
    if ftype == 'datetime':
        text = str(value)
        return datetime.strptime(text, '%Y-%m-%d %H:%M:%S' if ' ' in text else '%Y-%m-%d').strftime('%Y-%m-%d %H:%M:%S')
    if isinstance(ftype, tuple):
        if isinstance(value, (list, tuple)):
            value = value[0]
        return int(value) if value not in ('', 0, '0') else False
    return str(value) if ftype else value   # unknown fields are kept as given


def comparable(ftype, value):
    """Normalise a stored or domain value so that '7', 7 and [7, 'x'] compare equal for ids."""
    if ftype == 'bool':
        return value in TRUE
    if isinstance(ftype, tuple) or ftype == 'int':
        if isinstance(value, (list, tuple)) and value:
            value = value[0]
        if value in (False, None, ''):
            return False
        try:
            return int(value)
        except (TypeError, ValueError):
            return str(value)
    if ftype == 'float':
        try:
            return float(value or 0)
        except (TypeError, ValueError):
            return str(value)
    return False if value is None or value is False else str(value)


def matches(model, rec, domain):
    if not isinstance(domain, (list, tuple)):
        raise Fail(f'bad domain: {domain!r}')
    for term in domain:
        if not isinstance(term, (list, tuple)) or len(term) != 3 or term[1] not in ('=', '!='):
            raise Fail(f'bad domain term: {term!r}')
        field, op, value = term
        ftype = 'int' if field == 'id' else SCHEMA[model].get(field, 'char')
        equal = comparable(ftype, rec.get(field, False)) == comparable(ftype, value)
        if equal != (op == '='):
            return False
    return True


def many2one_out(db, target, rid):
    if not rid:
        return False
    if target not in SCHEMA:                 # a model this stand-in does not keep
        return [rid, str(rid)]
    rec = records(db, target).get(rid)       # a deleted target reads as false
    return [rid, rec.get('name') or f'{target},{rid}'] if rec else False


def shape(db, model, rec, fields=None):
    """A record as Odoo returns it: unset fields false, many2one as [id, name]."""
    schema = SCHEMA[model]
    names = fields or list(schema) + [k for k in rec if k not in schema and not k.startswith('_')]
    out = {'id': rec['id']}
    for name in names:
        if name == 'id' or name.startswith('_'):
            continue
        ftype, value = schema.get(name), rec.get(name, False)
        if ftype == 'float':
            value = float(value or 0.0)
        elif ftype == 'int':
            value = int(value or 0)
        elif ftype == 'bool':
            value = bool(value)
        elif isinstance(ftype, tuple):
            value = many2one_out(db, ftype[1], value)
        out[name] = value
    return out


def write(model, rec, vals):
    if not isinstance(vals, dict):
        raise Fail(f'values must be a dict, got {vals!r}')
    schema, new, data = SCHEMA[model], {}, None
    for key, value in vals.items():
        try:
            if model == 'ir.attachment' and key == 'datas':
                data = base64.b64decode(value or b'')
            elif key != 'id':
                new[key] = to_stored(schema.get(key), value)
        except (TypeError, ValueError):
            raise Fail(f'bad value for {key}: {value!r}')
    rec.update(new)
    if data is not None:
        FILES[rec['id']] = data
        rec['url'] = f'https://localhost:{PORT}/web/content/{rec["id"]}'


def search(db, model, q):
    domain, fields = param(q, 'domain', []), param(q, 'fields')
    if isinstance(fields, str):
        fields = [f.strip() for f in fields.split(',') if f.strip()]
    found = [r for _, r in sorted(records(db, model).items()) if matches(model, r, domain)]
    return [shape(db, model, r, fields) for r in found]


def login(q):
    if q.get('db') not in DATABASES:
        return {'message': f'database "{q.get("db", "")}" does not exist'}
    user = next((u for u in USERS if u['login'] == q.get('login')), None)
    if user is None or user['_password'] != q.get('password'):
        return {'message': 'wrong login or password'}
    token = secrets.token_hex(20)
    TOKENS[token] = (q['db'], user)
    return {'message': 'success', 'token': token}


def session(q):
    if q.get('token') not in TOKENS:
        raise Fail('invalid or missing token')
    db, user = TOKENS[q['token']]
    db = q.get('db') or db
    if db not in DATABASES:
        raise Fail(f'database "{db}" does not exist')
    return db, user


def grouped(name, db, q):
    if name == 'account.analytic.account.search':
        out = search(db, 'account.analytic.account', q)
        for contract in out:
            pid = contract['partner_id'] and contract['partner_id'][0]
            partner = pid and records(db, 'res.partner').get(pid)
            contract['partner_id'] = shape(db, 'res.partner', partner) if partner else False
        return {'status': '1', 'data': out}
    if name not in GROUPED:
        raise Fail(f'unknown route api.{name}')
    model, key = GROUPED[name]
    days = {}
    for rec in search(db, model, q):             # already in id order
        days.setdefault(rec[key][:10] if rec[key] else False, []).append(rec)
    order = sorted(days, key=lambda d: d or '', reverse=True)   # newest first, undated last
    return {'status': '1', 'data': [{'date': d, 'data': days[d]} for d in order]}


def model_route(model, action, db, user, q):
    if model not in SCHEMA:
        raise Fail(f'unknown model {model}')
    if model == 'res.users' and action != ['search']:
        raise Fail('res.users is read only here')
    if action == ['search']:
        return {'status': '1', 'data': search(db, model, q)}
    if action == ['create']:
        vals = param(q, 'create_vals')
        NEXT_ID[model] = NEXT_ID.get(model, 0) + 1
        rec = {'id': NEXT_ID[model], 'create_date': datetime.now().strftime('%Y-%m-%d %H:%M:%S')}
        rec.update(DEFAULTS.get(model, {}))
        if 'user_initials' in SCHEMA[model]:
            rec['user_initials'] = user['_initials']
        if 'user_id' in SCHEMA[model]:
            rec['user_id'] = user['id']
        write(model, rec, vals)                  # values sent by the client win over the above
        records(db, model)[rec['id']] = rec
        return {'status': '1', 'data': {'id': rec['id']}}
    if action[0] == 'update' and len(action) <= 2:
        vals = param(q, 'update_vals')
        if len(action) == 2:
            targets = [find(db, model, action[1])]
        else:
            domain = param(q, 'domain', [])
            targets = [r for r in records(db, model).values() if matches(model, r, domain)]
        for rec in targets:
            write(model, rec, vals)
        return {'status': '1'}
    if action[0] == 'unlink' and len(action) <= 2:
        ids = [action[1]] if len(action) == 2 else param(q, 'unlink_ids')
        if not isinstance(ids, (list, tuple)):
            ids = [ids] if isinstance(ids, (int, str)) else None
        if not ids:
            raise Fail('nothing to unlink')
        doomed = [find(db, model, i)['id'] for i in ids]   # all must exist before any goes
        for rid in doomed:
            records(db, model).pop(rid, None)
            FILES.pop(rid, None) if model == 'ir.attachment' else None
        return {'status': '1'}
    if len(action) == 3 and action[1:] == ['method', 'set_open'] and model == 'account.analytic.account':
        find(db, model, action[0])['state'] = 'open'
        return {'status': '1'}
    raise Fail(f'unknown route api/{model}/{"/".join(action)}')


def content(rid):
    for tables in DATA.values():
        rec = tables.get('ir.attachment', {}).get(rid)
        if rec is not None and rid in FILES:
            kind = str(rec.get('type') or '')
            ctype = {'pdf': 'application/pdf', 'jpg': 'image/jpeg', '': 'application/octet-stream'}.get(
                kind, kind if '/' in kind else f'image/{kind}')
            return ctype, FILES[rid]
    return None


def route(path, q):
    if path == 'api/get_database_list':
        return {'db_list': DATABASES}
    if path == 'api/user/get_current_token':
        return login(q)
    found = re.fullmatch(r'web/content/(\d+)', path)
    if found:
        return content(int(found.group(1)))
    db, user = session(q)
    if path.startswith('api.'):
        return grouped(path[4:], db, q)
    parts = path.split('/')
    if len(parts) < 3 or parts[0] != 'api':
        raise Fail(f'unknown route {path}')
    return model_route(parts[1], parts[2:], db, user, q)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def parse_request(self):
        # The target may hold raw spaces: the method is the first word, the version the last.
        line = str(self.raw_requestline, 'iso-8859-1').rstrip('\r\n')
        words = line.split(' ')
        if len(words) > 3 and words[-1].startswith('HTTP/'):
            target = ' '.join(words[1:-1]).replace(' ', '%20')
            self.raw_requestline = f'{words[0]} {target} {words[-1]}\r\n'.encode('iso-8859-1')
        return super().parse_request()

    def do_GET(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        target = self.path.encode('iso-8859-1').decode('utf-8', 'replace')
        raw_path, _, query = target.partition('?')
        path = re.sub('/+', '/', unquote(raw_path)).strip('/')
        q = {}
        for part in query.split('&'):
            if part:
                key, _, value = part.partition('=')
                q[unquote(key)] = unquote(value)     # not unquote_plus: a '+' stays a '+'
        if 'form-urlencoded' in (self.headers.get('Content-Type') or ''):
            q.update(parse_qsl(body.decode('utf-8')))  # a form body, as a POST's login sends
        try:
            with LOCK:
                result = route(path, q)
        except Exception as e:                       # Fail, or a value of an unexpected shape
            msg = str(e) if isinstance(e, Fail) else f'bad request: {e!r}'
            result = {'status': '0', 'error': msg, 'message': msg}
        if path.startswith('web/content/'):
            if result is None:
                return self.reply(404, 'text/plain', b'not found')
            if isinstance(result, tuple):
                return self.reply(200, *result)
        self.reply(200, 'application/json', json.dumps(result).encode())

    do_POST = do_GET

    def reply(self, code, ctype, body):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write(('odoo_stub: ' + fmt % args)[:200] + '\n')


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        sys.stderr.write(f'odoo_stub: connection error: {sys.exc_info()[1]}\n')


def main():
    global PORT
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description='Stand-in for the Odoo REST API (not the real server).')
    ap.add_argument('--port', type=int, required=True)
    ap.add_argument('--cert', required=True)
    ap.add_argument('--key', required=True)
    ap.add_argument('--settings', default=os.path.join(here, 'odoo_stub.json'))
    args = ap.parse_args()
    with open(args.settings, encoding='utf-8') as f:
        settings = json.load(f)
    PORT = args.port
    DATABASES.extend(settings['databases'])
    for i, u in enumerate(settings['users'], start=1):
        USERS.append({'id': i, 'name': u['name'], 'login': u['login'],
                      '_password': u['password'], '_initials': u.get('initials', '')})
    server = Server(('127.0.0.1', PORT), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    # handshake in the connection's own thread, on first read, not in the accept loop
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print(f'ready https://localhost:{PORT}', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
