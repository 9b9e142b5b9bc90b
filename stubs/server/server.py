#!/usr/bin/env python3
# Stands in for the app's backend (API, avatar face/voice service, BI/points service, server info
# and chat bot hosts), which can't be had here. It answers the paths that Constant.Webservices
# builds, with the request and reply shapes the app's code sends and parses.
#
#   python3 stubs/server/server.py --port 8765 --data stubs/server/data.json [--store DIR]
#
# Content that only the operator or the Unity engine adds (characters, assets, palettes, themes,
# chat animations, music languages, campaigns, rewards, share texts, tags, posts and their files)
# is read from the data file; paths in it that start with media/ are files of stubs/server/media and
# are served with this server's own host:port. What users do (accounts, avatars, likes, favourites,
# comments, friends, follows, blocks, reports, chats, groups, settings, notifications, online
# status, music, redeems) is kept in the store: DIR/store.json when --store is given (kept across
# restarts), otherwise in memory. The 'seed' section of the data file is the store's first state.
# Replies are JSON; each request line is logged to stderr. The app is pointed here with the Java
# system property brarano.server=http://127.0.0.1:PORT. It also stands in for the link service of
# the app's share library (Branch): see share_link; its links are kept in the store too.

import argparse
import base64
import copy
import email.parser
import email.policy
import hashlib
import json
import mimetypes
import os
import re
import sys
import tempfile
import threading
import time
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = {}
ST = {}
LOCK = threading.RLock()
STORE_FILE = None
UPLOADS = None
ROUTES = {}

NOTIFICATION_KEYS = {"1": "confirm_followers", "2": "friend_req_notification", "3": "friend_post_notification",
                     "4": "message_notification", "5": "like_notification", "6": "fav_notification",
                     "7": "comment_notification", "8": "video_autoplay"}
CALLING_CODES = ["1", "7", "20", "27", "30", "31", "32", "33", "34", "36", "39", "40", "41", "43", "44", "45", "46", "47",
                 "48", "49", "51", "52", "53", "54", "55", "56", "57", "58", "60", "61", "62", "63", "64", "65", "66", "81",
                 "82", "84", "86", "90", "91", "92", "93", "94", "95", "98", "212", "213", "216", "234", "254", "351", "353",
                 "358", "380", "852", "880", "886", "961", "962", "966", "971", "972", "974"]


def route(*paths):
    def register(fn):
        for p in paths:
            ROUTES[p] = fn
        return fn
    return register


# ---------------------------------------------------------------------------------------- helpers

def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def ago(date):
    try:
        secs = max(0, int(time.time() - time.mktime(time.strptime(date, "%Y-%m-%d %H:%M:%S"))))
    except (ValueError, TypeError):
        return ""
    for size, name in ((31536000, "year"), (2592000, "month"), (86400, "day"), (3600, "hour"), (60, "minute")):
        if secs >= size:
            n = secs // size
            return "%d %s%s ago" % (n, name, "" if n == 1 else "s")
    return "just now"


def ok(message="Success", **fields):
    reply = {"status": "1", "message": message}
    reply.update(fields)
    return reply


def fail(error, status="0", **fields):
    reply = {"status": status, "error": error, "message": error}
    reply.update(fields)
    return reply


def page(items, limit):
    """limit is "offset,count"; an empty or unreadable limit gives everything."""
    try:
        offset, count = [int(x) for x in str(limit).split(",")]
        return items[offset:offset + count]
    except ValueError:
        return items


def matches(search, *texts):
    search = (search or "").strip().lower()
    return not search or any(search in (t or "").lower() for t in texts)


def next_id(kind):
    ST["seq"][kind] = ST["seq"].get(kind, 0) + 1
    return ST["seq"][kind]


def save():
    if STORE_FILE:
        tmp = STORE_FILE + ".tmp"
        with open(tmp, "w") as f:
            json.dump(ST, f, indent=1)
        os.replace(tmp, STORE_FILE)


def fresh_state():
    seed = copy.deepcopy(DATA.get("seed", {}))
    users = {}
    for u in copy.deepcopy(DATA["users"]):
        u["settings"] = dict(DATA["default_settings"], **u.get("settings", {}))
        users[u["user_id"]] = u
    st = {"users": users, "avatars": seed.get("avatars", []), "posts": copy.deepcopy(DATA["posts"]),
          "likes": seed.get("likes", {}), "favs": seed.get("favs", {}), "comments": seed.get("comments", []),
          "friends": [sorted(f) for f in seed.get("friends", [])], "requests": seed.get("requests", []),
          "follows": seed.get("follows", []), "blocks": seed.get("blocks", []), "reports": [],
          "chats": seed.get("chats", []), "messages": seed.get("messages", []), "notifications": [],
          "music": seed.get("music", []), "redeems": [], "otps": {}, "online": {}, "seq": {}}
    for c in st["chats"]:
        c.setdefault("archived", [])
        c.setdefault("read", {})
        c.setdefault("created", now())
    for kind, items, key in (("user", users.values(), "user_id"), ("avatar", st["avatars"] + DATA["default_avatars"], "avatar_id"),
                             ("post", st["posts"], "post_id"), ("comment", st["comments"], "id"),
                             ("chat", st["chats"], "chat_id"), ("message", st["messages"], "message_id"),
                             ("music", st["music"], "music_id")):
        st["seq"][kind] = max([int(i[key]) for i in items] or [0])
    st["seq"]["group"] = max([int(c.get("group_id", 0)) for c in st["chats"]] or [0])
    ST.clear()
    ST.update(st)
    for n in seed.get("notifications", []):
        notify(n["to"], n["notification_type_id"], n.get("sender_id", "0"), n["title"], date=n.get("date"),
               post_id=n.get("post_id", "0"), comment_id=n.get("comment_id", "0"))


# ---------------------------------------------------------------------------------------- users

def user(uid):
    return ST["users"].get(str(uid or ""))


def find_user(**match):
    if not all(match.values()):
        return None
    for u in ST["users"].values():
        if all(str(u.get(k, "")).lower() == str(v).strip().lower() for k, v in match.items()):
            return u
    return None


def find_by_phone(phone, code):
    digits = re.sub(r"\D", "", phone or "")
    for u in ST["users"].values():
        if digits and re.sub(r"\D", "", u.get("user_phone", "")) == digits \
                and re.sub(r"\D", "", u.get("phone_code", "")) == re.sub(r"\D", "", code or ""):
            return u
    return None


def are_friends(a, b):
    return sorted([str(a), str(b)]) in ST["friends"]


def request_between(a, b):
    for r in ST["requests"]:
        if r["from"] == a and r["to"] == b:
            return r
    return None


def friend_code(viewer, other):
    """1 friends, 2 request sent by the viewer, 3 request received, 0 none."""
    if are_friends(viewer, other):
        return "1"
    if request_between(viewer, other):
        return "2"
    if request_between(other, viewer):
        return "3"
    return "0"


def blocked(a, b):
    return [a, b] in ST["blocks"]


def hidden(a, b):
    return blocked(a, b) or blocked(b, a)


def friends_of(uid):
    return [f[0] if f[1] == uid else f[1] for f in ST["friends"] if uid in f]


def user_view(u, viewer=None):
    keys = ("user_id", "user_name", "full_name", "user_email", "user_gender", "user_dob", "profile_picture",
            "profile_picture_org", "user_phone", "phone_code", "issocial_login", "country", "city", "country_code")
    view = {k: u.get(k, "") for k in keys}
    view["user_status"] = "1"
    view["isonline"] = ST["online"].get(u["user_id"], "0")
    if viewer:
        view["friend"] = friend_code(viewer, u["user_id"])
        view["block"] = "1" if blocked(viewer, u["user_id"]) else "0"
    return view


def account_view(u):
    view = user_view(u)
    settings = u["settings"]
    lang = next((l for l in DATA["music_languages"] if l["language_id"] == settings.get("language_id")), {})
    view.update({k: settings.get(k, "") for k in NOTIFICATION_KEYS.values()})
    view.update({"language_id": lang.get("language_id", ""), "language_code": lang.get("language_code", ""),
                 "language_name": lang.get("language_name", "")})
    return view


def notify(to, type_id, sender_id, title, setting=None, date=None, **ids):
    receiver = user(to)
    if not receiver or to == sender_id or hidden(to, sender_id):
        return
    if setting and receiver["settings"].get(setting, "1") != "1":
        return
    sender = user(sender_id) or {}
    post = find_post(ids.get("post_id"))
    n = {"notification_id": str(next_id("notification")), "notification_type_id": str(type_id), "notification_title": title,
         "receiver_id": to, "sender_id": sender_id or "0", "sender_name": sender.get("user_name", ""),
         "profile_picture": sender.get("profile_picture") or "0", "post_id": "0", "message_id": "0", "chat_id": "0",
         "room_id": "0", "comment_id": "0", "group_id": "0", "group_image": "0",
         "thumb_image": post["thumb_image"] if post else "0", "seen": "0",
         "notification_date": date or now(), "last_update": date or now()}
    n.update({k: str(v) for k, v in ids.items() if v not in (None, "")})
    ST["notifications"].append(n)


# ---------------------------------------------------------------------------------------- posts

def find_post(post_id):
    return next((p for p in ST["posts"] if p["post_id"] == str(post_id or "")), None)


def visible(post, viewer):
    if hidden(viewer, post["user_id"]):
        return False
    return post.get("is_public", "1") == "1" or post["user_id"] == viewer or are_friends(viewer, post["user_id"])


def post_view(post, viewer):
    owner = user(post["user_id"]) or {}
    comments = [c for c in ST["comments"] if c["post_id"] == post["post_id"]]
    likes = ST["likes"].get(post["post_id"], [])
    favs = ST["favs"].get(post["post_id"], [])
    view = dict(post)
    view.update({"user_name": owner.get("user_name", ""), "profile_picture": owner.get("profile_picture", ""),
                 "likes_count": str(len(likes)), "fav_count": str(len(favs)), "comments_count": str(len(comments)),
                 "rebound_count": str(sum(1 for p in ST["posts"] if p["animation_id"] == post["animation_id"]
                                          and p["post_id"] != post["post_id"])),
                 "my_likes": "1" if viewer in likes else "0", "my_fav": "1" if viewer in favs else "0",
                 "comment_date": max([c["comment_date"] for c in comments] or [post["post_date"]])})
    return view


def post_list(posts, p, viewer, empty="post not found"):
    items = [post_view(x, viewer) for x in page(posts, p.get("limit"))]
    if not items:
        return fail(empty)
    return ok(response={"list": items, "total": str(len(posts))})


def latest(posts):
    return sorted(posts, key=lambda x: x["post_date"], reverse=True)


def tags_of(text):
    return [t.lower() for t in re.findall(r"#\w+", text or "")]


def all_tags(viewer):
    # the app shows and sends tags without their "#"
    tags = {t["tag"].lower(): dict(t, tag=t["tag"].lstrip("#")) for t in DATA["tags"]}
    for post in ST["posts"]:
        for tag in tags_of(post["post_title"]):
            tags.setdefault(tag, {"tag_id": str(1000 + len(tags)), "tag": tag[1:], "last_update": post["post_date"]})
    result = []
    for tag, t in tags.items():
        posts = [x for x in ST["posts"] if tag in tags_of(x["post_title"]) and visible(x, viewer)]
        if posts:
            t["last_update"] = max(x["post_date"] for x in posts)
        t.update({"used_count": str(len(posts)), "ago_txt": ago(t["last_update"])})
        t["_posts"] = sorted(posts, key=lambda x: len(ST["likes"].get(x["post_id"], [])), reverse=True)
        result.append(t)
    return sorted(result, key=lambda t: int(t["used_count"]), reverse=True)


def points(uid):
    pts = DATA["points"]
    own = [x for x in ST["posts"] if x["user_id"] == uid]
    counts = {"like_count": sum(len(ST["likes"].get(x["post_id"], [])) for x in own), "share_count": 0,
              "post_count": len(own), "fav_count": sum(len(ST["favs"].get(x["post_id"], [])) for x in own),
              "invite_count": sum(1 for r in ST["requests"] if r["from"] == uid) + len(friends_of(uid))}
    result = {k: str(v) for k, v in counts.items()}
    total = 0
    for name in ("like", "share", "post", "fav", "invite"):
        value = counts[name + "_count"] * pts[name]
        result[name + "_point"] = str(value)
        total += value
    spent = sum(int(r["point"] or 0) for r in ST["redeems"] if r["user_id"] == uid)
    result.update({"game_point": "0", "total_point": str(max(0, total - spent)),
                   "user_level": str(1 + total // pts["points_per_level"])})
    return result


def campaign():
    c = DATA.get("campaign")
    if c and c.get("is_enable") == "1" and c.get("campaign_exp_date", "9999") > now():
        return c
    return None


def user_rewards(uid):
    c = campaign()
    if not c:
        return []
    posts = [x for x in ST["posts"] if x["user_id"] == uid and c["campaign_tag"].lower() in tags_of(x["post_title"])]
    if not posts:
        return []
    likes = sum(len(ST["likes"].get(x["post_id"], [])) for x in posts)
    u = user(uid)
    return [{"campaign_id": c["campaign_id"], "points": str(likes * DATA["points"]["like"]), "last_update": now(),
             "start_date": c["campaign_create_date"], "campaign_name": c["campaign_name"], "vendor_id": "1",
             "campaign_text": c["campaign_text"], "exp_date": c["campaign_exp_date"], "campaign_tag": c["campaign_tag"],
             "country_code": u.get("country_code", "")}]


# ---------------------------------------------------------------------------------------- chats

def chat_by(chat_id=None, room_id=None):
    for c in ST["chats"]:
        if (chat_id not in (None, "") and str(c["chat_id"]) == str(chat_id)) or (room_id and c["room_id"] == room_id):
            return c
    return None


def direct_chat(a, b, create=False):
    for c in ST["chats"]:
        if c["type"] == "C" and sorted(c["members"]) == sorted([a, b]):
            return c
    if not create:
        return None
    c = {"chat_id": next_id("chat"), "room_id": "room_%s_%s" % tuple(sorted([a, b])), "type": "C", "members": [a, b],
         "archived": [], "read": {}, "created": now()}
    ST["chats"].append(c)
    return c


def chat_item(c, uid):
    msgs = [m for m in ST["messages"] if m["chat_id"] == c["chat_id"]]
    last = msgs[-1] if msgs else None
    item = {"chat_id": c["chat_id"], "room_id": c["room_id"], "type": c["type"],
            "msg_unread_count": str(sum(1 for m in msgs if m["sender_id"] != uid and int(m["message_id"]) > c["read"].get(uid, 0))),
            "msg_text": last["text"] if last else "", "msg_type": last["type"] if last else "",
            "msg_time": last["time"] if last else c["created"],
            "msg_sender_name": (user(last["sender_id"]) or {}).get("user_name", "") if last else ""}
    if c["type"] == "C":
        other = user(next((m for m in c["members"] if m != uid), uid)) or {}
        item.update({"user_id": other.get("user_id", ""), "user_name": other.get("user_name", ""),
                     "profile_picture": other.get("profile_picture", ""), "isonline": ST["online"].get(other.get("user_id"), "0")})
    else:
        item.update({"user_id": c.get("created_by", ""), "group_id": c["group_id"], "user_name": c.get("name", ""),
                     "profile_picture": c.get("thumb_image", ""), "description": c.get("description", "")})
    return item


def user_chats(uid, kind=None):
    chats = [c for c in ST["chats"] if uid in c["members"] and uid not in c["archived"] and (kind is None or c["type"] == kind)]
    items = [chat_item(c, uid) for c in chats]
    return sorted(items, key=lambda i: i["msg_time"], reverse=True)


def user_list(users, p, viewer, empty="Users not found", key="userslist", **extra):
    users = [u for u in users if u and not hidden(viewer, u["user_id"]) and matches(p.get("search"), u["user_name"], u.get("full_name"))]
    items = [user_view(u, viewer) for u in page(sorted(users, key=lambda u: u["user_name"].lower()), p.get("limit"))]
    if not items:
        return fail(empty)
    return ok(response=dict({key: items, "total": str(len(users))}, **extra))


def friend_action(p):
    a, b, action = p.get("from_id", ""), p.get("to_id", ""), p.get("action", "R").upper()
    if not user(a) or not user(b) or a == b:
        return fail("User not found")
    if action == "R":
        if hidden(a, b):
            return fail("You can't add this user")
        if are_friends(a, b):
            return ok("Already friends", result="Following")
        if request_between(b, a):
            action, a, b = "A", b, a
        elif user(b)["settings"].get("confirm_followers", "1") == "0":
            ST["friends"].append(sorted([a, b]))
            follow(a, b)
            notify(b, "3", a, "%s is now your friend" % user(a)["user_name"], "friend_req_notification")
            return ok("Friend added", result="Following")
        else:
            if not request_between(a, b):
                ST["requests"].append({"from": a, "to": b, "date": now()})
                notify(b, "1", a, "%s sent you a friend request" % user(a)["user_name"], "friend_req_notification")
            return ok("Request sent", result="Request Sent")
    req = request_between(a, b) or request_between(b, a)
    if not req:
        return fail("Friend request not found")
    ST["requests"].remove(req)
    if action == "A":
        ST["friends"].append(sorted([a, b]))
        follow(a, b)
        follow(b, a)
        notify(req["from"], "2", req["to"], "%s accepted your friend request" % user(req["to"])["user_name"], "friend_req_notification")
        return ok("Request accepted", result="Friends")
    return ok("Request declined", result="Declined")


def follow(a, b):
    if [a, b] not in ST["follows"]:
        ST["follows"].append([a, b])


def unfriend(a, b):
    if sorted([a, b]) in ST["friends"]:
        ST["friends"].remove(sorted([a, b]))
    ST["follows"] = [f for f in ST["follows"] if f not in ([a, b], [b, a])]
    ST["requests"] = [r for r in ST["requests"] if {r["from"], r["to"]} != {a, b}]


# ---------------------------------------------------------------------------------------- sign-in and account

@route("/api/user_login")
def user_login(p):
    login = p.get("user_email") or p.get("email") or p.get("user_name") or p.get("username", "")
    u = find_user(user_email=login) or find_user(user_name=login)
    if not u:
        return fail("No account uses this email.")
    if p.get("issocial_login") != "1" and u.get("password") != p.get("password"):
        return fail("Invalid email or password.")
    u["device_id"] = p.get("device_id", u.get("device_id", ""))
    ST["online"][u["user_id"]] = "1"
    view = account_view(u)
    return ok("Login successful", response=view, **view)


@route("/api/check_user")
def check_user(p):
    u = find_user(user_email=p.get("user_email") or p.get("email", ""))
    if u:
        return ok("This email is already registered. Please sign in.", **user_view(u))
    return fail("User not found")


@route("/api/user_signup")
def user_signup(p):
    mail, phone = p.get("user_email", "").strip(), p.get("user_phone", "").strip()
    if mail and find_user(user_email=mail):
        return fail("This email is already registered. Please sign in.")
    if phone and find_by_phone(phone, p.get("phone_code")):
        return fail("This mobile number is already registered.")
    name = p.get("user_name") or p.get("full_name") or mail.split("@")[0] or "TaDa user"
    uid = str(next_id("user"))
    u = {"user_id": uid, "user_name": name, "full_name": p.get("full_name", name), "user_email": mail,
         "password": p.get("password", ""), "user_phone": phone, "phone_code": p.get("phone_code", ""),
         "user_gender": p.get("user_gender", ""), "user_dob": p.get("user_dob", ""),
         "issocial_login": p.get("issocial_login", "0"), "profile_picture": "", "profile_picture_org": "",
         "country": "", "city": "", "country_code": "", "device_id": p.get("device_id", ""), "created": now(),
         "settings": dict(DATA["default_settings"])}
    ST["users"][uid] = u
    gender = u["user_gender"] or "F"
    template = next((a for a in DATA["default_avatars"] if a["avatar_id"] == p.get("avatar_id")), None) \
        or next((a for a in DATA["default_avatars"] if a["gender"] == gender), DATA["default_avatars"][0])
    avatar = dict(template, avatar_id=str(next_id("avatar")), user_id=uid, avatar_name=name, is_default="1", last_update=now())
    ST["avatars"].append(avatar)
    ST["online"][uid] = "1"
    view = account_view(u)
    return ok("Sign up successful", response=view, **view)


@route("/api/forgot_password")
def forgot_password(p):
    u = find_user(user_email=p.get("email") or p.get("user_email", ""))
    if not u:
        return fail("No account uses this email.")
    sys.stderr.write("password reset asked for %s (user %s)\n" % (u["user_email"], u["user_id"]))
    return ok("We sent a password reset link to %s." % u["user_email"], user_id=u["user_id"],
              user_phone=u.get("user_phone", ""), phone_code=u.get("phone_code", ""))


@route("/api/change_password")
def change_password(p):
    u = user(p.get("userid") or p.get("user_id"))
    if not u:
        return fail("User not found")
    if p.get("old_password") not in (None, "") and p["old_password"] != u.get("password"):
        return fail("Your current password is not correct.")
    if len(p.get("password", "")) < 6:
        return fail("The password needs at least 6 characters.")
    u["password"] = p["password"]
    return ok("Password changed")


@route("/api/check_phone")
def check_phone(p):
    u = find_by_phone(p.get("user_phone"), p.get("phone_code"))
    if not u:
        return fail("Mobile number not registered")
    return ok("Mobile number already registered", **account_view(u))


@route("/api/send_otp")
def send_otp(p):
    number = p.get("phone_code", "") + p.get("user_phone", "")
    if not p.get("user_phone") or not p.get("otp"):
        return fail("Mobile number and code are needed")
    ST["otps"][number] = p["otp"]
    sys.stderr.write("SMS to %s: Your TaDa code: %s\n" % (number, p["otp"]))
    return ok("Code sent")


@route("/api/country_code_extraction")
def country_code_extraction(p):
    text = p.get("phonenumber", "").strip()
    digits = re.sub(r"\D", "", text)
    if not text.startswith("+") and not text.startswith("00"):
        return fail("No country code in the number")
    digits = digits[2:] if text.startswith("00") else digits
    for size in (3, 2, 1):
        if digits[:size] in CALLING_CODES and len(digits) > size + 3:
            return ok(country_code="+" + digits[:size], national_number=digits[size:])
    return fail("Unknown country code")


@route("/api/update_mobile_no")
def update_mobile_no(p):
    u = user(p.get("userid") or p.get("user_id"))
    if not u:
        return fail("User not found")
    other = find_by_phone(p.get("user_phone"), p.get("phone_code"))
    if other and other is not u:
        return fail("Mobile number already exists")
    u["user_phone"], u["phone_code"] = p.get("user_phone", ""), p.get("phone_code", "")
    return ok("Mobile number updated", user_phone=u["user_phone"], phone_code=u["phone_code"])


@route("/api/update_user_profile")
def update_user_profile(p):
    u = user(p.get("user_id"))
    if not u:
        return fail("User not found")
    for key in ("user_name", "user_dob", "user_gender", "full_name"):
        if p.get(key):
            u[key] = p[key]
    if p.get("profile_image"):
        try:
            image = base64.b64decode(p["profile_image"].split(",")[-1])
        except ValueError:
            return fail("The picture could not be read")
        name = "profile_%s_%d.png" % (u["user_id"], int(time.time() * 1000))
        with open(os.path.join(UPLOADS, name), "wb") as f:
            f.write(image)
        u["profile_picture"] = u["profile_picture_org"] = "uploads/" + name
    return ok("Profile updated", response={"user_name": u["user_name"], "user_dob": u["user_dob"], "user_gender": u["user_gender"],
                                           "profile_picture": u["profile_picture"], "profile_picture_original": u["profile_picture_org"]})


@route("/api/user_online")
def user_online(p):
    uid = p.get("userid") or p.get("user_id")
    if not user(uid):
        return fail("User not found", notification_count="0")
    ST["online"][uid] = "1" if p.get("isonline", "1") == "1" else "0"
    unseen = sum(1 for n in ST["notifications"] if n["receiver_id"] == uid and n["seen"] == "0")
    return ok("User status updated", notification_count=str(unseen), isonline=ST["online"][uid])


@route("/api/user_settings")
def user_settings(p):
    u = user(p.get("user_id"))
    if not u:
        return fail("User not found")
    return ok(**account_view(u))


@route("/api/set_notification")
def set_notification(p):
    u, key = user(p.get("user_id")), NOTIFICATION_KEYS.get(p.get("notification_id", ""))
    if not u or not key or p.get("notification_value") not in ("0", "1"):
        return fail("Setting not changed")
    u["settings"][key] = p["notification_value"]
    return ok("Setting saved", **{key: p["notification_value"]})


@route("/api/set_music_language")
def set_music_language(p):
    u = user(p.get("user_id"))
    if not u or not any(l["language_id"] == p.get("language_id") for l in DATA["music_languages"]):
        return fail("Language not changed")
    u["settings"]["language_id"] = p["language_id"]
    return ok("Language saved")


@route("/api/logout")
def logout(p):
    if not user(p.get("user_id")):
        return fail("User not found")
    ST["online"][p["user_id"]] = "0"
    return ok("Logged out")


@route("/api/notification_list")
def notification_list(p):
    uid = p.get("user_id")
    mine = sorted([n for n in ST["notifications"] if n["receiver_id"] == uid], key=lambda n: n["notification_date"], reverse=True)
    items = [dict(n) for n in page(mine, p.get("limit"))]
    for n in mine:
        n["seen"] = "1"
    if not items:
        return fail("notification not found")
    return ok(response={"list": items, "total": str(len(mine))})


@route("/api/share_text")
def share_text(p):
    kind = p.get("share_type_name", "")
    items, n = [], 0
    for t in DATA["share_texts"]:
        if kind and t["share_type_name"] != kind:
            continue
        for i, network in enumerate(DATA["share_networks"]):
            n += 1
            items.append(dict(t, share_text_id=str(n), network_type_id=str(i + 1), network_type_name=network))
    return ok(response={"list": items}) if items else fail("share text not found")


# ---------------------------------------------------------------------------------------- avatars and content

@route("/api/default_avatar")
def default_avatar(p):
    uid = p.get("user_id", "")
    avatars = [a for a in ST["avatars"] if a["user_id"] == uid] if uid else DATA["default_avatars"]
    if not avatars:
        return fail("avatar not found")
    return ok(response={"avatarlist": avatars})


@route("/api/set_default_avatar")
def set_default_avatar(p):
    mine = [a for a in ST["avatars"] if a["user_id"] == p.get("user_id")]
    if not any(a["avatar_id"] == p.get("avatar_id") for a in mine):
        return fail("avatar not found")
    for a in mine:
        a["is_default"] = "1" if a["avatar_id"] == p["avatar_id"] else "0"
    return ok("Default avatar saved")


@route("/api/delete_avatar")
def delete_avatar(p):
    mine = [a for a in ST["avatars"] if a["user_id"] == p.get("user_id")]
    avatar = next((a for a in mine if a["avatar_id"] == p.get("avatar_id")), None)
    if not avatar:
        return fail("avatar not found")
    if len(mine) == 1:
        return fail("You need to keep at least one avatar")
    ST["avatars"].remove(avatar)
    if avatar["is_default"] == "1":
        next(a for a in ST["avatars"] if a["user_id"] == p["user_id"])["is_default"] = "1"
    return ok("Avatar deleted")


@route("/api/save_avatar", "/api/update_avatar")
def save_avatar(p):
    uid = p.get("user_id", "")
    if not user(uid):
        return fail("User not found")
    fields = {k: v for k, v in p.items() if not k.startswith("_") and k not in ("apikey", "user_id") and isinstance(v, str)}
    mine = [a for a in ST["avatars"] if a["user_id"] == uid]
    avatar = next((a for a in mine if a["avatar_id"] == p.get("avatar_id")), None)
    if p.get("avatar_id") and not avatar:
        return fail("avatar not found")
    if not avatar:
        gender = fields.get("gender") or user(uid).get("user_gender") or "F"
        template = next((a for a in DATA["default_avatars"] if a["gender"] == gender), DATA["default_avatars"][0])
        avatar = dict(template, user_id=uid, avatar_name=user(uid)["user_name"])
        fields["avatar_id"] = str(next_id("avatar"))
        ST["avatars"].append(avatar)
        for a in mine:
            a["is_default"] = "0"
        fields["is_default"] = "1"
    avatar.update(fields, last_update=now())
    return ok("Avatar saved", avatar_id=avatar["avatar_id"], response=avatar)


@route("/api/rebound_avatar")
def rebound_avatar(p):
    mine = [a for a in ST["avatars"] if a["user_id"] == p.get("user_id")]
    char = next((c for c in DATA["characters"] if c["char_id"] == p.get("char_id")), {})
    avatar = next((a for a in mine if a["char_id"] == p.get("char_id")), None) \
        or next((a for a in mine if a["is_default"] == "1"), None) \
        or next((a for a in DATA["default_avatars"] if a["char_type_id"] == char.get("char_type_id")), None)
    return ok(**avatar) if avatar else fail("avatar not found")


@route("/api/character_types")
def character_types(p):
    return ok(response={"charlist": DATA["characters"]})


@route("/api/asset_category")
def asset_category(p):
    return ok(response=DATA["asset_categories"])


def redeemed(uid, kind, product_id):
    return next((r for r in ST["redeems"] if r["user_id"] == uid and r["redeem_type_id"] == kind and r["product_id"] == product_id), None)


def with_redeem(item, uid, kind, key):
    r = redeemed(uid, kind, item[key])
    return dict(item, redeem_id=r["redeem_id"]) if r else item


@route("/api/assets_by_character")
def assets_by_character(p):
    uid = p.get("user_id", "")
    items = [with_redeem(a, uid, "1", "asset_id") for a in DATA["assets"]
             if (not p.get("char_type_id") or a["char_type_id"] == p["char_type_id"])
             and (not p.get("asset_type_id") or a["asset_type_id"] == p["asset_type_id"])]
    return ok(response={"assetlist": items}) if items else fail("asset not found")


@route("/api/redeem_asset")
def redeem_asset(p):
    uid, kind, product = p.get("user_id", ""), p.get("redeem_type_id", "1"), p.get("product_id", "")
    if not user(uid) or not product:
        return fail("User not found")
    if redeemed(uid, kind, product):
        return fail("Already redeemed", status="3")
    price = int(p.get("point") or 0)
    if int(points(uid)["total_point"]) < price:
        return fail("Not enough points", status="2")
    r = {"redeem_id": str(next_id("redeem")), "user_id": uid, "redeem_type_id": kind, "product_id": product,
         "product_name": p.get("product_name", ""), "point": str(price), "date": now()}
    ST["redeems"].append(r)
    return ok("Redeemed", redeem_id=r["redeem_id"], total_point=points(uid)["total_point"])


@route("/api/theme_animation_category")
def theme_animation_category(p):
    c = campaign()
    items = []
    for cat in DATA["theme_categories"]:
        if cat["campaign_id"]:
            if not c or cat["campaign_id"] != c["campaign_id"]:
                continue
            cat = dict(cat, **{k: v for k, v in c.items() if k.startswith("campaign_") or k == "is_enable"})
        items.append(cat)
    return ok(response={"list": items})


@route("/api/theme_animation_list")
def theme_animation_list(p):
    uid, type_id, char_type = p.get("user_id", ""), p.get("animation_type_id", ""), p.get("char_type_id", "")
    list1 = [with_redeem(a, uid, "2", "animation_id") for a in DATA["themes"]["list1"] if not type_id or a["animation_type_id"] == type_id]
    list2 = [o for o in DATA["themes"]["list2"] if (not type_id or o.get("animation_type_id") == type_id)
             and (not char_type or o["char_type_id"] == char_type)]
    if not list1 and not list2:
        return fail("animation not found")
    return ok(response={"list1": list1, "list2": list2})


@route("/api/chat_animation_category")
def chat_animation_category(p):
    return ok(response={"list": DATA["chat_animation_categories"]})


@route("/api/chat_mood_category")
def chat_mood_category(p):
    return ok(response={"list": DATA["chat_mood_categories"]})


@route("/api/chat_animation_list")
def chat_animation_list(p):
    items = [a for a in DATA["chat_animations"]
             if (not p.get("chat_animation_type_id") or a["chat_animation_type_id"] == p["chat_animation_type_id"])
             and (not p.get("chat_mood_type_id") or a["chat_mood_type_id"] == p["chat_mood_type_id"])]
    return ok(response={"list": items}) if items else fail("animation not found")


@route("/api/onboarding_animations")
def onboarding_animations(p):
    ids = DATA["onboarding_animation_ids"]
    return ok(response={"list": [a for a in DATA["chat_animations"] if a["chat_animation_id"] in ids]})


def face_reply(path=None):
    face = DATA["face_texture"]
    with open(path or os.path.join(HERE, face["image"]), "rb") as f:
        image = base64.b64encode(f.read()).decode()
    return ok("Face texture created", image=image, colorcode=face["colorcode"], shapes=face["shapes"])


def uploaded(file_name):
    path = os.path.join(UPLOADS, "photo_" + os.path.basename(urllib.parse.urlsplit(file_name or "").path))
    return path if file_name and os.path.isfile(path) else None


@route("/avatar/face")
def avatar_face(p):
    # the face texture is the picture uploaded to the photo store under that name
    path = uploaded(p.get("file_name"))
    if not path:
        return fail("No picture given")
    return face_reply(path)


@route("/avatar/face_upload")
def avatar_face_upload(p):
    if not p.get("_files"):
        return fail("No picture given")
    return face_reply()


@route("/avatar/delete_face_texture")
def delete_face_texture(p):
    path = uploaded(p.get("file_name"))
    if not path:
        return fail("Picture not found")
    os.remove(path)
    return ok("Face texture deleted")


def photo_store(handler):
    """The photo store (S3) and its identity pool (Cognito), with this server as their endpoint: an
    identity with session keys that nothing checks, and a photo put into a bucket kept in UPLOADS."""
    length = int(handler.headers.get("Content-Length") or 0)
    raw = handler.rfile.read(length) if length else b""
    target = handler.headers.get("X-Amz-Target", "")
    if target:
        reply = {"IdentityId": "us-east-1:stand-in"}
        if target.endswith("GetCredentialsForIdentity"):
            reply["Credentials"] = {"AccessKeyId": "STANDIN", "SecretKey": "stand-in", "SessionToken": "stand-in",
                                    "Expiration": int(time.time()) + 3600}
        return handler.send(200, json.dumps(reply).encode(), "application/x-amz-json-1.1")
    if handler.headers.get("x-amz-content-sha256", "").startswith("STREAMING-"):
        body, rest = b"", raw
        while rest:
            head, rest = rest.split(b"\r\n", 1)
            size = int(head.split(b";")[0], 16)
            body, rest = body + rest[:size], rest[size + 2:]
            if not size:
                break
        raw = body
    if handler.command == "PUT":
        with open(os.path.join(UPLOADS, "photo_" + os.path.basename(urllib.parse.urlsplit(handler.path).path)), "wb") as f:
            f.write(raw)
    handler.send(200, b"", "application/xml", {"ETag": '"%s"' % hashlib.md5(raw).hexdigest()})


@route("/avatar/vocal")
def avatar_vocal(p):
    files = p.get("_files") or {}
    if not files:
        return fail("No voice given")
    data = next(iter(files.values()))[1]
    name = "voice%d.m4a" % next_id("voice")
    with open(os.path.join(UPLOADS, name), "wb") as f:
        f.write(data)
    return ok("Voice processed", base64=base64.b64encode(data).decode(), path="uploads/" + name)


# ---------------------------------------------------------------------------------------- music

def music_view(m):
    u = user(m["user_id"]) or {}
    anim = next((a for a in DATA["themes"]["list1"] if a["animation_id"] == m.get("animation_id")), {})
    lang = next((l for l in DATA["music_languages"] if l["language_id"] == m.get("language_id")), {})
    return dict(m, user_name=u.get("user_name", ""), profile_picture=u.get("profile_picture", ""),
                animation_name=anim.get("animation_name", ""), language_code=lang.get("language_code", ""))


@route("/api/add_music")
def add_music(p):
    if not user(p.get("user_id")) or not p.get("music_path"):
        return fail("Music not saved")
    m = {"music_id": str(next_id("music")), "user_id": p["user_id"], "animation_id": p.get("animation_id", ""),
         "music_name": p.get("music_name", ""), "music_path": p["music_path"], "public": p.get("ispublic", "0"),
         "language_id": p.get("language_id", ""), "music_mood_type_id": p.get("mood_type_id", ""),
         "keywords": p.get("keywords", ""), "post_date": now(), "update_date": now(),
         "country": p.get("country", ""), "city": p.get("city", ""), "country_code": p.get("country_code", "")}
    ST["music"].append(m)
    return ok("Music saved", music_id=m["music_id"])


@route("/api/music_list")
def music_list(p):
    uid = p.get("user_id", "")
    if p.get("is_mymusic") == "1":
        items = [m for m in ST["music"] if m["user_id"] == uid]
    else:
        items = [m for m in ST["music"] if (m["public"] == "1" or m["user_id"] == uid) and not hidden(uid, m["user_id"])
                 and (not p.get("animation_id") or m["animation_id"] == p["animation_id"])]
    items = sorted(items, key=lambda m: m["update_date"], reverse=True)
    return ok(response={"musiclist": [music_view(m) for m in items]}) if items else fail("music not found")


def own_music(p):
    return next((m for m in ST["music"] if m["music_id"] == p.get("music_id") and m["user_id"] == p.get("user_id")), None)


@route("/api/update_music")
def update_music(p):
    m = own_music(p)
    if not m:
        return fail("music not found")
    for key, field in (("music_name", "music_name"), ("ispublic", "public"), ("language_id", "language_id"),
                       ("mood_type_id", "music_mood_type_id")):
        if p.get(key) not in (None, ""):
            m[field] = p[key]
    m["update_date"] = now()
    return ok("Music updated")


@route("/api/remove_music")
def remove_music(p):
    m = own_music(p)
    if not m:
        return fail("music not found")
    ST["music"].remove(m)
    return ok("Music removed")


@route("/api/report_abuse_music", "/api/report_abuse_post")
def report_abuse(p):
    if not user(p.get("user_id")):
        return fail("User not found")
    ST["reports"].append(dict({k: v for k, v in p.items() if not k.startswith("_")}, date=now()))
    return ok("Thanks, we will review it.")


@route("/api/music_languages")
def music_languages(p):
    return ok(response={"list": DATA["music_languages"], "list2": DATA["music_moods"]})


# ---------------------------------------------------------------------------------------- feed

@route("/api/video_feed")
def video_feed(p):
    viewer = p.get("user_id", "")
    if p.get("post_id"):
        post = find_post(p["post_id"])
        if not post or not visible(post, viewer):
            return fail("post not found")
        return ok(response={"list": [post_view(post, viewer)]})
    posts = [x for x in ST["posts"] if visible(x, viewer)
             and matches(p.get("search"), x["post_title"], (user(x["user_id"]) or {}).get("user_name"))]
    posts = latest(posts)
    if p.get("is_network") == "1":
        network = set(friends_of(viewer)) | {f[1] for f in ST["follows"] if f[0] == viewer}
        posts = [x for x in posts if x["user_id"] in network]
    elif p.get("is_popular") == "1":
        posts = sorted(posts, key=lambda x: len(ST["likes"].get(x["post_id"], [])), reverse=True)
    elif p.get("is_comment") == "1":
        posts = sorted(posts, key=lambda x: sum(1 for c in ST["comments"] if c["post_id"] == x["post_id"]), reverse=True)
    return post_list(posts, p, viewer)


@route("/api/hashtag_search")
def hashtag_search(p):
    tags = [dict((k, v) for k, v in t.items() if k != "_posts") for t in all_tags(p.get("user_id", ""))
            if matches(p.get("search", "").lstrip("#"), t["tag"])]
    tags = page(tags, p.get("limit"))
    return ok(response={"list": tags}) if tags else fail("tag not found")


@route("/api/popular_hashtag_videos")
def popular_hashtag_videos(p):
    items = [{"tag_id": t["tag_id"], "tag": t["tag"], "used_count": t["used_count"], "thumb_image": t["_posts"][0]["thumb_image"],
              "post_id": t["_posts"][0]["post_id"]} for t in all_tags(p.get("user_id", "")) if t["_posts"]]
    items = page(items, p.get("limit"))
    return ok(response={"list": items}) if items else fail("tag not found")


@route("/api/hashtag_videos")
def hashtag_videos(p):
    viewer, tag = p.get("user_id", ""), p.get("tagname", "").strip().lower()
    tag = tag if tag.startswith("#") else "#" + tag
    posts = latest([x for x in ST["posts"] if tag in tags_of(x["post_title"]) and visible(x, viewer)])
    return post_list(posts, p, viewer)


def toggle(table, p, kind):
    uid, post = p.get("user_id", ""), find_post(p.get("post_id"))
    if not user(uid) or not post or not visible(post, uid):
        return None
    users = table.setdefault(post["post_id"], [])
    if p.get("type", "A").upper() in ("A", "1"):
        if uid not in users:
            users.append(uid)
            name = user(uid)["user_name"]
            if kind == "like":
                notify(post["user_id"], "4", uid, "%s liked your TaDa" % name, "like_notification", post_id=post["post_id"])
            else:
                notify(post["user_id"], "6", uid, "%s added your TaDa to favourites" % name, "fav_notification", post_id=post["post_id"])
    elif uid in users:
        users.remove(uid)
    return post_view(post, uid)


@route("/api/post_like")
def post_like(p):
    view = toggle(ST["likes"], p, "like")
    return ok("Like saved", likes_count=view["likes_count"], my_likes=view["my_likes"]) if view else fail("post not found")


@route("/api/post_favourite")
def post_favourite(p):
    view = toggle(ST["favs"], p, "fav")
    return ok("Favourite saved", fav_count=view["fav_count"], my_fav=view["my_fav"]) if view else fail("post not found")


@route("/api/post_liked_users")
def post_liked_users(p):
    post = find_post(p.get("post_id"))
    if not post:
        return fail("post not found")
    return user_list([user(u) for u in ST["likes"].get(post["post_id"], [])], p, p.get("user_id", ""))


@route("/api/add_post")
def add_post(p):
    # the engine's upload of a recorded clip: files "video" and "thumb", the post's fields and the avatar
    uid, files = p.get("user_id", ""), p.get("_files", {})
    if not user(uid) or not files.get("video"):
        return fail("Post not saved")
    pid = str(next_id("post"))
    paths = {}
    for field, ext in (("video", ".mp4"), ("thumb", ".png")):
        name = "post%s%s" % (pid, ext)
        with open(os.path.join(UPLOADS, name), "wb") as f:
            f.write(files.get(field, files["video"])[1])
        paths[field] = "uploads/" + name
    avatar = json.loads(p.get("avatar") or "{}")
    post = {"post_id": pid, "user_id": uid, "post_title": p.get("post_title", ""), "post_date": now(), "is_public": "1",
            "is_hls": "0", "video_path": paths["video"], "thumb_image": paths["thumb"], "thumb_gif": paths["thumb"],
            "audio_path": p.get("audio_path", ""), "music_path": "", "bg_id": "", "json_bg": "",
            "animation_id": p.get("animation_id", ""), "campaign_id": p.get("campaign_id", "")}
    for key in ("avatar_id", "char_id", "assets", "texture_path", "assets_color", "json_char", "json_assets", "json_animation"):
        post[key] = avatar.get(key, "")
    ST["posts"].append(post)
    for friend in friends_of(uid):
        notify(friend, "3", uid, "%s posted a TaDa" % user(uid)["user_name"], "friend_post_notification", post_id=pid)
    return ok("Post saved", response=post_view(post, uid))


@route("/api/delete_post")
def delete_post(p):
    post = find_post(p.get("post_id"))
    if not post or post["user_id"] != p.get("user_id"):
        return fail("post not found")
    ST["posts"].remove(post)
    ST["comments"] = [c for c in ST["comments"] if c["post_id"] != post["post_id"]]
    ST["likes"].pop(post["post_id"], None)
    ST["favs"].pop(post["post_id"], None)
    return ok("Post deleted")


@route("/api/comments")
def comments(p):
    post = find_post(p.get("post_id"))
    if not post:
        return fail("post not found")
    items = []
    for c in page([c for c in ST["comments"] if c["post_id"] == post["post_id"]], p.get("limit")):
        u = user(c["user_id"]) or {}
        items.append(dict(c, user_name=u.get("user_name", ""), profile_picture=u.get("profile_picture", "")))
    return ok(response={"list": items}) if items else fail("comments not found")


@route("/api/comment_process")
def comment_process(p):
    uid, post = p.get("user_id", ""), find_post(p.get("post_id"))
    if not user(uid) or not post:
        return fail("post not found")
    if p.get("type", "A").upper() == "A":
        if not p.get("text", "").strip():
            return fail("Empty comment")
        c = {"id": str(next_id("comment")), "post_id": post["post_id"], "user_id": uid, "text": p["text"], "comment_date": now()}
        ST["comments"].append(c)
        notify(post["user_id"], "5", uid, "%s commented: %s" % (user(uid)["user_name"], p["text"]), "comment_notification",
               post_id=post["post_id"], comment_id=c["id"])
        return ok("Comment added", comment_id=c["id"])
    c = next((c for c in ST["comments"] if c["id"] == p.get("comment_id") and c["post_id"] == post["post_id"]), None)
    if not c or uid not in (c["user_id"], post["user_id"]):
        return fail("comment not found")
    ST["comments"].remove(c)
    return ok("Comment removed")


@route("/api/rebound_posts")
def rebound_posts(p):
    viewer = p.get("user_id", "")
    posts = latest([x for x in ST["posts"] if x["animation_id"] == p.get("animation_id") and visible(x, viewer)])
    return post_list(posts, p, viewer, "rebound not found")


@route("/api/block_user")
def block_user(p):
    a, b = p.get("from_user", ""), p.get("to_user", "")
    if not user(a) or not user(b) or a == b:
        return fail("User not found")
    if p.get("type", "B").upper() == "B":
        if not blocked(a, b):
            ST["blocks"].append([a, b])
        unfriend(a, b)
        return ok("User blocked", block="1")
    if blocked(a, b):
        ST["blocks"].remove([a, b])
    return ok("User unblocked", block="0")


# ---------------------------------------------------------------------------------------- profile and people

def profile_counts(uid, viewer):
    u = user(uid)
    if not u:
        return fail("User not found")
    groups = [c for c in ST["chats"] if c["type"] == "G" and uid in c["members"]]
    rewards = user_rewards(uid)
    reply = ok(user_id=uid, user_name=u["user_name"], full_name=u.get("full_name", ""), profile_picture=u["profile_picture"],
               profile_picture_org=u.get("profile_picture_org", ""), isonline=ST["online"].get(uid, "0"),
               post=str(sum(1 for x in ST["posts"] if x["user_id"] == uid and visible(x, viewer))),
               followers=str(sum(1 for f in ST["follows"] if f[1] == uid)),
               following=str(sum(1 for f in ST["follows"] if f[0] == uid)),
               fav=str(sum(1 for users in ST["favs"].values() if uid in users)), groups=str(len(groups)),
               friends=str(len(friends_of(uid))), block="1" if blocked(viewer, uid) else "0", friend=friend_code(viewer, uid),
               isrewards="1" if rewards else "0", rewards={"list": rewards})
    reply.update({k: v for k, v in points(uid).items() if k.endswith("_point")})
    return reply


@route("/api/profile_counts")
def profile_count(p):
    return profile_counts(p.get("user_id", ""), p.get("curuser_id") or p.get("user_id", ""))


@route("/api/other_profile_counts")
def other_profile_count(p):
    return profile_counts(p.get("user_id", ""), p.get("curuser_id", ""))


@route("/api/user_posts")
def user_posts(p):
    uid = p.get("user_id", "")
    posts = latest([x for x in ST["posts"] if x["user_id"] == uid and matches(p.get("search"), x["post_title"])])
    return post_list(posts, p, uid)


@route("/api/other_user_posts")
def other_user_posts(p):
    viewer = p.get("curuser_id", "")
    posts = latest([x for x in ST["posts"] if x["user_id"] == p.get("user_id") and visible(x, viewer)
                    and (p.get("is_public") != "1" or x.get("is_public") == "1") and matches(p.get("search"), x["post_title"])])
    return post_list(posts, p, viewer)


@route("/api/user_favorites")
def user_favorites(p):
    uid = p.get("user_id", "")
    posts = latest([x for x in ST["posts"] if uid in ST["favs"].get(x["post_id"], []) and visible(x, uid)
                    and matches(p.get("search"), x["post_title"])])
    return post_list(posts, p, uid)


@route("/api/user_followers")
def user_followers(p):
    uid = p.get("user_id", "")
    if p.get("type") == "following":
        ids = [f[1] for f in ST["follows"] if f[0] == uid]
    else:
        ids = [f[0] for f in ST["follows"] if f[1] == uid]
    return user_list([user(i) for i in ids], p, uid)


@route("/api/user_friends")
def user_friends(p):
    uid = p.get("user_id", "")
    return user_list([user(i) for i in friends_of(uid)], p, uid)


@route("/api/blocked_users")
def blocked_users(p):
    uid = p.get("user_id", "")
    users = [user(b[1]) for b in ST["blocks"] if b[0] == uid]
    users = [u for u in users if u and matches(p.get("search"), u["user_name"])]
    items = [user_view(u, uid) for u in page(users, p.get("limit"))]
    return ok(response={"userslist": items}) if items else fail("Users not found")


@route("/api/user_groups")
def user_groups(p):
    uid = p.get("user_id", "")
    groups = [c for c in ST["chats"] if c["type"] == "G" and uid in c["members"] and matches(p.get("search"), c.get("name"))]
    items = [{"group_id": c["group_id"], "user_id": c.get("created_by", ""), "group_name": c.get("name", ""),
              "description": c.get("description", ""), "thumb_image": c.get("thumb_image", ""), "active": "1",
              "chat_id": c["chat_id"], "room_id": c["room_id"], "comment_date": chat_item(c, uid)["msg_time"]}
             for c in page(groups, p.get("limit"))]
    return ok(response={"userslist": items}) if items else fail("group not found")


@route("/api/unfriend")
def unfriend_route(p):
    a, b = p.get("from_id", ""), p.get("to_id", "")
    if not user(a) or not user(b):
        return fail("User not found")
    unfriend(a, b)
    return ok("Unfriended")


@route("/api/invite_friends", "/api/invite_add_friends")
def invite_add_friends(p):
    return friend_action(p)


@route("/api/batch_invite_add_friends")
def batch_invite_add_friends(p):
    items = []
    for to in [t.strip() for t in p.get("to_id", "").split(",") if t.strip()]:
        reply = friend_action({"from_id": p.get("from_id", ""), "to_id": to, "action": "R"})
        result = reply.get("result", reply.get("error", ""))
        items.append({"toid": to, "status": "2" if result == "Following" else ("1" if reply["status"] == "1" else "0"), "result": result})
    return ok(response={"list": items}) if items else fail("Users not found")


@route("/api/invite_get_friends")
def invite_get_friends(p):
    uid = p.get("user_id", "")
    others = [u for u in ST["users"].values() if u["user_id"] != uid and not are_friends(uid, u["user_id"])]
    reply = user_list(others, p, uid)
    for item in reply.get("response", {}).get("userslist", []):
        item["user_status"] = "0" if item["friend"] == "2" else "1"
    return reply


@route("/api/contact_sync")
def contact_sync(p):
    uid = p.get("user_id", "")
    if not user(uid):
        return fail("User not found")
    contacts = p.get("contacts") if isinstance(p.get("contacts"), list) else []
    numbers = {re.sub(r"\D", "", str(c.get("phone", "")))[-7:] for c in contacts if isinstance(c, dict)}
    found = [u for u in ST["users"].values() if u["user_id"] != uid and not hidden(uid, u["user_id"])
             and len(re.sub(r"\D", "", u.get("user_phone", ""))) >= 7 and re.sub(r"\D", "", u["user_phone"])[-7:] in numbers]
    friends = [{"user_id": u["user_id"], "user_name": u["user_name"], "profile_picture": u["profile_picture"],
                "user_phone": u.get("phone_code", "") + u["user_phone"], "friend": friend_code(uid, u["user_id"])} for u in found]
    return ok(response={"friends": friends})


@route("/api/new_chat_friends", "/api/group_friends")
def chat_friends(p):
    uid = p.get("user_id", "")
    return user_list([user(i) for i in friends_of(uid)], p, uid)


# ---------------------------------------------------------------------------------------- chats and groups

@route("/api/chat_list")
def chat_list(p):
    uid = p.get("user_id", "")
    if not user(uid):
        return fail("User not found")
    reqs = []
    for r in ST["requests"]:
        sender = user(r["from"])
        if r["to"] == uid and sender and matches(p.get("search"), sender["user_name"]):
            reqs.append({"user_id": r["from"], "sid": r["from"], "user_name": sender["user_name"],
                         "profile_picture": sender["profile_picture"], "type": "R", "isonline": ST["online"].get(r["from"], "0")})
    bot = DATA["chat_bot"]
    chats = [c for c in [dict(bot["row"], type="C", isonline="1")] + user_chats(uid, "C") if matches(p.get("search"), c["user_name"])]
    items = page(chats, p.get("limit"))
    offset = str(p.get("limit") or "0").split(",")[0]
    if offset in ("0", "") and not reqs and not items:
        return fail("chat not found")
    return ok(response={"reqlist": reqs if offset in ("0", "") else [], "chatlist": items,
                        "dchatcount": str(len(friends_of(uid)))})


@route("/api/group_list")
def group_list(p):
    uid = p.get("user_id", "")
    if not user(uid):
        return fail("User not found")
    groups = [g for g in user_chats(uid, "G") if matches(p.get("search"), g["user_name"])]
    limit = {"createlimit": "0" if len(groups) < 10 else "1", "friends_count": str(len(friends_of(uid)))}
    return ok(response={"glimit": [limit], "list": page(groups, p.get("limit"))})


def group_by_id(group_id):
    return next((c for c in ST["chats"] if c["type"] == "G" and c.get("group_id") == str(group_id or "")), None)


@route("/api/group_members")
def group_members(p):
    uid, g = p.get("user_id", ""), group_by_id(p.get("group_id"))
    if not g or uid not in g["members"]:
        return fail("group not found")
    return user_list([user(m) for m in g["members"]], p, uid)


@route("/api/create_group", "/api/update_group")
def create_group(p):
    uid = p.get("user_id", "")
    members = [m.strip() for m in p.get("members", "").split(",") if m.strip() and user(m.strip()) and m.strip() != uid]
    if not user(uid) or not p.get("group_name", "").strip():
        return fail("A group needs a name")
    if p.get("group_id"):
        g = group_by_id(p["group_id"])
        if not g or uid not in g["members"]:
            return fail("group not found")
        g["name"], g["members"] = p["group_name"].strip(), [uid] + members
    else:
        if not members:
            return fail("Pick at least one friend")
        if sum(1 for c in ST["chats"] if c["type"] == "G" and uid in c["members"]) >= 10:
            return fail("Max Limit reached: Only 10 groups per user.")
        group_id = str(next_id("group"))
        g = {"chat_id": next_id("chat"), "room_id": "group_" + group_id, "type": "G", "group_id": group_id,
             "name": p["group_name"].strip(), "description": p.get("description", ""), "thumb_image": p.get("thumb_image", ""),
             "members": [uid] + members, "created_by": uid, "archived": [], "read": {}, "created": now()}
        ST["chats"].append(g)
        for m in members:
            notify(m, "8", uid, "%s added you to %s" % (user(uid)["user_name"], g["name"]), "message_notification",
                   group_id=group_id, chat_id=g["chat_id"], room_id=g["room_id"], group_image=g["thumb_image"])
    return ok("Group saved", group_id=g["group_id"], chat_id=g["chat_id"], room_id=g["room_id"])


@route("/api/leave_group")
def leave_group(p):
    uid, g = p.get("user_id", ""), group_by_id(p.get("group_id"))
    if not g or uid not in g["members"]:
        return fail("group not found")
    g["members"].remove(uid)
    if not g["members"]:
        ST["chats"].remove(g)
    return ok("You left the group")


@route("/api/add_new_chat")
def add_new_chat(p):
    uid = p.get("user_id", "")
    to = [t.strip() for t in p.get("touser_id", "").split(",") if t.strip()]
    if not user(uid) or not to or not all(user(t) for t in to):
        return fail("User not found")
    if len(to) > 1:
        return create_group({"user_id": uid, "members": ",".join(to), "group_name": p.get("group_name") or
                             ", ".join([user(uid)["user_name"]] + [user(t)["user_name"] for t in to])})
    if hidden(uid, to[0]):
        return fail("You can't chat with this user")
    c = direct_chat(uid, to[0], create=True)
    if uid in c["archived"]:
        c["archived"].remove(uid)
    return ok("Chat ready", chat_id=c["chat_id"], room_id=c["room_id"])


@route("/api/chat_session_status")
def chat_session_status(p):
    uid = p.get("user_id", "")
    if p.get("room_id"):
        c = chat_by(room_id=p["room_id"])
        if not c or uid not in c["members"]:
            return fail("Chat not available")
    else:
        other = p.get("sender_id", "")
        if not user(uid) or not user(other):
            return fail("User not found")
        if hidden(uid, other):
            return fail("Chat not available")
        c = direct_chat(uid, other, create=are_friends(uid, other))
        if not c:
            return fail("Chat not available")
    c["read"][uid] = max([int(m["message_id"]) for m in ST["messages"] if m["chat_id"] == c["chat_id"]] or [0])
    return ok("Chat available", chat_id=c["chat_id"], room_id=c["room_id"], type=c["type"])


@route("/api/most_recent_chat")
def most_recent_chat(p):
    c = chat_by(p.get("chat_id"), p.get("room_id"))
    if not c:
        return fail("Chat not found")
    c["last_opened"] = now()
    return ok("Chat updated", chat_id=c["chat_id"], room_id=c["room_id"])


@route("/api/remove_user_from_chat")
def remove_user_from_chat(p):
    uid = p.get("user_id", "")
    ids = [i for i in p.get("chat_ids", "").split(",") if i] or [p.get("chat_id", "")]
    chats = [c for c in (chat_by(i, p.get("room_id") if len(ids) == 1 else None) for i in ids) if c and uid in c["members"]]
    if not chats:
        return fail("Chat not found")
    for c in chats:
        if c["type"] == "G":
            c["members"].remove(uid)
        elif uid not in c["archived"]:
            c["archived"].append(uid)
    return ok("Chat removed")


def member_chat(p):
    c = chat_by(p.get("chat_id"), p.get("room_id"))
    return c if c and p.get("user_id") in c["members"] else None


def message_view(m, c):
    u = user(m["sender_id"]) or {}
    return {"message_id": m["message_id"], "chat_id": c["chat_id"], "room_id": c["room_id"], "user_id": m["sender_id"],
            "user_name": u.get("user_name", ""), "profile_picture": u.get("profile_picture", ""), "msg_type": m["type"],
            "msg_text": m["text"], "msg_time": m["time"], "file_path": m.get("file_path", ""), "deleted": "0"}


@route("/api/chat_message_list")
def chat_message_list(p):
    uid, c = p.get("user_id", ""), member_chat(p)
    if not c:
        return fail("Chat not found")
    after = int(p.get("last_message_id") or 0)
    msgs = [m for m in ST["messages"] if m["chat_id"] == c["chat_id"] and int(m["message_id"]) > after]
    try:
        count = int(str(p.get("limit")).split(",")[1])
    except (IndexError, ValueError):
        count = len(msgs)
    msgs = msgs[:count] if after else msgs[-count:] if count else []
    if msgs:
        c["read"][uid] = max(c["read"].get(uid, 0), int(msgs[-1]["message_id"]))
    return ok(response={"list": [message_view(m, c) for m in msgs]})


@route("/api/send_chat_message")
def send_chat_message(p):
    uid, c = p.get("user_id", ""), member_chat(p)
    if not c:
        return fail("Chat not found")
    if c["type"] == "C" and any(hidden(uid, m) for m in c["members"]):
        return fail("You can't chat with this user")
    m = {"message_id": str(next_id("message")), "chat_id": c["chat_id"], "sender_id": uid, "type": p.get("msg_type", "1"),
         "text": p.get("msg_text", ""), "time": now()}
    if p.get("file"):
        try:
            data = base64.b64decode(p["file"].split(",")[-1])
        except ValueError:
            return fail("The file could not be read")
        name = "chat_%s_%s.%s" % (c["chat_id"], m["message_id"], "mp4" if m["type"] == "6" else "jpg")
        with open(os.path.join(UPLOADS, name), "wb") as f:
            f.write(data)
        m["file_path"] = "uploads/" + name
    ST["messages"].append(m)
    c["archived"] = []
    c["read"][uid] = int(m["message_id"])
    for member in c["members"]:
        notify(member, "7", uid, "%s: %s" % (user(uid)["user_name"], m["text"] if m["type"] == "1" else "sent you a message"),
               "message_notification", chat_id=c["chat_id"], room_id=c["room_id"], group_id=c.get("group_id"),
               message_id=m["message_id"] if m["type"] == "7" else None)
    return ok("Message sent", response={"message_id": m["message_id"], "file_path": m.get("file_path", ""), "msg_time": m["time"]})


@route("/api/chat_message")
def chat_message(p):
    m = next((m for m in ST["messages"] if m["message_id"] == str(p.get("message_id", ""))), None)
    if not m:
        return fail("message not found")
    post = find_post(m.get("post_id"))
    try:
        avatar = json.loads(m["text"])
    except ValueError:
        avatar = None
    if post:
        item = post_view(post, m["sender_id"])
    elif isinstance(avatar, dict):
        item = dict({"audio_path": "", "music_path": "", "thumb_image": ""}, **avatar)
    else:
        item = dict(m, audio_path="", music_path="", thumb_image="")
    item.update({"message_id": m["message_id"], "chat_id": m["chat_id"], "message": m["text"]})
    return ok(response={"list": [item]})


# ---------------------------------------------------------------------------------------- points, campaign, rewards

@route("/bi/avatar_levels")
def avatar_levels(p):
    if not user(p.get("user_id")):
        return fail("User not found")
    return ok(**points(p["user_id"]))


@route("/bi/campaign_detail")
def campaign_detail(p):
    c = campaign()
    return ok(**c) if c else fail("No campaign running")


@route("/bi/leader_board")
def leader_board(p):
    c = campaign()
    if not c or c["campaign_id"] != p.get("campaign_id", c["campaign_id"]):
        return fail("No campaign running")
    board = {}
    for x in ST["posts"]:
        if c["campaign_tag"].lower() in tags_of(x["post_title"]):
            board[x["user_id"]] = board.get(x["user_id"], 0) + len(ST["likes"].get(x["post_id"], []))
    items = []
    for uid, likes in sorted(board.items(), key=lambda kv: kv[1], reverse=True):
        u = user(uid) or {}
        items.append({"user_id": uid, "user_name": u.get("user_name", ""), "profile_picture": u.get("profile_picture", ""),
                      "campaign_id": c["campaign_id"], "like_count": str(likes), "country": u.get("country", ""),
                      "city": u.get("city", ""), "country_code": u.get("country_code", "")})
    return ok(response={"list": items}) if items else fail("No entries yet")


@route("/bi/reward_redeem_detail")
def reward_redeem_detail(p):
    items = [r for r in DATA["rewards"] if not p.get("campaign_id") or r["campaign_id"] == p["campaign_id"]]
    return ok(response={"list": items}) if items else fail("reward not found")


# ---------------------------------------------------------------------------------------- other hosts

@route("/serverinfo.php")
def server_info(p):
    return ok(server_time=now(), **DATA["server_info"])


def chat_bot(uid, p):
    """Answers by a few rules over what the user asks: a greeting by name, the user's friends,
    points and avatars, the running campaign, or the posts whose titles share a word with it."""
    query = (p.get("query") or "").lower()
    words = set(re.findall(r"\w+", query))
    u, bot = user(uid) or {}, DATA["chat_bot"]

    def text(*lines):
        return {"status": "1", "response": {"text": {"text": list(lines)}}}

    def card(items):
        return {"status": "1", "response": {"card": {"text": [i[0] for i in items], "image": [i[1] for i in items],
                                                     "link": [i[2] for i in items]}}}
    if words & {"hi", "hello", "hey"}:
        return text("Hi %s! I'm %s." % (u.get("user_name", "there"), bot["row"]["user_name"]), bot["help"])
    if words & {"friend", "friends"}:
        names = sorted(user(f)["user_name"] for f in friends_of(uid))
        return text("Your friends: %s." % ", ".join(names) if names else "No friends yet: tap Invite in Chat to add some.")
    if words & {"point", "points", "level"}:
        pts = points(uid)
        return text("You have %s points, level %s." % (pts["total_point"], pts["user_level"]))
    if words & {"avatar", "avatars"}:
        names = [a["avatar_name"] for a in ST["avatars"] if a["user_id"] == uid]
        return text("You have %d avatar(s): %s." % (len(names), ", ".join(names)) if names else "You have no avatar yet.")
    c = campaign()
    if c and words & {"contest", "campaign", "reward", "rewards", c["campaign_tag"].strip("#")}:
        return card([(c["campaign_name"] + ": " + c["campaign_text"], c["thumb_image"], c["campaign_banner_image"])])
    found = [x for x in ST["posts"] if visible(x, uid) and words & set(re.findall(r"\w+", x["post_title"].lower()))]
    if found:
        return card([(x["post_title"], x["thumb_image"], x["video_path"]) for x in found[:5]])
    return text(bot["help"])


# ---------------------------------------------------------------------------------------- share links

LINK_FIELDS = ("identifier", "title", "description", "image_url", "indexing", "channel", "feature", "metadata")


def share_link(p, code, base):
    """Stands in for the link service of the app's share library: POST /link keeps the link data it
    is sent (identifier, title, description, image, channel, feature, metadata) under a new code and
    answers the short link <base>/link/<code> (the same data gives back its link, as the service
    does); opening that link (GET) gives the data back."""
    links = ST.setdefault("links", {})
    if code:
        return links.get(code) or fail("Link not found")
    data = {k: p.get(k, "") for k in LINK_FIELDS}
    made = [x for x in links.values() if all(x.get(k) == v for k, v in data.items())]
    if not made:
        code = str(next_id("link"))
        made = [dict(data, url="%s/link/%s" % (base, code), created=now())]
        links[code] = made[0]
    return ok(url=made[0]["url"])


# ---------------------------------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandInBackend/1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def base_url(self):
        return "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])

    def send(self, code, body, ctype="application/json; charset=utf-8", extra=None):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, reply, code=200):
        text = json.dumps(reply, ensure_ascii=False)
        base = self.base_url()
        text = text.replace('"media/', '"%s/media/' % base).replace('"uploads/', '"%s/uploads/' % base)
        self.send(code, text.encode("utf-8"))

    def send_file(self, path):
        if not os.path.isfile(path):
            return self.send_json(fail("File not found"), 404)
        size = os.path.getsize(path)
        ctype = mimetypes.guess_type(path)[0] or "application/octet-stream"
        start, end = 0, size - 1
        m = re.match(r"bytes=(\d*)-(\d*)", self.headers.get("Range", ""))
        if m and size:
            start = int(m.group(1)) if m.group(1) else max(0, size - int(m.group(2) or 0))
            end = min(int(m.group(2)), size - 1) if m.group(1) and m.group(2) else end
        with open(path, "rb") as f:
            f.seek(start)
            body = f.read(end - start + 1)
        extra = {"Accept-Ranges": "bytes"}
        if m and size:
            extra["Content-Range"] = "bytes %d-%d/%d" % (start, end, size)
        self.send(206 if m and size else 200, body, ctype, extra)

    def params(self):
        url = urllib.parse.urlsplit(self.path)
        p = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = email.parser.BytesParser(policy=email.policy.default).parsebytes(
                b"Content-Type: " + re.sub(r'boundary=([^";]+)', r'boundary="\1"', ctype).encode() + b"\r\n\r\n" + raw)
            files = {}
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition") or ""
                if part.get_filename():
                    files[name] = (part.get_filename(), part.get_payload(decode=True) or b"")
                else:
                    p[name] = (part.get_payload(decode=True) or b"").decode("utf-8", "replace")
            p["_files"] = files
        elif raw.strip():
            text = raw.decode("utf-8", "replace")
            try:
                body = json.loads(text)
                if isinstance(body, dict):
                    p.update(body)
            except ValueError:
                p.update({k: v[-1] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()})
        return {str(k).strip(): (v if isinstance(v, (dict, list)) or k == "_files" else ("" if v is None else str(v)))
                for k, v in p.items()}

    def handle_any(self):
        if self.headers.get("X-Amz-Target") or self.headers.get("Authorization", "").startswith("AWS"):
            return photo_store(self)
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        path = re.sub(r"/+", "/", path)
        if path.startswith("/media/"):
            return self.send_file(os.path.join(HERE, "media", os.path.basename(path)))
        if path.startswith("/uploads/"):
            return self.send_file(os.path.join(UPLOADS, os.path.basename(path)))
        if path == "/static/app_logo.png":
            return self.send_file(os.path.join(HERE, DATA["app_logo"]))
        p = self.params()
        m = re.match(r"^/conversations/([^/]+)/respond/?$", path)
        link = re.match(r"^/link(?:/(\w+))?/?$", path)
        with LOCK:
            if m:
                reply = chat_bot(m.group(1), p)
            elif link:
                reply = share_link(p, link.group(1), self.base_url())
                save()
            elif path.rstrip("/") in ROUTES:
                try:
                    reply = ROUTES[path.rstrip("/")](p)
                except Exception as e:
                    traceback.print_exc()
                    return self.send_json(fail("Server error: %s" % e), 500)
                save()
            else:
                return self.send_json(fail("Unknown path %s" % path), 404)
        self.send_json(reply)

    def do_GET(self):
        self.handle_any()

    do_POST = do_PUT = do_HEAD = do_GET


def main():
    global DATA, STORE_FILE, UPLOADS
    ap = argparse.ArgumentParser(description="Stand-in for the app's backend.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--host", default="0.0.0.0")
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--store", help="directory that keeps what users do across restarts (default: in memory)")
    args = ap.parse_args()
    with open(args.data) as f:
        DATA = json.load(f)
    if args.store:
        os.makedirs(os.path.join(args.store, "uploads"), exist_ok=True)
        STORE_FILE = os.path.join(args.store, "store.json")
        UPLOADS = os.path.join(args.store, "uploads")
    else:
        UPLOADS = tempfile.mkdtemp(prefix="standin-uploads-")
    if STORE_FILE and os.path.exists(STORE_FILE):
        with open(STORE_FILE) as f:
            ST.update(json.load(f))
    else:
        fresh_state()
        save()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    sys.stderr.write("stand-in backend on http://%s:%d (data %s, store %s)\n"
                     % (args.host, server.server_address[1], args.data, STORE_FILE or "in memory"))
    sys.stderr.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
