#!/usr/bin/env python3
# Stand-in for the app server (REST API under /appserver/rest and the UDP trap server for AMS messages).
# Python 3 standard library only. State lives in memory, seeded from data.json at each start. The app reaches
# it through its http proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive with
# absolute URLs and are served by path. The SMS and mail a real server would send, and each AMS message
# received, are written to stdout; GET /operator/state returns what was recorded.
import argparse, copy, datetime, json, os, random, secrets, socket, string, struct, threading, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

BASE = "http://203.0.113.10:8080/appserver/"
UPDATES = ("CHANNEL_UPDATE", "MOVIE_UPDATE")
SESSION_PATHS = {"changepassword", "deviceConfig", "cmdManager", "subscriberinfo", "ltv/channellist", "ltv/epg", "ltv/reminders",
                 "ltv/catchup", "catchup/events", "catchupevents/videos", "vod/movies", "vod/likestate", "vod/favourites"}
LOCK = threading.RLock()
S = {}


def log(line):
    print(line, flush=True)


def status(code, message, **extra):
    return dict(responseStatus={"statusCode": str(code), "statusMessage": message}, **extra)


def digits(n=6):
    return "".join(random.choice(string.digits) for _ in range(n))


def send(via, to, text):
    S["messages"].append({"via": via, "to": to, "text": text})
    log(f"{via} to {to}: {text}")


def find(ident):
    ident = (ident or "").strip().lower()
    for s in S["subscribers"]:
        if ident and ident in (s["username"].lower(), s["emailId"].lower(), s["contactNo"]):
            return s


def by_code(code):
    return next((s for s in S["subscribers"] if s["subscriberCode"] == code), None)


def franchise_ok(h):
    f = S["data"]["franchise"]
    return h.get("username") == f["username"] and h.get("apikey") == f["apikey"]


def issue_otp(s):
    s["otp"] = digits()
    send("SMS", s["contactNo"], f"your OTP is {s['otp']}")
    send("Mail", s["emailId"], f"your OTP is {s['otp']}")


def activate(s):
    s.update(status="ACTIVE", otp=None, password="".join(random.choice(string.ascii_lowercase + string.digits) for _ in range(6)))
    text = f"your login details: username {s['username']} password {s['password']}"
    send("Mail", s["emailId"], text)
    send("SMS", s["contactNo"], text)


# ---- catalogue as the app reads it ----

def img(color):
    return BASE + f"images/{color}.png"


def categories(item):
    return [{"id": c, "name": S["data"]["categories"][str(c)]} for c in item["categories"]]


def profile(url):
    return [{"name": "Global", "urltype": [{"name": os.path.splitext(url)[1].lstrip(".") or "other", "value": BASE + url}]}]


def purchase(sub, item):
    need = item["package"] is not None
    today = datetime.date.today().isoformat()
    paid = any(p["packagename"] == item["package"] and p["status"] == "ACTIVE" and p["expiryDate"] >= today for p in sub["packages"])
    return {"isPurchaseRequired": need, "isPurchase": need and paid}


def channel(sub, ch):
    return {"serviceassetid": ch["serviceassetid"], "name": ch["name"], "lcn": ch["lcn"], "categoryId": categories(ch),
            "image": [{"name": "Icon", "url": img(ch["color"])}, {"name": "Poster", "url": img(ch["color"])}],
            "streamProfile": profile(ch["stream"]), "property": purchase(sub, ch)}


def movie(sub, m):
    key = str(m["id"])
    votes = [s["likes"].get(key) for s in S["subscribers"]]
    return {"id": m["id"], "name": m["name"], "categoryId": categories(m), "metaData": m["metaData"],
            "image": [{"name": n, "url": img(m["color"])} for n in ("Icon", "Poster", "Screenshot")],
            "playbackStreamProfile": profile(m["stream"]), "previewStreamProfile": profile(m["preview"]),
            "property": purchase(sub, m), "viewCount": m["views"], "likeCount": m["likes"] + votes.count("Like"),
            "dislikeCount": m["dislikes"] + votes.count("Dislike"), "likeState": sub["likes"].get(key, "New")}


def find_movie(mid):
    return next((m for m in S["movies"] if m["id"] == mid), None)


def midnight():
    return int(datetime.datetime.combine(datetime.date.today(), datetime.time()).timestamp())


def programmes(index, ch):
    # Templates repeat in a fixed cycle from the epoch (each channel shifted), so a programme keeps its id and
    # times between requests; the guide covers today and the early hours of tomorrow.
    tpl = S["data"]["epgTemplates"]
    day = midnight()
    t = day - (day - index * 1800) % (sum(p["minutes"] for p in tpl) * 60)
    out, i = [], 0
    while t < day + 30 * 3600:
        p = tpl[i % len(tpl)]
        end = t + p["minutes"] * 60
        if end > day:
            out.append({"channelprogramid": (t // 1800) % 100000 * 1000 + ch["serviceassetid"], "programid": p["programid"],
                        "name": p["name"], "synopsis": p["synopsis"], "rating": p["rating"], "starttime": t * 1000, "endtime": end * 1000})
        t, i = end, i + 1
    return out


def catchup_events(sid):
    return next((c["events"] for c in S["data"]["catchup"] if str(c["serviceassetid"]) == sid), None)


def channel_name(sid):
    return next((c["name"] for c in S["data"]["channels"] if c["serviceassetid"] == int(sid)), "")


# ---- /rest/iptv ----

def userauth(q, h, js):
    s = find(h.get("uname"))
    if not s or s["password"] is None or s["password"] != h.get("password"):
        return status(401, "Invalid username or password")
    if s["status"] != "ACTIVE":
        return status(403, "Your account is suspended. Please contact customer care.")
    sid = secrets.token_hex(8)
    S["sessions"][sid] = {"sub": s, "ended": False, "queue": []}
    log(f"SESSION {sid} opened for {s['username']}")
    return status(200, "Authentication successful", sessionId=sid)


def mobileregistration(q, h, js):
    if not franchise_ok(h):
        return status(401, "Invalid franchise credentials")
    sub = js.get("subscriber") or {}
    name, mobile, email = (str(sub.get(k, "")).strip() for k in ("firstname", "contactno", "emailid"))
    if not (name and mobile and email):
        return status(400, "Name, mobile number and email id are required")
    if find(email):
        return status(409, "Email id is already registered")
    if find(mobile):
        return status(409, "Mobile number is already registered")
    s = new_subscriber({"username": email, "password": None, "status": "PENDING_OTP", "title": "", "firstName": name,
                        "lastName": "", "contactNo": mobile, "emailId": email,
                        "packages": copy.deepcopy(S["data"]["newSubscriberPackages"])})
    if S["otp"]:
        issue_otp(s)
    else:
        activate(s)
    return status(202, "Registration successful", otpValidationEnabled=S["otp"], subscribercode=s["subscriberCode"])


def pending(code):
    s = by_code(code)
    if not s:
        return None, status(404, "Invalid subscriber code")
    if s["status"] != "PENDING_OTP":
        return None, status(409, "Subscriber is already verified")
    return s, None


def validateotp(q, h, js):
    if not franchise_ok(h):
        return status(401, "Invalid franchise credentials")
    s, err = pending(js.get("subscriberCode"))
    if err:
        return err
    if str(js.get("otp", "")).strip() != s["otp"]:
        return status(401, "Invalid OTP, please try again")
    activate(s)
    return status(202, "OTP verified")


def resendotp(q, h, js):
    if not franchise_ok(h):
        return status(401, "Invalid franchise credentials")
    s, err = pending(q.get("subscriberCode"))
    if err:
        return err
    issue_otp(s)
    return status(202, "OTP sent")


def forgot_password(q, h, js):
    if not franchise_ok(h):
        return status(401, "Invalid franchise credentials")
    s = find(h.get("uname"))
    if not s or s["status"] != "ACTIVE":
        return status(404, "No active subscriber found with the given details")
    s["resetCode"] = digits()
    send("Mail", s["emailId"], f"your password reset code is {s['resetCode']}")
    return status(200, "Password reset code sent")


def update_password(q, h, js):
    if not franchise_ok(h):
        return status(401, "Invalid franchise credentials")
    s = find(js.get("email"))
    if not s or not s["resetCode"] or str(js.get("passwordResetCode", "")) != s["resetCode"]:
        return status(401, "Invalid password reset code")
    new = js.get("newPassword") or ""
    if new != js.get("reenterNewPassword"):
        return status(400, "New password and re-entered password do not match")
    if len(new) < 4:
        return status(400, "Password must have at least 4 characters")
    s.update(password=new, resetCode=None)
    return status(202, "Password updated successfully")


IPTV = {("GET", "userauth"): userauth, ("POST", "mobileregistration"): mobileregistration,
        ("POST", "validateotp"): validateotp, ("GET", "resendotp"): resendotp,
        ("GET", "forgotPassword"): forgot_password, ("POST", "updatePassword"): update_password}


# ---- /rest/{session}/... ----

def session_call(method, key, arg, sess, q, h, js):
    sub = sess["sub"]
    if (method, key) == ("GET", "changepassword"):
        if find(h.get("uname")) is not sub:
            return status(401, "Invalid user")
        if h.get("password") != sub["password"]:
            return status(401, "Current password is incorrect")
        if not h.get("newpassword"):
            return status(400, "Enter new password")
        sub["password"] = h.get("newpassword")
        return status(200, "Password changed successfully")
    if (method, key) == ("GET", "deviceConfig"):
        cfg = dict(S["data"]["deviceConfig"], TRAP_SERVER_URL=f"127.0.0.1:{S['ams_port']}")
        return status(200, "Success", deviceConfig=[{"configName": k, "configValue": v} for k, v in cfg.items()])
    if (method, key) == ("GET", "cmdManager"):
        if not sess["queue"]:
            return status(203, "No commands")
        cmds = [{"command": "DATA_UPDATE", "argument": {"updateType": t}} for t in sess["queue"]]
        sess["queue"] = []
        return status(200, "Success", command=cmds)
    if (method, key) == ("GET", "subscriberinfo"):
        return status(200, "Success", packages=sub["packages"],
                      **{k: sub[k] for k in ("title", "firstName", "lastName", "contactNo", "emailId")})
    if (method, key) == ("GET", "ltv/channellist"):
        return status(200, "Success", Channel=[channel(sub, c) for c in S["data"]["channels"]])
    if (method, key) == ("GET", "ltv/epg"):
        chans = [dict(serviceassetid=c["serviceassetid"], name=c["name"], lcn=c["lcn"], program=programmes(i, c))
                 for i, c in enumerate(S["data"]["channels"])]
        return status(200, "Success", EPG=[{"channel": chans}])
    if (method, key) == ("GET", "ltv/reminders"):
        return status(200, "Success", Reminder=list(sub["reminders"].values()))
    if (method, key) == ("POST", "ltv/reminders"):
        for r in js.get("Reminder", []):
            if r.get("state") == "BOOKED":
                sub["reminders"][int(r["channelprogramid"])] = r
            elif r.get("state") == "CANCELLED":
                sub["reminders"].pop(int(r["channelprogramid"]), None)
        return status(202, "Reminders updated")
    if (method, key) == ("GET", "ltv/catchup"):
        return status(200, "Success", Channel=[{"serviceassetid": c["serviceassetid"], "name": channel_name(c["serviceassetid"])}
                                               for c in S["data"]["catchup"]])
    if (method, key) == ("GET", "catchup/events"):
        events = catchup_events(arg)
        if events is None:
            return status(404, "No catch-up events for this channel")
        return status(200, "Success", catchupEvents=[{"programId": e["programId"], "programName": e["programName"],
                                                      "image": img(e["color"])} for e in events])
    if (method, key) == ("GET", "catchupevents/videos"):
        e = next((e for e in catchup_events(arg) or [] if str(e["programId"]) == q.get("programId")), None)
        if e is None:
            return status(404, "No such catch-up programme")
        videos = [{"starttime": (midnight() - d * 86400 + e["hour"] * 3600) * 1000,
                   "playbackurl2": BASE + f"streams/catchup/{arg}/{e['programId']}/{d}{e['ext']}"} for d in e["videos"]]
        return status(200, "Success", catchupEventVideos={"channelName": channel_name(arg), "programName": e["programName"],
                                                          "image": img(e["color"]), "videos": videos})
    if (method, key) == ("GET", "vod/movies"):
        return status(200, "Success", movie=[movie(sub, m) for m in S["movies"]])
    if (method, key) == ("POST", "vod/likestate"):
        m = find_movie(int(js.get("serviceAssetId", 0)))
        if not m or js.get("likeState") not in ("Like", "Dislike"):
            return status(400, "Unknown movie or like state")
        sub["likes"][str(m["id"])] = js["likeState"]
        out = movie(sub, m)
        return status(200, "Success", likeCount=out["likeCount"], dislikeCount=out["dislikeCount"])
    if (method, key) == ("GET", "vod/favourites"):
        return status(200, "Success", movie=[movie(sub, m) for m in S["movies"] if m["id"] in sub["favourites"]])
    if (method, key) == ("POST", "vod/favourites"):
        for f in js.get("favourite", []):
            mid = int(f["serviceassetid"])
            if f.get("isFavourite") and find_movie(mid) and mid not in sub["favourites"]:
                sub["favourites"].append(mid)
            elif not f.get("isFavourite") and mid in sub["favourites"]:
                sub["favourites"].remove(mid)
        return status(200, "Favourites updated")
    return None


# ---- operator, images, streams ----

def operator(method, name, q):
    sel = [q["session"]] if "session" in q else [k for k, v in S["sessions"].items() if not v["ended"]]
    sel = [k for k in sel if k in S["sessions"]]
    if (method, name) == ("POST", "queue"):
        if q.get("command") not in UPDATES:
            return 400, "application/json", json.dumps({"error": f"command must be one of {', '.join(UPDATES)}"}).encode()
        for k in sel:
            S["sessions"][k]["queue"].append(q["command"])
        log(f"OPERATOR queued {q['command']} for {len(sel)} session(s)")
        return {"queued": sel}
    if (method, name) == ("POST", "expire"):
        for k in sel:
            S["sessions"][k]["ended"] = True
        log(f"OPERATOR ended {len(sel)} session(s)")
        return {"ended": sel}
    if (method, name) == ("GET", "state"):
        subs = {s["username"]: {k: s[k] for k in ("status", "subscriberCode", "favourites", "likes")} | {"reminders": list(s["reminders"])}
                for s in S["subscribers"]}
        sessions = {k: {"username": v["sub"]["username"], "ended": v["ended"], "queue": v["queue"]} for k, v in S["sessions"].items()}
        return {"ams": S["ams"], "messages": S["messages"], "sessions": sessions, "subscribers": subs}
    return None


def png(color, w=96, h=96):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = (b"\0" + bytes.fromhex(color) * w) * h
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def stream(path):
    if path.endswith(".m3u8"):
        return 200, "application/vnd.apple.mpegurl", b"#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n"
    if path.endswith(".mpd"):
        drm = any(i.get("drm") and i["stream"] == path.strip("/") for i in S["data"]["channels"] + S["data"]["movies"])
        protection = '<ContentProtection schemeIdUri="urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"/>' if drm else ""
        return 200, "application/dash+xml", ('<?xml version="1.0"?>\n<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static">'
                                             f'<Period><AdaptationSet>{protection}</AdaptationSet></Period></MPD>\n').encode()
    return 200, "video/mp4", b""


def route(method, path, q, h, body):
    p = path.strip("/").split("/")
    if p[0] == "images" and len(p) == 2 and len(p[1]) == 10 and p[1].endswith(".png") and all(c in string.hexdigits for c in p[1][:6]):
        return 200, "image/png", png(p[1][:6])
    if p[0] == "streams" and len(p) > 1:
        return stream(path)
    if p[0] == "operator" and len(p) == 2:
        return operator(method, p[1], q)
    if p[0] != "rest" or len(p) < 3:
        return None
    try:
        js = json.loads(body) if body else {}
    except ValueError:
        return status(400, "Malformed request body")
    if p[1] == "iptv":
        fn = IPTV.get((method, p[2])) if len(p) == 3 else None
        return fn(q, h, js) if fn else None
    key, arg = "/".join(p[2:]), None
    if key.startswith(("catchup/events/", "catchupevents/videos/")) and len(p) == 5:
        key, arg = "/".join(p[2:4]), p[4]
    if key not in SESSION_PATHS:
        return None
    sess = S["sessions"].get(p[1])
    if not sess or sess["ended"]:
        return status(803, "Session expired")
    return session_call(method, key, arg, sess, q, h, js)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def serve(self, method):
        url = urlsplit(self.path)
        path = url.path[len("/appserver"):] if url.path.startswith("/appserver/") else url.path
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            with LOCK:
                res = route(method, path, q, self.headers, body)
        except Exception:
            traceback.print_exc()
            res = (500, "text/plain", b"server error")
        if res is None:
            res = (404, "text/plain", b"not found")
        elif isinstance(res, dict):
            code = res.get("responseStatus", {}).get("statusCode", "")
            log(f"HTTP {method} {path} {code}".rstrip())
            res = (200, "application/json", json.dumps(res).encode())
        self.send_response(res[0])
        self.send_header("Content-Type", res[1])
        self.send_header("Content-Length", str(len(res[2])))
        self.end_headers()
        self.wfile.write(res[2])

    def log_message(self, *args):
        pass


def ams_loop(sock):
    while True:
        data = sock.recv(65535)
        try:
            msg = json.loads(data.decode("utf-8", "replace"))
            a = msg["ams"]
        except (ValueError, KeyError, TypeError):
            log(f"AMS ? {data!r}")
            continue
        with LOCK:
            S["ams"].append(msg)
            sess = S["sessions"].get(a.get("sessionId"))
            if a.get("action") == "LOGOUT" and sess:
                sess["ended"] = True
            if a.get("action") == "PLAYSTART" and a.get("command") == "MOVIE":
                m = find_movie(int(a.get("subject") or 0))
                if m:
                    m["views"] += 1
        log(f"AMS {a.get('action')} {json.dumps(msg)}")


def new_subscriber(s):
    s.update(likes={}, favourites=[], reminders={}, otp=None, resetCode=None, subscriberCode=f"SUB{1001 + len(S['subscribers'])}")
    S["subscribers"].append(s)
    return s


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app server (HTTP through the proxy setting, AMS over UDP).")
    ap.add_argument("--port", type=int, default=8080, help="HTTP port on 127.0.0.1 (default 8080)")
    ap.add_argument("--ams-port", type=int, default=9090, help="UDP port on 127.0.0.1 for AMS messages (default 9090)")
    ap.add_argument("--no-otp", action="store_true", help="registration activates at once, without OTP validation")
    args = ap.parse_args()
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
        data = json.load(f)
    S.update(data=data, movies=copy.deepcopy(data["movies"]), subscribers=[], sessions={}, ams=[], messages=[], otp=not args.no_otp)
    for s in copy.deepcopy(data["subscribers"]):
        new_subscriber(s)
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind(("127.0.0.1", args.ams_port))
    S["ams_port"] = udp.getsockname()[1]
    threading.Thread(target=ams_loop, args=(udp,), daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log(f"app server stand-in: HTTP on 127.0.0.1:{server.server_address[1]}, AMS on udp 127.0.0.1:{S['ams_port']}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
