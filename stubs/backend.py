#!/usr/bin/env python3
# A stand-in for the app's backend, written for this project's tests (Python 3 stdlib only).
# It answers the SOAP call execute(arg0 service, arg1 method, arg2 "k=v;k=v;", arg3 "json") on any
# host and path, keeps multipart uploads and serves them (and stubs/files/) back by GET.
# The data lives in memory, loaded from stubs/seed.json at start; handlers read and change it.
# Plain http on 127.0.0.1:80 and https on :443 (run/cert.pem, run/key.pem, made by start.sh);
# UMI_HTTP_PORT / UMI_HTTPS_PORT / UMI_CERT / UMI_KEY / UMI_SEED override them for local tries.
# A new call = one function handler(store, params) -> dict plus one line in HANDLERS.
import base64, datetime, email.parser, email.policy, http.server, json, mimetypes, os, shutil, ssl, subprocess, sys, threading, time, urllib.parse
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


def reach(store, org_ids):
    """The orgs a notice may be sent to for it to reach org_ids: each of them and every org above it."""
    return {a for o in org_ids if o for a in [o] + ancestors(store, o)}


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
    """The newest row for every device, or the one a test set for this device's imei."""
    rows = [v for v in store['version'] if v.get('IMEI', '') in ('', p.get('imei'))]
    return {'returnCode': '000', 'selectLastVersion': rows[-1:]}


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


# ---------- songs (儿歌) and stories (故事): seed tables yuererge / yuergushi ----------
# Each row is filed under a category (PARENT_ID). The age the app sends is not used: the seed suits all ages.

YUER_FIELDS = ('CUID', 'TITLE', 'IMG_SRC', 'TITLECOLOR', 'AUTHOR', 'CREATE_TIME', 'ISCOMMENT', 'CONTENT',
               'SOURCE', 'CLICKNUM', 'DES1', 'DES4', 'DES5')


def yuer_page(rows, p):
    """limitStr 'limit 10,10' -> rows[10:20]; all rows without one."""
    start, _, size = p.get('limitStr', '').replace('limit', '').partition(',')
    return rows[int(start):int(start) + int(size)] if size.strip() else rows


def yuer_reply(key, rows):
    return {'returnCode': '000', key: [{k: r.get(k, '') for k in YUER_FIELDS} for r in rows]}


def yuer_list(table, key):
    return lambda store, p: yuer_reply(key, yuer_page(find(store[table], PARENT_ID=p.get('parent_id', '')), p))


def yuer_by_clicks(table, key):
    return lambda store, p: yuer_reply(key, yuer_page(sorted(store[table], key=lambda r: -int(r['CLICKNUM'])), p))


def yuer_search(table, key):
    return lambda store, p: yuer_reply(key, [r for r in find(store[table], PARENT_ID=p.get('parent_id', ''))
                                             if p.get('title', '') in r['TITLE']])


def yuer_content(table, key):
    """Opening an item counts one play; the reply is the item."""
    def handler(store, p):
        rows = find(store[table], CUID=p.get('cuid', ''))
        for r in rows:
            r['CLICKNUM'] = str(int(r['CLICKNUM']) + 1)
        return yuer_reply(key, rows)
    return handler


# ---------- notices (TxyInfo): seed tables notices / notice_reads; ads (TxyAd): ad_slots / ads ----------
# A notice (INFO_TYPE 1010-1012 news, 1013 school notice, 1014 class notice) goes to its ORG_IDS and
# every org below them; its readers are the parents of the children in those classes. Opening it
# records a read (one row per opening).

def limit_page(rows, limit):
    """limitStr 'limit S, N' -> rows[S:S+N]; 'limit S' -> rows[S:]."""
    nums = [int(n) for n in limit.replace('limit', '').split(',') if n.strip()]
    start = nums[0] if nums else 0
    return rows[start:start + nums[1]] if len(nums) > 1 else rows[start:]


def notice_tenant(store, n):
    return (first(store['users'], OPERATOR_ID=n['CREATE_USER']) or {}).get('TENANT_ID', '')


def notice_readers(store, n):
    classes = {o['ORG_ID'] for t in n['ORG_IDS'] for o in subtree(store, t)}
    ids = {p['OPERATOR_ID'] for c in store['children'] if c['CHILDORG'] in classes for p in c.get('PARENTS', [])}
    return [u for u in store['users'] if u['OPERATOR_ID'] in ids]


def notice_row(store, n, user_id):
    reads = find(store['notice_reads'], CUID=n['CUID'])
    read_ids = {r['OPERATOR_ID'] for r in reads}
    readers = notice_readers(store, n)
    author = first(store['users'], OPERATOR_ID=n['CREATE_USER']) or {}
    return {'CUID': n['CUID'], 'INFO_TYPE': n['INFO_TYPE'], 'INFO_TITLE': n['INFO_TITLE'],
            'INFO_CONTENT': n['INFO_CONTENT'], 'CREATE_TIME': n['CREATE_TIME'], 'RELEASE_TIME': n['CREATE_TIME'],
            'CREATE_USER': n['CREATE_USER'], 'CREATE_USER_NAME': author.get('NAME', ''),
            'TENANT_ID': author.get('TENANT_ID', ''), 'DES1': n.get('DES1', ''), 'DES2': n.get('DES2', ''),
            'SELF_CLICK': '1' if user_id in read_ids else '0', 'DES8': str(len(reads)),
            'TOTALNUMBER': str(len(readers)),
            'READNUMBER': str(len([u for u in readers if u['OPERATOR_ID'] in read_ids]))}


def notice_reply(store, key, notices, p, user_id):
    """Newest first, one page, with the page's attachments (TABLE_ID = the notice's CUID)."""
    page = limit_page(sorted(notices, key=lambda n: n['CREATE_TIME'], reverse=True), p.get('limitStr', ''))
    return {'returnCode': '000', key: [notice_row(store, n, user_id) for n in page],
            'selectAttachments': [dict(f, TABLE_ID=n['CUID']) for n in page for f in n.get('FILES', [])]}


def select_txy_info(store, p):
    """Received: notices of the asked types sent to one of orgIds or to an org above it."""
    types = p.get('type', '').split(',')
    orgs = reach(store, p.get('orgIds', '').split(','))
    return notice_reply(store, 'selectTxyInfo', [n for n in store['notices'] if n['INFO_TYPE'] in types
                        and notice_tenant(store, n) == p.get('tenantId') and orgs & set(n['ORG_IDS'])],
                        p, p.get('operatorId', ''))


def select_my_info(store, p):
    """Sent: the user's own notices of the asked types."""
    types = p.get('type', '').split(',')
    return notice_reply(store, 'selectMyInfo', [n for n in find(store['notices'], CREATE_USER=p.get('userid', ''))
                        if n['INFO_TYPE'] in types and notice_tenant(store, n) == p.get('tenantId')],
                        p, p.get('userid', ''))


def click_txy_info(store, p):
    """Records that operatorId opened the notice; answers who has read it and which readers have not."""
    n = first(store['notices'], CUID=p.get('cuid', ''))
    if not n:
        return {'returnCode': '000', 'notReadUser': [], 'haveReadUser': []}
    store['notice_reads'].append({'ID': p.get('id', ''), 'CUID': n['CUID'], 'OPERATOR_ID': p.get('operatorId', '')})
    read = list(dict.fromkeys(r['OPERATOR_ID'] for r in find(store['notice_reads'], CUID=n['CUID'])))
    return {'returnCode': '000',
            'haveReadUser': [{'USERNAME': u, 'NAME': (first(store['users'], OPERATOR_ID=u) or {}).get('NAME', '')}
                             for u in read],
            'notReadUser': [{'USERNAME': u['OPERATOR_ID'], 'NAME': u['NAME']}
                            for u in notice_readers(store, n) if u['OPERATOR_ID'] not in read]}


def delete_info(store, p):
    before = len(store['notices'])
    store['notices'] = [n for n in store['notices'] if n['CUID'] != p.get('cuid')]
    # the info messages of a deleted notice that are still kept for its readers go with it
    store['offlineMsgs'] = [m for m in store['offlineMsgs'] if not m['ID'].startswith(p.get('cuid', '') + '-')]
    return {'returnCode': '000', 'deleteInfo': [{'COLNUM': str(before - len(store['notices']))}]}


def get_ad_by_adp_num(store, p):
    """The slot (getAdp: size, default picture and link) and the ad booked on it for the school (getAd)."""
    slot = find(store['ad_slots'], ADP_NUM=p.get('adp_num', ''))
    ads = [a for a in find(store['ads'], ADP_NUM=p.get('adp_num', '')) if a.get('SCHOOL_ID') in ('', p.get('schoolId'))]
    return {'returnCode': '000', 'getAdp': slot[:1], 'getAd': ads[:1]}


def click_ad(store, p):
    for a in find(store['ads'], CUID=p.get('cuid', '')):
        a['CLICK_NUM'] = str(int(a['CLICK_NUM']) + 1)
    return {'returnCode': '000'}


# ---------- wallet (钱包), points (积分) and payments ----------
# 'wallets': a user's balance MONEY and points CREDIT; 'advanceLogs': the wallet records;
# 'creditLogs': the points history; 'bonusTypes': the vouchers on offer, 'bonuses': those exchanged;
# 'videoPrices': what video time costs, 'videoOrders': the video time bought with the wallet;
# 'payOrders': orders handed to WeChat or Alipay. Payments stay in force: such an order stays
# unpaid and credits nothing, since no payment provider is here to confirm it.

def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def wallet(store, username):
    """The user's wallet row (made empty on first use), or None for an unknown user."""
    if not first(store['users'], OPERATOR_ID=username):
        return None
    w = first(store['wallets'], USERNAME=username)
    if not w:
        w = {'USERNAME': username, 'MONEY': '0.00', 'CREDIT': '0'}
        store['wallets'].append(w)
    return w


def wallet_log(store, username, order_id, paymethod, consume_type, money, income):
    store['advanceLogs'].append({'LOG_ID': str(len(store['advanceLogs']) + 1), 'MEMBER_ID': username,
                                 'ORDER_ID': order_id, 'PAYMETHOD': paymethod, 'CONSUME_TYPE': consume_type,
                                 'MONEY': '%.2f' % money, 'IMPORT_MONEY': '%.2f' % (money if income else 0),
                                 'EXPLODE_MONEY': '%.2f' % (0 if income else money), 'MTIME': now()})


def spend(w, money):
    """Takes money from the wallet; False when the balance is short."""
    if money <= 0 or money > float(w['MONEY']):
        return False
    w['MONEY'] = '%.2f' % (float(w['MONEY']) - money)
    return True


def get_user_credit(store, p):
    w = wallet(store, p.get('username', ''))
    if not w:
        return {'returnCode': '001', 'getUserCredit': []}
    return {'returnCode': '000', 'getUserCredit': [{'CREDIT': w['CREDIT'], 'MONEY': w['MONEY']}],
            'getUserSign': [{'COUNT': '1' if w.get('SIGN_DATE') == time.strftime('%Y-%m-%d') else '0'}]}


def pay_order(store, p, paymethod, consume_type):
    """An order handed to a payment provider: kept unpaid."""
    store['payOrders'].append({'ORDER_ID': p.get('order_id', ''), 'USERNAME': p.get('username') or p.get('member_id', ''),
                               'MONEY': p.get('money') or p.get('total_fee', ''), 'PAYMETHOD': paymethod,
                               'CONSUME_TYPE': consume_type, 'STATE': 'unpaid', 'MTIME': now()})


def recharge(store, p):
    """Alipay top-up: the order is recorded, Alipay (PayUtils) is then to take the money."""
    if not wallet(store, p.get('username', '')):
        return {'returnCode': '001', 'insertAdvanceLog': [{'COLNUM': '0'}]}
    pay_order(store, p, 'alipay', 'recharge')
    return {'returnCode': '000', 'insertAdvanceLog': [{'COLNUM': '1'}]}


def payment(store, p):
    """WeChat prepay: the order is recorded and the app gets the fields of its PayReq."""
    if not wallet(store, p.get('member_id', '')):
        return {'returnCode': '000', 'getVcode': [{'RETURNCODE': '001', 'MSG': '用户不存在'}]}
    pay_order(store, p, 'weixin', p.get('consume_type', ''))
    return {'returnCode': '000', 'getVcode': [{'RETURNCODE': '000', 'APPID': 'wx-stand-in', 'PARTNERID': '1900000109',
            'PREPAYID': 'wx' + p.get('order_id', ''), 'NONCESTR': 'stand-in', 'PACKAGE': 'Sign=WXPay',
            'TIMESTAMP': str(int(time.time())), 'SIGN': 'unsigned'}]}


def balance_out(store, p):
    """Withdrawal to the named account: taken from the balance at once."""
    w = wallet(store, p.get('username', ''))
    try:
        money = float(p.get('money', ''))
    except ValueError:
        money = 0
    if not w or not spend(w, money):
        return {'returnCode': '001', 'msg': '余额不足', 'insertEsAdvanceLog': [{'COLNUM': '0'}]}
    wallet_log(store, w['USERNAME'], p.get('receive_account', ''), 'purse', 'balanceOut', money, False)
    return {'returnCode': '000', 'insertEsAdvanceLog': [{'COLNUM': '1'}]}


def purse_payment(store, p):
    """Video time paid from the wallet; the pay password is the login password."""
    w, user = wallet(store, p.get('username', '')), first(store['users'], OPERATOR_ID=p.get('username', ''))
    price = first(store['videoPrices'], MONEY=p.get('money', ''))
    fail = lambda code, msg: {'returnCode': '001', 'updateAccMoney': [{'COLNUM': '0'}],
                              'getVcode': [{'RETURNCODE': code, 'MSG': msg}]}
    if not w or user.get('PASSWORD') != p.get('pw'):
        return fail('006', '支付密码错误')
    if not price:
        return fail('007', '价格无效')
    if not spend(w, float(price['MONEY'])):
        return fail('005', '余额不足')
    wallet_log(store, w['USERNAME'], p.get('order_id', ''), 'purse', 'buyVideo', float(price['MONEY']), False)
    start = time.time()
    store['videoOrders'].append({'USERNAME': w['USERNAME'], 'ORDER_ID': p.get('order_id', ''), 'MONEY': price['MONEY'],
                                 'START_DATE': time.strftime('%Y-%m-%d', time.localtime(start)),
                                 'END_DATE': time.strftime('%Y-%m-%d', time.localtime(start + 86400 * int(price['DAYS'])))})
    return {'returnCode': '000', 'updateAccMoney': [{'COLNUM': '1'}]}


def list_advance_log(store, p):
    """The user's wallet records, newest first, one page ('limit S, N'); consume_type narrows them."""
    rows = [r for r in find(store['advanceLogs'], MEMBER_ID=p.get('username', ''))
            if p.get('consume_type') in (None, r['CONSUME_TYPE'])]
    return {'returnCode': '000', 'listAdvanceLog': limit_page(rows[::-1], p.get('limit', ''))}


def list_bonus_type(store, p):
    return {'returnCode': '000', 'listBonusType': store['bonusTypes']}


def get_bonus(store, p):
    """Points for vouchers: count x the voucher's CREDIT, refused when the points are short."""
    w, bonus = wallet(store, p.get('username', '')), first(store['bonusTypes'], TYPE_ID=p.get('typeId', ''))
    count = int(p.get('count') or 0)
    if not w or not bonus or count <= 0 or count * int(bonus['CREDIT']) > int(w['CREDIT']):
        return {'returnCode': '001', 'getBonus': [{'COLNUM': ''}]}
    w['CREDIT'] = str(int(w['CREDIT']) - count * int(bonus['CREDIT']))
    store['bonuses'] += [{'USERNAME': w['USERNAME'], 'TYPE_ID': bonus['TYPE_ID'], 'CREATE_TIME': now()}] * count
    store['creditLogs'].append({'USERNAME': w['USERNAME'], 'TYPE': '2', 'CREDIT': str(count * int(bonus['CREDIT'])),
                                'DESCRIPTION': '兑换%s x%d' % (bonus['TYPE_NAME'], count), 'CREATE_TIME': now()})
    return {'returnCode': '000', 'getBonus': [{'COLNUM': str(count)}]}


def list_credit_log(store, p):
    return {'returnCode': '000', 'listCreditLog': find(store['creditLogs'], USERNAME=p.get('username', ''))[::-1]}


def set_wallet(store, p):
    """For tests only (no app code calls it): sets a user's balance (money) and/or points (credit)."""
    w = wallet(store, p.get('username', ''))
    if not w:
        return {'returnCode': '001'}
    if 'money' in p:
        w['MONEY'] = '%.2f' % float(p['money'])
    if 'credit' in p:
        w['CREDIT'] = str(int(p['credit']))
    return {'returnCode': '000'}


HANDLERS = {
    ('TxyVersion', 'selectLastVersionService'): select_last_version,
    ('txyUserinfo', 'selectLoginInfoService'): select_login_info,
    ('Umicms', 'listYuerergeService'): yuer_list('yuererge', 'listYuererge'),
    ('Umicms', 'listYuerergebyClickNumService'): yuer_by_clicks('yuererge', 'listYuerergebyClickNum'),
    ('Umicms', 'searchYuerergeService'): yuer_search('yuererge', 'searchYuererge'),
    ('Umicms', 'listYuerergeContentService'): yuer_content('yuererge', 'listYuerergeContent'),
    ('Umicms', 'listYuergushiService'): yuer_list('yuergushi', 'listYuergushi'),
    ('Umicms', 'listYuergushibyClickNumServic'): yuer_by_clicks('yuergushi', 'listYuergushibyClickNum'),
    ('Umicms', 'searchYuergushiService'): yuer_search('yuergushi', 'searchYuergushi'),
    ('Umicms', 'listYuergushiContentService'): yuer_content('yuergushi', 'listYuergushiContent'),
    ('TxyInfo', 'selectTxyInfoService'): select_txy_info,
    ('TxyInfo', 'selectMyInfoService'): select_my_info,
    ('TxyInfo', 'clickTxyInfoService'): click_txy_info,
    ('TxyInfo', 'deleteInfoService'): delete_info,
    ('TxyAd', 'getAdByAdpNumService'): get_ad_by_adp_num,
    ('TxyAd', 'clickAdService'): click_ad,
    ('TxyCommon', 'getUserCreditService'): get_user_credit,
    ('TxyVideoConsume', 'rechargeService'): recharge,
    ('TxyPayment', 'paymentService'): payment,
    ('TxyPayment', 'balanceOutService'): balance_out,
    ('TxyVideoConsume', 'pursePaymentService'): purse_payment,
    ('TxyVideoConsume', 'listAdvanceLogService'): list_advance_log,
    ('TxyVideoConsume', 'listBonusTypeService'): list_bonus_type,
    ('TxyVideoConsume', 'getBonusService'): get_bonus,
    ('TxyCommon', 'listCreditLogService'): list_credit_log,
    ('StandIn', 'setWalletService'): set_wallet,
}

# Uploads: request path -> function(store, record) -> reply text; any other path answers "success".
UPLOAD_HANDLERS = {}


# ---------- cameras (TxyCommon) and the camera service; albums (TxySpace); recipes (TxyFood); the growth
# archive, leaves, courses (txyStudentInfo, TxyCourse); to-dos (TxyMywork). Seed tables: videoSchools,
# cameras, albums, photos, foods, recipes, health, leaves, courses, todos ----------
# Video rights stay unpaid: a school has opened the service when it is in videoSchools, a parent has paid
# while a videoOrders row of theirs runs (wallet payment); the seed has neither, and only a paid order or
# a test's own call (StandIn/setVideoAuthorityService) adds them. A user with the rights (staff need only
# the school's) gets the school's cameras and a token for the camera service.

CAMERA_FIELDS = ('DEVICE_ID', 'DEVICE_TYPE', 'DESCRIPTION', 'TENANT_ID', 'SCHOOL_ID', 'DEV_NAME', 'ADDRESS',
                 'VAL_CODE', 'AM_START_TIME', 'AM_END_TIME', 'PM_START_TIME', 'PM_END_TIME')


def list_school_cameras(store, p):
    school, user = p.get('schoolId', ''), p.get('username', '')
    is_parent = (first(store['users'], OPERATOR_ID=user) or {}).get('TYPE') == '1012'
    opened = school in store['videoSchools']
    paid = [o for o in find(store['videoOrders'], USERNAME=user) if o['END_DATE'] >= time.strftime('%Y-%m-%d')]
    out = {'returnCode': '000', 'getSchoolVideoAuthority': [{'SCHOOL_ID': school}] if opened else [],
           'getVideoAuthority': paid, 'selectVideoPrice': store['videoPrices'], 'freeVideoAuthority': [],
           'listSchoolCameras': [], 'tokenDetail': []}
    if opened and (paid or not is_parent):
        token = 'at.%s.%s' % (school, user)
        if token not in store.setdefault('cameraTokens', []):
            store['cameraTokens'].append(token)
        out['listSchoolCameras'] = [{k: c.get(k, '') for k in CAMERA_FIELDS} for c in find(store['cameras'], SCHOOL_ID=school)]
        out['tokenDetail'] = [{'TOKEN_JSON': json.dumps({'result': {'code': '200', 'data': {'accessToken': token}}})}]
    return out


def set_video_authority(store, p):
    """For tests only (no app code calls it): open "1" opens schoolId's video and gives username a month
    of it; "0" takes both away again."""
    school, user = p.get('schoolId', ''), p.get('username', '')
    store['videoSchools'] = [s for s in store['videoSchools'] if s != school]
    store['videoOrders'] = [o for o in store['videoOrders'] if o['USERNAME'] != user]
    if p.get('open') == '1':
        store['videoSchools'].append(school)
        store['videoOrders'].append({'USERNAME': user, 'ORDER_ID': 'test', 'MONEY': '0',
                                     'START_DATE': time.strftime('%Y-%m-%d'),
                                     'END_DATE': time.strftime('%Y-%m-%d', time.localtime(time.time() + 86400 * 30))})
    return {'returnCode': '000'}


def camera_device_info(store, p):
    """The camera service (EZVIZ open API): a device's name and status, for a token it handed out."""
    if p.get('accessToken') not in store.get('cameraTokens', []):
        return {'code': '10002', 'msg': 'accessToken异常或过期'}
    cam = first(store['cameras'], DEVICE_ID=p.get('deviceSerial', ''))
    if not cam:
        return {'code': '20002', 'msg': '设备不存在'}
    return {'code': '200', 'msg': '操作成功',
            'data': {'deviceSerial': cam['DEVICE_ID'], 'deviceName': cam['DEV_NAME'], 'status': cam['STATUS']}}


def list_album(store, p):
    orgs = {o for o in (p.get('orgIds', '') + ',' + p.get('schoolIds', '')).split(',') if o}
    return {'returnCode': '000', 'listAlbum': [dict(a, COUNT=str(len(find(store['photos'], ALBUM_ID=a['ALBUM_ID']))))
                                               for a in store['albums'] if a['ORG_ID'] in orgs]}


def list_photoes(store, p):
    """Newest first, one page ('limit S, N')."""
    photos = sorted(find(store['photos'], ALBUM_ID=p.get('albumId', '')), key=lambda r: r['CREATE_TIME'], reverse=True)
    return {'returnCode': '000', 'listPhotoes': [{k: v for k, v in r.items() if k != 'ALBUM_ID'}
                                                 for r in limit_page(photos, p.get('limitStr', ''))]}


def list_recipes(store, p):
    """The school's week menu (WEEKDAY 1-7), dated in the current week."""
    monday = datetime.date.today() - datetime.timedelta(days=datetime.date.today().weekday())
    rows = []
    for r in sorted(find(store['recipes'], SCHOOL_ID=p.get('schoolId', '')), key=lambda r: r['WEEKDAY']):
        foods = [f for i in r['FOOD_IDS'] for f in find(store['foods'], FOOD_ID=i)]
        rows.append({'CUID': r['CUID'], 'DINE_TYPE': r['DINE_TYPE'],
                     'DATE': str(monday + datetime.timedelta(days=r['WEEKDAY'] - 1)),
                     'FOOD_IDS': ','.join(r['FOOD_IDS']), 'FOOD_NAME': '、'.join(f['NAME'] for f in foods),
                     'IMG_SRC': ','.join(f['IMG_SRC'] for f in foods if f['IMG_SRC'])})
    return {'returnCode': '000', 'listRecipes': rows}


def list_food(store, p):
    return {'returnCode': '000', 'listFood': find(store['foods'], SCHOOL_ID=p.get('schoolId', ''))}


def update_recipes(store, p):
    """Sets a meal's dishes; only staff may."""
    r = first(store['recipes'], CUID=p.get('cuid', ''))
    user = first(store['users'], OPERATOR_ID=p.get('username', '')) or {}
    if not r or user.get('TYPE', '1012') == '1012':
        return {'returnCode': '001', 'updateRecipes': [{'COLNUM': '0'}]}
    r['FOOD_IDS'] = [i for i in p.get('foodIds', '').split(',') if i]
    return {'returnCode': '000', 'updateRecipes': [{'COLNUM': '1'}]}


def create_food(store, record):
    """FileUtils.creatFood: a new dish of the school, its picture the uploaded file."""
    f = record['fields']
    store['foods'].append({'FOOD_ID': 'f%d' % (len(store['foods']) + 1), 'NAME': f.get('name', ''),
                           'TYPE': f.get('type', '0'), 'DESCRIPTION': f.get('description', ''),
                           'SCHOOL_ID': f.get('school_id', ''),
                           'IMG_SRC': record['files'][0]['url'].lstrip('/') if record['files'] else ''})
    return 'upload file complete'


def select_student_info(store, p):
    """The child's archive: basic info, health checks and honors (newest first)."""
    c = first(store['children'], SNUMBER=p.get('snumber', ''))
    if not c:
        return {'returnCode': '000', 'selectStudentBasicInfo': [], 'selectStudentHealth': []}
    return {'returnCode': '000',
            'selectStudentBasicInfo': [{'CUID': c['CUID'], 'SNAME': c['SNAME'], 'SNUMBER': c['SNUMBER'], 'CHILDORG': c['CHILDORG'],
                                        'CHILDORGNAME': org(store, c['CHILDORG']).get('ORG_NAME', ''),
                                        'SEX': c.get('SEX', ''), 'BIRTHDAY': c.get('BIRTHDAY', '')}],
            'selectStudentHealth': sorted(find(store['health'], SNUMBER=c['SNUMBER']),
                                          key=lambda h: h['CURRENT_DAY'], reverse=True),
            'selectStudentHonor': [{k: h[k] for k in ('CURRENT_DAY', 'JL_LEVEL', 'DES1')} for h in
                                   sorted(find(store['honors'], SNUMBER=c['SNUMBER']), key=lambda h: h['CURRENT_DAY'], reverse=True)]}


def list_leave(store, p):
    return {'returnCode': '000', 'listLeave': sorted(find(store['leaves'], SNUMBER=p.get('snumber', '')),
                                                     key=lambda r: r['START_DATE'], reverse=True)}


def add_leave(store, p):
    """A parent asks leave for the child."""
    c = first(store['children'], SNUMBER=p.get('snumber', ''))
    if not c or p.get('username') not in [x['OPERATOR_ID'] for x in c.get('PARENTS', [])]:
        return {'returnCode': '001', 'addLeave': [{'COLNUM': '0'}]}
    store['leaves'].append({'SNUMBER': c['SNUMBER'], 'START_DATE': p.get('startDate', ''), 'END_DATE': p.get('endDate', ''),
                            'REASON': p.get('reason', ''), 'CREATE_USER': p['username']})
    return {'returnCode': '000', 'addLeave': [{'COLNUM': '1'}]}


def list_course(store, p):
    return {'returnCode': '000', 'listCourse': find(store['courses'], ORG_ID=p.get('orgId', ''))}


def select_to_do(store, p):
    """The requests waiting for operatorId, each with its articles."""
    return {'returnCode': '000', 'selectToDo': [
        {'CUID': t['CUID'], 'TITLE': t['TITLE'], 'TYPE': t['TYPE'], 'CREATE_TIME': t['CREATE_TIME'],
         'CREATE_USER_NAME': (first(store['users'], OPERATOR_ID=t['CREATE_USER']) or {}).get('NAME', ''),
         'selectExpenseDetail': t['ITEMS']} for t in find(store['todos'], OPERATOR_ID=p.get('operatorId', ''))]}


HANDLERS.update({
    ('TxyCommon', 'listSchoolCamerasService'): list_school_cameras,
    ('StandIn', 'setVideoAuthorityService'): set_video_authority,
    ('TxySpace', 'listAlbumService'): list_album,
    ('TxySpace', 'listPhotoesService'): list_photoes,
    ('TxyFood', 'listRecipesService'): list_recipes,
    ('TxyFood', 'listFoodService'): list_food,
    ('TxyFood', 'updateRecipesService'): update_recipes,
    ('txyStudentInfo', 'selectStudentInfoService'): select_student_info,
    ('txyStudentInfo', 'listLeaveService'): list_leave,
    ('txyStudentInfo', 'addLeaveService'): add_leave,
    ('TxyCourse', 'listCourseService'): list_course,
    ('TxyMywork', 'selectToDoService'): select_to_do,
})
UPLOAD_HANDLERS['/txy/FoodUploadServlet'] = create_food


# ---------- composing: notice templates (seed table pyTemplates), notices sent with their pictures
# (FileUtils.fileUpload, into the notices table), articles (TxyArticleManagment: table articles) ----------

def py_template(store, p):
    return {'returnCode': '000', 'pyTemplate': [{k: t[k] for k in ('TEMPLATE_TITLE', 'TEMPLATE_CONTENT')}
                                                for t in find(store['pyTemplates'], TEMPLATE_TYPE=p.get('template_type', ''))]}


def send_info(store, record):
    """A notice to orgIds (info_type 1010-1014); its pictures go above the text (img_type 2) or below (1)."""
    f = record['fields']
    text = '<p>%s</p>' % escape(f.get('info_content', '')).replace('\n', '<br/>')
    imgs = ''.join('<img src="http://%s%s"/>' % (record['host'], x['url']) for x in record['files'])
    store['notices'].append({'CUID': 'i%d' % len(store['uploads']), 'INFO_TYPE': f.get('info_type', ''),
                             'CREATE_USER': f.get('create_user', ''), 'CREATE_TIME': now(),
                             'ORG_IDS': [o for o in f.get('orgIds', '').split(',') if o],
                             'INFO_TITLE': f.get('info_title', ''), 'DES1': f.get('des1', ''), 'DES2': f.get('des2', ''),
                             'INFO_CONTENT': text + imgs if f.get('img_type') == '1' else imgs + text})
    keep_info_messages(store, store['notices'][-1])
    return 'success:send txyInfo success'


def keep_info_messages(store, n):
    """The info message the chat server keeps for each reader of a notice (the users of the orgs it is sent
    to, the sender aside), in the form SaveOfflineMessageService.saveNormalMesage reads."""
    author = first(store['users'], OPERATOR_ID=n['CREATE_USER']) or {}
    staff = [u for u in store['users'] if u['TYPE'] != '1012' and reach(store, u.get('ORGS', [])) & set(n['ORG_IDS'])]
    body = json.dumps({'createTime': n['CREATE_TIME'], 'createUserName': author.get('NAME', ''),
                       'infoTitle': n['INFO_TITLE'], 'infoType': n['INFO_TYPE'], 'releaseTime': n['CREATE_TIME'],
                       'tenantId': author.get('TENANT_ID', '')}, ensure_ascii=False)
    readers = {u['OPERATOR_ID']: u for u in notice_readers(store, n) + staff if u['OPERATOR_ID'] != n['CREATE_USER']}
    for u in readers.values():
        store['offlineMsgs'].append({'ID': n['CUID'] + '-' + u['OPERATOR_ID'], 'USERNAME': u['OPERATOR_ID'],
                                     'FROM': '', 'KIND': 'info', 'BODY': body, 'SUBJECT': '',
                                     'CREATE_TIME': n['CREATE_TIME']})


def deploy_article(store, p):
    """An article; its pictures come inline (articleFile_<name> = Base64) and are kept under txy/upload/article/."""
    pics, where = [], os.path.join(UPLOADED, 'txy', 'upload', 'article')
    os.makedirs(where, exist_ok=True)
    for k in sorted(k for k in p if k.startswith('articleFile_')):
        name = p.get('cuid', '') + '_' + os.path.basename(k[len('articleFile_'):])
        with open(os.path.join(where, name), 'wb') as f:
            f.write(base64.b64decode(p[k]))
        pics.append('http://files.schoolapp.example/txy/upload/article/' + name)
    store['articles'].append({'CUID': p.get('cuid', ''), 'TITLE': p.get('title', ''), 'AUTHOR': p.get('author', ''),
                              'CONTENT': p.get('content', '').replace('@#@#@', ';'), 'CREATE_USER': p.get('createUser', ''),
                              'TENANT_ID': p.get('tenantId', ''), 'CITY': p.get('city', ''), 'IMG_SRC': ','.join(pics),
                              'CREATE_TIME': now(), 'TITLECOLOR': '', 'ISCOMMENT': '1', 'CLICKNUM': '0', 'DES1': '',
                              'COMMENTNUM': '0'})
    return {'returnCode': '000'}


def school_article(store, p):
    """The tenant's articles, newest first; limitStr 'limit S,N'."""
    rows = sorted(find(store['articles'], TENANT_ID=p.get('tenantId', '')), key=lambda a: a['CREATE_TIME'], reverse=True)
    return {'returnCode': '000', 'schoolArticle': [{k: v for k, v in a.items() if k != 'CONTENT'}
                                                   for a in limit_page(rows, p.get('limitStr', ''))]}


HANDLERS.update({
    ('txyStudentInfo', 'pyTemplateService'): py_template,
    ('TxyArticleManagment', 'deployArticleService'): deploy_article,
    ('TxyArticleManagment', 'schoolArticleService'): school_article,
})
UPLOAD_HANDLERS['/txy/InfoUploadServlet'] = send_info
# Form posts (the camera service at Constants.API_URL): path -> handler(store, params) -> JSON reply.
FORM_HANDLERS = {'/api/lapp/device/info': camera_device_info}


# ---------- chat: its uploads (FileUploadServlet, VedioUploadServlet) kept where the app fetches them;
# offline messages (TxyInfo; seed table offlineMsgs: ID, USERNAME, FROM, KIND msg/info/att/sys, BODY, SUBJECT,
# CREATE_TIME); groups (TxyMucroom; seed table rooms, copied to run/rooms.json, from which
# stubs/mod_zk_groupchat.lua passes a group's messages on to its members); attendance days (TxyAttence;
# seed table attendance) ----------

def chat_upload(folder):
    """A chat file comes back from <folder>/<from_username>/<cuid><file_flag> (the app's download URL)."""
    def handler(store, record):
        f = record['fields']
        for up in record['files'][:1]:
            dest = os.path.join(UPLOADED, folder, os.path.basename(f.get('from_username', '')),
                                os.path.basename(f.get('cuid', '') + f.get('file_flag', '')))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copyfile(os.path.join(UPLOADED, safe_path(up['url'])), dest)
        return 'success'
    return handler


def offline_stanza(m):
    """The stanza the chat server kept: a chat message, or a normal one (attendance, system notice, news)."""
    extra = {'att': '<notice xmlns="zk:system:info"/>', 'sys': '<txySysInfo xmlns="zk:txySysInfo:info"/>'}
    sender = jid(m['FROM']) + '/Smack' if m['FROM'] else IM
    subject = '<subject>%s</subject>' % escape(m['SUBJECT']) if m.get('SUBJECT') else ''
    body = '<body>%s</body>' % escape(m['BODY']) if m['BODY'] else ''
    return '<message %sid=%s to=%s from=%s>%s%s%s</message>' % (
        'type="chat" ' if m['KIND'] == 'msg' else '', quoteattr(m['ID']), quoteattr(jid(m['USERNAME'])),
        quoteattr(sender), body, subject, extra.get(m['KIND'], ''))


def list_offline_msg(store, p):
    rows = find(store['offlineMsgs'], USERNAME=p.get('username', ''))
    kind = lambda k: [{'STANZA': offline_stanza(m), 'CREATE_TIME': m['CREATE_TIME']} for m in rows if m['KIND'] == k]
    info_types = [json.loads(m['BODY']).get('infoType') for m in rows if m['KIND'] == 'info']
    return {'returnCode': '000', 'listOfflineMsg': kind('msg'), 'listOfflineInfo': kind('info'),
            'listOfflineAttMsg': kind('att'), 'listOfflineSysMsg': kind('sys'),
            'listOfflineMsgIds': [{'MESSAGEID': ','.join(m['ID'] for m in rows)}] if rows else [],
            'getInfoNum': [{'NUM%d' % (i + 1): str(info_types.count(str(1010 + i))) for i in range(5)}]}


def del_offline_msg(store, p):
    """idStr: the ids listOfflineMsgService gave (comma-joined)."""
    ids, user = p.get('idStr', '').split(','), p.get('username', '')
    store['offlineMsgs'] = [m for m in store['offlineMsgs'] if m['USERNAME'] != user or m['ID'] not in ids]
    return {'returnCode': '000', 'delOfflineMsg': [{'COLNUM': ''}]}


def add_offline_msg(store, p):
    """A test's own call: what the chat server keeps for username while away (kind msg: body is a chat message;
    an empty body keeps a stanza without one, such as a chat state)."""
    body = p.get('body', '')
    msg_id = json.loads(body).get('messageId') if body and p.get('kind', 'msg') == 'msg' else ''
    store['offlineMsgs'].append({'ID': msg_id or 'off%d' % len(store['offlineMsgs']), 'USERNAME': p.get('username', ''),
                                 'FROM': p.get('from', ''), 'KIND': p.get('kind', 'msg'), 'BODY': body,
                                 'SUBJECT': p.get('subject', ''), 'CREATE_TIME': now()})
    return {'returnCode': '000'}


def save_rooms(store):
    """run/rooms.json for mod_zk_groupchat: room NAME -> the subject its messages carry and its members' JIDs."""
    rooms = {r['NAME']: {'subject': json.dumps({'roomId': r['NAME'], 'roomName': r['NATURALNAME'],
                                                'createUserJid': jid(r['CREATOR'])}, ensure_ascii=False),
                         'members': [jid(m) for m in r['MEMBERS']]} for r in store['rooms']}
    with open(os.path.join(RUN, 'rooms.json.tmp'), 'w', encoding='utf-8') as f:
        json.dump(rooms, f, ensure_ascii=False)
    os.replace(os.path.join(RUN, 'rooms.json.tmp'), os.path.join(RUN, 'rooms.json'))


def select_room_by_name(store, p):
    room = first(store['rooms'], NAME=p.get('roomjid', '')) or {'MEMBERS': []}
    return {'returnCode': '000', 'selectRoomUserByName': [{'JID': jid(m)} for m in room['MEMBERS']]}


def create_room(store, p):
    """A new group of username and members (accounts, comma-joined)."""
    creator = p.get('username', '')
    members = list(dict.fromkeys([creator] + [m.split('@')[0] for m in p.get('members', '').split(',') if m]))
    room = {'NAME': 'room%d' % (int(time.time() * 1000) % 10 ** 10), 'NATURALNAME': p.get('roomName', ''),
            'CREATOR': creator, 'MEMBERS': members}
    store['rooms'].append(room)
    save_rooms(store)
    return {'returnCode': '000', 'createRoom': [{'NAME': room['NAME'], 'NATURALNAME': room['NATURALNAME'],
                                                 'CREATEUSERJID': jid(creator),
                                                 'ROOM_MEMBER': [{'JID': jid(m)} for m in members]}]}


ATTENCE_FIELDS = ('CURRENT_DAY', 'HEALTH_SIGN', 'CUID1', 'CUID2', 'START_SIGN', 'END_SIGN')


def list_attence_info(store, p):
    """The child's (snumber) attendance days, newest first."""
    days = sorted(find(store['attendance'], SNUMBER=p.get('snumber', '')), key=lambda a: a['CURRENT_DAY'], reverse=True)
    return {'returnCode': '000', 'listAttenceInfo': [{k: a.get(k, '') for k in ATTENCE_FIELDS} for a in days]}


HANDLERS.update({
    ('TxyInfo', 'listOfflineMsgService'): list_offline_msg,
    ('TxyInfo', 'delOfflineMsgService'): del_offline_msg,
    ('StandIn', 'addOfflineMsgService'): add_offline_msg,
    ('TxyMucroom', 'selectRoomByNameService'): select_room_by_name,
    ('TxyMucroom', 'createRoomService'): create_room,
    ('TxyAttence', 'listAttenceInfoService'): list_attence_info,
})
UPLOAD_HANDLERS['/txy/FileUploadServlet'] = chat_upload('chatfile')
UPLOAD_HANDLERS['/txy/VedioUploadServlet'] = chat_upload('vedio')


# ---------- students, baby profiles, family members, attendance cards (txyTeacherInfo, txyStudentInfo,
# txyUserinfo, Umicms; seed tables children, users, parentTitles, cards) ----------
# A child's family are its PARENTS rows {OPERATOR_ID, PTITLE}; a member added by the app gets a parent
# account (password 123456) unless the number has one. SEX is kept as 男/女: insertStudentInfoService
# sends 1 for 女, selectStudentService and updateStudentService use 1 for 男.

PROFILE_FIELDS = ('ETHNIC', 'ACCOUNT_PROP', 'ID_TYPE', 'ID_NUM', 'PLACE_OF_BIRTH', 'ACCOUNT_ADDR', 'ADDRESS')


def select_stu_by_tea_org(store, p):
    return {'returnCode': '000', 'selectStuByTeaOrg': [
        {'CUID': c['CUID'], 'SNAME': c['SNAME'], 'SNUMBER': c['SNUMBER'], 'ORG_ID': c['CHILDORG']}
        for c in find(store['children'], CHILDORG=p.get('orgid', ''))]}


def query_parents_ptitle(store, p):
    return {'returnCode': '000', 'queryParentsPtitle': store['parentTitles']}


def register_chat_account(user_id, password):
    """A new user's chat-server account, made with prosody's own tool as stubs/start.sh makes the seed users'."""
    done = subprocess.run(['prosodyctl', '--config', os.path.join(HERE, 'prosody.cfg.lua'), 'register', user_id, IM,
                           password], cwd=RUN, capture_output=True, text=True)
    if done.returncode:
        log('prosodyctl register %s failed: %s' % (user_id, (done.stdout + done.stderr).strip()))


def add_parent(store, child, phone, pname, ptitle, tenant):
    """Links the account of that number (made if new) to the child; False when it is linked already."""
    if not first(store['users'], OPERATOR_ID=phone):
        store['users'].append({'OPERATOR_ID': phone, 'PASSWORD': '123456', 'NAME': pname, 'TYPE': '1012',
                               'TENANT_ID': tenant, 'MOBILE': phone, 'IMEI': '', 'ISAD': '0', 'ISAPP': '1',
                               'NO_BUTTONS': '0', 'NO_QUNLIAO': '0', 'NO_PARENTS': '0'})
        register_chat_account(phone, '123456')
    if find(child['PARENTS'], OPERATOR_ID=phone):
        return False
    child['PARENTS'].append({'OPERATOR_ID': phone, 'PTITLE': ptitle})
    return True


def insert_student_info(store, p):
    """A teacher adds a child (number id_num) to class_id, with one parent."""
    if org(store, p.get('class_id', '')).get('ORGTYPE') != '1012' or first(store['children'], SNUMBER=p.get('id_num', '')):
        return {'returnCode': '001', 'msg': '班级无效或学号已存在'}
    child = {'CUID': 'stu' + p['id_num'], 'SNAME': p.get('sname', ''), 'SNUMBER': p['id_num'],
             'SEX': '女' if p.get('sex') == '1' else '男', 'BIRTHDAY': '', 'CHILDORG': p['class_id'], 'PARENTS': []}
    add_parent(store, child, p.get('phone', ''), p.get('panme', ''), p.get('ptitle', ''), p.get('tenant_id', ''))
    store['children'].append(child)
    return {'returnCode': '000', 'insertStudentInfo': [{'COLNUM': '1'}]}


def delete_student(store, p):
    """For tests only (no app code calls it): takes the child with that snumber out again."""
    store['children'] = [c for c in store['children'] if c['SNUMBER'] != p.get('snumber')]
    return {'returnCode': '000'}


def select_student(store, p):
    c = first(store['children'], CUID=p.get('student_cuid', ''))
    if not c:
        return {'returnCode': '001', 'selectStudent': []}
    row = {k: c.get(k, '') for k in PROFILE_FIELDS}
    row.update(SEX='1' if c.get('SEX') == '男' else '2', BIRTHDAY=c.get('BIRTHDAY', ''))
    return {'returnCode': '000', 'selectStudent': [row]}


def update_student(store, p):
    c = first(store['children'], SNUMBER=p.get('snumber', ''))
    if not c:
        return {'returnCode': '000', 'updateStudent': [{'COLNUM': '0'}]}
    c.update({k: p.get(k.lower(), '') for k in PROFILE_FIELDS})
    c.update(SEX='男' if p.get('sex') == '1' else '女', BIRTHDAY=p.get('birthday', ''))
    return {'returnCode': '000', 'updateStudent': [{'COLNUM': '1'}]}


def select_student_card(store, p):
    """The cards bound to a child (stuId = its CUID) or a teacher (stuId = the account)."""
    return {'returnCode': '000', 'selectStudentCard': [{'CARD_ID': c['CARD_ID']} for c in find(
        store['cards'], STU_ID=p.get('student_cuid', ''), TENANT_ID=p.get('tenant_id', ''))]}


def bind_card(store, p):
    if not p.get('cardId') or find(store['cards'], CARD_ID=p['cardId'], TENANT_ID=p.get('tenantId', '')):
        return {'returnCode': '001', 'msg': '该卡已被绑定', 'bindCard': [{'COLNUM': '0'}]}
    store['cards'].append({'CARD_ID': p['cardId'], 'TENANT_ID': p.get('tenantId', ''), 'STU_ID': p.get('stuId', ''),
                           'SNUMBER': p.get('snumber', ''), 'NAME': p.get('name', ''), 'CLASS_ID': p.get('classId', ''),
                           'CLASS_NAME': p.get('className', ''), 'FLAG': p.get('flag', '0')})
    return {'returnCode': '000', 'bindCard': [{'COLNUM': '1'}]}


def del_bind_card(store, p):
    before = len(store['cards'])
    store['cards'] = [c for c in store['cards'] if (c['CARD_ID'], c['TENANT_ID']) != (p.get('cardId'), p.get('tenantId'))]
    return {'returnCode': '000', 'delBindCard': [{'COLNUM': str(before - len(store['cards']))}]}


def select_parents(store, p):
    """The child's family; NAME is the relation (爸爸, 妈妈...), PNAME the member's name."""
    c = first(store['children'], CUID=p.get('student_cuid', '')) or {'PARENTS': []}
    titles = {t['AUTOID']: t['CODENAME'] for t in store['parentTitles']}
    return {'returnCode': '000', 'selectParents': [
        {'NAME': titles.get(x['PTITLE'], ''), 'USERNAME': x['OPERATOR_ID'], 'PTITLE': x['PTITLE'],
         'PNAME': (first(store['users'], OPERATOR_ID=x['OPERATOR_ID']) or {}).get('NAME', '')} for x in c['PARENTS']]}


def insert_parents(store, p):
    """AddFamilyNumberAtivity: a member (username = mobile number) joins the child's family."""
    c = first(store['children'], CUID=p.get('student_cuid', ''))
    if not c or not add_parent(store, c, p.get('username', ''), p.get('pname', ''), p.get('ptitle', ''),
                               p.get('tenant_id', '')):
        return {'returnCode': '001', 'msg': '该成员已在家庭中', 'insertParents': [{'COLNUM': '0'}]}
    return {'returnCode': '000', 'insertParents': [{'COLNUM': '1'}]}


def delete_parents(store, p):
    """A member leaves every family and the account goes (its org, role and chat account with it)."""
    user = p.get('username', '')
    n = str(len(find(store['users'], OPERATOR_ID=user)))
    for c in store['children']:
        c['PARENTS'] = [x for x in c['PARENTS'] if x['OPERATOR_ID'] != user]
    store['users'] = [u for u in store['users'] if u['OPERATOR_ID'] != user]
    return {'returnCode': '000', 'deleteOrg': [{'COLNUM': n}], 'deleteRole': [{'COLNUM': n}],
            'deleteParents': [{'COLNUM': n}], 'deleteOfuser': [{'COLNUM': n}]}


HANDLERS.update({
    ('txyTeacherInfo', 'selectStuByTeaOrgService'): select_stu_by_tea_org,
    ('Umicms', 'queryParentsPtitleService'): query_parents_ptitle,
    ('txyStudentInfo', 'insertStudentInfoService'): insert_student_info,
    ('StandIn', 'deleteStudentService'): delete_student,
    ('txyUserinfo', 'selectStudentService'): select_student,
    ('txyUserinfo', 'updateStudentService'): update_student,
    ('txyUserinfo', 'selectStudentCardService'): select_student_card,
    ('txyStudentInfo', 'bindCardService'): bind_card,
    ('txyStudentInfo', 'delBindCardService'): del_bind_card,
    ('txyUserinfo', 'selectParentsService'): select_parents,
    ('txyUserinfo', 'insertParentsService'): insert_parents,
    ('txyUserinfo', 'deleteParentsService'): delete_parents,
})


# ---------- the class circle (txyTeacherInfo growing services): seed tables growing (posts, to ORG_IDS),
# growPics (their pictures and .mp4 videos, TABLE_ID = the post), growPraises / growComments (likes and
# comments, GROWING_LOGS_CUID = the post; a comment's PARENT_CUID is the comment it answers). New posts
# come by upload (FileUtils.growUpload). Honors (荣誉榜, table honors): a child's stars of a day with
# the teacher's remark (DES1). ----------

GROW_FILE_FIELDS = ('TABLE_ID', 'FILE_NAME', 'FILE_PATH', 'FILE_SIZE', 'ID', 'RECODE_ID', 'STATUS', 'UPLOADTIME',
                    'DES1', 'DES2', 'DES3', 'DES4')
GROW_REVIEW_FIELDS = ('CUID', 'GROWING_LOGS_CUID', 'CREATE_USER_ID', 'CREATE_TIME', 'PARENT_CUID', 'REVIEW_DETAIL',
                      'REVIEW_FLAG', 'DES1', 'DES2')


def user_name(store, user_id):
    return (first(store['users'], OPERATOR_ID=user_id) or {}).get('NAME', '')


def review_rows(store, table, posts):
    return [dict({k: r.get(k, '') for k in GROW_REVIEW_FIELDS}, CREATE_USER_NAME=user_name(store, r['CREATE_USER_ID']))
            for r in store[table] if r['GROWING_LOGS_CUID'] in posts]


def select_growing(store, p):
    """The posts to any of the classes in orgid, newest first, one page, with their files, likes and comments."""
    orgs = set(p.get('orgid', '').split(','))
    page = limit_page(sorted([g for g in store['growing'] if orgs & set(g['ORG_IDS'])],
                             key=lambda g: g['CREATE_TIME'], reverse=True), p.get('limitStr', ''))
    ids = [g['CUID'] for g in page]
    files = [{k: f.get(k, '') for k in GROW_FILE_FIELDS} for f in store['growPics'] if f['TABLE_ID'] in ids]
    return {'returnCode': '000',
            'selectGrowing': [dict({k: g.get(k, '') for k in ('CUID', 'CONTENT', 'CREATE_USER', 'CREATE_TIME',
                                                               'DES1', 'DES2', 'DES3', 'DES4', 'DES5', 'DES6')},
                                   CREATE_USER_NAME=user_name(store, g['CREATE_USER'])) for g in page],
            'selectPic': [f for f in files if not f['FILE_NAME'].endswith('.mp4')],
            'selectVideo': [f for f in files if f['FILE_NAME'].endswith('.mp4')],
            'selectPraise': review_rows(store, 'growPraises', ids),
            'selectComment': review_rows(store, 'growComments', ids)}


def add_review(table, key, **extra):
    """A like or comment (cuid made by the app) on post growid by createuser; COLNUM 1 when added.
    A comment's ';' comes as '@#@#@', as in deployArticle's content."""
    def handler(store, p):
        if not first(store['growing'], CUID=p.get('growid', '')) or first(store[table], CUID=p.get('cuid', '')):
            return {'returnCode': '000', key: [{'COLNUM': '0'}]}
        parent = first(store['growComments'], CUID=p.get('parentid', '')) or {}
        store[table].append(dict({k: p.get(v, '').replace('@#@#@', ';') for k, v in extra.items()}, CUID=p['cuid'], GROWING_LOGS_CUID=p['growid'],
                                 CREATE_USER_ID=p.get('createuser', ''), CREATE_TIME=now(),
                                 DES1=user_name(store, parent.get('CREATE_USER_ID', '')), DES2='1'))
        return {'returnCode': '000', key: [{'COLNUM': '1'}]}
    return handler


def delete_rows(table, key):
    def handler(store, p):
        before = len(store[table])
        store[table] = [r for r in store[table] if r['CUID'] != p.get('cuid')]
        return {'returnCode': '000', key: [{'COLNUM': str(before - len(store[table]))}]}
    return handler


def delete_grow_log(store, p):
    """A post with its files, likes and comments."""
    post = first(store['growing'], CUID=p.get('cuid', ''))
    if not post:
        return {'returnCode': '000', 'deleteGrowLog': [{'COLNUM': '0'}]}
    store['growing'].remove(post)
    for table, key in (('growPics', 'TABLE_ID'), ('growPraises', 'GROWING_LOGS_CUID'), ('growComments', 'GROWING_LOGS_CUID')):
        store[table] = [r for r in store[table] if r[key] != post['CUID']]
    return {'returnCode': '000', 'deleteGrowLog': [{'COLNUM': '1'}]}


def create_grow(store, record):
    """FileUtils.growUpload: a post of create_user to orgIds, its pictures the uploaded files."""
    f = record['fields']
    store['growing'].append({'CUID': f.get('cuid', ''), 'CONTENT': f.get('content', ''), 'CREATE_USER': f.get('create_user', ''),
                             'CREATE_TIME': now(), 'TENANT_ID': f.get('tenant_id', ''),
                             'ORG_IDS': [o for o in f.get('orgIds', '').split(',') if o]})
    for i, x in enumerate(record['files']):
        store['growPics'].append({'TABLE_ID': f.get('cuid', ''), 'FILE_NAME': x['filename'], 'FILE_PATH': x['url'].lstrip('/'),
                                  'FILE_SIZE': str(x['size']), 'ID': '%s_%d' % (f.get('cuid', ''), i), 'UPLOADTIME': now()})
    return 'success'


def select_honor(store, p):
    """The children of orgid (and the classes below it), with their stars of currentDay ('' when none yet)."""
    classes = {o['ORG_ID'] for o in subtree(store, p.get('orgid', ''))}
    rows = []
    for c in store['children']:
        if c['CHILDORG'] in classes:
            h = first(store['honors'], SNUMBER=c['SNUMBER'], CURRENT_DAY=p.get('currentDay', '')) or {}
            rows.append({'CUID': c['CUID'], 'SNAME': c['SNAME'], 'SNUMBER': c['SNUMBER'], 'ORG_ID': c['CHILDORG'],
                         'JL_LEVEL': h.get('JL_LEVEL', ''), 'CURRENT_DAY': p.get('currentDay', '')})
    return {'returnCode': '000', 'selectHonor': rows}


def add_honor(store, p):
    """Stars (jllevel) and a remark for the children ofusernames on currentday; COLNUM = how many could
    not be rated (unknown, or rated that day already), so "0" when all were."""
    failed = 0
    for s in p.get('ofusernames', '').split(','):
        if not first(store['children'], SNUMBER=s) or first(store['honors'], SNUMBER=s, CURRENT_DAY=p.get('currentday', '')):
            failed += 1
            continue
        store['honors'].append({'SNUMBER': s, 'ORG_ID': p.get('calssid', ''), 'CURRENT_DAY': p.get('currentday', ''),
                                'JL_LEVEL': p.get('jllevel', ''), 'DES1': p.get('remarks', ''),
                                'CREATE_USER': p.get('createuser', ''), 'TENANT_ID': p.get('tenantid', '')})
    return {'returnCode': '000', 'addHonor': [{'COLNUM': str(failed)}]}


def clear_honor(store, p):
    """For tests only (no app code calls it): takes back the stars given on currentDay in orgid's classes."""
    kids = {c['SNUMBER'] for c in select_honor(store, p)['selectHonor']}
    store['honors'] = [h for h in store['honors'] if not (h['SNUMBER'] in kids and h['CURRENT_DAY'] == p.get('currentDay'))]
    return {'returnCode': '000'}


HANDLERS.update({
    ('txyTeacherInfo', 'selectGrowingService'): select_growing,
    ('txyTeacherInfo', 'insertPraiseService'): add_review('growPraises', 'insertPraise'),
    ('txyTeacherInfo', 'deletePraiseService'): delete_rows('growPraises', 'deletePraise'),
    ('txyTeacherInfo', 'insertCommentService'): add_review('growComments', 'insertComment',
                                                           REVIEW_DETAIL='detail', PARENT_CUID='parentid'),
    ('txyTeacherInfo', 'deleteCommentService'): delete_rows('growComments', 'deleteComment'),
    ('txyTeacherInfo', 'deleteGrowLogService'): delete_grow_log,
    ('txyTeacherInfo', 'selectHonorService'): select_honor,
    ('txyTeacherInfo', 'addHonorService'): add_honor,
    ('StandIn', 'clearHonorService'): clear_honor,
})
UPLOAD_HANDLERS['/txy/GrowUploadServlet'] = create_grow


# ---------- the start (issue 12): parenting reads (Umicms, seed table yuerinfo: MIN_AGE <= age < MAX_AGE),
# the daily sign-in (points, once a day), SMS codes and password reset, to-do count, test-only switches ----------

SIGN_CREDIT = 5
YUERINFO_FIELDS = ('CUID', 'TITLE', 'IMG_SRC', 'TITLECOLOR', 'AUTHOR', 'CREATE_TIME', 'ISCOMMENT', 'CLICKNUM',
                   'DES1', 'COMMENTNUM', 'CONTENT')


def yuerinfo_rows(rows):
    return [{k: r.get(k, '') for k in YUERINFO_FIELDS} for r in rows]


def list_yuer_info(store, p):
    """The reads for the child's age (all without one), newest first, one page."""
    age = p.get('age', '').strip()
    rows = [r for r in store['yuerinfo'] if not age.isdigit() or int(r['MIN_AGE']) <= int(age) < int(r['MAX_AGE'])]
    rows = sorted(rows, key=lambda r: r['CREATE_TIME'], reverse=True)
    return {'returnCode': '000', 'listYuerInfo': yuerinfo_rows(limit_page(rows, p.get('limitStr', '')))}


def yuer_info_content(store, p):
    """Opening a read or a school article (ArticleAdapter opens both here) counts one reading."""
    rows = find(store['yuerinfo'], CUID=p.get('cuid', '')) or find(store['articles'], CUID=p.get('cuid', ''))
    for r in rows:
        r['CLICKNUM'] = str(int(r['CLICKNUM']) + 1)
    return {'returnCode': '000', 'listYuerInfoContent': yuerinfo_rows(rows)}


def sign(store, p):
    """The daily sign-in: SIGN_CREDIT points, once a day."""
    w, today = wallet(store, p.get('username', '')), time.strftime('%Y-%m-%d')
    if not w or w.get('SIGN_DATE') == today:
        return {'returnCode': '000', 'sign': [{'COLNUM': '0'}], 'getCredit': [{'CREDIT': '0'}]}
    w['SIGN_DATE'], w['CREDIT'] = today, str(int(w['CREDIT']) + SIGN_CREDIT)
    store['creditLogs'].append({'USERNAME': w['USERNAME'], 'TYPE': '1', 'CREDIT': str(SIGN_CREDIT),
                                'DESCRIPTION': '签到积分', 'CREATE_TIME': now()})
    return {'returnCode': '000', 'sign': [{'COLNUM': '1'}], 'getCredit': [{'CREDIT': str(SIGN_CREDIT)}]}


def get_vcode(store, p):
    """The SMS code for a user's number: sent, and (as the real service does) answered."""
    user = first(store['users'], OPERATOR_ID=p.get('operatorId', ''))
    if not user:
        return {'returnCode': '001', 'getVcode': []}
    code = '%06d' % (int(time.time() * 1000) % 1000000)
    store.setdefault('vcodes', {})[user['OPERATOR_ID']] = code
    return {'returnCode': '000', 'getVcode': [{'VCODE': code}]}


def update_password(store, p):
    """A new password after the SMS code: for the backend and the chat server's account file."""
    user = first(store['users'], OPERATOR_ID=p.get('operatorId', ''))
    if not user or not p.get('password') or store.get('vcodes', {}).get(user['OPERATOR_ID']) != p.get('vcode'):
        return {'returnCode': '001', 'updatePassword': [{'COLNUM': '0'}]}
    user['PASSWORD'] = p['password']
    account = os.path.join(RUN, 'prosody', IM.replace('.', '%2e'), 'accounts', user['OPERATOR_ID'] + '.dat')
    if os.path.isfile(account):
        with open(account, 'w') as f:
            f.write('return {\n\t["password"] = "%s";\n};\n' % p['password'].replace('\\', '\\\\').replace('"', '\\"'))
    return {'returnCode': '000', 'updatePassword': [{'COLNUM': '1'}]}


def select_to_do_number(store, p):
    return {'returnCode': '000', 'selectToDoNumber': [{'TODONUMBER': str(len(find(store['todos'], OPERATOR_ID=p.get('operatorId', ''))))}]}


def set_version(store, p):
    """For tests only: the version row answered to the device with this imei."""
    store['version'] = [v for v in store['version'] if v.get('IMEI', '') != p['imei']] + [
        {k: p.get(k, '') for k in ('VERSION_ID', 'FILE_PATH', 'REMARK', 'ADIMG', 'ADURL')} | {'IMEI': p['imei']}]
    return {'returnCode': '000'}


def set_user_imei(store, p):
    """For tests only: the phone a user's account is bound to (the device lock)."""
    user = first(store['users'], OPERATOR_ID=p.get('username', ''))
    if user:
        user['IMEI'] = p.get('imei', '')
    return {'returnCode': '000' if user else '001'}


def set_sign(store, p):
    """For tests only: the day a user last signed in ('' = never)."""
    w = wallet(store, p.get('username', ''))
    if w:
        w['SIGN_DATE'] = p.get('date', '')
    return {'returnCode': '000' if w else '001'}


HANDLERS.update({
    ('Umicms', 'listYuerInfoService'): list_yuer_info,
    ('Umicms', 'listYuerInfoContentService'): yuer_info_content,
    ('TxyCommon', 'signService'): sign,
    ('TxyCommon', 'getVcodeService'): get_vcode,
    ('TxyCommon', 'updatePasswordService'): update_password,
    ('TxyMywork', 'selectToDoNumberService'): select_to_do_number,
    ('StandIn', 'setVersionService'): set_version,
    ('StandIn', 'setUserImeiService'): set_user_imei,
    ('StandIn', 'setSignService'): set_sign,
})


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
        if ctype.lower().startswith('application/x-www-form-urlencoded'):
            return self.form_call(body)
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

    def form_call(self, body):
        fn = FORM_HANDLERS.get(self.path.split('?')[0])
        params = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode('utf-8')).items()}
        with self.lock:
            result = fn(self.store, params) if fn else {'code': '404', 'msg': 'no such call'}
        log('FORM %s %r -> %s' % (self.path, params, result.get('code')))
        self.reply(200, json.dumps(result, ensure_ascii=False), 'application/json; charset=utf-8')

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
    save_rooms(Handler.store)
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
