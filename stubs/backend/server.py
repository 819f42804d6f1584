#!/usr/bin/env python3
"""Stand-in for the app's REST back end (JSON over HTTPS POST) behind every host name the app uses.
Usage: python3 server.py DIR [PORT] -- DIR holds cert.pem and key.pem made by prepare.sh; port 443 by default.

All data lives in memory, loaded from seed.json at start and on POST /__stub/reset. Routing is by
URL path only, case-insensitive. Paging: StartPosition is the 0-based first index (inclusive) and
Endposition the index after the last one (exclusive), so pages of 20 are 0-20, 20-40, ...
/__stub/state also lists under "requests" every app request ({path, body}) since the last reset.
/__stub/set also takes "nullLists" (paths whose lists answer as null) and "delay" (seconds before each answer).
"""
import datetime
import hashlib
import json
import os
import re
import secrets
import ssl
import struct
import sys
import threading
import time
import zlib
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
IMG = "https://shop.example/images/%s.png"
LOCK = threading.Lock()
S = {}
GLOBAL_KEYS = ("outdated", "enableGPSAccess")


def reset():
    with open(SEED, encoding="utf-8") as f:
        seed = json.load(f)
    S.clear()
    S.update(seed)
    S.update(devices={}, tokens={}, payments=[], customerPayments=[], flags={}, control={}, requests=[])


# ---------------------------------------------------------------- helpers

def text(v):
    return "" if v is None else str(v).strip()


def has(term, *values):
    """True when term is empty or a case-insensitive substring of one of the values."""
    t = text(term).lower()
    return not t or any(t in text(v).lower() for v in values)


def same(want, value):
    """True when want is empty (no filter) or equals value, ignoring case."""
    return not text(want) or text(want).lower() == text(value).lower()


def num(v, default):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default


def money(v):
    try:
        return str(Decimal(text(v) or "0").quantize(Decimal("0.01")))
    except InvalidOperation:
        return "0.00"


def page(q, items):
    start = max(num(q.get("StartPosition"), 0), 0)
    end = max(num(q.get("Endposition"), start + 20), start)
    return {"success": True, "oList": items[start:end], "count": len(items)}


def ok(**kw):
    return dict(success=True, **kw)


def fail(msg):
    return {"success": False, "msg": msg}


def user(uid):
    return next((u for u in S["users"] if u["Id"] == text(uid)), None)


def stockist(sid):
    return next((s for s in S["stockists"] if s["stockistId"] == text(sid)), None)


def order(no):
    return next((o for o in S["orders"] if o["orderNo"] == text(no)), None)


def flag(uid, key, default):
    """A per-user control value, else a global one, else default."""
    f = S["flags"].get(text(uid), {})
    return f[key] if key in f else S["control"].get(key, default)


def name_of(uid):
    u = user(uid)
    return u["name"] if u else ""


# ---------------------------------------------------------------- records

def order_rec(o):
    s = stockist(o.get("stockistId")) or {}
    lines = o.get("lines", [])
    amount = sum(Decimal(money(l.get("amount"))) for l in lines) if lines else o.get("amount", "0")
    remark = text(o.get("remarks")) or any(text(l.get("cusRemarks")) or text(l.get("stockistRemarks")) for l in lines)
    return {"orderNo": o["orderNo"], "orderType": o.get("orderType", ""), "orderDate": o.get("orderDate", ""),
            "orderTime": o.get("orderTime", ""), "status": o.get("status", ""), "amount": money(amount),
            "retailername": name_of(o.get("retailerId")), "retailerId": text(o.get("retailerId")),
            "stockistName": s.get("stockistName", ""), "stockistId": text(o.get("stockistId")),
            "salesmanId": text(o.get("salesmanId")), "invoice_flag": o.get("invoice_flag", "0"),
            "path": o.get("path", ""), "IsRemark": 1 if remark else 0, "remarks": o.get("remarks", ""),
            "payterms": o.get("payterms", ""), "deliverytype": o.get("deliverytype", "")}


def line_rec(l):
    """A stored order line from a line the app sent (its "remarks" is the customer's remark)."""
    return {"prodId": text(l.get("prodId")), "prodName": text(l.get("prodName")), "company": text(l.get("company")),
            "qty": text(l.get("qty")), "ptr": text(l.get("ptr")), "mrp": text(l.get("mrp")),
            "expiry": text(l.get("expiry")), "offers": text(l.get("offers")), "amount": money(l.get("amount")),
            "cusRemarks": text(l.get("remarks", l.get("cusRemarks"))), "stockistRemarks": ""}


def cust_rec(c):
    retailer, customer = user(c["retailerId"]) or {}, user(c["customerId"]) or {}
    rec = {k: c.get(k, "") for k in ("id", "retailerId", "customerId", "orderNo", "orderType", "orderDate",
                                      "orderTime", "status", "remarks", "fileextension", "totalAmount", "gpayId",
                                      "paymentStatus", "disclaimer", "retailerRemarks")}
    rec.update(retailername=retailer.get("name", ""), retailerMobile=retailer.get("mobile", ""),
               customerName=customer.get("name", ""), mobile=customer.get("mobile", ""), imgPath=IMG % c["image"])
    return rec


def stockist_full(s):
    keys = ("stockistName", "saddress", "saddress1", "saddress2", "owner", "ownerAddress", "ownerAddress1",
            "ownerAddress2", "ownerContact", "owneremail", "disclaimerText")
    rec = {k: s.get(k, "") for k in keys}
    rec.update(getstockistId=s["stockistId"], stockistId=s["stockistId"])
    return rec


def stockist_short(s):
    return {"stockistId": s["stockistId"], "stockistName": s["stockistName"],
            "stockistLocation": "%s, %s" % (s["stockistLocation"], s["district"]), "image": IMG % s["image"]}


def product_rec(p):
    return {k: p[k] for k in ("prodId", "prodName", "company", "ptr", "mrp", "expiry", "qoh", "offers", "stockistId")}


def products(sid, term=""):
    return [product_rec(p) for p in S["products"] if p["stockistId"] == text(sid) and has(term, p["prodName"])]


def retailers():
    return [u for u in S["users"] if u["userType"] == "Retailer"]


def sorted_orders(pred):
    return [order_rec(o) for o in sorted((o for o in S["orders"] if not o.get("pending") and pred(o)),
                                         key=lambda o: int(o["orderNo"]), reverse=True)]


def sorted_cust_orders(pred):
    return [cust_rec(c) for c in sorted((c for c in S["customerOrders"] if pred(c)),
                                        key=lambda c: int(c["orderNo"]), reverse=True)]


# ---------------------------------------------------------------- session and admin

def login(q):
    name, pw = text(q.get("UserName")), text(q.get("Password"))
    u = next((u for u in S["users"] if u["userName"] == name and u["password"] == pw), None)
    if not u:
        return fail("Invalid user name or password")
    token = secrets.token_hex(16)
    S["tokens"][token] = u["Id"]
    r = ok(msg="Login successful", Id=u["Id"], userName=u["userName"], userType=u["userType"],
           userLocation=u.get("userLocation", ""), token=token)
    if u.get("stockistId"):
        r["stockistId"] = u["stockistId"]
    return r


def device_delete(q):
    devices = S["devices"].get(text(q.get("userId")), [])
    if text(q.get("deviceId")) in devices:
        devices.remove(text(q.get("deviceId")))
    return ok(msg="Device removed")


def device_insert(q):
    devices = S["devices"].setdefault(text(q.get("userId")), [])
    old, new = text(q.get("oldDeviceId")), text(q.get("deviceId"))
    if old in devices:
        devices.remove(old)
    if new and new not in devices:
        devices.append(new)
    return ok(msg="Device registered")


def is_active(q):
    u = user(q.get("userId"))
    return {"success": bool(u) and bool(flag(u["Id"], "active", True))}


def login_message(q):
    m = dict(S["loginMessage"])
    if S["control"].get("outdated"):
        m["isShowUpdate"] = 1
    return ok(oList=[m], enableGPSAccess=bool(S["control"].get("enableGPSAccess", S["enableGPSAccess"])))


def offers(q):
    return ok(oList=[{"images": IMG % o["images"], "stockistName": o["stockistName"], "description": o["description"],
                      "shotDesc": o["shotDesc"]} for o in S["offers"]],
              oListBanner=[{"images": IMG % b["images"], "searchKey": b["searchKey"]} for b in S["banners"]])


def notes_for(uid):
    u = user(uid)
    return [n for n in S["notifications"] if u and n["userType"] == u["userType"]]


def is_plus(q):
    uid = text(q.get("userId"))
    plus = bool(flag(uid, "isPlus", False))
    return ok(isPlus=plus, isSearchEnabled=bool(flag(uid, "isSearchEnabled", False)),
              isBellNotification=bool(flag(uid, "isBellNotification", bool(notes_for(uid)))),
              subscriptionDays=flag(uid, "subscriptionDays", "30 Days" if plus else "0 Days"))


def save_payment(q):
    rec = {k: text(q.get(k)) for k in ("userId", "userType", "planName", "amount", "transactionId", "merchantOrderId")}
    S["payments"].append(dict(rec, time=now_stamp()))
    return ok(msg="Payment details saved")


def notifications(q):
    return ok(oList=[{"shotDesc": n["shotDesc"], "description": n["description"], "imgPath": IMG % n["imgPath"]}
                     for n in notes_for(q.get("userId"))])


def contact(q):
    return ok(oList=[{"header": S["contactNumber"]}])


def payment_plans(q):
    stamp = int(time.time() * 1000)
    return ok(oList=[dict(p, merchantOrderId="MFM%d%d" % (stamp, i + 1)) for i, p in enumerate(S["paymentPlans"])])


def non_plus_image(q):
    slug = re.sub(r"[^a-z0-9]+", "-", text(q.get("imageType")).lower()).strip("-") or "plus"
    return ok(imgPath=IMG % ("nonplus-" + slug))


def now_stamp():
    return datetime.datetime.now().strftime("%d/%m/%Y %I:%M %p")


# ---------------------------------------------------------------- orders

def save_order_sub(q):
    lines = q.get("OModel") or []
    if not isinstance(lines, list) or not all(isinstance(l, dict) for l in lines):
        return fail("OModel must be a list of lines")
    no = text(q.get("orderNo"))
    if no in ("", "0"):
        no = str(max([int(o["orderNo"]) for o in S["orders"]] + [5000]) + 1)
        o = {"orderNo": no, "pending": True, "lines": [], "batches": []}
        S["orders"].append(o)
    else:
        o = order(no)
        if not o:
            return fail("Order %s not found" % no)
    batch = [line_rec(l) for l in lines]
    o.setdefault("batches", []).append(batch)
    o["lines"].extend(batch)
    return ok(oList=[{"orderNo": no}])


def save_order_main(q):
    o = order(q.get("orderNo"))
    if not o:
        return fail("Order %s not found" % text(q.get("orderNo")))
    now = datetime.datetime.now()
    o.update(pending=False, stockistId=text(q.get("stockistId")), retailerId=text(q.get("retailerId")),
             orderType=text(q.get("status")) or "DIR", salesmanId=text(q.get("salesmanId")) or "0",
             tempRetailer=text(q.get("tempRetailer")), payterms=text(q.get("payterms")),
             deliverytype=text(q.get("deliverytype")), remarks=text(q.get("remarks")), status="Sent",
             orderDate=now.strftime("%d/%m/%Y"), orderTime=now.strftime("%I:%M %p"), invoice_flag="0", path="")
    return ok(msg="Order placed", orderNo=o["orderNo"])


def salesman_orders(q):
    return page(q, sorted_orders(lambda o: o.get("salesmanId") == text(q.get("salesmanId"))))


def retailer_orders(q):
    return page(q, sorted_orders(lambda o: o.get("retailerId") == text(q.get("retailerId"))))


def order_details(q):
    o = order(q.get("orderNo"))
    if not o or o.get("pending"):
        return fail("Order not found")
    keys = ("prodId", "prodName", "company", "qty", "amount", "ptr", "mrp", "expiry", "offers", "cusRemarks",
            "stockistRemarks")
    return ok(oList=[{k: l.get(k, "") for k in keys} for l in o["lines"]], OMain=order_rec(o))


def customer_orders_ret(q):
    return page(q, sorted_cust_orders(lambda c: c["retailerId"] == text(q.get("retailerId"))))


def customer_orders_cust(q):
    return page(q, sorted_cust_orders(lambda c: c["customerId"] == text(q.get("customerId"))))


def customer_order_details(q):
    uid, no = text(q.get("userId")), text(q.get("orderNo"))
    c = next((c for c in S["customerOrders"] if c["orderNo"] == no and uid in (c["retailerId"], c["customerId"])), None)
    if not c:
        return ok(oList=[], imgPath="")
    rec = cust_rec(c)
    return ok(oList=[rec], imgPath=rec["imgPath"])


def update_payment_status(q):
    cid, no = text(q.get("customerId")), text(q.get("orderNo"))
    c = next((c for c in S["customerOrders"] if c["orderNo"] == no and c["customerId"] == cid), None)
    if not c:
        return fail("Order not found")
    c["paymentStatus"] = "success"
    S["customerPayments"].append({"customerId": cid, "userType": text(q.get("userType")), "orderNo": no,
                                  "transactionId": text(q.get("transactionId")), "time": now_stamp()})
    return ok(msg="Payment updated successfully")


# ---------------------------------------------------------------- stockists, products, retailers, places

def approved_stockists(q):
    rid = text(q.get("retailerId"))
    return ok(oList=[stockist_full(s) for s in S["stockists"] if rid in s["approvedFor"]])


def stockists_by_term(q):
    return ok(oList=[stockist_full(s) for s in S["stockists"] if has(q.get("term"), s["stockistName"])])


def stockists_by_term_dist(q):
    return page(q, [stockist_short(s) for s in S["stockists"]
                    if has(q.get("term"), s["stockistName"]) and same(q.get("district"), s["district"])])


def stockist_products(q):
    return ok(oList=products(q.get("stockistId"), q.get("term")))


def salesman_products(q):
    u = user(q.get("salesmanId"))
    if not u or not u.get("stockistId"):
        return fail("Salesman not found")
    return ok(oList=products(u["stockistId"], q.get("term")))


def all_products(q):
    return ok(oList=products(q.get("stockistId")))


def salesman_retailers(q, term=""):
    sm = user(q.get("salesmanId"))
    if not sm or sm["userType"] != "Salesman":
        return fail("Salesman not found")
    return ok(oList=[{"id": u["Id"], "retailername": u["name"], "retailerloc": "%s, %s" % (u["exactLocation"], u["district"]),
                      "mobile": u["mobile"]} for u in retailers() if u["Id"] in sm["retailerIds"] and has(term, u["name"])])


def retailer_search(q):
    return salesman_retailers(q, q.get("term"))


def cities(q):
    return ok(oList=[dict(l) for l in S["locations"] if has(q.get("term"), l["exactLocation"], l["district"])])


def pharmacies(q):
    return ok(oList=[{"stockistId": u["Id"], "stockistName": u["name"],
                      "stockistLocation": "%s, %s" % (u["exactLocation"], u["district"]), "image": IMG % u["image"]}
                     for u in retailers() if same(q.get("exactLocation"), u["exactLocation"])
                     and same(q.get("district"), u["district"]) and same(q.get("retailerId"), u["Id"])])


# ---------------------------------------------------------------- profile

PROFILE_KEYS = ("name", "mobile", "email", "address")


def profile(q):
    u = user(q.get("userId"))
    if not u:
        return fail("User not found")
    rec = {k: u.get(k, "") for k in PROFILE_KEYS}
    rec.update(id=u["Id"], userName=u["userName"], userType=u["userType"], userLocation=u.get("userLocation", ""))
    return ok(oList=[rec])


def profile_update(q):
    u = user(q.get("userId"))
    if not u:
        return fail("User not found")
    u.update({k: text(q[k]) for k in PROFILE_KEYS if k in q})
    return ok(msg="Profile updated")


# ---------------------------------------------------------------- test control

def stub_reset(q):
    reset()
    return ok()


def stub_set(q):
    q = dict(q)
    uid = text(q.pop("userId", ""))
    for k in GLOBAL_KEYS:
        if k in q:
            S["control"][k] = q.pop(k)
    (S["flags"].setdefault(uid, {}) if uid else S["control"]).update(q)
    return ok()


def stub_state(q):
    return S


ROUTES = {k.lower(): v for k, v in {
    "/Login/UserLoginCheck": login,
    "/AdminHome/CustomerDeviceDelete": device_delete,
    "/AdminHome/CustomerDeviceInsert": device_insert,
    "/RetailerHome/SalesManIsActive": is_active,
    "/AdminHome/GetLoginMessage": login_message,
    "/AdminHome/GetOfferForMob": offers,
    "/AdminHome/IsPlus": is_plus,
    "/RetailerHome/GetPaymentDetails": save_payment,
    "/AdminHome/GetNotification": notifications,
    "/AdminHome/GetContact": contact,
    "/AdminHome/PayMentPage": payment_plans,
    "/AdminHome/nonPlusImages": non_plus_image,
    "/RetailerHome/SaveCustomerOrderSub": save_order_sub,
    "/RetailerHome/SaveCustomerOrderMain": save_order_main,
    "/SalesmanHome/GetSalesManOrderspaging": salesman_orders,
    "/RetailerHome/GetRetailerOrdersPaging": retailer_orders,
    "/RetailerHome/GetOrderDetails": order_details,
    "/RetailerHome/GetCustomerOrdersPaging": customer_orders_ret,
    "/RetailerHome/GetCustomerOrdersForCusPaging": customer_orders_cust,
    "/RetailerHome/GetCustomerOrderDetails": customer_order_details,
    "/Customer/UpdatePaymentStatus": update_payment_status,
    "/StockistHome/GetStockistApprovedBigfield": approved_stockists,
    "/RetailerHome/GetStockistByTerm": stockists_by_term,
    "/RetailerHome/GetStockistByTermByDist": stockists_by_term_dist,
    "/RetailerHome/MobStockistProductSearch": stockist_products,
    "/RetailerHome/GetRetailerProductSearchBySalesmanId": salesman_products,
    "/StockistHome/GetProductsById": all_products,
    "/RetailerHome/RegisteredRetailerSearch": retailer_search,
    "/RetailerHome/GetRetailerByDate": salesman_retailers,
    "/Common/getCities": cities,
    "/RetailerHome/GetRetailerByLocation": pharmacies,
    "/RetailerHome/GetRetailerGet": profile,
    "/RetailerHome/RetailerUpdate": profile_update,
    "/__stub/reset": stub_reset,
    "/__stub/set": stub_set,
    "/__stub/state": stub_state,
}.items()}


# ---------------------------------------------------------------- HTTP

def png(name, size=48):
    """A solid-colour PNG whose colour comes from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


PRIVACY = b"""<!DOCTYPE html><html><head><meta charset="utf-8"><title>Privacy Policy</title></head><body>
<h1>Privacy Policy</h1><p>Margin Free Medicines keeps your name, contact details and orders only to process
your orders with your pharmacy and stockists. We do not sell your data. Contact support to have it removed.</p>
</body></html>"""


class Handler(BaseHTTPRequestHandler):
    timeout = 60

    def setup(self):
        super().setup()
        self.request.do_handshake()

    def log_message(self, *args):
        pass

    def reply(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def route(self):
        return self.path.split("?")[0].rstrip("/").lower()

    def do_GET(self):
        p = self.route()
        if p.startswith("/images/") and p.endswith(".png") and len(p) > 12:
            self.reply(200, png(p[8:-4]), "image/png")
        elif p == "/pharmapps/privacypolicy.html":
            self.reply(200, PRIVACY, "text/html; charset=utf-8")
        elif p == "/__stub/state":
            with LOCK:
                self.reply(200, S)
        else:
            self.reply(404, fail("Not found"))

    def do_POST(self):
        size = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(size) if size > 0 else b""
        handler = ROUTES.get(self.route())
        if handler is None:
            return self.reply(404, fail("Not found"))
        try:
            q = json.loads(raw) if raw.strip() else {}
        except ValueError:
            q = None
        if not isinstance(q, dict):
            return self.reply(200, fail("Request body is not a JSON object"))
        with LOCK:
            if not self.route().startswith("/__stub/"):
                S["requests"].append({"path": self.route(), "body": q})
            try:
                result = handler(q)
                if self.route() in S["control"].get("nullLists", []):
                    # Set by a test: this path answers its lists as JSON null, as for a user with none.
                    result.update({k: None for k in ("oList", "oListBanner") if k in result})
                body = json.dumps(result).encode()
            except Exception as e:  # a bad field must not stop the server
                body = json.dumps(fail("Error: %s" % e)).encode()
            delay = 0 if self.route().startswith("/__stub/") else S["control"].get("delay", 0)
        time.sleep(delay)  # set by a test: a slow answer, so the app can be left before it comes
        self.reply(200, body)


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: server.py DIR [PORT]")
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 443
    reset()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(sys.argv[1], "cert.pem"), os.path.join(sys.argv[1], "key.pem"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    server.handle_error = lambda request, address: None
    print("stand-in listening on %d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
