#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had here.

Serves, on each port given on the command line (all on 127.0.0.1, one process):
  POST .../MusicSrv.asmx/getPlaylist            App, Language -> the category's playlist and menu lists
  POST .../MusicSrv.asmx/register               Email, Password (SHA-256 hex), ... -> the new user
  POST .../MusicSrv.asmx/syncFavorites          Email, Password (SHA-256 hex), Favorites -> merged favourites
  POST .../LRCProject/LRCSrv.asmx/searchLRC     Title, Artist -> lyric candidates
  POST .../LRCProject/LRCSrv.asmx/getLRC        Key -> the lyric
  POST .../LRCProject/LRCSrv.asmx/getMatchLRCWithLang  MediaDuraton, LRCs -> key of the closest length
  GET  /media/<id>.wav                          a tone as long as the song
  GET  /images/<file>                           files of data/images
Data comes from data/catalogue.json; users start from data/users.json and live in memory.
"""
import datetime, hashlib, io, json, math, os, struct, sys, threading, wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
with open(os.path.join(DATA, "catalogue.json"), encoding="utf-8") as f:
    CATALOGUE = json.load(f)
with open(os.path.join(DATA, "users.json"), encoding="utf-8") as f:
    USERS = json.load(f)
LOCK = threading.Lock()
ALL = {"en": "All"}


def envelope(code, message, result):
    return {"Code": code, "Message": message, "Result": result}


def song_for(base, song):
    url = song["Url"] if "://" in song["Url"] else base + song["Url"]
    name = next((a["Name"] for a in CATALOGUE["apps"] if a["Id"] == song["App"]), "")
    return dict({k: v for k, v in song.items() if k not in ("Language", "Genre", "Added")}, Url=url, AppName=name)


def get_playlist(form, base):
    app, language = form.get("App", ""), form.get("Language", "")
    pool = [s for s in CATALOGUE["songs"] if s["Language"] == language]
    mine = [s for s in pool if s["App"] == app]
    if not mine:
        return envelope(0, "No songs for %s/%s" % (app, language), [])
    day = datetime.date.today().isoformat()
    today = sorted(pool, key=lambda s: hashlib.md5((day + s["Title"]).encode()).hexdigest())[:6]
    recent = sorted(pool, key=lambda s: s["Added"], reverse=True)[:5]
    label = ALL.get(language, "全部")
    answer = envelope(1, "OK", [song_for(base, s) for s in mine])
    answer.update({
        "Today": [song_for(base, s) for s in today],
        "TodayApps": [a for a in CATALOGUE["apps"] if any(s["App"] == a["Id"] for s in today)],
        "Recent": [song_for(base, s) for s in recent],
        "Search": [song_for(base, s) for s in pool],
        "Apps": CATALOGUE["apps"],
        "Version": [CATALOGUE["version"]],
        "Languages": [label] + sorted({s["Genre"] for s in mine}),
        "Genres": [label] + sorted({s["Title"].split("|")[0].split(" - ")[-1] for s in mine}),
    })
    return answer


def register(form, base):
    email, password = form.get("Email", "").strip().lower(), form.get("Password", "")
    if not email or len(password) != 64:
        return envelope(0, "Email and password are required", None)
    with LOCK:
        if email in USERS:
            return envelope(0, "This email is already registered", None)
        USERS[email] = {"Password": password, "Favorites": []}
    return envelope(1, "OK", {"Email": email})


def sync_favorites(form, base):
    email, password = form.get("Email", "").strip().lower(), form.get("Password", "")
    try:
        sent = json.loads(form.get("Favorites", "[]"))
    except ValueError:
        return envelope(0, "Favourites are not readable", None)
    with LOCK:
        user = USERS.get(email)
        if user is None or user["Password"] != password:
            return envelope(0, "Wrong email or password", None)
        known = {s["Url"] for s in user["Favorites"]}
        for song in sent:
            song["Url"] = song.get("Url", "")[len(base):] if song.get("Url", "").startswith(base) else song.get("Url", "")
            if song["Url"] not in known:
                known.add(song["Url"])
                user["Favorites"].append(song)
        return envelope(1, "Synced %d favourites" % len(user["Favorites"]), [song_for(base, s) for s in user["Favorites"]])


def search_lrc(form, base):
    title, artist = form.get("Title", "").strip().lower(), form.get("Artist", "").strip().lower()
    return [{k: l[k] for k in ("Key", "Title", "Artist", "Duration")} for l in CATALOGUE["lyrics"]
            if l["Title"].lower() == title and (artist in ("", "@") or l["Artist"].lower() == artist)]


def get_lrc(form, base):
    return next((l for l in CATALOGUE["lyrics"] if l["Key"] == form.get("Key")), {})


def match_lrc(form, base):
    try:
        duration, candidates = int(form.get("MediaDuraton", "0")), json.loads(form.get("LRCs", "[]"))
    except ValueError:
        return ""
    if not candidates:
        return ""
    return min(candidates, key=lambda c: abs(int(c.get("Duration", 0)) - duration))["Key"]


ROUTES = {"getPlaylist": get_playlist, "register": register, "syncFavorites": sync_favorites,
          "searchLRC": search_lrc, "getLRC": get_lrc, "getMatchLRCWithLang": match_lrc}


def tone(seconds, pitch):
    """8 kHz 8-bit mono WAV of a sine tone."""
    rate, out = 8000, io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1), w.setsampwidth(1), w.setframerate(rate)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * pitch * i / rate)) for i in range(int(seconds * rate))))
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, kind="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        route = ROUTES.get(self.path.rstrip("/").rsplit("/", 1)[-1])
        length = int(self.headers.get("Content-Length", "0"))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        if route is None:
            return self.reply(404, b"")
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        self.reply(200, json.dumps(route(form, base), ensure_ascii=False).encode("utf-8"))

    def do_GET(self):
        name = os.path.basename(self.path)
        if self.path.startswith("/media/"):
            song = next((s for s in CATALOGUE["songs"] if s["Url"] == "media/" + name), None)
            if song:
                return self.reply(200, tone(song["Duration"] / 1000, 220 + len(name) * 20), "audio/wav")
        elif self.path.startswith("/images/") and os.path.isfile(os.path.join(DATA, "images", name)):
            with open(os.path.join(DATA, "images", name), "rb") as f:
                return self.reply(200, f.read(), "image/png")
        self.reply(404, b"")

    def log_message(self, fmt, *args):
        sys.stderr.write("backend %d: %s\n" % (self.server.server_port, fmt % args))


def main(ports):
    servers = [ThreadingHTTPServer(("127.0.0.1", p), Handler) for p in ports]
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("backend listening on", ", ".join(str(p) for p in ports), flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main([int(p) for p in sys.argv[1:]] or list(range(18080, 18088)))
